package app.network;

public abstract class StringUtil {
    /** The id part of the client id; the same value HomeNetPrefs stores as "check". */
    public static String shortHash(String id, int length) {
        return CodecUtil.encodeId(id, length);
    }
}
