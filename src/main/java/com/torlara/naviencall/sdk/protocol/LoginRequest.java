/*
 * Builds a login request from username and token, with a device type and a fixed version "1.0" set
 * through the Version superclass.
 */
package com.torlara.naviencall.sdk.protocol;

public class LoginRequest extends Version {
    private String username;
    private String token;
    private String deviceType;

    public LoginRequest(String username, String token) {
        this.username = username;
        this.token = token;
        // Stays "standard" unless setDeviceType replaces it.
        this.deviceType = "standard";
        // No constructor parameter changes this version.
        setVersion("1.0");
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
