/*
 * Stand-in REST route of the home view's door open (ApiUrls.getOpenDoorUrl(), "/device/open-door"):
 * a visitor push gives the phone a type (Door/Lobby) and a one-time code (seed-sip.json
 * "doorPushes"); the code opens that door once and the opening is logged under "doorOpens".
 */
package standin.sip;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.HomeNetServer;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class DoorRoutes {
    /** ApiUrls.resultCodeInputError. */
    public static final String INPUT_ERROR = "5009";

    public static void register(HomeNetServer server) {
        server.route("/device/open-door", true, body -> {
            String userId = str(server.user(body), "User_Id");
            JsonArray pushes = server.state.getAsJsonArray("doorPushes");
            for (int i = 0; i < pushes.size(); i++) {
                JsonObject push = pushes.get(i).getAsJsonObject();
                if (str(push, "User_Id").equals(userId) && str(push, "Type").equalsIgnoreCase(str(body, "Type"))
                        && str(push, "Auth_Code").equals(str(body, "Auth_Code"))) {
                    pushes.remove(i);
                    JsonObject opened = new JsonObject();
                    opened.addProperty("User_Id", userId);
                    opened.addProperty("Type", str(push, "Type"));
                    server.state.getAsJsonArray("doorOpens").add(opened);
                    JsonObject reply = ok();
                    reply.addProperty("Error_Nm", "문이 열렸습니다.");
                    return reply;
                }
            }
            return error(INPUT_ERROR, "인증번호가 맞지 않습니다.");
        });
    }
}
