/*
 * Stand-in for the home-network REST API that ApiUrls.NetworkCall posts to (ApiUrls.SVRURL).
 * It listens on 127.0.0.1, answers the request table's paths with JSON from in-memory state
 * seeded by stubs/server/seed.json, and is started by the tests and by the start command.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeNetServer {
    /** One path of the request table: takes the request body, returns the reply body. */
    public interface Route {
        JsonObject handle(JsonObject body);
    }

    public static final String OK = "0000";
    public static final String SESSION_ERROR = "5010";
    /** ApiUrls.resultCodeUserError: wrong id or password. */
    public static final String USER_ERROR = "5002";

    /** The in-memory state; each area's routes read and change it. */
    public final JsonObject state;
    /** Access token -> user id of the logged-in account. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Every request received, path and body, in order. */
    public final List<String[]> requests = new ArrayList<>();

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> needsToken = new HashMap<>();
    private HttpServer http;

    public HomeNetServer() throws IOException {
        state = new JsonObject();
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Paths.get("stubs/server"), "seed*.json")) {
            for (Path seed : seeds) {
                JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
                part.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
            }
        }
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        DeviceRoutes.register(this);
        ModeRoutes.register(this);
        InfoRoutes.register(this);
    }

    /** Adds a path; a path that needs a token answers the session error without a valid Access_Token. */
    public void route(String path, boolean tokenRequired, Route route) {
        routes.put(path, route);
        needsToken.put(path, tokenRequired);
    }

    /** Starts on 127.0.0.1 at the given port (0 = any) and returns the base URL for ApiUrls.SVRURL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = readJson(exchange);
        JsonObject reply;
        synchronized (this) {
            requests.add(new String[]{path, body.toString()});
            Route route = routes.get(path);
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (needsToken.get(path) && user(body) == null) {
                reply = error(SESSION_ERROR, "세션이 만료되었습니다");
            } else {
                reply = route.handle(body);
            }
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The account behind the request's Access_Token, or null. */
    public JsonObject user(JsonObject body) {
        String id = body.has("Access_Token") ? sessions.get(body.get("Access_Token").getAsString()) : null;
        return id == null ? null : AccountRoutes.account(this, id);
    }

    public String newToken(String userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    /** The request's JSON object body; an empty object when the body is not one. */
    public static JsonObject readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(in);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    public static JsonObject ok(JsonElement... resources) {
        JsonObject reply = error(OK, "");
        JsonArray list = new JsonArray();
        for (JsonElement r : resources) {
            list.add(r);
        }
        reply.add("Resources", list);
        return reply;
    }

    public static JsonObject error(String code, String name) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Error_Cd", code);
        reply.addProperty("Error_Nm", name);
        return reply;
    }

    public static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }
}
