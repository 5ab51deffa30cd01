// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private Context context = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
