/*
 * Holds an endpoint reply with separate http, https and wss addresses plus a message; nothing here
 * assigns them.
 */
package com.torlara.naviencall.sdk.protocol;

public class EndPointResponse {
    private String http;
    private String https;
    private String message;
    private String wss;

    public String getHttp() {
        return http;
    }

    public String getHttps() {
        return https;
    }

    public String getMessage() {
        return message;
    }

    public String getWss() {
        return wss;
    }
}
