/*
 * Holds the parsed list of modes and prunes it against the devices that exist. parseModeInfos
 * rebuilds the list from a JSON array through ModeInfo.parseFromJson. removeInvalidDevices acts on
 * that parsed list, so it has an effect only after parsing. It drops whole DeviceType entries
 * whose code is not in the first set and, for the entries kept, drops details whose type_group_sub
 * key is not in the second set.
 */
package app.device.mode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;
import app.network.Logger;

public class ModeInfoCollection {
    public ArrayList<ModeInfo> modeInfos = new ArrayList<ModeInfo>();

    public ModeInfoCollection() {
    }

    public void clearModeInfos(){
        modeInfos.clear();
    }

//    Each element:
//    > Mode_Info_Cd
//    > Mode_Info_Nm
//    > Mode_Info_Type
//    > Mode_Device_List
//        > Device_Type
//        > Device_Type_Nm
//        > Device_Use
//        > Device_Detail_List
//            > Group_Id
//            > Sub_Id
//            > Device_Remark
//            > Status_Type
    public void parseModeInfos(JSONArray modeInfoArray) {
        // Starts from an empty list; if an element is not an object, parsing stops there and the
        // modes added before it remain.
        modeInfos.clear();
        try {
            for (int i = 0; i < modeInfoArray.length(); ++i) {
                JSONObject obj = modeInfoArray.getJSONObject(i);
                ModeInfo newModeInfo = new ModeInfo();
                newModeInfo.parseFromJson(obj);
                modeInfos.add(newModeInfo);
            }
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }
    }

    /**
     * Walks backwards so a removal does not shift the entries still to be visited. The key joins
     * type, group and sub id with underscores; for example, type "1402", group "3", sub "1" gives
     * "1402_3_1". A null set keeps every detail.
     */
    private void removeInvalidDetails(DeviceType deviceType, HashSet availableDevList) {
        if (deviceType.details != null && deviceType.details.size() > 0) {
            for (int j = deviceType.details.size() - 1; j >= 0; --j) {
                DeviceDetail detail = (DeviceDetail) deviceType.details.get(j);
                String devJKey = deviceType.deviceType + "_" + detail.groupId + "_" + detail.subId;
                if (availableDevList != null && !TextUtils.isEmpty(devJKey) && !availableDevList.contains(devJKey)) {
                    String logErr = "removeInvalidModeDeviceDetail, remove deviceDetail type(" + deviceType.deviceType +
                            "), GroupId:" + detail.groupId + ", SubId:" + detail.subId;
                    Logger.logError(logErr);
                    deviceType.details.remove(detail);
                }
            }
        }
    }

    /**
     * A null devDetailSet keeps every type and only checks details. A type with an empty code is
     * never removed by type and goes on to the detail check. Types are removed through
     * ModeInfo.removeDevice so the mode's type set stays in step with its list.
     */
    public void removeInvalidDevices(HashSet devDetailSet, HashSet devGroupSet) {
        if (modeInfos != null && modeInfos.size() > 0) {
            Iterator iterator = modeInfos.iterator();
            while (iterator.hasNext()) {
                ModeInfo modeInfo = (ModeInfo) iterator.next();
                if (modeInfo.devices != null && modeInfo.devices.size() > 0) {
                    // Walking the indices in reverse keeps a removal from skipping the entry that
                    // followed the removed one.
                    for (int i = modeInfo.devices.size() - 1; i >= 0; --i) {
                        DeviceType deviceType = (DeviceType) modeInfo.devices.get(i);
                        if (deviceType != null) {
                            if ((devDetailSet != null && !TextUtils.isEmpty(deviceType.deviceType) && !devDetailSet.contains(deviceType.deviceType))) {
                                String err = "removeInvalidModeDeviceDetail, remove deviceType : " + deviceType.deviceType;
                                Logger.logError(err);
                                modeInfo.removeDevice(deviceType);
                            } else {
                                this.removeInvalidDetails(deviceType, devGroupSet);
                            }
                        }
                    }
                }
            }
        }
    }
}
