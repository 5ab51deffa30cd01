/*
 * Models one device type from a mode's device list together with its detail entries. parseFromJson
 * splits the raw detail list. Setting entries (SettingTemp, SettingMin, SettingMax, Float, Mode)
 * are held aside and their values copied onto the Heating or PowerStatus detail with the same
 * group and sub id, while every other valid entry stays in details. copyFrom deep-copies another
 * instance and, for type "140B", reorders the copied details. isWindModeValid and getTypeIndex
 * only read this parsed state.
 */
package app.device.mode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;

public class DeviceType {
    public String deviceType = "";
    public String deviceName = "";
    public String deviceUse = "";
    /**
     * After parseFromJson this holds only non-setting details; setting entries are consumed there
     * and never stored here.
     */
    public ArrayList<DeviceDetail> details = new ArrayList<DeviceDetail>();

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceTypeName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceUse(String deviceUse) {
        this.deviceUse = deviceUse;
    }

    public ArrayList<DeviceDetail> getDetails() {
        return details;
    }

    public String getCode() {
        return deviceType;
    }

    public String getName() {
        return deviceName;
    }

    public String getState() {
        return deviceUse;
    }

    /**
     * Any argument other than "WindPower" returns true. For "WindPower" the loop returns true once
     * it runs out of details, and false at the first detail whose mode is non-empty and is neither
     * Normal nor Pleasant. For example, modes "", "Normal", "Eco" give false at the third.
     */
    public boolean isWindModeValid(String deviceTypeHex) {
        if (TextUtils.equals(deviceTypeHex, "WindPower")) {
            Iterator iterator = details.iterator();

            DeviceDetail detail;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                detail = (DeviceDetail) iterator.next();
            } while (TextUtils.isEmpty(detail.mode) || TextUtils.equals(detail.mode, "Normal") ||
                    TextUtils.equals(detail.mode, "Pleasant"));

            return false;

        } else {
            return true;
        }
    }

    /**
     * Codes not listed fall through to 0, the same value as "1401"; for example, "140C" gives 2.
     */
    public int getTypeIndex() {
        byte index = 0;

        if (TextUtils.equals(deviceType, "1402")) {
            index = 1;
        } else if (TextUtils.equals(deviceType, "140C")) {
            index = 2;
        } else if (TextUtils.equals(deviceType, "140B")) {
            index = 3;
        } else if (TextUtils.equals(deviceType, "1401")) {
            index = 0;
        }

        return index;
    }

    public void copyFrom(DeviceType value) {
        // Cleared first so a reused instance does not keep its own entries beside the copied ones.
        details.clear();
        deviceType = value.deviceType;
        deviceName = value.deviceName;
        deviceUse = value.deviceUse;
        // Each detail is copied into a new object, so editing this list's entries leaves value's
        // entries unchanged.
        for (int i = 0; i < value.details.size(); ++i) {
            DeviceDetail detail = new DeviceDetail();
            detail.copyFrom((DeviceDetail) value.details.get(i));
            details.add(detail);
        }

        // Only "140B" is sorted; other types keep the source order. The key is subId plus 1 or 2.
        // Sub id "2" gives "21" for PowerStatus and "22" otherwise, while sub id "10" gives "101"
        // or "102" and sorts ahead of both, because the comparison is by character.
        // Collections.sort is stable, so equal keys keep their copied order.
        if (TextUtils.equals(deviceType, "140B")) {
            Collections.sort(details, new Comparator<DeviceDetail>() {
                // Compares subId with a suffix as strings; PowerStatus sorts first for the same subId.
                public int compareDetails(DeviceDetail deviceDetail, DeviceDetail deviceDetail2) {
                    Integer indexB;
                    Integer indexC;
                    if (TextUtils.equals(deviceDetail.statusType, "PowerStatus")) {
                        indexB = 1;
                    } else {
                        indexB = 2;
                    }

                    if (TextUtils.equals(deviceDetail2.statusType, "PowerStatus")) {
                        indexC = 1;
                    } else {
                        indexC = 2;
                    }

                    String indexSumB = deviceDetail.subId + indexB;
                    String indexSumC = deviceDetail2.subId + indexC;

                    return indexSumB.compareTo(indexSumC);
                }

                @Override
                public int compare(DeviceDetail deviceDetail, DeviceDetail deviceDetail2) {
                    return this.compareDetails(deviceDetail, deviceDetail2);
                }
            });
        }
    }

    /**
     * Clears details, then fills the header fields and the detail list. The header keys are read
     * in one try, so a missing key leaves it and every key after it unchanged.
     */
    public void parseFromJson(JSONObject value) {
        details.clear();
        ArrayList<DeviceDetail> settingTempSet = new ArrayList<DeviceDetail>();
        ArrayList<DeviceDetail> settingMinSet = new ArrayList<DeviceDetail>();
        ArrayList<DeviceDetail> settingMaxSet = new ArrayList<DeviceDetail>();
        ArrayList<DeviceDetail> settingFloatSet = new ArrayList<DeviceDetail>();
        // Holds the position in details of each Heating and PowerStatus entry, recorded as
        // details.size() just before the add so it indexes that entry.
        ArrayList<Integer> heatingIndexList = new ArrayList<Integer>();
        ArrayList<DeviceDetail> modeSet = new ArrayList<DeviceDetail>();
        ArrayList<Integer> powerStatusIndexList = new ArrayList<Integer>();


        try {
            deviceType = value.getString("Device_Type");
            deviceName = value.getString("Device_Type_Nm");
            deviceUse = value.getString("Device_Use");
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }

        try {
            JSONArray detailArray = value.getJSONArray("Device_Detail_List");
            for (int i = 0; i < detailArray.length(); ++i) {
                DeviceDetail tempDetail = new DeviceDetail();

                // Entries that fail DeviceDetail.parseFromJson's id check are dropped here and
                // never matched.
                if (tempDetail.parseFromJson(detailArray.getJSONObject(i))) {
                    DebugLog.log("getJSONObject[" + i + "] : " + detailArray.getJSONObject(i));

                    if (tempDetail.statusType.equals("SettingTemp")) {
                        settingTempSet.add(tempDetail);
                    } else if (tempDetail.statusType.equals("SettingMin")) {
                        settingMinSet.add(tempDetail);
                    } else if (tempDetail.statusType.equals("SettingMax")) {
                        settingMaxSet.add(tempDetail);
                    } else if (tempDetail.statusType.equals("Float")) {
                        settingFloatSet.add(tempDetail);
                    } else if (tempDetail.statusType.equals("Mode")) {
                        modeSet.add(tempDetail);
                    } else {
                        if (tempDetail.statusType.equals("Heating")) {
                            heatingIndexList.add(details.size());
                        } else if (tempDetail.statusType.equals("PowerStatus")) {
                            powerStatusIndexList.add(details.size());
                        }

                        details.add(tempDetail);
                    }
                }
            }

            // Attach the setting entries with the same group and sub id to each heating and power status detail.
            int settingMinIndex = 0;
            int settingMaxIndex = 0;
            int settingFloatIndex = 0;
            int settingTempIndex = 0;

            // Each setting list has its own cursor that only moves forward: after a match it
            // points past the matched entry, and later heating details start scanning there.
            // Settings must therefore appear in the same relative order as their heating details.
            // Example: heatings A then B with SettingTemp for B then A. A scans from 0, skips B's
            // entry and matches at 1, moving the cursor to 2, so B finds nothing and keeps
            // temperature 1.0.
            for (int i = 0; i < heatingIndexList.size(); ++i) {
                int detailIndex = (Integer) heatingIndexList.get(i);
                DeviceDetail heatingDetail = (DeviceDetail) details.get(detailIndex);

                int k;
                // The break takes the first match, so a second SettingTemp with the same ids is
                // never applied to this detail.
                for (k = settingTempIndex; k < settingTempSet.size(); ++k) {
                    DeviceDetail settingTemp = (DeviceDetail) settingTempSet.get(k);
                    if (heatingDetail.groupId.equals(settingTemp.groupId) && heatingDetail.subId.equals(settingTemp.subId)) {
                        settingTempIndex = k + 1;

                        try {
                            heatingDetail.temperature = Float.parseFloat(settingTemp.status);
                        } catch (Exception e) {
                            // A status that is not a number, such as "abc", falls back to 10.0;
                            // SettingMin below also falls back to 10.0, and SettingMax to 40.0.
                            heatingDetail.temperature = 10.0F;
                            DebugLog.log("parseFloat error : " + e.toString());
                        }

                        DebugLog.log("----- Temp[" + k + "] : " + heatingDetail.temperature);
                        break;
                    }
                }

                for (k = settingMinIndex; k < settingMinSet.size(); ++k) {
                    DeviceDetail settingMin = (DeviceDetail) settingMinSet.get(k);
                    if (heatingDetail.groupId.equals(settingMin.groupId) && heatingDetail.subId.equals(settingMin.subId)) {
                        settingMinIndex = k + 1;

                        try {
                            heatingDetail.settingMin = Float.parseFloat(settingMin.status);
                        } catch (Exception e) {
                            heatingDetail.settingMin = 10.0F;
                            DebugLog.log("parseFloat error : " + e.toString());
                        }

                        DebugLog.log("----- SettingMin[" + k + "] : " + heatingDetail.settingMin);
                        break;
                    }
                }

                for (k = settingMaxIndex; k < settingMaxSet.size(); ++k) {
                    DeviceDetail settingMax = (DeviceDetail) settingMaxSet.get(k);
                    if (heatingDetail.groupId.equals(settingMax.groupId) && heatingDetail.subId.equals(settingMax.subId)) {
                        settingMaxIndex = k + 1;

                        try {
                            heatingDetail.settingMax = Float.parseFloat(settingMax.status);
                        } catch (Exception e) {
                            heatingDetail.settingMax = 40.0F;
                            DebugLog.log("parseFloat error : " + e.toString());
                        }

                        DebugLog.log("----- SettingMax[" + k + "] : " + heatingDetail.settingMax);
                        break;
                    }
                }

                for (k = settingFloatIndex; k < settingFloatSet.size(); ++k) {
                    DeviceDetail settingFloat = (DeviceDetail) settingFloatSet.get(k);
                    if (heatingDetail.groupId.equals(settingFloat.groupId) && heatingDetail.subId.equals(settingFloat.subId)) {
                        settingFloatIndex = k + 1;
                        // "Y" allows half steps and any other value turns them off. With no
                        // match, the flag keeps its true default.
                        heatingDetail.floatEnabled = settingFloat.status.equals("Y");

                        DebugLog.log("----- float[" + k + "] : " + heatingDetail.floatEnabled);
                        break;
                    }
                }
            }

            // Mode entries are matched to PowerStatus details with the same forward-only cursor. A
            // PowerStatus with no match keeps mode "", which isWindModeValid accepts.
            int modeIndex = 0;

            for (int i = 0; i < powerStatusIndexList.size(); i++){
                int details_index = (Integer) powerStatusIndexList.get(i);
                DeviceDetail powerStatusDetail = (DeviceDetail) details.get(details_index);

                for (int k = modeIndex; k < modeSet.size(); ++k) {
                    DeviceDetail mode = (DeviceDetail) modeSet.get(k);
                    if (powerStatusDetail.groupId.equals(mode.groupId) && powerStatusDetail.subId.equals(mode.subId)) {

                        modeIndex = k + 1;
                        powerStatusDetail.mode = mode.status;

                        DebugLog.log("----- PowerStatus_Mode[" + k + "] : " + powerStatusDetail.mode);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // A missing Device_Detail_List leaves details empty. A failure at a later element
            // keeps the details parsed so far but skips all the matching above, so none of them
            // get setting values.
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }
    }
}
