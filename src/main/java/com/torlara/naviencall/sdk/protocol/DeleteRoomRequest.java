/*
 * Carries the id, room and room password needed to ask for a room to be deleted.
 */
package com.torlara.naviencall.sdk.protocol;

public class DeleteRoomRequest {
    /**
     * These fields are package-private, so other classes in this package can read or change them
     * without the getters.
     */
    String password;
    String roomId;
    String uuid;

    public DeleteRoomRequest(String uuid, String roomId, String password) {
        this.uuid = uuid;
        this.roomId = roomId;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUuid() {
        return uuid;
    }
}
