/*
 * Rebuilds a list of Schedule objects from a JSON array, calling parseFromJson once for each
 * element.
 */
package app.device.mode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.DebugLog;

public class ScheduleList {
    public ArrayList<Schedule> schedules = new ArrayList<Schedule>();

    public ScheduleList() {
    }

    public void clearSchedules(){
        schedules.clear();
    }

    public void parseSchedules(JSONArray scheduleArray) {
        schedules.clear();
        try {
            // Each Schedule is added even if its own parse hit an exception. Only a non-object
            // element stops the loop, and the schedules added before it are kept.
            for (int i = 0; i < scheduleArray.length(); ++i) {
                JSONObject obj = scheduleArray.getJSONObject(i);
                Schedule schedule = new Schedule();
                schedule.parseFromJson(obj);
                schedules.add(schedule);
            }
        } catch (JSONException e) {
            DebugLog.log(getClass().getName() + " JSONException : " + e.toString());
        }
    }
}
