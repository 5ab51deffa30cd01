/*
 * Login reply holding a message, a uuid and a message host. It has getters only and no setters.
 */
package com.torlara.naviencall.sdk.protocol;

public class LoginResponse {
    private String message;
    private String uuid;
    private String messageHost;

    public String getMessage() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMessageHost() {
        return messageHost;
    }
}
