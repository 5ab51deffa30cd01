/*
 * Callbacks that deliver incoming SDP offers, SDP answers and ICE candidates for the peer
 * connection.
 */
package com.torlara.naviencall.sdk;

import com.torlara.naviencall.sdk.model.IceCandidateData;
import com.torlara.naviencall.sdk.model.SessionDescriptorData;

public interface P2pMessageListener {
    public void onSdpOffer(SessionDescriptorData sdpOffer);

    public void onSdpAnswer(SessionDescriptorData sdpAnswer);

    public void onIceCandidate(IceCandidateData iceCandidate);
}
