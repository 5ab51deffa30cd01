/*
 * Stand-in REST server: the paths of the home tabs and My Page (weather, security mode, elevator, doorlock, energy usage, user info, push settings).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class HomeRoutes {
    private static final Random RANDOM = new Random();

    static void register(HomeNetServer server) {
        JsonObject state = server.state;
        server.route("/info/main", true, body -> {
            JsonObject home = home(server, body);
            JsonObject status = new JsonObject();
            status.addProperty("Heating", str(home, "Heating"));
            status.addProperty("Secure_Mode", str(home, "Secure_Mode"));
            return ok(status);
        });
        server.route("/device/security-update", true, body -> {
            home(server, body).addProperty("Secure_Mode", "1");
            return ok();
        });
        server.route("/device/elevator-call", true, body -> {
            home(server, body).addProperty("Elevator", "Called");
            return ok();
        });
        server.route("/device/doorlock", true, body -> {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            home(server, body).addProperty("Auth_Code", code);
            JsonObject auth = new JsonObject();
            auth.addProperty("Auth_Code", code);
            return ok(auth);
        });
        server.route("/info/oaq-info", true, body -> {
            JsonObject reply = ok();
            reply.getAsJsonArray("Resources").addAll(state.getAsJsonArray("weather").deepCopy());
            return reply;
        });
        server.route("/used/list", true, body -> usage(server, body));
        server.route("/users/personalInfo", true, body -> {
            JsonObject account = server.user(body);
            if (!str(account, "User_Pw").equals(str(body, "User_Pw"))) {
                return error(HomeNetServer.USER_ERROR, "비밀번호가 맞지 않습니다");
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"User_Id", "User_Nm", "Smart_Phone", "User_Lobby_Pw"}) {
                info.addProperty(key, str(account, key));
            }
            JsonObject reply = ok(info);
            reply.addProperty("User_Lobby_Pw", str(account, "User_Lobby_Pw"));
            return reply;
        });
        server.route("/users/update", true, body -> {
            JsonObject account = server.user(body);
            account.addProperty("User_Pw", str(body, "User_Pw"));
            account.addProperty("Smart_Phone", str(body, "Smart_Phone"));
            if (body.has("User_Lobby_Pw")) {
                account.addProperty("User_Lobby_Pw", str(body, "User_Lobby_Pw"));
            }
            return ok();
        });
        server.route("/info/push-list", true, body -> ok(pushSettings(server, body).deepCopy()));
        server.route("/info/push-update", true, body -> {
            JsonObject push = pushSettings(server, body);
            for (String key : push.keySet().toArray(new String[0])) {
                push.addProperty(key, str(body, key));
            }
            return ok();
        });
        server.route("/users/logout", true, body -> {
            server.sessions.remove(str(body, "Access_Token"));
            return ok();
        });
        server.route("/users/delete", true, body -> {
            String userId = str(server.user(body), "User_Id");
            state.getAsJsonArray("accounts").remove(server.user(body));
            server.sessions.values().removeIf(userId::equals);
            return ok();
        });
    }

    /** A new account's household, unarmed and heated to 20 degrees, with every push turned on. */
    static void addHousehold(HomeNetServer server, String userId) {
        JsonObject home = new JsonObject();
        home.addProperty("Heating", "20.0");
        home.addProperty("Secure_Mode", "0");
        home.addProperty("Elevator", "Idle");
        home.addProperty("Auth_Code", "");
        server.state.getAsJsonObject("homes").add(userId, home);
        JsonObject push = new JsonObject();
        for (String key : new String[]{"Emergency_Push", "Car_Inout_Push", "Delivery_Push", "Sip_Push", "Park_Location_Push"}) {
            push.addProperty(key, "Y");
        }
        server.state.getAsJsonObject("pushSettings").add(userId, push);
    }

    /** The household state of the requesting account. */
    private static JsonObject home(HomeNetServer server, JsonObject body) {
        return server.state.getAsJsonObject("homes").getAsJsonObject(str(server.user(body), "User_Id"));
    }

    private static JsonObject pushSettings(HomeNetServer server, JsonObject body) {
        return server.state.getAsJsonObject("pushSettings").getAsJsonObject(str(server.user(body), "User_Id"));
    }

    /**
     * The account's readings of Category_Type between Start_Time and End_Time, summed per day or,
     * for Query_Type "Month", per month.
     */
    private static JsonObject usage(HomeNetServer server, JsonObject body) {
        JsonArray readings = server.state.getAsJsonObject("usage").getAsJsonArray(str(server.user(body), "User_Id"));
        String from = str(body, "Start_Time").substring(0, 10);
        String to = str(body, "End_Time").substring(0, 10);
        boolean monthly = str(body, "Query_Type").equals("Month");
        Map<String, Float> sums = new TreeMap<>();
        String unit = "";
        for (JsonElement e : readings == null ? new JsonArray() : readings) {
            JsonObject reading = e.getAsJsonObject();
            String day = str(reading, "Day");
            if (str(reading, "Category_Type").equals(str(body, "Category_Type")) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                String key = monthly ? day.substring(0, 8) + "01" : day;
                sums.merge(key, reading.get("Amount").getAsFloat(), Float::sum);
                unit = str(reading, "Unit");
            }
        }
        JsonObject reply = ok();
        for (Map.Entry<String, Float> sum : sums.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("Start_Time", sum.getKey() + " 00:00:00");
            row.addProperty("Amount", String.valueOf(sum.getValue()));
            row.addProperty("Unit", unit);
            reply.getAsJsonArray("Resources").add(row);
        }
        return reply;
    }
}
