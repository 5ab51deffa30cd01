/*
 * Flags the device as rooted when Build.TAGS contains "test-keys" or any of the fixed su paths
 * exists. It returns true at the first match and false otherwise.
 */
package app.network;

import android.os.Build;

import java.io.File;

/** Root detection: a test-keys build or an su binary on the usual paths. */
public abstract class SecurityCheck {
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    public static boolean isCompromised() {
        // A null TAGS skips straight to the file checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
