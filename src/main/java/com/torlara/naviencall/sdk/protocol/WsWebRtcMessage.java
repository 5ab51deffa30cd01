package com.torlara.naviencall.sdk.protocol;

public class WsWebRtcMessage extends WsMessage{
    private String[] IceServerList;
    private String MessagePayload;
    private String RecipientClientId;

    /**
     * The recipient defaults to "-" and the payload to an empty string. IceServerList stays null.
     */
    public WsWebRtcMessage(String action) {
        super(action);
        this.RecipientClientId = "-";
        this.MessagePayload = "";
    }

    /**
     * iceServerList is stored by reference, so later changes to the caller's array show up here.
     */
    public WsWebRtcMessage(String action, String msgPayload, String[] iceServerList, String receipientClientId) {
        super(action);
        this.MessagePayload = msgPayload;
        this.IceServerList = iceServerList;
        this.RecipientClientId = receipientClientId;
    }

    public String[] getIceServerList() {
        return IceServerList;
    }

    public String getMessagePayload() {
        return MessagePayload;
    }

    public String getRecipientClientId() {
        return RecipientClientId;
    }

    public void setMessagePayload(String messagePayload) {
        this.MessagePayload = messagePayload;
    }
}
