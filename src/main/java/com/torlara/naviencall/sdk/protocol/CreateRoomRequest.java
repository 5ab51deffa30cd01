/*
 * Carries the id used to ask for a new room.
 */
package com.torlara.naviencall.sdk.protocol;

public class CreateRoomRequest {
    private String uuid;

    public CreateRoomRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
