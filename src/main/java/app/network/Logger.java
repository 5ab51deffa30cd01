/*
 * Writes debug and error logcat lines only in debug mode, using a default tag in the untagged
 * variants. Error lines end with a caller location read from a fixed frame of the current stack,
 * and long error messages are split into chunks.
 */
package app.network;

import android.text.TextUtils;
import android.util.Log;

public abstract class Logger {

    public static void logDebugTagged(String tag, String msg) {
        if (CommonUtils.isDebugMode()) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String msg) {
        logDebugTagged("LogUtil|kd_kss", msg);
    }

    private static String callerLocation() {
        return " at " + Thread.currentThread().getStackTrace()[4] + " ";
    }

    public static void logErrorTagged(String tag, String msg) {

        if (CommonUtils.isDebugMode()) {

            if (TextUtils.isEmpty(msg)) {
                return;
            }

            // Messages longer than 1500 characters are split into 1500-character slices between
            // start and end lines. For example, 3200 characters give len 2 and the slices 0-1500,
            // 1500-3000 and 3000-3200.
            if (msg.length() > 1500) {
                int len = msg.length() / 1500;
                Log.e(tag, "log start");
                for (int i = 0; i <= len; i++) {

                    int idx = 1500 * (i + 1);

                    if (idx > msg.length()) {
                        idx = msg.length();
                    }

                    String str = msg.substring(1500 * i, idx);

                    Log.e(tag, "message (" + i + ")\n" + str);
                }

                Log.e(tag, "log end ->" + callerLocation());
            } else {
                Log.e(tag, "\n" + msg + "\n" + callerLocation());
            }
        }
    }

    public static void logError(String msg) {
        logErrorTagged("LogUtil|kd_kss", msg);
    }
}
