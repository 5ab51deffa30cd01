// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
// A channel is one end of a pair; what one end sends reaches the observer of the other end.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DataChannel {
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING,
        OPEN,
        CLOSED
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile DataChannel otherEnd;
    private Observer observer;
    private final List<Buffer> pending = new ArrayList<>();

    DataChannel(String label) {
        this.label = label;
    }

    /**
     * Package-private here, while WebRTC's label() and close() are public, so code outside
     * org.webrtc cannot call these two.
     */
    String label() {
        return label;
    }

    static void pair(DataChannel a, DataChannel b) {
        a.otherEnd = b;
        b.otherEnd = a;
    }

    public void registerObserver(Observer observer) {
        List<Buffer> queued;
        synchronized (this) {
            this.observer = observer;
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Buffer buffer : queued) {
            PeerConnection.SIGNALING.execute(() -> observer.onMessage(buffer));
        }
    }

    public State state() {
        return state;
    }

    /**
     * Copies the bytes into a new direct buffer and hands them to the paired end in the same
     * process, with no network in between. This class never calls onBufferedAmountChange.
     */
    public boolean send(Buffer buffer) {
        DataChannel target = otherEnd;
        if (state != State.OPEN || target == null) {
            return false;
        }
        ByteBuffer source = buffer.data.duplicate();
        ByteBuffer copy = ByteBuffer.allocateDirect(source.remaining());
        copy.put(source);
        copy.flip();
        target.deliver(new Buffer(copy, buffer.binary));
        return true;
    }

    private void deliver(Buffer buffer) {
        Observer current;
        synchronized (this) {
            current = observer;
            if (current == null) {
                pending.add(buffer);
                return;
            }
        }
        PeerConnection.SIGNALING.execute(() -> current.onMessage(buffer));
    }

    void close() {
        setState(State.CLOSED);
        if (otherEnd != null) {
            otherEnd.setState(State.CLOSED);
        }
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        Observer current;
        synchronized (this) {
            current = observer;
        }
        if (current != null) {
            PeerConnection.SIGNALING.execute(current::onStateChange);
        }
    }
}
