/*
 * Stand-in REST server: the account paths of the home-network API (complex list, version, login,
 * terms, sign-up, certification codes, id and password recovery, old-member delete). Accounts,
 * residents, complexes and terms come from stubs/server/seed.json and change in memory; the
 * certification codes it issues are kept in state "certifications" ("complex/userId" -> code).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class AccountRoutes {
    /** ApiUrls.resultCodeInputError: a required term is not agreed. */
    static final String INPUT_ERROR = "5009";
    /** ApiUrls.resultCodeRetry: this phone is not the certified one. */
    static final String RETRY = "5012";
    /** ApiUrls.resultCodeSubError: no resident of the complex has this name and phone. */
    static final String NO_JOIN = "1FFFF";

    /**
     * Source of the four-digit certification codes; one shared instance serves every request.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Installs every account route on the server; the handlers close over the server's state
     * object, so any change they make persists for later requests.
     */
    static void register(HomeNetServer server) {
        JsonObject state = server.state;
        // The handlers below read "certifications" with getAsJsonObject without checking for it,
        // so the object must exist before any code is issued or checked; a seed that already has
        // one keeps its codes.
        if (!state.has("certifications")) {
            state.add("certifications", new JsonObject());
        }
        // Replies with a deep copy of the complexes, spread into an array for ok, so the reply
        // shares no objects with the stored state.
        server.route("/info/complex-list", false, body -> ok(state.getAsJsonArray("complexes").deepCopy().asList().toArray(new JsonElement[0])));
        server.route("/info/version", false, body -> {
            JsonObject version = new JsonObject();
            // Both fields carry the same stored appVersion.
            version.addProperty("App_Version_Nm_Update", state.get("appVersion").getAsString());
            version.addProperty("App_Version_Nm", state.get("appVersion").getAsString());
            return ok(version);
        });
        server.route("/users/login2", false, body -> login(server, body));
        server.route("/info/provision2", false, body -> terms(server, body));
        server.route("/info/provision-detail", false, body -> {
            // Finds the version whose Date equals Provision_Date as an exact string; the first
            // match wins, and no match gives USER_ERROR.
            for (JsonElement version : term(server, str(body, "Provision_Flag")).getAsJsonArray("Versions")) {
                if (str(version.getAsJsonObject(), "Date").equals(str(body, "Provision_Date"))) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("Provision_Flag", str(body, "Provision_Flag"));
                    detail.addProperty("Contents", str(version.getAsJsonObject(), "Contents"));
                    return ok(detail);
                }
            }
            return error(HomeNetServer.USER_ERROR, "약관을 찾을 수 없습니다");
        });
        server.route("/users/provision-agree2", false, body -> {
            JsonObject account = account(server, str(body, "Complex"), str(body, "User_Id"));
            if (account == null) {
                return error(HomeNetServer.USER_ERROR, "회원 정보가 없습니다");
            }
            // A missing Provision_List leaves the account unchanged, and flags already agreed are
            // not added twice.
            agree(account, body.getAsJsonArray("Provision_List"));
            return ok();
        });
        server.route("/users/overlaps", false, body -> {
            JsonObject overlaps = new JsonObject();
            // Overlaps is the text "true" or "false", and only an account with this id in the
            // named complex counts.
            overlaps.addProperty("Overlaps", String.valueOf(account(server, str(body, "Complex"), str(body, "User_Id")) != null));
            return ok(overlaps);
        });
        server.route("/users/join2", false, body -> join(server, body));
        server.route("/users/certification-code", false, body -> {
            if (account(server, str(body, "Complex"), str(body, "User_Id")) == null) {
                return error(HomeNetServer.USER_ERROR, "회원 정보가 없습니다");
            }
            // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 becomes
            // "0042". The code goes only into state, not into the reply, and a new request
            // replaces the earlier code for the same complex and id.
            String code = String.format("%04d", random.nextInt(10000));
            state.getAsJsonObject("certifications").addProperty(str(body, "Complex") + "/" + str(body, "User_Id"), code);
            return ok();
        });
        server.route("/users/certification", false, body -> {
            String key = str(body, "Complex") + "/" + str(body, "User_Id");
            JsonObject account = account(server, str(body, "Complex"), str(body, "User_Id"));
            // Fails when the account is missing, when the code differs from the stored one, or
            // when the submitted code is empty.
            if (account == null || !str(state.getAsJsonObject("certifications"), key).equals(str(body, "Certify_Number"))
                    || str(body, "Certify_Number").isEmpty()) {
                return error(HomeNetServer.USER_ERROR, "인증번호가 맞지 않습니다");
            }
            // Removing the stored code makes it usable only once; the code then becomes the
            // account's App_Certify, which login compares with the App_Certify it receives.
            state.getAsJsonObject("certifications").remove(key);
            account.addProperty("App_Certify", str(body, "Certify_Number"));
            JsonObject reply = ok();
            reply.addProperty("Error_Nm", "인증이 완료되었습니다");
            return reply;
        });
        server.route("/users/find-id", false, body -> {
            for (JsonElement e : state.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                // The first account whose complex, name and phone all match supplies the id.
                if (str(account, "Complex").equals(str(body, "Complex")) && str(account, "User_Nm").equals(str(body, "User_Nm"))
                        && str(account, "Smart_Phone").equals(str(body, "Smart_Phone"))) {
                    JsonObject found = new JsonObject();
                    found.addProperty("User_Id", str(account, "User_Id"));
                    return ok(found);
                }
            }
            return error(HomeNetServer.USER_ERROR, "일치하는 회원 정보가 없습니다");
        });
        server.route("/users/reset-pw", false, body -> {
            JsonObject account = account(server, str(body, "Complex"), str(body, "User_Id"));
            if (account == null) {
                return error(HomeNetServer.USER_ERROR, "회원 정보가 없습니다");
            }
            // Stores the new password as given and sets User_Renewal to "Y".
            account.addProperty("User_Pw", str(body, "User_Pw"));
            account.addProperty("User_Renewal", "Y");
            return ok();
        });
        server.route("/users/deleteOldMember", false, body -> {
            for (JsonElement e : state.getAsJsonArray("accounts")) {
                // A request with an empty Clear_Code deletes nothing, even though join gives every
                // new account an empty Clear_Code.
                if (!str(body, "Clear_Code").isEmpty() && str(e.getAsJsonObject(), "Clear_Code").equals(str(body, "Clear_Code"))) {
                    // The array is changed only right before the return, so the loop never
                    // continues over the modified array.
                    state.getAsJsonArray("accounts").remove(e);
                    return ok();
                }
            }
            return error(HomeNetServer.USER_ERROR, "삭제할 회원 정보가 없습니다");
        });
    }

    /** The stored account with this id, or null. */
    public static JsonObject account(HomeNetServer server, String userId) {
        // Searches all complexes and returns the first account with this id; join refuses any id
        // that an account in any complex already uses.
        for (JsonElement e : server.state.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "User_Id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The stored account with this id in this complex, or null. */
    static JsonObject account(HomeNetServer server, String complex, String userId) {
        // The complex is checked after the id lookup, so the result is null when that first
        // account belongs to another complex.
        JsonObject account = account(server, userId);
        return account != null && str(account, "Complex").equals(complex) ? account : null;
    }

    /**
     * The stored term with this flag, or null when no term has it.
     */
    private static JsonObject term(HomeNetServer server, String flag) {
        for (JsonElement e : server.state.getAsJsonArray("provisions")) {
            if (str(e.getAsJsonObject(), "Provision_Flag").equals(flag)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every term at its latest version, with the account's consent when one is named. */
    private static JsonObject terms(HomeNetServer server, JsonObject body) {
        // account is null when the body names no known user in that complex, and every term then
        // reports Provision_Yn "N".
        JsonObject account = account(server, str(body, "Complex"), str(body, "User_Id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : server.state.getAsJsonArray("provisions")) {
            JsonObject term = e.getAsJsonObject();
            JsonArray versions = term.getAsJsonArray("Versions");
            StringBuilder dates = new StringBuilder();
            for (JsonElement v : versions) {
                // Joins all version dates with commas in their stored order; for example, two
                // versions dated A and B give "A,B".
                dates.append(dates.length() == 0 ? "" : ",").append(str(v.getAsJsonObject(), "Date"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("Provision_Flag", str(term, "Provision_Flag"));
            item.addProperty("Agree_Type", str(term, "Agree_Type"));
            item.addProperty("Provision_Yn", account != null && agreed(account, str(term, "Provision_Flag")) ? "Y" : "N");
            // Contents and Last_Reg_Date come from the first entry of Versions, so that entry must
            // be the newest, and every term needs at least one version or get(0) throws.
            item.addProperty("Contents", str(versions.get(0).getAsJsonObject(), "Contents"));
            item.addProperty("Last_Reg_Date", str(versions.get(0).getAsJsonObject(), "Date"));
            item.addProperty("Reg_Date_List", dates.toString());
            list.add(item);
        }
        JsonObject reply = ok();
        reply.add("Resources", list);
        return reply;
    }

    /**
     * Scans the account's Provisions flags in order; the account must have that array, which join
     * always creates.
     */
    private static boolean agreed(JsonObject account, String flag) {
        for (JsonElement e : account.getAsJsonArray("Provisions")) {
            if (e.getAsString().equals(flag)) {
                return true;
            }
        }
        return false;
    }

    private static void agree(JsonObject account, JsonArray items) {
        if (items == null) {
            return;
        }
        for (JsonElement e : items) {
            // Only Provision_Flag of each item is read, and the flag is not checked against the
            // stored terms.
            String flag = str(e.getAsJsonObject(), "Provision_Flag");
            if (!agreed(account, flag)) {
                account.getAsJsonArray("Provisions").add(flag);
            }
        }
    }

    /** A new account for a resident of the complex, found by name and phone. */
    private static JsonObject join(HomeNetServer server, JsonObject body) {
        String complex = str(body, "Complex");
        // The id must be free across all complexes, not only in the one being joined.
        if (account(server, str(body, "User_Id")) != null) {
            return error(HomeNetServer.USER_ERROR, "이미 사용 중인 아이디입니다");
        }
        // The phone is rebuilt as "010" plus the two parts, so "1234" and "5678" give
        // "01012345678", and it must equal the resident's Smart_Phone exactly.
        String phone = "010" + str(body, "Phone_Middle") + str(body, "Phone_Last");
        for (JsonElement e : server.state.getAsJsonArray("residents")) {
            JsonObject resident = e.getAsJsonObject();
            if (str(resident, "Complex").equals(complex) && str(resident, "User_Nm").equals(str(body, "User_Nm"))
                    && str(resident, "Smart_Phone").equals(phone)) {
                JsonObject account = new JsonObject();
                account.addProperty("User_Id", str(body, "User_Id"));
                account.addProperty("User_Pw", str(body, "User_Pw"));
                account.addProperty("Complex", complex);
                account.addProperty("User_Nm", str(body, "User_Nm"));
                account.addProperty("Smart_Phone", phone);
                account.addProperty("Birthday", str(body, "Birthday"));
                // Dong and Ho come from the matched resident, not from the request.
                account.addProperty("Dong", str(resident, "Dong"));
                account.addProperty("Ho", str(resident, "Ho"));
                // Public_Ip is the complex's Complex_Ip, or "" when the complex is not in the
                // list.
                account.addProperty("Public_Ip", complexField(server, complex, "Complex_Ip"));
                account.addProperty("Push_Use", "Y");
                account.addProperty("Community_URL", "");
                account.addProperty("User_Renewal", "Y");
                account.addProperty("Clear_Code", "");
                account.addProperty("User_Lobby_Pw", "");
                account.add("Provisions", new JsonArray());
                // While App_Certify is empty, login skips the device check; certification sets it.
                account.addProperty("App_Certify", "");
                agree(account, body.getAsJsonArray("Provision_List"));
                // The account is stored before HomeRoutes.addHousehold is called with its id.
                server.state.getAsJsonArray("accounts").add(account);
                HomeRoutes.addHousehold(server, str(body, "User_Id"));
                return ok();
            }
        }
        // Reached when no resident of the complex has this name and phone.
        return error(NO_JOIN, "단지 입주민 정보와 일치하지 않습니다");
    }

    private static String complexField(HomeNetServer server, String complex, String key) {
        for (JsonElement e : server.state.getAsJsonArray("complexes")) {
            if (str(e.getAsJsonObject(), "Complex").equals(complex)) {
                return str(e.getAsJsonObject(), key);
            }
        }
        // Empty when no complex has this code.
        return "";
    }

    private static JsonObject login(HomeNetServer server, JsonObject body) {
        JsonObject account = account(server, str(body, "Complex"), str(body, "User_Id"));
        // Checks run in a fixed order (password, then required terms, then device), so a caller
        // sees only the first failure.
        if (account == null || !str(account, "User_Pw").equals(str(body, "User_Pw"))) {
            return error(HomeNetServer.USER_ERROR, "아이디 또는 비밀번호가 맞지 않습니다");
        }
        for (JsonElement e : server.state.getAsJsonArray("provisions")) {
            JsonObject term = e.getAsJsonObject();
            // Any term with Agree_Type "1" that the account has not agreed to blocks login.
            if (str(term, "Agree_Type").equals("1") && !agreed(account, str(term, "Provision_Flag"))) {
                return error(INPUT_ERROR, "필수 약관에 동의해 주세요");
            }
        }
        // The device check applies only once App_Certify is set, and the request must then send
        // the same value.
        if (!str(account, "App_Certify").isEmpty() && !str(account, "App_Certify").equals(str(body, "App_Certify"))) {
            return error(RETRY, "등록되지 않은 기기입니다. 본인 인증을 해 주세요");
        }
        JsonObject state = server.state;
        JsonObject info = new JsonObject();
        // Only these fields are copied into Info, so the password, birthday, agreed terms and
        // App_Certify stay out of the reply.
        for (String key : new String[]{"Complex", "User_Id", "User_Nm", "Smart_Phone", "Dong", "Ho", "Public_Ip", "Push_Use",
                "Community_URL", "User_Renewal", "Clear_Code"}) {
            info.addProperty(key, str(account, key));
        }
        String access = server.newToken(str(account, "User_Id"));
        JsonObject oauth = new JsonObject();
        oauth.addProperty("Access_Token", access);
        // The refresh token is the access token with "r-" in front.
        oauth.addProperty("Refresh_Token", "r-" + access);
        JsonObject resource = new JsonObject();
        resource.add("Info", info);
        resource.add("Oauth", oauth);
        // Sip and Guards are deep copies, while Call_Server_Info is the call server object written
        // out as a JSON string.
        resource.add("Sip", state.getAsJsonObject("sip").deepCopy());
        resource.addProperty("Call_Server_Info", state.getAsJsonObject("callServer").toString());
        resource.add("Guards", state.getAsJsonArray("guards").deepCopy());
        JsonObject reply = ok(resource);
        // Install_Info_Configure is a one-element array added to the reply that ok returns, not
        // inside the resource.
        JsonArray install = new JsonArray();
        install.add(state.getAsJsonObject("install").deepCopy());
        reply.add("Install_Info_Configure", install);
        return reply;
    }
}
