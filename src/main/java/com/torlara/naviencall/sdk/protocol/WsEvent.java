/*
 * Holds an event received over the websocket: its type, payload and the sender's client id.
 */
package com.torlara.naviencall.sdk.protocol;

public class WsEvent {
    /**
     * Payload and sender id have getters but no setters; only messageType is set by the
     * constructor.
     */
    private String messagePayload;
    private String messageType;
    private String senderClientId;

    public WsEvent(String messageType) {
        this.messageType = messageType;
    }

    public String getMessagePayload() {
        return messagePayload;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getSenderClientId() {
        return senderClientId;
    }
}
