/*
 * Builds an outgoing call-signalling request for one of five call steps. The constructor turns the
 * enum step into its bare word and stores the sender id, username and room. Callee, call type,
 * metadata, room link and room password stay null until their setters are called, so set them
 * before the object is read.
 */
package com.torlara.naviencall.sdk.protocol;

public class CallStateUpdateRequest {
    /**
     * Call steps a caller can send; each one maps to a fixed message word in the constructor.
     */
    public enum CallMsgType {
        CALL_MSG_TYPE_INVITE,
        CALL_MSG_TYPE_CANCEL,
        CALL_MSG_TYPE_REJECT,
        CALL_MSG_TYPE_JOIN,
        CALL_MSG_TYPE_BYE,
    }
    /**
     * Only the constructor and setters assign these fields; metadata has a setter but no getter
     * here.
     */
    private String calleeId;
    private String callType;
    private String messageType;
    private String metadata;
    private String roomId;
    private String roomLink;
    private String roomPassword;
    private String uuid;
    private String username;

    public CallStateUpdateRequest(CallMsgType type, String uuid, String username, String roomId) {
        // The enum prefix is dropped, so CALL_MSG_TYPE_JOIN becomes "JOIN"; all five constants
        // have a case, and a null type throws NullPointerException.
        switch (type) {
            case CALL_MSG_TYPE_INVITE:
                this.messageType = "INVITE";
                break;
            case CALL_MSG_TYPE_CANCEL:
                this.messageType = "CANCEL";
                break;
            case CALL_MSG_TYPE_REJECT:
                this.messageType = "REJECT";
                break;
            case CALL_MSG_TYPE_JOIN:
                this.messageType = "JOIN";
                break;
            case CALL_MSG_TYPE_BYE:
                this.messageType = "BYE";
                break;
        }
        this.uuid = uuid;
        this.username = username;
        this.roomId = roomId;
    }

    public String getCallType() {
        return callType;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomLink() {
        return roomLink;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public String getUsername() {
        return username;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setRoomLink(String roomLink) {
        this.roomLink = roomLink;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }


}
