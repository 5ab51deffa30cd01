// Stand-in for WebRTC (org.webrtc), which is not served: only the members the app calls.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        OFFER,
        ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
