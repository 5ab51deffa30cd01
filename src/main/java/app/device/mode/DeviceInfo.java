/*
 * Builds a display record for one device by combining a DeviceType's code, name and use with one
 * DeviceDetail's ids and remark.
 */
package app.device.mode;

import android.text.TextUtils;

import app.network.DebugLog;

public class DeviceInfo {
    public String deviceTypeName = "";
    public String deviceName = "";
    public String remark = "";
    public String groupId = "";
    public String subId = "";
    public String displayRemark = "";
    public boolean enabled = false;

    public DeviceInfo() {
    }

    public void populate(DeviceType deviceType, DeviceDetail deviceDetail) {
        deviceTypeName = deviceType.deviceType;
        deviceName = deviceType.deviceName;
        remark = deviceType.deviceUse;
        groupId = deviceDetail.groupId;
        subId = deviceDetail.subId;

        // Type "140B" shows its remark unchanged, while every other type passes the remark and
        // group id to util.DeviceIcons.getDisplayRemark for the shown text.
        if (!TextUtils.equals(deviceTypeName, "140B")) {
            displayRemark = util.DeviceIcons.getDisplayRemark(deviceDetail.remark,groupId);
        } else {
            displayRemark = deviceDetail.remark;
        }
        DebugLog.log("mSetData Device_type:" + deviceTypeName + " Device_Remark : " + displayRemark);
    }
}
