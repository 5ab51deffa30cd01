/*
 * Holds one scheduled mode run read from JSON: the mode's code, name and type, a weekly value and
 * sequence, and an hour and minute kept as two-digit strings. parseFromJson and copyFrom both
 * default the time to 12:00 and replace it only when both parts parse as integers.
 */
package app.device.mode;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;

public class Schedule {
    public String modeCode = "";
    public String modeName = "";
    public String modeType = "";

    public String weeklySeq = "";
    public String weekly = "";
    public String hour = "";
    public String minute = "";

    public boolean hasName = false;
    public boolean hasSeq = false;
    public boolean hasHour = false;

    public Schedule() {
    }

    /**
     * Hour and minute are rebuilt rather than copied; for example, "7" and "5" become "07" and
     * "05".
     */
    public void copyFrom(Schedule other) {
        modeCode = other.modeCode;
        modeName = other.modeName;
        modeType = other.modeType;
        weekly = other.weekly;
        hour = "12";
        minute = "00";
        try {
            int h = Integer.parseInt(other.hour);
            int m = Integer.parseInt(other.minute);
            hour = String.format("%02d", h);
            minute = String.format("%02d", m);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void parseFromJson(JSONObject obj) {
        try {
            modeCode = obj.getString("Mode_Info_Cd");
            // isNull is true for a missing key as well as for a JSON null, so an absent name keeps
            // its previous value instead of throwing.
            if (!obj.isNull("Mode_Info_Nm"))
                modeName = obj.getString("Mode_Info_Nm");
            modeType = obj.getString("Mode_Info_Type");
            if (!obj.isNull("Weekly_Seq"))
                weeklySeq = obj.getString("Weekly_Seq");

            // Weekly is required: without it the exception skips the time fields, which keep their
            // previous values.
            weekly = obj.getString("Weekly");
            hour = "12";
            minute = "00";
            // Both values are parsed before either is assigned, so an hour of "9" with a bad
            // minute leaves them at 12 and 00.
            try {
                int h = Integer.parseInt(obj.getString("Weekly_Hour"));
                int m = Integer.parseInt(obj.getString("Weekly_Minute"));
                hour = String.format("%02d", h);
                minute = String.format("%02d", m);
            } catch (Exception e) { e.printStackTrace(); }
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }
    }

}
