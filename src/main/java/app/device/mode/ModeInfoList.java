/*
 * Parses a JSON array of device type objects into DeviceType entries through
 * DeviceType.parseFromJson, replacing any earlier content.
 */
package app.device.mode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;

public class ModeInfoList {
    public ArrayList<DeviceType> modes = new ArrayList<DeviceType>();

    public ModeInfoList() {
    }

    public void clearModes(){
        modes.clear();
    }

    public void parseModes(JSONArray modesArray) {
        modes.clear();
        try {
            // An element that is not an object ends the loop; entries added before it stay in
            // modes.
            for (int i = 0; i < modesArray.length(); ++i) {
                JSONObject obj = modesArray.getJSONObject(i);
                DeviceType newMode = new DeviceType();
                newMode.parseFromJson(obj);
                modes.add(newMode);
            }
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }
    }
}
