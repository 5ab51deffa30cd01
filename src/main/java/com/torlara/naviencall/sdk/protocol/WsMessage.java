/*
 * Base websocket message that carries only an action; WsWebRtcMessage extends it.
 */
package com.torlara.naviencall.sdk.protocol;

public class WsMessage {
    private String action;

    public WsMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
