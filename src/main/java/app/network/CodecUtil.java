package app.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** One-way encodings: the password sent as User_Pw and the id part of the client id. */
public abstract class CodecUtil {
    /** SHA-256 of the text as lower-case hex, or "" when the text is null. */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The first length characters of the id's encoding. */
    public static String encodeId(String id, int length) {
        String encoded = encode(id);
        return encoded.length() > length ? encoded.substring(0, length) : encoded;
    }
}
