package com.torlara.naviencall.sdk.webrtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * SdpObserver that does nothing; callers override the results they need.
 */
public class NavienCallSdpObserver implements SdpObserver {
    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
    }

    @Override
    public void onSetFailure(String error) {
    }
}
