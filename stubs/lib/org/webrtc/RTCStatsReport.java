// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final Map<String, Object> stats;

    RTCStatsReport(Map<String, Object> stats) {
        this.stats = stats;
    }

    public Map<String, Object> getStatsMap() {
        return stats;
    }
}
