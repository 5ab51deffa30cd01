package com.kd.One.Common;

/** The video-call server of the login reply (Call_Server_Info), read with Gson. */
public class CallInfo {
    private String ip;
    private String port;
    private boolean navienCall;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public boolean isNavienCall() {
        return navienCall;
    }
}
