// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
