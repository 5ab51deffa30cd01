/*
 * Immutable description of one call party: its mode, type, id, dong, ho, name and whether preview
 * video is on. The six-argument constructor leaves previewVideo false; Caller supplies its own
 * defaults.
 */
package com.kd.One.naviencall.model.datachannel;

public class CallMetaData {
    public enum CallType {
        NONE,
        MOBILE,
        NEIGHBORHOOD
    }
    public enum CallMode {
        NONE,
        CALLEE,
        CALLER
    }

    /**
     * Package-private and final, so each is set once by the constructor; name has no getter, so
     * only this package can read it.
     */
    final CallMode mode;
    final CallType type;
    final String id;
    final String dong;
    final String ho;
    final String name;
    final boolean previewVideo;

    public CallMetaData(CallMode mode, CallType type, String id, String dong, String ho, String name) {
        this(mode, type, id, dong, ho, name, false);
    }

    public CallMetaData(CallMode mode, CallType type, String id, String dong, String ho, String name, boolean previewVideo) {
        this.mode = mode;
        this.type = type;
        this.id = id;
        this.dong = dong;
        this.ho = ho;
        this.name = name;
        this.previewVideo = previewVideo;
    }

    public CallMode getMode() {
        return mode;
    }

    public CallType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getDong() {
        return dong;
    }

    public String getHo() {
        return ho;
    }

    public boolean getPreviewVideo() {
        return previewVideo;
    }
}
