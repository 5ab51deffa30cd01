// Stand-in for WebRTC (org.webrtc), which is not served: only the members called.
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
