// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
// No media flows. Offers and answers carry the id of the peer that made them; once two peers in
// this process hold each other's descriptions they are connected: each sees the other's tracks
// (onAddTrack) and the data channels the other created (onDataChannel), and each data channel
// end delivers what is sent on it to the other end. Callbacks run on one signalling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum BundlePolicy { BALANCED }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum TcpCandidatePolicy { ENABLED }

    public enum PeerConnectionState { CONNECTED, DISCONNECTED, FAILED }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(Collections.singletonList(url));
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_CONTINUALLY;
        public KeyType keyType = KeyType.ECDSA;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);

        void onDataChannel(DataChannel dataChannel);

        void onIceCandidate(IceCandidate candidate);
    }

    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });

    private static final String PEER_ATTRIBUTE = "a=x-peer-id:";
    private static final Object LOCK = new Object();
    private static final Map<String, PeerConnection> PEERS = new HashMap<>();
    private static int nextId = 1;

    private final String id;
    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final List<String> trackStreamIds = new ArrayList<>();
    private final List<DataChannel> channels = new ArrayList<>();
    private final List<DataChannel> receivedChannels = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnection remotePeer;
    private boolean connected;
    private boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
        synchronized (LOCK) {
            id = "pc" + nextId++;
            PEERS.put(id, this);
        }
    }

    /**
     * Returns nothing, unlike the library's addTrack, which returns an RtpSender; the first stream
     * id, or this peer's own id when none is given, becomes the id of the stream the other peer
     * receives.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        synchronized (LOCK) {
            tracks.add(track);
            trackStreamIds.add(streamIds.isEmpty() ? id : streamIds.get(0));
        }
    }

    /**
     * Ignores init, so the ordered, negotiated and id settings have no effect here; in the library
     * a negotiated channel is not announced to the other side through onDataChannel.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        PeerConnection other;
        synchronized (LOCK) {
            channels.add(channel);
            // A channel created after both peers are connected is opened at once, without the
            // renegotiation the library needs for a first channel added after the initial
            // exchange.
            other = connected ? remotePeer : null;
        }
        if (other != null) {
            openChannel(channel, other);
        }
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String sdp = describe(constraints.isTrue("OfferToReceiveAudio"), constraints.isTrue("OfferToReceiveVideo"));
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SessionDescription offer;
        synchronized (LOCK) {
            offer = remoteDescription;
        }
        if (offer == null || offer.type != SessionDescription.Type.OFFER) {
            SIGNALING.execute(() -> sdpObserver.onCreateFailure("CreateAnswer called without a remote offer"));
            return;
        }
        String sdp = describe(offer.description.contains("m=audio"), offer.description.contains("m=video"));
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp)));
    }

    public SessionDescription getLocalDescription() {
        synchronized (LOCK) {
            return localDescription;
        }
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (LOCK) {
            localDescription = sdp;
        }
        SIGNALING.execute(sdpObserver::onSetSuccess);
        // Each call queues one fixed loopback host candidate instead of gathering candidates as
        // the library does; its port is 50000 plus the number in the id modulo 10000, so pc3 gets
        // port 50003.
        IceCandidate candidate = new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + Integer.parseInt(id.substring(2)) % 10000) + " typ host");
        SIGNALING.execute(() -> observer.onIceCandidate(candidate));
        connectIfReady();
    }

    /**
     * Always reports success, even for a description the library would reject; a description
     * without the peer-id line finds no remote peer, so no connection follows.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        synchronized (LOCK) {
            remoteDescription = sdp;
            remotePeer = PEERS.get(peerIdOf(sdp.description));
        }
        SIGNALING.execute(sdpObserver::onSetSuccess);
        connectIfReady();
    }

    /**
     * Fails only before any remote description is set; the candidate is only counted for getStats
     * and changes nothing else.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (LOCK) {
            if (remoteDescription == null) {
                return false;
            }
            remoteCandidates.add(candidate);
            return true;
        }
    }

    /**
     * Delivers one entry whose value is a summary string, where the library's report map holds
     * RTCStats objects.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        Map<String, Object> stats = new LinkedHashMap<>();
        synchronized (LOCK) {
            stats.put("RTCPeerConnection_" + id, "connected=" + connected + ", dataChannels=" + channels.size()
                    + ", remoteCandidates=" + remoteCandidates.size());
        }
        SIGNALING.execute(() -> callback.onStatsDelivered(new RTCStatsReport(stats)));
    }

    /**
     * Closes every channel this peer created or received and tells the other peer's observer
     * DISCONNECTED at once, while in the library the remote side learns of this only over the
     * network.
     */
    public void dispose() {
        PeerConnection other;
        List<DataChannel> closing;
        synchronized (LOCK) {
            if (disposed) {
                return;
            }
            disposed = true;
            PEERS.remove(id);
            other = connected ? remotePeer : null;
            connected = false;
            if (other != null) {
                other.connected = false;
            }
            closing = new ArrayList<>(channels);
            closing.addAll(receivedChannels);
        }
        for (DataChannel channel : closing) {
            channel.close();
        }
        if (other != null) {
            SIGNALING.execute(() -> other.observer.onConnectionChange(PeerConnectionState.DISCONNECTED));
        }
    }

    private String describe(boolean audio, boolean video) {
        StringBuilder sdp = new StringBuilder();
        synchronized (LOCK) {
            sdp.append("v=0\r\n")
                    .append("o=- ").append(id.hashCode() & 0x7fffffff).append(" 2 IN IP4 127.0.0.1\r\n")
                    .append("s=-\r\n")
                    .append("t=0 0\r\n")
                    .append(PEER_ATTRIBUTE).append(id).append("\r\n");
            for (MediaStreamTrack track : tracks) {
                audio |= MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
                video |= MediaStreamTrack.VIDEO_TRACK_KIND.equals(track.kind());
            }
            int mid = 0;
            if (audio) {
                sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid++).append("\r\n");
            }
            if (video) {
                sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid++).append("\r\n");
            }
            if (!channels.isEmpty()) {
                sdp.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\n");
            }
        }
        return sdp.toString();
    }

    private static String peerIdOf(String description) {
        if (description == null) {
            return null;
        }
        for (String line : description.split("\r?\n")) {
            if (line.startsWith(PEER_ATTRIBUTE)) {
                return line.substring(PEER_ATTRIBUTE.length()).trim();
            }
        }
        return null;
    }

    private void connectIfReady() {
        PeerConnection other;
        synchronized (LOCK) {
            other = remotePeer;
            if (connected || disposed || other == null || other.disposed || other.remotePeer != this
                    || localDescription == null || remoteDescription == null
                    || other.localDescription == null || other.remoteDescription == null) {
                return;
            }
            connected = true;
            other.connected = true;
        }
        onConnected(other);
        other.onConnected(this);
    }

    private void onConnected(PeerConnection other) {
        List<MediaStreamTrack> remoteTracks;
        List<String> remoteStreamIds;
        List<DataChannel> remoteChannels;
        synchronized (LOCK) {
            remoteTracks = new ArrayList<>(other.tracks);
            remoteStreamIds = new ArrayList<>(other.trackStreamIds);
            remoteChannels = new ArrayList<>(other.channels);
        }
        SIGNALING.execute(() -> observer.onConnectionChange(PeerConnectionState.CONNECTED));
        for (int i = 0; i < remoteTracks.size(); i++) {
            MediaStreamTrack track = remoteTracks.get(i);
            MediaStream stream = new MediaStream(remoteStreamIds.get(i));
            if (track instanceof AudioTrack) {
                stream.addTrack((AudioTrack) track);
            } else if (track instanceof VideoTrack) {
                stream.addTrack((VideoTrack) track);
            }
            SIGNALING.execute(() -> observer.onAddTrack(new RtpReceiver(track), new MediaStream[]{stream}));
        }
        for (DataChannel channel : remoteChannels) {
            openChannel(channel, this);
        }
    }

    /**
     * Opens a channel created on one peer and hands its other end to the given peer's observer.
     */
    private static void openChannel(DataChannel channel, PeerConnection receiver) {
        DataChannel otherEnd = new DataChannel(channel.label());
        DataChannel.pair(channel, otherEnd);
        synchronized (LOCK) {
            receiver.receivedChannels.add(otherEnd);
        }
        otherEnd.setState(DataChannel.State.OPEN);
        channel.setState(DataChannel.State.OPEN);
        SIGNALING.execute(() -> receiver.observer.onDataChannel(otherEnd));
    }
}
