/*
 * String constants for device states and for the keys of device status records. Several names
 * share the same text: STATUS_ON, STATE_ON, POWER_ON, inductionOn and onValue are all "On", so any
 * of them matches the same value.
 */
package constants;

public class StatusValues {
    public static final String STATUS_ON = "On";
    public static final String STATUS_OFF = "Off";
    /**
     * Has the same text as gasValveClose.
     */
    public static final String STATUS_1402 = "Close";

    public static final String gasValveOpen = "Open";
    public static final String gasValveClose = "Close";
    public static final String inductionOn = "On";
    public static final String inductionOff = "Off";

    public static final String STATE_ON = "On";
    public static final String STATE_OFF = "Off";
    public static final String STATE_DISABLED = "Disable";

    public static final String POWER_ON = "On";
    public static final String POWER_OFF = "Off";

    /**
     * These are field names of a status record; the constants above are status texts, not keys.
     */
    public static final String typeKey = "Device_Type";
    public static final String groupKey = "Group_Id";
    public static final String subKey = "Sub_Id";
    public static final String nameKey = "Device_Remark";
    public static final String itemKey = "Status_Type";
    public static final String valueKey = "Status";
    public static final String onValue = "On";
    public static final String offValue = "Off";
}
