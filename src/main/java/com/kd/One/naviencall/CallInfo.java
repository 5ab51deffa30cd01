/*
 * Mutable holder for one call's identifiers, room credentials, message type and metadata, filled
 * through setters and read through getters. getCaller returns the stored username, and getMode
 * returns the constant "callee".
 */
package com.kd.One.naviencall;

public class CallInfo {
    private String callType;
    private String calleeId;

    private String messageType;
    private String metadata;
    private String mode;
    private String roomId;
    private String roomPassword;
    private String username;
    private String uuid;

    /**
     * The no-argument constructor leaves every field null until its setter is called.
     */
    public CallInfo() {
    }

    public String getCallType() {
        return this.callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCalleeId() {
        return this.calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    /**
     * The caller is the stored username, so setUsername also sets what getCaller returns.
     */
    public String getCaller() {
        return getUsername();
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getMode() {
        // Returns a constant, so every CallInfo reports the callee side.
        return "callee";
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomPassword() {
        return this.roomPassword;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
