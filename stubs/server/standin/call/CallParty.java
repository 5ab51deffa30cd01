/*
 * Stand-in for the other party of a NavienCall video call (door station, lobby phone, guard
 * console), driven by a test: it joins, cancels, rejects or leaves a room of CallSignalServer,
 * hears the call-state messages sent to it, and exchanges SDP offers, answers and ICE candidates
 * with the app through the WebSocket relay in the frames com.torlara.naviencall.sdk.WebsocketClient
 * uses.
 */
package standin.call;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallParty {
    private final CallSignalServer server;
    private final CallSignalServer.Session session;
    private final CallSignalServer.Room room;
    /** Frames the relay handed to this party and no await has taken yet. */
    private final List<JsonObject> pending = new ArrayList<>();
    private WebSocketClient socket;

    CallParty(CallSignalServer server, CallSignalServer.Session session, CallSignalServer.Room room) {
        this.server = server;
        this.session = session;
        this.room = room;
    }

    CallSignalServer.Session session() {
        return session;
    }

    public String username() {
        return session.username;
    }

    public String uuid() {
        return session.uuid;
    }

    public CallSignalServer.Room room() {
        return room;
    }

    /** Opens this party's relay connection to its room. */
    public void connect() throws InterruptedException {
        String url = server.relayUrl() + "?uuid=" + enc(session.uuid) + "&roomId=" + enc(room.roomId)
                + "&roomPassword=" + enc(room.roomPassword);
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                synchronized (pending) {
                    pending.add(JsonParser.parseString(message).getAsJsonObject());
                    pending.notifyAll();
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        if (!socket.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("relay refused " + session.username);
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    public void join() {
        server.join(room, session);
    }

    public void cancel() {
        server.leave(room, session, "CANCELLED");
        close();
    }

    public void reject() {
        server.leave(room, session, "REJECTED");
        close();
    }

    public void bye() {
        server.leave(room, session, "LEFT");
        close();
    }

    public void sendOffer(String sdp) {
        send("SDP_OFFER", description("offer", sdp));
    }

    public void sendAnswer(String sdp) {
        send("SDP_ANSWER", description("answer", sdp));
    }

    public void sendCandidate(String candidate, String sdpMid, int sdpMLineIndex) {
        JsonObject payload = new JsonObject();
        payload.addProperty("candidate", candidate);
        payload.addProperty("sdpMid", sdpMid);
        payload.addProperty("sdpMLineIndex", sdpMLineIndex);
        send("ICE_CANDIDATE", payload);
    }

    /** Sends one frame to the other parties of the room, the payload JSON-encoded into messagePayload. */
    public void send(String action, JsonElement payload) {
        JsonObject frame = new JsonObject();
        frame.addProperty("action", action);
        frame.addProperty("messagePayload", new GsonBuilder().disableHtmlEscaping().create().toJson(payload));
        frame.addProperty("RecipientClientId", "-");
        socket.send(frame.toString());
    }

    /**
     * Waits for the next relayed frame of messageType (SDP_OFFER, SDP_ANSWER, ICE_CANDIDATE) and
     * returns its decoded payload, e.g. {"type":"offer","sdp":...}; null on timeout.
     */
    public JsonElement awaitRelayed(String messageType, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (pending) {
            while (true) {
                for (JsonObject frame : pending) {
                    if (messageType.equals(CallSignalServer.str(frame, "messageType"))) {
                        pending.remove(frame);
                        return JsonParser.parseString(CallSignalServer.str(frame, "messagePayload"));
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                pending.wait(left);
            }
        }
    }

    /** Waits for the next call-state message of messageType (JOINED, LEFT, CANCELLED, REJECTED, INVITED) sent to this party. */
    public JsonObject awaitNotice(String messageType, long timeoutMs) throws InterruptedException {
        Object[] notice = server.takeNotice(session.uuid, messageType, timeoutMs);
        return notice == null ? null : (JsonObject) notice[1];
    }

    private static JsonObject description(String type, String sdp) {
        JsonObject payload = new JsonObject();
        payload.addProperty("type", type);
        payload.addProperty("sdp", sdp);
        return payload;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
