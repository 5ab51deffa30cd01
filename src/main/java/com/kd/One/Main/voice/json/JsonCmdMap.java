/*
 * Gson-filled description of one device type, expanded into a lookup from spoken text to request.
 * convertToCommand walks every space, then every device name, then every control. It builds each
 * key by joining space name, device name, control name and, when the control has extras, each
 * extra, with no separator. Every value carries this entry's device type, the control's value, and
 * the space's groupId and subId.
 */
package com.kd.One.Main.voice.json;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.kd.One.Main.voice.CmdMapToRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.network.AppUtils2;
import app.network.Logger;

public class JsonCmdMap {

    @SerializedName("deviceName")
    private ArrayList<String> deviceNames;
    @SerializedName("controlType")
    private int controlType;
    @SerializedName("device")
    private String deviceType;
    @SerializedName("control")
    private ArrayList<JsonControl> controls;
    @SerializedName("space")
    private ArrayList<JsonSpace> spaces;

    public HashMap<String, CmdMapToRequest> convertToCommand (){
        HashMap<String, CmdMapToRequest> data = new HashMap<>();
        if (AppUtils2.isDebugMode()) {
            Logger.logErrorTagged("AAAAAAA", "[ Device(" + getDeviceType() + ") ==============================================================");
        }
        for (JsonSpace space : getSpaces()) {
            if (space == null) continue;
            for (String deName : getDeviceNames()) {
                if (deName == null) continue;
                for (JsonControl control : getControls()) {
                    String ctName = control.getName();
                    if (ctName == null) continue;
                    // A control with no extras yields one bare key; with extras it yields only the
                    // extended keys. E.g. space "Room", name "Lamp", control "On" with extras
                    // ["a","b"] gives "RoomLampOna" and "RoomLampOnb" but not "RoomLampOn".
                    if (control.getExtras().size() <= 0) {
                        // A repeated key keeps the last request put, since HashMap.put overwrites.
                        data.put(space.getName() + deName + ctName, new CmdMapToRequest(getDeviceType(), control.getControl(), space.getGroupId(), space.getSubId()));
                    } else {
                        for (String extra : control.getExtras()) {
                            data.put(space.getName() + deName + ctName + extra, new CmdMapToRequest(getDeviceType(), control.getControl(), space.getGroupId(), space.getSubId()));
                            if (AppUtils2.isDebugMode()) {
                                Log.d("AAAAAAA", space.getName() + deName + ctName + extra + ">>> Device(" + getDeviceType() + ") Group(" + space.getGroupId() + ") Sub(" + space.getSubId() + ") Control(" + (control.getControl() == 1 ? "ON" : "OFF") + ")");
                            }
                        }
                    }
                }
            }
        }
        if (AppUtils2.isDebugMode()) {
            Logger.logErrorTagged("AAAAAAA", "========================================================================= ]");
        }
        return data;

    }

    /**
     * Indexes the controls list by position and returns that control's value.
     */
    public int getControlOnOff(int controlType){
        return controls.get(controlType).getControl();
    }
    public ArrayList<JsonControl> getControls() {
        return controls;
    }

    public ArrayList<String> getDeviceNames() {
        return deviceNames;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ArrayList<JsonSpace> getSpaces() {
        // A missing "space" key becomes an empty list, so convertToCommand then returns an empty
        // map.
        if(spaces == null)spaces = new ArrayList<>();
        return spaces;
    }
}
