/*
 * Holds a room-creation reply with a message, room id and room password; nothing in the class
 * assigns them.
 */
package com.torlara.naviencall.sdk.protocol;

public class CreateRoomResponse {
    private String message;
    private String roomId;
    private String roomPassword;

    public String getMessage() {
        return message;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomPassword() {
        return roomPassword;
    }
}
