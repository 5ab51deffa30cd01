/*
 * Carries the id used to log out.
 */
package com.torlara.naviencall.sdk.protocol;

public class LogoutRequest {
    private String uuid;

    public LogoutRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
