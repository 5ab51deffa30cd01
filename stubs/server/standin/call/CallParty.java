/*
 * Stand-in for the other party of a NavienCall video call (door station, lobby phone, guard
 * console), driven by a test: it joins, cancels, rejects or leaves a room of CallSignalServer,
 * hears the call-state messages sent to it, and exchanges SDP offers, answers and ICE candidates
 * with the app through the WebSocket relay in the frames com.torlara.naviencall.sdk.WebsocketClient
 * uses. With openPeer it also has a WebRTC end (the org.webrtc stand-in): it takes up offers,
 * answers and candidates as they arrive, sends video frames, announces READY_TO_COMM on its own
 * data channel and answers OPEN_DOOR with OPEN_DOOR_RESULT (success when the auth code is its own).
 */
package standin.call;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.JavaI420Buffer;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class CallParty {
    private final CallSignalServer server;
    private final CallSignalServer.Session session;
    private final CallSignalServer.Room room;
    /** Frames the relay handed to this party and no await has taken yet. */
    private final List<JsonObject> pending = new ArrayList<>();
    private WebSocketClient socket;
    private volatile PeerConnection peer;
    private DataChannel channel;
    private VideoSource video;
    /** Messages the app sent on its data channel, decoded, that no awaitData has taken yet. */
    private final List<JsonObject> received = new ArrayList<>();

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

    /** The call_info extra of the push notification that tells the invitee of this party's call. */
    public String pushInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("messageType", "INVITED");
        info.addProperty("uuid", session.uuid);
        info.addProperty("username", session.username);
        info.addProperty("roomId", room.roomId);
        info.addProperty("roomPassword", room.roomPassword);
        info.addProperty("calleeId", session.username);
        info.addProperty("callType", room.callType);
        info.addProperty("metadata", room.metadata);
        return info.toString();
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
                JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
                if (peer != null) {
                    takeUp(frame);
                }
                synchronized (pending) {
                    pending.add(frame);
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
        if (peer != null) {
            peer.dispose();
            peer = null;
        }
    }

    /**
     * Opens this party's WebRTC end: a video track and its own data channel, on which it sends
     * READY_TO_COMM for target (DOOR, LOBBY or GUARD) with authCode once the channel is open.
     */
    public void openPeer(Context context, String target, String authCode) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        video = factory.createVideoSource(false);
        PeerConnection pc = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new PeerConnection.Observer() {
            @Override
            public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            }

            @Override
            public void onDataChannel(DataChannel remote) {
                remote.registerObserver(observer(() -> { }, buffer -> onData(buffer, target, authCode)));
            }

            @Override
            public void onIceCandidate(IceCandidate candidate) {
                sendCandidate(candidate.sdp, candidate.sdpMid, candidate.sdpMLineIndex);
            }
        });
        pc.addTrack(factory.createVideoTrack(session.username + "_Video", video), Collections.singletonList(session.username));
        DataChannel own = pc.createDataChannel(session.username + "_DataChannel", new DataChannel.Init());
        JsonObject door = new JsonObject();
        door.addProperty("target", target);
        door.addProperty("auth_code", authCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("target", target);
        answer.addProperty("source", target);
        JsonObject additional = new JsonObject();
        additional.add("OPEN_DOOR", door);
        additional.add("ANSWER_CALL", answer);
        additional.add("RELEASE_VIDEO", new JsonObject());
        JsonObject ready = new JsonObject();
        ready.add("allow_message_types", JsonParser.parseString("[\"OPEN_DOOR\",\"ANSWER_CALL\",\"RELEASE_VIDEO\"]"));
        ready.add("type_additional_data", additional);
        own.registerObserver(observer(() -> {
            if (own.state() == DataChannel.State.OPEN) {
                sendData("READY_TO_COMM", ready);
            }
        }, buffer -> { }));
        channel = own;
        peer = pc;
    }

    /** Makes an offer and sends it to the app (the answer is taken up when it comes). */
    public void offer() {
        PeerConnection pc = peer;
        pc.createOffer(sdp(() -> { }, created -> {
            pc.setLocalDescription(sdp(() -> { }, null), created);
            sendOffer(created.description);
        }), new MediaConstraints());
    }

    /** Sends one message of type with data on this party's data channel; false when it is not open. */
    public boolean sendData(String type, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.add("data", data);
        byte[] text = Base64.getEncoder().encode(msg.toString().getBytes(StandardCharsets.UTF_8));
        return channel.send(new DataChannel.Buffer(ByteBuffer.wrap(text), false));
    }

    /** Waits for the next message of type the app sent on its data channel; null on timeout. */
    public JsonObject awaitData(String type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (JsonObject msg : received) {
                    if (type.equals(CallSignalServer.str(msg, "type"))) {
                        received.remove(msg);
                        return msg;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** Sends one video frame of the given size on this party's video track. */
    public void sendFrame(int width, int height) {
        video.getCapturerObserver().onFrameCaptured(new VideoFrame(JavaI420Buffer.allocate(width, height), 0, System.nanoTime()));
    }

    private void onData(DataChannel.Buffer buffer, String target, String authCode) {
        byte[] text = new byte[buffer.data.remaining()];
        buffer.data.get(text);
        JsonObject msg = JsonParser.parseString(new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8)).getAsJsonObject();
        if ("OPEN_DOOR".equals(CallSignalServer.str(msg, "type"))) {
            JsonObject result = msg.getAsJsonObject("data").deepCopy();
            result.addProperty("result", target.equals(CallSignalServer.str(result, "target"))
                    && authCode.equals(CallSignalServer.str(result, "auth_code")));
            sendData("OPEN_DOOR_RESULT", result);
        }
        synchronized (received) {
            received.add(msg);
            received.notifyAll();
        }
    }

    /** Applies a relayed offer (answering it), answer or candidate to this party's peer. */
    private void takeUp(JsonObject frame) {
        PeerConnection pc = peer;
        String type = CallSignalServer.str(frame, "messageType");
        JsonElement payload = JsonParser.parseString(CallSignalServer.str(frame, "messagePayload"));
        if (!payload.isJsonObject()) {
            return;
        }
        JsonObject data = payload.getAsJsonObject();
        if (type.equals("SDP_OFFER")) {
            pc.setRemoteDescription(sdp(() -> pc.createAnswer(sdp(() -> { }, created -> {
                pc.setLocalDescription(sdp(() -> { }, null), created);
                sendAnswer(created.description);
            }), new MediaConstraints()), null), new SessionDescription(SessionDescription.Type.OFFER, CallSignalServer.str(data, "sdp")));
        } else if (type.equals("SDP_ANSWER")) {
            pc.setRemoteDescription(sdp(() -> { }, null), new SessionDescription(SessionDescription.Type.ANSWER, CallSignalServer.str(data, "sdp")));
        } else if (type.equals("ICE_CANDIDATE")) {
            pc.addIceCandidate(new IceCandidate(CallSignalServer.str(data, "sdpMid"), data.get("sdpMLineIndex").getAsInt(),
                    CallSignalServer.str(data, "candidate")));
        }
    }

    private static SdpObserver sdp(Runnable onSet, Consumer<SessionDescription> onCreate) {
        return new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
                onCreate.accept(description);
            }

            @Override
            public void onSetSuccess() {
                onSet.run();
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
            }
        };
    }

    private static DataChannel.Observer observer(Runnable onState, Consumer<DataChannel.Buffer> onMessage) {
        return new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long previousAmount) {
            }

            @Override
            public void onStateChange() {
                onState.run();
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                onMessage.accept(buffer);
            }
        };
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
