// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
// Draws nothing; it reports the first frame and resolution changes to the renderer events.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores sharedContext and sets up no EGL rendering, unlike the library; it only resets the
     * state that decides which frame events are reported.
     */
    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
    }

    public synchronized void clearImage() {
        firstFrameRendered = false;
    }

    public synchronized void release() {
        rendererEvents = null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean resized;
        int width = frame.getBuffer().getWidth();
        int height = frame.getBuffer().getHeight();
        synchronized (this) {
            events = rendererEvents;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = width != frameWidth || height != frameHeight;
            frameWidth = width;
            frameHeight = height;
        }
        if (events == null) {
            return;
        }
        if (resized) {
            events.onFrameResolutionChanged(width, height, frame.getRotation());
        }
        if (first) {
            events.onFirstFrameRendered();
        }
    }
}
