// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: only the members the app calls.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
