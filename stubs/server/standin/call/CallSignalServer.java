/*
 * Stand-in for the NavienCall signalling service that com.torlara.naviencall.sdk talks to: the
 * HTTPS REST API the SDK's HttpClient posts to at https://<AppConfig.callInfo ip:port>/api/...,
 * the MQTT message server named by the login reply (MessageBroker) and the WebSocket relay named
 * by /api/endpoint (SignalRelay), all on 127.0.0.1. Users, rooms, invitations, call history and
 * the ICE server lists are kept in memory. Tests start it, point the app at it and play the other
 * party of a call through CallParty. The TLS certificate (127.0.0.1, localhost) is made once per
 * JVM with the JDK's keytool; clients trust it through the javax.net.ssl.trustStore settings.
 */
package standin.call;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.conscrypt.Conscrypt;

import standin.HomeNetServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CallSignalServer {
    public static final String HOST = "127.0.0.1";
    public static final String TRUST_STORE_PASSWORD = "changeit";
    public static final String TRUST_STORE_TYPE = "PKCS12";

    /** A logged-in user: the uuid the login reply gave, with the name and token it was given for. */
    public static final class Session {
        public final String uuid;
        public final String username;
        public final String token;

        Session(String uuid, String username, String token) {
            this.uuid = uuid;
            this.username = username;
            this.token = token;
        }
    }

    /** A call room: its owner, who has joined, and the invitation made in it. */
    public static final class Room {
        public final String roomId;
        public final String roomPassword;
        public final String ownerUuid;
        public final Set<String> members = new LinkedHashSet<>();
        public String invitee;
        public String callType;
        public String metadata;

        Room(String roomId, String roomPassword, String ownerUuid) {
            this.roomId = roomId;
            this.roomPassword = roomPassword;
            this.ownerUuid = ownerUuid;
            members.add(ownerUuid);
        }
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** uuid -> session. */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    /** roomId -> room. */
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Rooms whose invitee a CallParty has already taken up. */
    private final Set<String> answered = new LinkedHashSet<>();
    /** Every call-state message sent to a uuid over MQTT: uuid and message, in order. */
    private final List<Object[]> notices = new ArrayList<>();
    private final List<JsonObject> history = new ArrayList<>();
    /** Every REST request received, path and body, in order. */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    private String[] stunList = {"stun:" + HOST + ":3478"};
    private String[] turnList = {"turn:" + HOST + ":3478?transport=udp"};

    private HttpsServer http;
    private SignalRelay relay;
    private MessageBroker broker;
    private int mqttPort;

    /** Starts on any free port; see start(int). */
    public String start() throws IOException {
        return start(0);
    }

    /**
     * Starts the REST API on 127.0.0.1 at the given port (0 = any), the relay and the broker, and
     * returns the REST base URL. AppConfig.callInfo takes HOST and port().
     */
    public String start(int port) throws IOException {
        SSLContext context = tls();
        broker = new MessageBroker();
        mqttPort = broker.start((clientId, username, password) -> mayConnect(clientId, username,
                password == null ? null : new String(password, StandardCharsets.UTF_8)));
        relay = new SignalRelay(this, context);
        try {
            relay.startAndWait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        http = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(context));
        http.createContext("/", this::serve);
        http.start();
        return baseUrl();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (relay != null) {
            try {
                relay.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (broker != null) {
            broker.stop();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://" + HOST + ":" + port();
    }

    /** The messageHost of the login reply. */
    public String mqttUrl() {
        return "mqtt://" + HOST + ":" + mqttPort;
    }

    /** The wss of the /api/endpoint reply. */
    public String relayUrl() {
        return "wss://" + HOST + ":" + relay.getPort() + SignalRelay.PATH;
    }

    /** The trust store (PKCS12, password TRUST_STORE_PASSWORD) holding the server certificate. */
    public static String trustStorePath() throws IOException {
        return keyDir().resolve("trust.p12").toString();
    }

    /** Points this JVM's TLS clients (the app's call SDK) at the trust store, so they trust the stand-in. */
    public static void trustInThisJvm() throws IOException {
        System.setProperty("javax.net.ssl.trustStore", trustStorePath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", TRUST_STORE_TYPE);
    }

    /** The server certificate, PEM. */
    public static String certificatePem() throws IOException {
        return new String(Files.readAllBytes(keyDir().resolve("server.pem")), StandardCharsets.UTF_8);
    }

    /** The folder of the server key store and the trust store, made once per JVM (shared by every class loader of it). */
    private static synchronized Path keyDir() throws IOException {
        Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "callsrv-" + ProcessHandle.current().pid());
        if (!Files.exists(dir.resolve("trust.p12"))) {
            Path keys = dir.resolve("server.p12");
            Path pem = dir.resolve("server.pem");
            Files.createDirectories(dir);
            Files.deleteIfExists(keys);
            keytool("-genkeypair", "-alias", "callsrv", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST + ",dns:localhost",
                    "-startdate", "-1d", "-validity", "30", "-storetype", TRUST_STORE_TYPE,
                    "-keystore", keys.toString(), "-storepass", TRUST_STORE_PASSWORD, "-keypass", TRUST_STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "callsrv", "-keystore", keys.toString(),
                    "-storepass", TRUST_STORE_PASSWORD, "-file", pem.toString());
            keytool("-importcert", "-noprompt", "-alias", "callsrv", "-file", pem.toString(),
                    "-storetype", TRUST_STORE_TYPE, "-keystore", dir.resolve("trust.p12").toString(),
                    "-storepass", TRUST_STORE_PASSWORD);
            for (Path p : new Path[]{dir, keys, pem, dir.resolve("trust.p12")}) {
                p.toFile().deleteOnExit();
            }
        }
        return dir;
    }

    /**
     * A TLS context for the servers. It is Conscrypt's, as Robolectric's is: the JDK's own TLS fails
     * its handshakes once Robolectric has put Conscrypt first among the security providers.
     */
    private static SSLContext tls() throws IOException {
        try {
            KeyStore store = KeyStore.getInstance(TRUST_STORE_TYPE);
            try (InputStream in = Files.newInputStream(keyDir().resolve("server.p12"))) {
                store.load(in, TRUST_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, TRUST_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void keytool(String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + ": " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    // ---- state used by the tests ----

    public synchronized void setIceServers(String[] stun, String[] turn) {
        stunList = stun;
        turnList = turn;
    }

    public synchronized Session session(String username) {
        for (Session s : sessions.values()) {
            if (s.username.equals(username)) {
                return s;
            }
        }
        return null;
    }

    public synchronized Room room(String roomId) {
        return rooms.get(roomId);
    }

    /** A stand-in party (door station, lobby phone, guard console) logged in under username. */
    public synchronized CallParty party(String username) {
        Session s = session(username);
        if (s == null) {
            s = new Session(UUID.randomUUID().toString(), username, UUID.randomUUID().toString());
            sessions.put(s.uuid, s);
        }
        return new CallParty(this, s, null);
    }

    /**
     * The party callerId opens a room and invites username: an INVITED goes to username's topic
     * when username is logged in. Returns the calling party, holding the room.
     */
    public synchronized CallParty invite(String username, String callerId, String callType, String metadata) {
        CallParty caller = party(callerId);
        Room room = openRoom(caller.session());
        invite(room, caller.session(), username, callType, metadata);
        return new CallParty(this, caller.session(), room);
    }

    /** Waits until an invitation to calleeId is made (by the app) and returns calleeId as a party in that room. */
    public synchronized CallParty awaitInvite(String calleeId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Room room : rooms.values()) {
                if (calleeId.equals(room.invitee) && answered.add(room.roomId)) {
                    return new CallParty(this, party(calleeId).session(), room);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Waits until username is logged in and subscribed to its MQTT topic. */
    public boolean awaitSubscribed(String username, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            Session s = session(username);
            if (s != null && broker.isSubscribed(s.uuid)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Sends a call-state message (e.g. NOTRESPONDED, STALE_CLIENT, DISMISS) about room to username. */
    public synchronized void send(String username, String messageType, Room room) {
        Session s = session(username);
        if (s != null) {
            JsonObject msg = message(messageType, s, room);
            msg.addProperty("calleeId", room == null ? null : room.invitee);
            deliver(s.uuid, msg);
        }
    }

    /** What clients published on the broker (e.g. .../connected "Hiiiii"): topic and payload. */
    public List<String[]> mqttPublished() {
        synchronized (broker.published) {
            return new ArrayList<>(broker.published);
        }
    }

    /** Every frame the relay handed on: roomId, sender uuid, recipient uuid, frame. */
    public List<String[]> relayed() {
        synchronized (relay.relayed) {
            return new ArrayList<>(relay.relayed);
        }
    }

    synchronized Object[] takeNotice(String uuid, String messageType, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Object[] n : notices) {
                JsonObject msg = (JsonObject) n[1];
                if (n[0].equals(uuid) && messageType.equals(str(msg, "messageType"))) {
                    notices.remove(n);
                    return n;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    // ---- call state, shared by the REST API and CallParty ----

    synchronized boolean mayConnect(String uuid, String username, String token) {
        Session s = sessions.get(uuid);
        return s != null && s.username.equals(username) && s.token.equals(token);
    }

    synchronized boolean mayEnter(String uuid, String roomId, String roomPassword) {
        Room room = roomId == null ? null : rooms.get(roomId);
        return uuid != null && sessions.containsKey(uuid) && room != null && room.roomPassword.equals(roomPassword);
    }

    synchronized Room openRoom(Session owner) {
        Room room = new Room(UUID.randomUUID().toString(), UUID.randomUUID().toString().substring(0, 8), owner.uuid);
        rooms.put(room.roomId, room);
        return room;
    }

    synchronized void invite(Room room, Session caller, String calleeId, String callType, String metadata) {
        room.invitee = calleeId;
        room.callType = callType;
        room.metadata = metadata;
        JsonObject record = new JsonObject();
        record.addProperty("roomId", room.roomId);
        record.addProperty("caller", caller.username);
        record.addProperty("callee", calleeId);
        record.addProperty("callType", callType);
        record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        history.add(record);
        Session callee = session(calleeId);
        if (callee != null) {
            JsonObject msg = message("INVITED", caller, room);
            msg.addProperty("roomPassword", room.roomPassword);
            msg.addProperty("calleeId", caller.username);
            msg.addProperty("callType", callType);
            msg.addProperty("metadata", metadata);
            deliver(callee.uuid, msg);
        }
        notifyAll();
    }

    synchronized void join(Room room, Session who) {
        room.members.add(who.uuid);
        for (String uuid : room.members) {
            if (!uuid.equals(who.uuid)) {
                deliver(uuid, message("JOINED", who, room));
            }
        }
    }

    /** CANCEL, REJECT or BYE by who: the others hear CANCELLED, REJECTED or LEFT. */
    synchronized void leave(Room room, Session who, String messageType) {
        Set<String> others = new LinkedHashSet<>(room.members);
        Session invitee = room.invitee == null ? null : session(room.invitee);
        if (invitee != null) {
            others.add(invitee.uuid);
        }
        others.remove(who.uuid);
        room.members.remove(who.uuid);
        for (String uuid : others) {
            deliver(uuid, message(messageType, who, room));
        }
        if (!messageType.equals("LEFT") || room.members.isEmpty()) {
            rooms.remove(room.roomId);
        }
    }

    private static JsonObject message(String messageType, Session from, Room room) {
        JsonObject msg = new JsonObject();
        msg.addProperty("messageType", messageType);
        msg.addProperty("uuid", from.uuid);
        msg.addProperty("username", from.username);
        msg.addProperty("roomId", room == null ? null : room.roomId);
        return msg;
    }

    private void deliver(String uuid, JsonObject msg) {
        notices.add(new Object[]{uuid, msg});
        broker.publish(uuid, msg.toString());
        notifyAll();
    }

    // ---- REST API ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = HomeNetServer.readJson(exchange);
        requests.add(new String[]{path, body.toString()});
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Reply reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = error(405, 405, "POST only");
        } else if (type == null || !type.startsWith("application/json")) {
            reply = error(415, 415, "application/json only");
        } else {
            reply = route(path, body);
        }
        byte[] out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Reply route(String path, JsonObject body) {
        if (path.equals("/api/login")) {
            return login(body);
        }
        Session s = sessions.get(str(body, "uuid"));
        switch (path) {
            case "/api/logout":
            case "/api/iceservers":
            case "/api/create_room":
            case "/api/endpoint":
            case "/api/call_state":
            case "/api/delete_room":
            case "/api/call_history":
                if (s == null) {
                    return error(401, 103, "invalid uuid");
                }
                break;
            default:
                return error(404, 404, "no such api");
        }
        JsonObject reply = ok();
        switch (path) {
            case "/api/logout":
                sessions.remove(s.uuid);
                return new Reply(200, reply);
            case "/api/iceservers":
                reply.add("stunlist", array(stunList));
                reply.add("turnlist", array(turnList));
                return new Reply(200, reply);
            case "/api/create_room": {
                Room room = openRoom(s);
                reply.addProperty("roomId", room.roomId);
                reply.addProperty("roomPassword", room.roomPassword);
                return new Reply(200, reply);
            }
            case "/api/endpoint":
                reply.addProperty("https", baseUrl());
                reply.addProperty("wss", relayUrl());
                return new Reply(200, reply);
            case "/api/call_state":
                return callState(s, body);
            case "/api/delete_room": {
                Room room = rooms.get(str(body, "roomId"));
                if (room == null) {
                    return error(404, 117, "no such room");
                }
                if (!room.ownerUuid.equals(s.uuid) || !room.roomPassword.equals(str(body, "password"))) {
                    return error(403, 403, "not the owner of this room");
                }
                rooms.remove(room.roomId);
                reply.addProperty("roomId", room.roomId);
                reply.addProperty("uuid", s.uuid);
                return new Reply(200, reply);
            }
            default:
                return callHistory(s, body);
        }
    }

    private Reply login(JsonObject body) {
        String username = str(body, "username");
        String token = str(body, "token");
        if (username.isEmpty() || token.isEmpty()) {
            return error(400, 400, "username and token are required");
        }
        Session s = session(username);
        if (s == null || !s.token.equals(token)) {
            if (s != null) {
                sessions.remove(s.uuid);
            }
            s = new Session(UUID.randomUUID().toString(), username, token);
            sessions.put(s.uuid, s);
        }
        JsonObject reply = ok();
        reply.addProperty("uuid", s.uuid);
        reply.addProperty("messageHost", mqttUrl());
        return new Reply(200, reply);
    }

    private Reply callState(Session s, JsonObject body) {
        Room room = rooms.get(str(body, "roomId"));
        if (room == null) {
            return error(404, 117, "no such room");
        }
        switch (str(body, "messageType")) {
            case "INVITE":
                if (!room.members.contains(s.uuid) || !room.roomPassword.equals(str(body, "roomPassword"))) {
                    return error(403, 403, "not a member of this room");
                }
                invite(room, s, str(body, "calleeId"), str(body, "callType"), str(body, "metadata"));
                break;
            case "JOIN":
                join(room, s);
                break;
            case "CANCEL":
                leave(room, s, "CANCELLED");
                break;
            case "REJECT":
                leave(room, s, "REJECTED");
                break;
            case "BYE":
                leave(room, s, "LEFT");
                break;
            default:
                return error(400, 400, "unknown messageType");
        }
        JsonObject reply = ok();
        reply.addProperty("roomId", room.roomId);
        return new Reply(200, reply);
    }

    private Reply callHistory(Session s, JsonObject body) {
        boolean outgoing = str(body, "type").equals("outgoing");
        String from = str(body, "from");
        String to = str(body, "to");
        JsonArray list = new JsonArray();
        for (JsonObject record : history) {
            String date = str(record, "date");
            if (str(record, outgoing ? "caller" : "callee").equals(s.username) && date.compareTo(from) >= 0
                    && date.substring(0, Math.min(date.length(), to.length())).compareTo(to) <= 0) {
                list.add(record);
            }
        }
        JsonObject reply = ok();
        reply.addProperty("type", outgoing ? "outgoing" : "incoming");
        reply.add("history", list);
        return new Reply(200, reply);
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "OK");
        return reply;
    }

    private static Reply error(int status, int errCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errCode", errCode);
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    private static JsonArray array(String[] items) {
        JsonArray list = new JsonArray();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }
}
