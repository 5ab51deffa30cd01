package com.torlara.naviencall.sdk.protocol;

/**
 * Base of requests that carry the protocol version.
 */
public class Version {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
