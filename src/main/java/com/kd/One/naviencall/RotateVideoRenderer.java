/*
 * Wraps a SurfaceViewRenderer as a VideoSink that center-crops each incoming frame to the view's
 * aspect ratio and scales it to the view's pixel size before passing it on.
 * createCroppedScaledFrame trims the relatively wider dimension, and onFrame releases the derived
 * frame after rendering but leaves the caller's frame alone.
 */
package com.kd.One.naviencall;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import app.network.Logger;

public class RotateVideoRenderer implements VideoSink {
    private final SurfaceViewRenderer target;

    public RotateVideoRenderer(SurfaceViewRenderer target) {
        this.target = target;
    }

    public static VideoFrame createCroppedScaledFrame(VideoFrame frame, int targetWidth, int targetHeight) {
        VideoFrame.Buffer buffer = frame.getBuffer();

        final int srcWidth = buffer.getWidth();
        final int srcHeight = buffer.getHeight();

        final float srcAspectRatio = (float) srcWidth / srcHeight;
        final float targetAspectRatio = (float) targetWidth / targetHeight;

        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        // For example, 1280x720 into a 720x1280 view: 1.78 > 0.5625, so cropWidth = (int)(720 ×
        // 0.5625) = 405, cropX = (1280 − 405) / 2 = 437, cropY = 0.
        if (srcAspectRatio > targetAspectRatio) {
            // crop width
            cropWidth = (int) (srcHeight * targetAspectRatio);
        } else {
            // crop height
            cropHeight = (int) (srcWidth / targetAspectRatio);
        }

        // center align
        final int cropX = (srcWidth - cropWidth) / 2;
        final int cropY = (srcHeight - cropHeight) / 2;

        VideoFrame.Buffer croppedScaledBuffer = buffer.cropAndScale(
                cropX,
                cropY,
                cropWidth,
                cropHeight,
                targetWidth,
                targetHeight
        );

        Logger.logDebug("RotateVideoRenderer >> from ("+cropX+":"+cropY+" > "+cropWidth+":"+cropHeight+")");
        Logger.logDebug("RotateVideoRenderer >> ("+srcWidth+":"+srcHeight+")=>("+targetWidth+":"+targetHeight+")");

        // Rotation is set to 0, so any rotation on the incoming frame is dropped.
        return new VideoFrame(croppedScaledBuffer, 0, frame.getTimestampNs());
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        if(videoFrame == null) {
            return;
        }

        int w = target.getWidth();
        int h = target.getHeight();

        VideoFrame frame = videoFrame;
        try {
            videoFrame = createCroppedScaledFrame(videoFrame, w, h);
            target.onFrame(videoFrame);
        } finally {
            // Only the frame created here is released; the incoming frame stays owned by the
            // caller.
            if(frame != videoFrame) {
                videoFrame.release();
            }
        }
    }
}
