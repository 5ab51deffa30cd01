/*
 * Holds one entry of a device detail list read from JSON: a group and sub id pair, a status type
 * and its status string, plus numeric, mode and flag fields that DeviceType.parseFromJson later
 * fills from sibling setting entries. parseFromJson reads the string fields and reports whether
 * the entry is usable. copyFrom makes the field-by-field copy that DeviceType.copyFrom uses for
 * its detail list.
 */
package app.device.mode;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;
import app.network.Logger;

public class DeviceDetail {
    public String groupId = "";
    public String subId = "";
    public String remark = "";
    public String statusType = "";
    public String status = "";
    /**
     * Stays 1.0 unless DeviceType.parseFromJson finds a matching SettingTemp entry; a status there
     * that is not a number gives 10.0.
     */
    public float temperature = 1.0f;
    public float settingMin = 1.0f;
    public float settingMax = 1.0f;
    public String mode = "";
    public String note = "";
    /**
     * Starts true; DeviceType.parseFromJson sets it from a matching "Float" entry.
     */
    public boolean floatEnabled = true;

    public DeviceDetail() {
    }

    public void copyFrom(DeviceDetail other) {
        groupId = other.groupId;
        subId = other.subId;
        remark = other.remark;
        statusType = other.statusType;
        status = other.status;
        temperature = other.temperature;
        settingMin = other.settingMin;
        settingMax = other.settingMax;
        mode = other.mode;
        note = other.note;
        floatEnabled = other.floatEnabled;
    }

    /**
     * The five keys are read in order inside one try, so a missing key stops the reads there and
     * later fields keep their earlier values, empty on a new object. The entry is valid only when
     * both ids are non-empty and not the literal text "null"; for example, Group_Id "null" returns
     * false and logs the entry.
     */
    public boolean parseFromJson(JSONObject obj) {
        boolean isValidity = false;
        DebugLog.log("json obj : " + obj.toString());
        try {
            groupId = obj.getString("Group_Id");
            subId = obj.getString("Sub_Id");
            statusType = obj.getString("Status_Type");
            status = obj.getString("Status");
            remark = obj.getString("Device_Remark");
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }

        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(subId) && !TextUtils.equals(groupId, "null") && !TextUtils.equals(subId, "null")) {
            isValidity = true;
        } else {
            String logErr = "MDModeInfoDeviceDetail, skip invalid device : " + obj.toString();
            Logger.logError(logErr);
        }

        return isValidity;
    }
}
