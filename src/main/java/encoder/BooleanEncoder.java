/*
 * Singleton ValueEncoder that casts the value to Boolean and adds it to the given
 * ValueEncoderContext. A value or context of another type fails with ClassCastException.
 */
package encoder;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class BooleanEncoder implements ValueEncoder {

    private static final BooleanEncoder INSTANCE = new BooleanEncoder();

    private BooleanEncoder() {
    }

    public static ValueEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object obj, Object valueEncoderContext)
            throws IOException {
        ((ValueEncoderContext) valueEncoderContext).add((Boolean) obj);
    }
}
