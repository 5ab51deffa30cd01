/*
 * Carries the id used to ask for the server list.
 */
package com.torlara.naviencall.sdk.protocol;

public class ServerListRequest {
    private String uuid;

    public ServerListRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
