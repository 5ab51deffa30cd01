/*
 * Immutable holder of an ICE candidate line, its media stream id and the index of its m= line, all
 * set once by the constructor.
 */
package com.torlara.naviencall.sdk.model;

/**
 * ICE candidate as carried in the signalling payload.
 */
public class IceCandidateData {
    private String candidate;
    private String sdpMid;
    /**
     * A zero-based position among the m= lines of the SDP.
     */
    private int sdpMLineIndex;

    public IceCandidateData(String candidate, String sdpMid, int sdpMLineIndex) {
        this.candidate = candidate;
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
    }

    public String getCandidate() {
        return candidate;
    }

    public String getSdpMid() {
        return sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }
}
