/*
 * Singleton ObjectEncoder whose encode always throws an EncodingException naming the object's
 * canonical class. JsonDataEncoderBuilder uses it as its default fallback, and a null object
 * throws NullPointerException instead.
 */
package encoder;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

final class FallbackEncoder implements ObjectEncoder {

    private static final FallbackEncoder INSTANCE = new FallbackEncoder();

    private FallbackEncoder() {
    }

    public static ObjectEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object object, Object writer) {
        throw new EncodingException(
                "Couldn't find encoder for type "
                        + object.getClass().getCanonicalName());
    }
}
