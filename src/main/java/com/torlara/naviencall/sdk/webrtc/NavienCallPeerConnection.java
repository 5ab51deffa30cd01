/*
 * Empty PeerConnection.Observer base. The four events here (track added, connection state change,
 * data channel opened and local ICE candidate) are ignored unless a subclass overrides them.
 */
package com.torlara.naviencall.sdk.webrtc;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * PeerConnection.Observer that does nothing; callers override the events they need.
 */
public class NavienCallPeerConnection implements PeerConnection.Observer {
    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    /**
     * Because this is empty, no local candidate reaches the remote side unless a subclass sends
     * it.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
    }
}
