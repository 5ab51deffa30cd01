/*
 * Carries the id used to ask for service endpoints.
 */
package com.torlara.naviencall.sdk.protocol;

public class EndPointRequest {
    private String uuid;

    public EndPointRequest(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
