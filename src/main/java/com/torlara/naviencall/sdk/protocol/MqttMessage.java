/*
 * Holds an incoming call-event message and turns its raw message word into an enum. The
 * constructor stores the word, sender id, username and room as given; getMessageType converts the
 * word on each call. Callee, room link and password are filled only through setters; call type and
 * metadata have getters but nothing here assigns them.
 */
package com.torlara.naviencall.sdk.protocol;

public class MqttMessage {
    /**
     * Call events that can be received, in past tense, unlike the request-side steps.
     */
    public enum MqttMsgType {
        MQTT_MSG_TYPE_INVITED,
        MQTT_MSG_TYPE_CANCELLED,
        MQTT_MSG_TYPE_REJECTED,
        MQTT_MSG_TYPE_JOINED,
        MQTT_MSG_TYPE_LEFT,
        MQTT_MSG_TYPE_NOTRESPONDED,
        MQTT_MSG_TYPE_STALE_CLIENT,
        MQTT_MSG_TYPE_DISMISS,
    }
    private String callType;
    private String calleeId;
    private String messageType;
    private String metadata;
    private String roomId;
    private String roomLink;
    private String roomPassword;
    private String uuid;
    private String username;

    /**
     * The raw word is kept as given and only checked when getMessageType runs.
     */
    public MqttMessage(String messageType, String uuid, String username, String roomId) {
        this.messageType = messageType;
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

    public MqttMsgType getMessageType() {
        // Defaults to LEFT, so any word without a case, such as "ACCEPTED" or lowercase "joined",
        // is reported as LEFT.
        MqttMsgType msgType = MqttMsgType.MQTT_MSG_TYPE_LEFT;
        // Matching is exact and case-sensitive; a null messageType throws NullPointerException
        // here.
        switch (messageType) {
            case "INVITED":
                msgType = MqttMsgType.MQTT_MSG_TYPE_INVITED; break;
            case "CANCELLED":
                msgType = MqttMsgType.MQTT_MSG_TYPE_CANCELLED; break;
            case "REJECTED":
                msgType = MqttMsgType.MQTT_MSG_TYPE_REJECTED; break;
            case "JOINED":
                msgType = MqttMsgType.MQTT_MSG_TYPE_JOINED; break;
            case "LEFT":
                msgType = MqttMsgType.MQTT_MSG_TYPE_LEFT; break;
            case "NOTRESPONDED":
                msgType = MqttMsgType.MQTT_MSG_TYPE_NOTRESPONDED; break;
            case "STALE_CLIENT":
                msgType = MqttMsgType.MQTT_MSG_TYPE_STALE_CLIENT; break;
            case "DISMISS":
                msgType = MqttMsgType.MQTT_MSG_TYPE_DISMISS; break;
        }
        return msgType;
    }

    public String getMetadata() {
        return metadata;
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

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public void setRoomLink(String roomLink) {
        this.roomLink = roomLink;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }
}
