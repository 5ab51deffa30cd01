package app.network;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;

/** Debug switch, JSON reads, the "use" flag values and random bytes for the session store. */
public abstract class CommonUtils {
    /** The value the login reply gives a device or EMS item that the complex has. */
    public static String deviceUseValue = "Y";
    public static String emsUseValue = "Y";
    /** Off in the shipped app: Logger and the other debug output stay silent. */
    public static boolean debugEnabled = false;

    private static final SecureRandom random = new SecureRandom();

    public static boolean isDebugMode() {
        return debugEnabled;
    }

    public static void debugLog(String msg) {
        if (debugEnabled) {
            Log.d("HomeNet", msg);
        }
    }

    /** The string under the key, or "" when the object or the key is missing. */
    public static String getJsonString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] stringToBytes(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
