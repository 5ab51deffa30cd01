/*
 * Holds a server-list reply with STUN and TURN address arrays plus a message.
 */
package com.torlara.naviencall.sdk.protocol;

public class ServerListResponse {
    private String message;
    private String[] stunlist;
    private String[] turnlist;

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up in this object.
     */
    public String[] getStunlist() {
        return stunlist;
    }

    public String[] getTurnlist() {
        return turnlist;
    }
}
