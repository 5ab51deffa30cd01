/*
 * Collects per-class encoders and turns them into a JSON encoder. Each class key lives in at most
 * one of two maps, object encoders or value encoders, because registering it in one removes it
 * from the other. The constructor registers value encoders for String, Boolean and Date. build
 * returns an instance that, on every call, passes the builder's maps, fallback encoder and
 * null-value flag to a new EncodingWriter.
 */
package encoder;

import c5.f_2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements d5.b_2 {

    private static final c5.c_2 DEFAULT_ENCODER = FallbackEncoder.getInstance();
    private static final c5.e_2 STRING_ENCODER = StringEncoder.getInstance();
    private static final c5.e_2 BOOLEAN_ENCODER = BooleanEncoder.getInstance();
    private static final DateEncoder DATE_ENCODER = new DateEncoder();

    /**
     * These map classes to encoders. Method a and registerValueEncoder remove the key from the
     * other map, so the latest registration for a class wins.
     */
    private final Map objectEncoders = new HashMap();
    private final Map valueEncoders =
            new HashMap<>();
    /**
     * Starts as the FallbackEncoder singleton and is passed to each EncodingWriter that build
     * creates.
     */
    private c5.c_2 fallbackEncoder = DEFAULT_ENCODER;
    private boolean ignoreNullValues = false;

    /**
     * The three built-in entries can be replaced later: calling a with String.class, Boolean.class
     * or Date.class moves that class to the object encoder map.
     */
    public JsonDataEncoderBuilder() {
        registerValueEncoder(String.class, STRING_ENCODER);
        registerValueEncoder(Boolean.class, BOOLEAN_ENCODER);
        registerValueEncoder(Date.class, DATE_ENCODER);
    }

    public c5.a_2 build() {
        return new c5.a_2() {
            @Override
            public String a(Object object) {
                // Output goes into an in-memory StringWriter. An IOException from encoding is
                // discarded, and the text written before it is returned.
                StringWriter stringWriter = new StringWriter();
                try {
                    b(object, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }

            @Override
            public void b(Object object, Writer writer)
                    throws IOException {
                EncodingWriter encodingWriter =
                        new EncodingWriter(
                                writer,
                                objectEncoders,
                                valueEncoders,
                                fallbackEncoder,
                                ignoreNullValues
                        );
                encodingWriter.encodeValue(object, false);
                // finish runs only when encodeValue returns normally. If encodeValue throws, the
                // exception propagates and finish is skipped.
                encodingWriter.finish();
            }
        };
    }

    /**
     * The configurator registers encoders by calling back into this builder, and the builder is
     * returned for chaining.
     */
    public JsonDataEncoderBuilder configure(d5.a_2 configurator) {
        configurator.a(this);
        return this;
    }

    public JsonDataEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public JsonDataEncoderBuilder a(Class clazz, c5.c_2 objectEncoder) {
        objectEncoders.put(clazz, objectEncoder);
        valueEncoders.remove(clazz);
        return this;
    }

    public JsonDataEncoderBuilder registerValueEncoder(Class clazz, c5.e_2 valueEncoder) {
        valueEncoders.put(clazz, valueEncoder);
        objectEncoders.remove(clazz);
        return this;
    }

    private static final class DateEncoder implements c5.e_2 {

        /**
         * The pattern gives millisecond precision with a literal Z suffix. The US locale keeps the
         * output independent of the device locale.
         */
        private static final DateFormat DATE_FORMAT;

        static {
            DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            // Setting UTC keeps the literal Z accurate. Without this line, SimpleDateFormat would
            // use the device's default time zone.
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void a(Object obj, Object valueEncoderContext) throws IOException {
            // Both arguments are cast, so a non-Date value throws ClassCastException.
            encodeDate((Date) obj, (f_2) valueEncoderContext);
        }

        public void encodeDate(Date date, f_2 valueEncoderContext) throws IOException {
            valueEncoderContext.d(DATE_FORMAT.format(date));
        }
    }

}
