/*
 * Stand-in REST server: the paths of the device control screens (/device/list, /device/control, /device/all-control, air info).
 * Each device of seed-device.json keeps one Status per Status_Type; controls change it and the list shows it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class DeviceRoutes {
    /** ApiUrls.resultCodeDeviceError: no such device. */
    static final String DEVICE_ERROR = "5007";
    /** ApiUrls.resultCodeCommandError: the device has no such Status_Type. */
    static final String COMMAND_ERROR = "5013";

    static void register(HomeNetServer server) {
        JsonObject state = server.state;
        server.route("/device/list", true, body -> list(state, str(body, "Device_Type")));
        server.route("/device/control", true, body -> control(state, body, true));
        server.route("/device/all-control", true, body -> control(state, body, false));
        server.route("/device/env-sensor-status", true, body -> readings(state, "envSensorStatus"));
        server.route("/info/ext-air-info", true, body -> readings(state, "extAirInfo"));
    }

    private static JsonObject readings(JsonObject state, String key) {
        JsonObject reply = ok();
        reply.add("Resources", state.getAsJsonArray(key).deepCopy());
        return reply;
    }

    /** One entry per device per Status_Type, in seed order (a "Remarks" entry names that type's part); an empty type lists every device. */
    private static JsonObject list(JsonObject state, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("devices")) {
            JsonObject device = e.getAsJsonObject();
            if (!type.isEmpty() && !str(device, "Device_Type").equals(type)) {
                continue;
            }
            JsonObject remarks = device.has("Remarks") ? device.getAsJsonObject("Remarks") : new JsonObject();
            for (Map.Entry<String, JsonElement> status : device.getAsJsonObject("Status").entrySet()) {
                JsonObject entry = new JsonObject();
                for (String key : new String[]{"Group_Id", "Sub_Id", "Device_Type"}) {
                    entry.addProperty(key, str(device, key));
                }
                entry.addProperty("Device_Remark", remarks.has(status.getKey()) ? str(remarks, status.getKey()) : str(device, "Device_Remark"));
                entry.addProperty("Status_Type", status.getKey());
                entry.addProperty("Status", status.getValue().getAsString());
                out.add(entry);
            }
        }
        JsonObject reply = ok();
        reply.add("Resources", out);
        return reply;
    }

    /** Sets Status_Type to Status on one device (single) or on every device of the group (all). */
    private static JsonObject control(JsonObject state, JsonObject body, boolean single) {
        String type = str(body, "Device_Type");
        String statusType = str(body, "Status_Type");
        int matched = 0;
        for (JsonElement e : state.getAsJsonArray("devices")) {
            JsonObject device = e.getAsJsonObject();
            if (!str(device, "Device_Type").equals(type) || !str(device, "Group_Id").equals(str(body, "Group_Id"))
                    || single && !str(device, "Sub_Id").equals(str(body, "Sub_Id"))) {
                continue;
            }
            JsonObject status = device.getAsJsonObject("Status");
            if (status.has(statusType)) {
                status.addProperty(statusType, str(body, "Status"));
                matched++;
            } else if (single) {
                return error(COMMAND_ERROR, "지원하지 않는 제어입니다");
            }
        }
        if (matched == 0) {
            return error(DEVICE_ERROR, "기기를 찾을 수 없습니다");
        }
        JsonObject reply = ok();
        if (type.equals("1405")) {
            reply.addProperty("Error_Nm", "문이 열렸습니다");
        }
        return reply;
    }
}
