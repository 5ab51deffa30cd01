/*
 * Stand-in REST server: the account paths (complex list, login, version) of the home-network API.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class AccountRoutes {
    static void register(HomeNetServer server) {
        JsonObject state = server.state;
        server.route("/info/complex-list", false, body -> ok(state.getAsJsonArray("complexes").deepCopy()));
        server.route("/info/version", false, body -> {
            JsonObject version = new JsonObject();
            version.addProperty("App_Version_Nm_Update", state.get("appVersion").getAsString());
            return ok(version);
        });
        server.route("/users/login2", false, body -> login(server, body));
    }

    /** The stored account with this id, or null. */
    static JsonObject account(HomeNetServer server, String userId) {
        for (JsonElement e : server.state.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "User_Id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject login(HomeNetServer server, JsonObject body) {
        JsonObject account = account(server, str(body, "User_Id"));
        if (account == null || !str(account, "User_Pw").equals(str(body, "User_Pw"))
                || !str(account, "Complex").equals(str(body, "Complex"))) {
            return error(HomeNetServer.USER_ERROR, "아이디 또는 비밀번호가 맞지 않습니다");
        }
        JsonObject state = server.state;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"Complex", "User_Id", "User_Nm", "Smart_Phone", "Dong", "Ho", "Public_Ip", "Push_Use",
                "Community_URL", "User_Renewal", "Clear_Code"}) {
            info.addProperty(key, str(account, key));
        }
        String access = server.newToken(str(account, "User_Id"));
        JsonObject oauth = new JsonObject();
        oauth.addProperty("Access_Token", access);
        oauth.addProperty("Refresh_Token", "r-" + access);
        JsonObject resource = new JsonObject();
        resource.add("Info", info);
        resource.add("Oauth", oauth);
        resource.add("Sip", state.getAsJsonObject("sip").deepCopy());
        resource.addProperty("Call_Server_Info", state.getAsJsonObject("callServer").toString());
        resource.add("Guards", state.getAsJsonArray("guards").deepCopy());
        JsonObject reply = ok(resource);
        JsonArray install = new JsonArray();
        install.add(state.getAsJsonObject("install").deepCopy());
        reply.add("Install_Info_Configure", install);
        return reply;
    }
}
