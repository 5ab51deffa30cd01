// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which is not served: only the members the app calls.
// Plays nothing. prepare() reads the video size from the MP4 track header of a local file and
// goes to READY (or reports an error and goes back to IDLE); playWhenReady and the position are
// kept. State changes are told on the looper the player was made on, play/pause at once, as ExoPlayer does.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Track headers are looked for only in trak boxes directly inside a top-level moov box, and the
 * first one with a nonzero width and height is taken as the video track. ExoPlayer instead picks
 * tracks by their media type and decodes them.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private static final int BOX_MOOV = 0x6d6f6f76;
    private static final int BOX_TRAK = 0x7472616b;
    private static final int BOX_TKHD = 0x746b6864;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private Format videoFormat;
    private int videoScalingMode;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        positionMs = 0;
        videoFormat = null;
        setPlaybackState(STATE_BUFFERING);
        final Uri uri = mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        handler.post(() -> {
            try {
                videoFormat = readVideoFormat(uri);
                setPlaybackState(STATE_READY);
            } catch (IOException e) {
                ExoPlaybackException error = new ExoPlaybackException(e.getMessage(), e);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                setPlaybackState(STATE_IDLE);
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPositionDiscontinuity();
            }
        });
    }

    /** Drops the listeners and any pending event; the player is idle and not to be used again. */
    @Override
    public void release() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        playWhenReady = false;
    }

    /**
     * Never advances while playing, unlike ExoPlayer. It changes only through seekTo and the reset
     * to zero in prepare.
     */
    public long getCurrentPosition() {
        return positionMs;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * Kept only. Nothing is rendered, so the mode has no effect.
     */
    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    private static Format readVideoFormat(Uri uri) throws IOException {
        // Only plain paths and file URIs are read. http, content or asset URIs, which ExoPlayer's
        // data sources would load, fail here with an IOException that listeners receive as a
        // player error.
        if (uri == null || uri.getPath() == null || (uri.getScheme() != null && !"file".equals(uri.getScheme()))) {
            throw new IOException("Unsupported source: " + uri);
        }
        try (RandomAccessFile in = new RandomAccessFile(new File(uri.getPath()), "r")) {
            long offset = 0;
            long end = in.length();
            while (offset + 8 <= end) {
                in.seek(offset);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - offset;
                }
                if (size < header || offset + size > end) {
                    break;
                }
                if (type == BOX_MOOV) {
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    Format format = findVideoTrack(ByteBuffer.wrap(moov));
                    if (format != null) {
                        return format;
                    }
                }
                offset += size;
            }
        }
        throw new IOException("None of the available extractors could read the stream.");
    }

    private static Format findVideoTrack(ByteBuffer boxes) {
        while (boxes.remaining() >= 8) {
            int start = boxes.position();
            int size = boxes.getInt();
            int type = boxes.getInt();
            if (size < 8 || start + size > boxes.limit()) {
                return null;
            }
            if (type == BOX_TRAK) {
                ByteBuffer children = boxes.slice();
                children.limit(size - 8);
                Format format = findVideoTrack(children);
                if (format != null) {
                    return format;
                }
            } else if (type == BOX_TKHD && size >= 92) {
                int sizeOffset = start + 8 + (boxes.get(start + 8) == 1 ? 88 : 76);
                if (sizeOffset + 8 <= start + size) {
                    int width = boxes.getInt(sizeOffset) >>> 16;
                    int height = boxes.getInt(sizeOffset + 4) >>> 16;
                    if (width > 0 && height > 0) {
                        return new Format(width, height);
                    }
                }
            }
            boxes.position(start + size);
        }
        return null;
    }
}
