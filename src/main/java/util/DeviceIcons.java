/*
 * Stateless helpers that turn raw device values into what screens show: labels, picker item
 * arrays, and icon or mode-name lookups. The lookups compare against a literal on the left, so
 * null or unknown input falls through to -1 for icons or "-" for mode names instead of throwing.
 */
package util;

import android.content.Context;

import app.resources.DrawableIds;
import app.resources.StringRes;

public class DeviceIcons {
    public static String[] windPowerItems = {"1", "2", "3"};

    public static String getDisplayRemark(String remark, String groupId) {
        return "그룹 " + groupId + " " + remark;
    }

    public static String[] makeTemperatureItems(float min, float max, boolean half) {
        float step = half ? 0.5f : 1.0f;
        // Example: min 18, max 30 and half true give step 0.5 and (12 / 0.5) + 1 = 25 items, from
        // "18.0°" to "30.0°". A max below min still yields one item, which is min itself.
        int count = (int) ((max - min) / step) + 1;
        if (count < 1) {
            count = 1;
        }
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = (min + i * step) + "°";
        }
        return items;
    }

    public static int indexOf(String[] items, String value) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                return i;
            }
        }
        // No match gives -1, so callers must check the result before using it as an index.
        return -1;
    }

    public static int getDeviceIcon(String deviceType) {
        if ("1401".equals(deviceType)) {
            return DrawableIds.ic_light;
        } else if ("1402".equals(deviceType)) {
            return DrawableIds.ic_gas;
        } else if ("140C".equals(deviceType)) {
            return DrawableIds.ic_heater;
        } else if ("140B".equals(deviceType)) {
            return DrawableIds.ic_ventilator;
        }
        return -1;
    }

    public static String getModeName(Context context, String mode) {
        if ("Auto".equals(mode)) {
            return context.getString(StringRes.mode_auto);
        } else if ("Normal".equals(mode)) {
            return context.getString(StringRes.mode_normal);
        } else if ("Sleep".equals(mode)) {
            return context.getString(StringRes.mode_sleep);
        } else if ("Pleasant".equals(mode)) {
            return context.getString(StringRes.mode_pleasant);
        } else if ("PowerSave".equals(mode)) {
            return context.getString(StringRes.mode_power_save);
        }
        return "-";
    }
}
