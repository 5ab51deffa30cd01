/*
 * Holds a room-deletion reply: message, room id and id, readable only through getters.
 */
package com.torlara.naviencall.sdk.protocol;

public class DeleteRoomResponse {
    /**
     * Package-private, so same-package code can access these directly.
     */
    String message;
    String roomId;
    String uuid;

    public String getMessage() {
        return message;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUuid() {
        return uuid;
    }
}
