package encoder;

final class FallbackEncoder implements c5.c_2 {

    private static final FallbackEncoder INSTANCE = new FallbackEncoder();

    private FallbackEncoder() {
    }

    public static c5.c_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object object, Object writer) {
        throw new c5.b_2(
                "Couldn't find encoder for type "
                        + object.getClass().getCanonicalName());
    }
}
