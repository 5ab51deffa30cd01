package encoder;

import c5.f_2;

import java.io.IOException;

final class BooleanEncoder implements c5.e_2 {

    private static final BooleanEncoder INSTANCE = new BooleanEncoder();

    private BooleanEncoder() {
    }

    public static c5.e_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Stateless singleton. The value must be a Boolean, and anything else throws
     * ClassCastException.
     */
    @Override
    public void a(Object obj, Object valueEncoderContext)
            throws IOException {
        ((f_2) valueEncoderContext).e((Boolean) obj);
    }
}
