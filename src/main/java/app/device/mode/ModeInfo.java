/*
 * Represents one mode parsed from JSON: its code, name and type, plus the DeviceType list built
 * from Mode_Device_List. A parallel set of type codes is filled during parsing and kept in step by
 * removeDevice, so containsDeviceType can check for a type without walking the list. The custom
 * flag is set from the mode code at the end of parsing.
 */
package app.device.mode;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;

public class ModeInfo {
    public String modeCode = "";
    public String modeName = "";
    public String modeType = "";
    public ArrayList<DeviceType> devices = new ArrayList<DeviceType>();
    /**
     * Holds the deviceType code of each entry in devices; duplicate codes collapse to one.
     */
    private HashSet deviceTypeSet = new HashSet();
    public boolean enabled = false;
    public boolean active = false;
    public boolean custom = false;

    public ModeInfo() {
    }

    public String getCode() {
        return modeCode;
    }

    public void setCode(String modeCode) {
        this.modeCode = modeCode;
    }

    public void setName(String modeName) {
        this.modeName = modeName;
    }

    public void setType(String modeType) {
        this.modeType = modeType;
    }

    public String getTitle() {
        return modeName;
    }

    public ArrayList<DeviceType> getDevices() {
        return devices;
    }

    /**
     * Looks the code up in the set filled by parseFromJson; before parsing, or after every device
     * has been removed, it returns false.
     */
    public boolean containsDeviceType(String deviceDsType) {
        if (this.deviceTypeSet != null && this.deviceTypeSet.size() > 0) {
            return this.deviceTypeSet.contains(deviceDsType);
        }
        return false;
    }

    /**
     * Both collections are cleared first, so a repeat call replaces the devices rather than adding
     * to them. A missing Mode_Device_List leaves no devices, while a failing element keeps the
     * devices added before it.
     */
    public void parseFromJson(JSONObject modeObj) {
        devices.clear();
        deviceTypeSet.clear();

        try {
            modeCode = modeObj.getString("Mode_Info_Cd");
            modeName = modeObj.getString("Mode_Info_Nm");
            modeType = modeObj.getString("Mode_Info_Type");
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }

        try {
            JSONArray deviceArray = modeObj.getJSONArray("Mode_Device_List");
            for (int i = 0; i < deviceArray.length(); ++i) {
                JSONObject obj = deviceArray.getJSONObject(i);
                DeviceType newDevice = new DeviceType();
                newDevice.parseFromJson(obj);
                devices.add(newDevice);
                deviceTypeSet.add(newDevice.deviceType);
            }
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }

        // Only the four listed codes leave custom unchanged; any other code, including an empty
        // one left by a failed read, sets it. For example, "F0005" gives custom true.
        if (!modeCode.equals("F0001")
                && !modeCode.equals("F0002")
                && !modeCode.equals("F0004")
                && !modeCode.equals("F0003"))
            custom = true;
    }

    /**
     * List.remove uses equals, which DeviceType does not override, so this exact instance is
     * removed; its code then leaves the type set.
     */
    public void removeDevice(DeviceType deviceType) {
        devices.remove(deviceType);
        deviceTypeSet.remove(deviceType.deviceType);
    }
}
