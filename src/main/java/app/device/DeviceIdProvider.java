/*
 * Implements IdSource by delegating to DeviceInfo.getDeviceId with the stored context and keeping
 * the result for later calls.
 */
package app.device;

import android.content.Context;

import app.util.DeviceInfo;

public class DeviceIdProvider implements IdSource {
    /**
     * Needed only for the first lookup.
     */
    private final Context context;
    private String deviceId;
    private boolean loaded = false;

    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getDeviceId() {
        // Read once and cache, even when the lookup returned null
        if (!loaded) {
            deviceId = DeviceInfo.getDeviceId(context);
            loaded = true;
        }

        return deviceId != null ? deviceId : null;
    }
}
