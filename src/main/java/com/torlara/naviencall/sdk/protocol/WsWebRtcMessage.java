/*
 * Extends WsMessage with a payload, an ICE server list and a recipient id for WebRTC signalling.
 * The short constructor fills defaults; the full one takes all values; the payload can be replaced
 * later.
 */
package com.torlara.naviencall.sdk.protocol;

public class WsWebRtcMessage extends WsMessage{
    private String[] IceServerList;
    private String messagePayload;
    private String RecipientClientId;

    /**
     * Recipient defaults to "-" and payload to an empty string, while the ICE server list stays
     * null.
     */
    public WsWebRtcMessage(String action) {
        super(action);
        this.RecipientClientId = "-";
        this.messagePayload = "";
    }

    /**
     * The array reference is stored as passed, so later edits to it by the caller change this
     * message.
     */
    public WsWebRtcMessage(String action, String msgPayload, String[] iceServerList, String receipientClientId) {
        super(action);
        this.messagePayload = msgPayload;
        this.IceServerList = iceServerList;
        this.RecipientClientId = receipientClientId;
    }

    public String[] getIceServerList() {
        return IceServerList;
    }

    public String getMessagePayload() {
        return messagePayload;
    }

    public String getRecipientClientId() {
        return RecipientClientId;
    }

    /**
     * Lets a message built with the short constructor get its payload after creation.
     */
    public void setMessagePayload(String messagePayload) {
        this.messagePayload = messagePayload;
    }
}
