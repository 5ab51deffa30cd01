// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app and the stand-in
// call party (stubs/server/standin/call/CallParty) call. Frames given to the capturer observer
// reach the sinks of every track made from this source.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = frame -> {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    };

    VideoSource() {
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
