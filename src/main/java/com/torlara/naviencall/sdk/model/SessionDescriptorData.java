package com.torlara.naviencall.sdk.model;

/**
 * SDP offer or answer as carried in the signalling payload: type is "offer" or "answer".
 */
public class SessionDescriptorData {
    private String type;
    private String sdp;

    public SessionDescriptorData(String type, String sdp) {
        this.type = type;
        this.sdp = sdp;
    }

    public String getType() {
        return type;
    }

    public String getSdp() {
        return sdp;
    }
}
