/*
 * onFrame fixes the output size from the first usable frame. It converts each frame to an RGB
 * Picture while holding the lock, then queues it on a single-thread executor that feeds the
 * SequenceEncoder in arrival order. release queues the encoder's finish behind any pending frames
 * and then shuts the executor down, so the MP4 is completed after the last queued frame.
 */
package com.kd.One.naviencall;

import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records the frames it receives into an MP4 (H.264) file. Each frame is center-cropped to the
 * given height/width ratio on the calling thread and encoded on a worker thread.
 */
public class VideoFileRenderer implements VideoSink {
    private static final String TAG = "VideoFileRenderer";
    private static final int FRAME_RATE = 15;

    private final String filePath;
    private final float ratio;
    private final boolean mirror;
    private final SequenceEncoder encoder;
    private final ExecutorService encoderThread = Executors.newSingleThreadExecutor();
    private int width;
    private int height;
    private volatile boolean released;

    public VideoFileRenderer(String filePath, EglBase.Context sharedContext, float ratio, boolean mirror) throws IOException {
        this.filePath = filePath;
        this.ratio = ratio;
        this.mirror = mirror;
        this.encoder = SequenceEncoder.createSequenceEncoder(new File(filePath), FRAME_RATE);
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (released || frame == null) {
            return;
        }
        if (width == 0) {
            // The size comes from the first frame, rounded down to multiples of 16. For example, a
            // 640x480 frame with ratio 0.5625 gives width 640 and height min(360, 480) & ~15 =
            // 352.
            width = frame.getBuffer().getWidth() & ~15;
            height = Math.min(Math.round(width * ratio), frame.getBuffer().getHeight()) & ~15;
        }
        // A zero side drops the frame. When width is the zero side, the next frame computes the
        // size again.
        if (width == 0 || height == 0) {
            return;
        }
        VideoFrame scaled = RotateVideoRenderer.createCroppedScaledFrame(frame, width, height);
        VideoFrame.I420Buffer i420 = scaled.getBuffer().toI420();
        final Picture picture = toRgbPicture(i420);
        // The Picture is a separate copy, so both WebRTC buffers can be released here, before the
        // encoder runs.
        i420.release();
        scaled.release();
        encoderThread.execute(() -> {
            try {
                encoder.encodeNativeFrame(picture);
            } catch (IOException e) {
                Log.e(TAG, "encode failed: " + e.getMessage());
            }
        });
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        // Setting the flag under the lock stops onFrame from queuing work after shutdown, where
        // the executor would reject it.
        released = true;
        encoderThread.execute(() -> {
            try {
                encoder.finish();
            } catch (Exception e) {
                Log.e(TAG, "finish failed: " + e.getMessage());
            }
        });
        encoderThread.shutdown();
    }

    private Picture toRgbPicture(VideoFrame.I420Buffer i420) {
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        ByteBuffer dataY = i420.getDataY();
        ByteBuffer dataU = i420.getDataU();
        ByteBuffer dataV = i420.getDataV();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Mirroring reads source column width-1-x, which flips the image left to right.
                int sx = mirror ? width - 1 - x : x;
                int lum = dataY.get(y * i420.getStrideY() + sx) & 0xff;
                // The chroma planes are half size in both directions, so each U and V sample
                // covers a 2x2 block of luma.
                int u = (dataU.get((y / 2) * i420.getStrideU() + sx / 2) & 0xff) - 128;
                int v = (dataV.get((y / 2) * i420.getStrideV() + sx / 2) & 0xff) - 128;
                int offset = (y * width + x) * 3;
                // The factors are scaled by 1024 and >> 10 divides back; for example, v = 100 adds
                // 1436*100 >> 10 = 140 to red. Each channel is clamped to 0..255 and stored minus
                // 128 in the byte plane.
                rgb[offset] = (byte) (clamp(lum + (1436 * v >> 10)) - 128);
                rgb[offset + 1] = (byte) (clamp(lum - ((352 * u + 731 * v) >> 10)) - 128);
                rgb[offset + 2] = (byte) (clamp(lum + (1815 * u >> 10)) - 128);
            }
        }
        return picture;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
