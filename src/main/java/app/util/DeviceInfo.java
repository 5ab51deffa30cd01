/*
 * Reads Settings.Secure.ANDROID_ID through the given context's content resolver.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
