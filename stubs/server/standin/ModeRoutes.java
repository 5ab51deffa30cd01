/*
 * Stand-in REST server: the paths of the modes and weekly reservations. Modes (with their device
 * settings), the devices a mode can set and the reservations are kept in state, seeded by
 * stubs/server/seed-mode.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class ModeRoutes {
    /** ApiUrls.resultCodeInputError: an unknown mode or reservation. */
    static final String INPUT_ERROR = "5009";

    static void register(HomeNetServer server) {
        JsonObject state = server.state;
        server.route("/device/mode-base-info", true, body -> ok(all(state, "modeBase")));
        server.route("/device/mode-info-list", true, body -> ok(all(state, "modeInfos")));
        server.route("/device/mode-list", true, body -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("modeInfos")) {
                list.add(summary(e.getAsJsonObject()));
            }
            return ok(list.asList().toArray(new JsonElement[0]));
        });
        server.route("/device/mode-setting", true, body -> saveMode(state, body));
        server.route("/device/mode-delete", true, body -> {
            Set<String> codes = new HashSet<>();
            for (JsonElement e : body.getAsJsonArray("Mode_Info_List")) {
                codes.add(e.getAsString());
            }
            state.getAsJsonArray("modeInfos").asList().removeIf(m -> codes.contains(str(m.getAsJsonObject(), "Mode_Info_Cd")));
            state.getAsJsonArray("modeWeekly").asList().removeIf(w -> codes.contains(str(w.getAsJsonObject(), "Mode_Info_Cd")));
            return ok();
        });
        server.route("/device/quick-mode", true, body -> {
            if (mode(state, str(body, "Mode_Info_Cd")) == null) {
                return error(INPUT_ERROR, "모드가 없습니다");
            }
            state.addProperty("modeRunning", str(body, "Mode_Info_Cd"));
            return ok();
        });
        server.route("/device/weekly-list", true, body -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("modeWeekly")) {
                JsonObject weekly = e.getAsJsonObject().deepCopy();
                JsonObject mode = mode(state, str(weekly, "Mode_Info_Cd"));
                weekly.addProperty("Mode_Info_Nm", str(mode, "Mode_Info_Nm"));
                weekly.addProperty("Mode_Info_Type", str(mode, "Mode_Info_Type"));
                list.add(weekly);
            }
            return ok(list.asList().toArray(new JsonElement[0]));
        });
        server.route("/device/weekly-setting", true, body -> saveWeekly(state, body));
        server.route("/device/weekly-delete", true, body -> {
            Set<String> keys = new HashSet<>();
            for (JsonElement e : body.getAsJsonArray("Weekly_Info_List")) {
                keys.add(str(e.getAsJsonObject(), "Mode_Info_Cd") + "/" + str(e.getAsJsonObject(), "Weekly_Seq"));
            }
            state.getAsJsonArray("modeWeekly").asList().removeIf(w -> keys.contains(str(w.getAsJsonObject(), "Mode_Info_Cd") + "/" + str(w.getAsJsonObject(), "Weekly_Seq")));
            return ok();
        });
    }

    private static JsonElement[] all(JsonObject state, String key) {
        return state.getAsJsonArray(key).deepCopy().asList().toArray(new JsonElement[0]);
    }

    private static JsonObject summary(JsonObject mode) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"Mode_Info_Cd", "Mode_Info_Nm", "Mode_Info_Type"}) {
            s.addProperty(key, str(mode, key));
        }
        return s;
    }

    private static JsonObject mode(JsonObject state, String code) {
        for (JsonElement e : state.getAsJsonArray("modeInfos")) {
            if (str(e.getAsJsonObject(), "Mode_Info_Cd").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An empty Mode_Info_Cd adds a user mode; otherwise the mode's name and device settings are replaced. */
    private static JsonObject saveMode(JsonObject state, JsonObject body) {
        String code = str(body, "Mode_Info_Cd");
        JsonObject mode;
        if (code.isEmpty()) {
            int next = 1;
            while (mode(state, String.format("U%04d", next)) != null) {
                next++;
            }
            mode = new JsonObject();
            mode.addProperty("Mode_Info_Cd", String.format("U%04d", next));
            mode.addProperty("Mode_Info_Type", "1");
            state.getAsJsonArray("modeInfos").add(mode);
        } else if ((mode = mode(state, code)) == null) {
            return error(INPUT_ERROR, "모드가 없습니다");
        }
        mode.addProperty("Mode_Info_Nm", str(body, "Mode_Info_Nm"));
        JsonArray devices = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("Mode_Device_List")) {
            devices.add(device(state, e.getAsJsonObject()));
        }
        mode.add("Mode_Device_List", devices);
        return ok();
    }

    /**
     * A saved device as the list shows it: the names and remarks of the home's device, the sent
     * statuses, and the heating limits of the device.
     */
    private static JsonObject device(JsonObject state, JsonObject sent) {
        JsonObject base = new JsonObject();
        for (JsonElement e : state.getAsJsonArray("modeBase")) {
            if (str(e.getAsJsonObject(), "Device_Type").equals(str(sent, "Device_Type"))) {
                base = e.getAsJsonObject();
            }
        }
        JsonArray baseDetails = base.has("Device_Detail_List") ? base.getAsJsonArray("Device_Detail_List") : new JsonArray();
        JsonObject device = new JsonObject();
        device.addProperty("Device_Type", str(sent, "Device_Type"));
        device.addProperty("Device_Type_Nm", str(base, "Device_Type_Nm"));
        device.addProperty("Device_Use", str(sent, "Device_Use"));
        JsonArray details = new JsonArray();
        for (JsonElement e : sent.getAsJsonArray("Device_Detail_List")) {
            JsonObject detail = e.getAsJsonObject().deepCopy();
            for (JsonElement b : baseDetails) {
                JsonObject bd = b.getAsJsonObject();
                boolean same = str(bd, "Group_Id").equals(str(detail, "Group_Id")) && str(bd, "Sub_Id").equals(str(detail, "Sub_Id"));
                if (same) {
                    detail.addProperty("Device_Remark", str(bd, "Device_Remark"));
                }
                if (same && str(detail, "Status_Type").equals("Heating")
                        && (str(bd, "Status_Type").startsWith("SettingM") || str(bd, "Status_Type").equals("Float"))) {
                    details.add(bd.deepCopy());
                }
            }
            details.add(detail);
        }
        device.add("Device_Detail_List", details);
        return device;
    }

    /** Weekly_Seq "0" adds a reservation; another replaces the one with that sequence. */
    private static JsonObject saveWeekly(JsonObject state, JsonObject body) {
        if (mode(state, str(body, "Mode_Info_Cd")) == null) {
            return error(INPUT_ERROR, "모드가 없습니다");
        }
        JsonArray list = state.getAsJsonArray("modeWeekly");
        JsonObject weekly = null;
        int last = 0;
        for (JsonElement e : list) {
            int seq = Integer.parseInt(str(e.getAsJsonObject(), "Weekly_Seq"));
            last = Math.max(last, seq);
            if (String.valueOf(seq).equals(str(body, "Weekly_Seq"))) {
                weekly = e.getAsJsonObject();
            }
        }
        if (weekly == null) {
            if (!str(body, "Weekly_Seq").equals("0")) {
                return error(INPUT_ERROR, "예약이 없습니다");
            }
            weekly = new JsonObject();
            weekly.addProperty("Weekly_Seq", String.valueOf(last + 1));
            list.add(weekly);
        }
        for (String key : new String[]{"Mode_Info_Cd", "Weekly", "Weekly_Hour", "Weekly_Minute"}) {
            weekly.addProperty(key, str(body, key));
        }
        return ok();
    }
}
