package encoder;

import c5.f_2;

import java.io.IOException;

final class StringEncoder implements c5.e_2 {
    private static final StringEncoder INSTANCE = new StringEncoder();

    private StringEncoder() {}

    public static c5.e_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Stateless singleton. A value that is not a String fails the cast with ClassCastException.
     */
    @Override
    public void a(Object obj, Object valueEncoderContext) throws IOException {
        ((f_2) valueEncoderContext).d((String) obj);
    }
}
