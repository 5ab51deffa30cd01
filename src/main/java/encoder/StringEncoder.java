/*
 * Singleton ValueEncoder that casts the value to String and adds it to the given
 * ValueEncoderContext. A value or context of another type fails with ClassCastException.
 */
package encoder;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class StringEncoder implements ValueEncoder {
    private static final StringEncoder INSTANCE = new StringEncoder();

    private StringEncoder() {}

    public static ValueEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object obj, Object valueEncoderContext) throws IOException {
        ((ValueEncoderContext) valueEncoderContext).add((String) obj);
    }
}
