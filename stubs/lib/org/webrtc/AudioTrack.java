// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
