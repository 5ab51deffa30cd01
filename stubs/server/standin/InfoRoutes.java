/*
 * Stand-in REST server: the paths of the community information screens (notices, boards, votes, repairs, fees, visitors, logs, energy targets).
 * Everything lives in the "info" object of seed-info.json. Lists are paged by Page_No, infoPageSize rows a page, in stored order
 * (posts and repairs newest first, comments oldest first); writes change that object, so the next list shows them.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static standin.HomeNetServer.error;
import static standin.HomeNetServer.ok;
import static standin.HomeNetServer.str;

public class InfoRoutes {
    /** ApiUrls.resultCodeInputError: no such entry, or not the writer's. */
    static final String INPUT_ERROR = "5009";

    static void register(HomeNetServer server) {
        JsonObject info = server.state.getAsJsonObject("info");
        for (String[] list : new String[][]{{"/info/notice-list", "notices"}, {"/info/crime-list", "crimes"},
                {"/info/car-inout-list", "carInOut"}, {"/info/delivery-list", "deliveries"}, {"/info/parking-list", "parking"}}) {
            server.route(list[0], true, body -> page(info, info.getAsJsonArray(list[1]), body, null));
        }
        server.route("/device/doorlock-event-list", true, body -> {
            JsonObject reply = ok();
            reply.add("EVENT_LIST", info.getAsJsonArray("doorlockEvents").deepCopy());
            return reply;
        });
        server.route("/charge/charged-list", true, body -> {
            JsonObject resources = new JsonObject();
            JsonArray charges = info.getAsJsonArray("carCharges");
            resources.addProperty("Total_Count", charges.size());
            resources.add("Car_Charge_List", page(info, charges, body, null).get("Resources"));
            JsonObject reply = ok();
            reply.add("Resources", resources);
            return reply;
        });
        server.route("/info/visitor-list", true, body -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : info.getAsJsonArray("visitors")) {
                JsonObject visitor = e.getAsJsonObject().deepCopy();
                visitor.remove("File_Data");
                out.add(visitor);
            }
            JsonObject reply = ok();
            reply.add("Resources", out);
            return reply;
        });
        server.route("/info/visitor-detail", true, body -> {
            JsonObject visitor = find(info.getAsJsonArray("visitors"), "Visitor_Video_Id", str(body, "Visitor_Video_Id"));
            if (visitor == null) {
                return error(INPUT_ERROR, "영상이 없습니다");
            }
            JsonObject file = new JsonObject();
            file.addProperty("File_Data", str(visitor, "File_Data"));
            return ok(file);
        });
        server.route("/info/administrative-expenses-list", true, body -> {
            JsonArray out = new JsonArray();
            JsonObject fees = info.getAsJsonObject("fees");
            String month = str(body, "Administrative_Month");
            for (JsonElement e : fees.has(month) ? fees.getAsJsonArray(month) : new JsonArray()) {
                JsonObject fee = e.getAsJsonObject().deepCopy();
                fee.addProperty("Increase_Price", fee.get("Current_Month_Price").getAsInt() - fee.get("Previous_Month_Price").getAsInt());
                out.add(fee);
            }
            JsonObject reply = ok();
            reply.add("Resources", out);
            return reply;
        });
        registerVotes(server, info);
        registerRepairs(server, info);
        registerBoards(server, info);
        server.route("/info/energy-used-target-list", true, body -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : info.getAsJsonArray("energyTargets")) {
                JsonObject target = e.getAsJsonObject().deepCopy();
                target.addProperty("Alarm_Time", str(info, "energyAlarmTime"));
                target.addProperty("Notify_Yn", str(info, "energyNotify"));
                out.add(target);
            }
            JsonObject reply = ok();
            reply.add("Resources", out);
            return reply;
        });
        server.route("/info/energy-used-target-insert", true, body -> {
            for (JsonElement e : JsonParser.parseString(str(body, "Insert_List")).getAsJsonArray()) {
                JsonObject sent = e.getAsJsonObject();
                JsonObject target = find(info.getAsJsonArray("energyTargets"), "Energy_Code", str(sent, "Energy_Code"));
                if (target == null) {
                    return error(INPUT_ERROR, "없는 에너지 항목입니다");
                }
                target.addProperty("Target_Energy_Use", str(sent, "Target_Energy_Use"));
            }
            info.addProperty("energyAlarmTime", str(body, "Alarm_Time"));
            info.addProperty("energyNotify", str(body, "Notify_Yn"));
            return ok();
        });
    }

    private static void registerVotes(HomeNetServer server, JsonObject info) {
        JsonArray votes = info.getAsJsonArray("votes");
        server.route("/info/citizen-vote-list", true, body -> {
            String userId = str(server.user(body), "User_Id");
            JsonArray shown = new JsonArray();
            for (JsonElement e : votes) {
                JsonObject vote = e.getAsJsonObject();
                if (!body.has("Vote_Info_Master_Cd") || str(vote, "Vote_Info_Master_Cd").equals(str(body, "Vote_Info_Master_Cd"))) {
                    JsonObject row = vote.deepCopy();
                    row.remove("Items");
                    row.remove("Ballots");
                    row.addProperty("Vote_Info_Detail_Flag", vote.getAsJsonObject("Ballots").has(userId) ? 1 : 0);
                    shown.add(row);
                }
            }
            return body.has("Vote_Info_Master_Cd") ? withResources(shown) : page(info, shown, body, null);
        });
        server.route("/info/citizen-vote-detail", true, body -> {
            JsonObject vote = find(votes, "Vote_Info_Master_Cd", str(body, "Vote_Info_Master_Cd"));
            if (vote == null) {
                return error(INPUT_ERROR, "없는 투표입니다");
            }
            JsonObject ballots = vote.getAsJsonObject("Ballots");
            JsonArray mine = ballots.has(str(server.user(body), "User_Id")) ? ballots.getAsJsonArray(str(server.user(body), "User_Id")) : new JsonArray();
            JsonArray out = new JsonArray();
            for (JsonElement e : vote.getAsJsonArray("Items")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                int count = 0;
                for (Map.Entry<String, JsonElement> ballot : ballots.entrySet()) {
                    count += ballot.getValue().getAsJsonArray().contains(item.get("Vote_Info_Detail_Cd")) ? 1 : 0;
                }
                item.addProperty("Vote_Info_Detail_Count", count);
                item.addProperty("Vote_Info_Detail_Flag", mine.contains(item.get("Vote_Info_Detail_Cd")) ? 1 : 0);
                out.add(item);
            }
            return withResources(out);
        });
        server.route("/info/citizen-vote-item", true, body -> {
            JsonObject vote = find(votes, "Vote_Info_Master_Cd", str(body, "Vote_Info_Master_Cd"));
            if (vote == null || vote.get("Vote_Info_Flag").getAsInt() != 1) {
                return error(INPUT_ERROR, "투표할 수 없습니다");
            }
            JsonArray chosen = new JsonArray();
            for (String code : str(body, "Vote_Info_Detail_Cd").split(",")) {
                JsonObject item = find(vote.getAsJsonArray("Items"), "Vote_Info_Detail_Cd", code.trim());
                if (item == null) {
                    return error(INPUT_ERROR, "없는 항목입니다");
                }
                chosen.add(item.get("Vote_Info_Detail_Cd"));
            }
            vote.getAsJsonObject("Ballots").add(str(server.user(body), "User_Id"), chosen);
            return ok();
        });
    }

    private static void registerRepairs(HomeNetServer server, JsonObject info) {
        JsonArray repairs = info.getAsJsonArray("repairs");
        server.route("/info/repair-list", true, body -> page(info, repairs, body, row -> named(info, row)));
        server.route("/info/repair-select", true, body -> {
            JsonObject repair = find(repairs, "Repair_Info_Seq", str(body, "Repair_Info_Seq"));
            return repair == null ? error(INPUT_ERROR, "없는 민원입니다") : ok(named(info, repair.deepCopy()));
        });
        server.route("/info/insert-repair", true, body -> {
            JsonObject user = server.user(body);
            JsonObject repair = new JsonObject();
            repair.addProperty("Repair_Info_Seq", String.valueOf(nextSeq(repairs, "Repair_Info_Seq")));
            repair.addProperty("Dong", str(user, "Dong"));
            repair.addProperty("Ho", str(user, "Ho"));
            repair.addProperty("Reg_Id", str(user, "User_Id"));
            repair.addProperty("Reg_Nm", str(user, "User_Nm"));
            repair.addProperty("Reg_Date", now());
            return saveRepair(info, repair, body) == null ? error(INPUT_ERROR, "민원 종류를 선택해 주세요") : insertFirst(repairs, repair);
        });
        server.route("/info/update-repair", true, body -> {
            JsonObject repair = own(server, body, repairs, "Repair_Info_Seq");
            return repair == null || !str(repair, "Repair_Progress").equals("1") || saveRepair(info, repair, body) == null
                    ? error(INPUT_ERROR, "수정할 수 없는 민원입니다") : ok();
        });
        server.route("/info/delete-repair", true, body -> {
            JsonObject repair = own(server, body, repairs, "Repair_Info_Seq");
            return repair == null ? error(INPUT_ERROR, "삭제할 수 없는 민원입니다") : remove(repairs, repair);
        });
    }

    private static JsonObject saveRepair(JsonObject info, JsonObject repair, JsonObject body) {
        if (!info.getAsJsonObject("repairTypes").has(str(body, "Repair_Type"))) {
            return null;
        }
        repair.addProperty("Repair_Type", str(body, "Repair_Type"));
        repair.addProperty("Repair_Remark", str(body, "Repair_Remark"));
        repair.addProperty("Repair_Progress", str(body, "Repair_Progress"));
        return repair;
    }

    private static JsonObject named(JsonObject info, JsonObject repair) {
        repair.addProperty("Repair_Type_Name", str(info.getAsJsonObject("repairTypes"), str(repair, "Repair_Type")));
        repair.addProperty("Repair_Progress_Name", str(info.getAsJsonObject("repairProgress"), str(repair, "Repair_Progress")));
        return repair;
    }

    private static void registerBoards(HomeNetServer server, JsonObject info) {
        JsonArray boards = info.getAsJsonArray("boards");
        server.route("/info/free-board-list", true, body -> page(info, boards, body, row -> {
            row.remove("Comments");
            return row;
        }));
        server.route("/info/free-board-select", true, body -> {
            JsonObject board = find(boards, "Notice_Board_Seq", str(body, "Notice_Board_Seq"));
            if (board == null) {
                return error(INPUT_ERROR, "없는 게시글입니다");
            }
            board.addProperty("Notice_Views", String.valueOf(Integer.parseInt(str(board, "Notice_Views")) + 1));
            JsonObject shown = board.deepCopy();
            shown.remove("Comments");
            return ok(shown);
        });
        server.route("/info/free-board-insert", true, body -> {
            JsonObject board = written(server, body, boards, "Notice_Board_Seq");
            board.addProperty("Notice_Board_Title", str(body, "Notice_Board_Title"));
            board.addProperty("Notice_Board_Contents", str(body, "Notice_Board_Contents"));
            board.addProperty("Notice_Views", "0");
            board.add("Comments", new JsonArray());
            return insertFirst(boards, board);
        });
        server.route("/info/free-board-update", true, body -> {
            JsonObject board = own(server, body, boards, "Notice_Board_Seq");
            if (board == null) {
                return error(INPUT_ERROR, "수정할 수 없는 게시글입니다");
            }
            board.addProperty("Notice_Board_Title", str(body, "Notice_Board_Title"));
            board.addProperty("Notice_Board_Contents", str(body, "Notice_Board_Contents"));
            return ok();
        });
        server.route("/info/free-board-delete", true, body -> {
            JsonObject board = own(server, body, boards, "Notice_Board_Seq");
            return board == null ? error(INPUT_ERROR, "삭제할 수 없는 게시글입니다") : remove(boards, board);
        });
        server.route("/info/free-board-comment-list", true, body -> {
            JsonObject board = find(boards, "Notice_Board_Seq", str(body, "Notice_Board_Seq"));
            return board == null ? error(INPUT_ERROR, "없는 게시글입니다") : page(info, board.getAsJsonArray("Comments"), body, null);
        });
        server.route("/info/free-board-comment-insert", true, body -> {
            JsonObject board = find(boards, "Notice_Board_Seq", str(body, "Notice_Board_Seq"));
            if (board == null) {
                return error(INPUT_ERROR, "없는 게시글입니다");
            }
            JsonArray comments = board.getAsJsonArray("Comments");
            JsonObject comment = written(server, body, comments, "Comment_Seq");
            comment.addProperty("Notice_Board_Seq", str(board, "Notice_Board_Seq"));
            comment.addProperty("Comment_Contents", str(body, "Comment_Contents"));
            comments.add(comment);
            return ok();
        });
        server.route("/info/free-board-comment-update", true, body -> {
            JsonObject board = find(boards, "Notice_Board_Seq", str(body, "Notice_Board_Seq"));
            JsonObject comment = board == null ? null : own(server, body, board.getAsJsonArray("Comments"), "Comment_Seq");
            if (comment == null) {
                return error(INPUT_ERROR, "수정할 수 없는 댓글입니다");
            }
            comment.addProperty("Comment_Contents", str(body, "Comment_Contents"));
            comment.addProperty("Edit_Id", str(comment, "Reg_Id"));
            comment.addProperty("Edit_Date", now());
            return ok();
        });
        server.route("/info/free-board-comment-delete", true, body -> {
            JsonObject board = find(boards, "Notice_Board_Seq", str(body, "Notice_Board_Seq"));
            JsonObject comment = board == null ? null : own(server, body, board.getAsJsonArray("Comments"), "Comment_Seq");
            return comment == null ? error(INPUT_ERROR, "삭제할 수 없는 댓글입니다") : remove(board.getAsJsonArray("Comments"), comment);
        });
    }

    /** A new entry of the caller with the next sequence number, not yet added. */
    private static JsonObject written(HomeNetServer server, JsonObject body, JsonArray list, String seqKey) {
        JsonObject user = server.user(body);
        JsonObject entry = new JsonObject();
        entry.addProperty(seqKey, String.valueOf(nextSeq(list, seqKey)));
        entry.addProperty("Reg_Id", str(user, "User_Id"));
        entry.addProperty("Reg_Nm", str(user, "User_Nm"));
        entry.addProperty("Reg_Date", now());
        return entry;
    }

    /** The entry named by the body's seqKey when the caller wrote it, else null. */
    private static JsonObject own(HomeNetServer server, JsonObject body, JsonArray list, String seqKey) {
        JsonObject entry = find(list, seqKey, str(body, seqKey));
        return entry != null && str(entry, "Reg_Id").equals(str(server.user(body), "User_Id")) ? entry : null;
    }

    private interface Shown {
        JsonObject row(JsonObject copy);
    }

    /** Page Page_No (from 1) of the list, infoPageSize rows; a page past the end is empty. */
    private static JsonObject page(JsonObject info, JsonArray list, JsonObject body, Shown shown) {
        int size = info.get("infoPageSize").getAsInt();
        int pageNo;
        try {
            pageNo = Integer.parseInt(str(body, "Page_No"));
        } catch (NumberFormatException e) {
            return error(INPUT_ERROR, "잘못된 페이지입니다");
        }
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * size; i >= 0 && i < Math.min(list.size(), pageNo * size); i++) {
            JsonObject copy = list.get(i).getAsJsonObject().deepCopy();
            out.add(shown == null ? copy : shown.row(copy));
        }
        return withResources(out);
    }

    private static JsonObject withResources(JsonArray rows) {
        JsonObject reply = ok();
        reply.add("Resources", rows);
        return reply;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextSeq(JsonArray list, String seqKey) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), seqKey)));
        }
        return max + 1;
    }

    private static JsonObject insertFirst(JsonArray list, JsonObject entry) {
        list.asList().add(0, entry);
        return ok();
    }

    private static JsonObject remove(JsonArray list, JsonObject entry) {
        list.remove(entry);
        return ok();
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
    }
}
