// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: only the members the app calls.
package com.google.android.exoplayer2;

public final class Format {
    public final int width;
    public final int height;

    Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
