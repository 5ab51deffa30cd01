/*
 * Builds a request for call-history entries, holding an id, two parties and a direction that the
 * constructor restricts to "incoming" or "outgoing".
 */
package com.torlara.naviencall.sdk.protocol;

public class CallHistoryRequest {
    private String type;
    private String uuid;
    private String from;
    private String to;

    public CallHistoryRequest(String uuid, String from, String to, String type) {
        // Any other type falls back to "incoming", so "missed" becomes "incoming"; a null type
        // throws NullPointerException because switching on a null String does.
        switch (type) {
            case "incoming": this.type = "incoming"; break;
            case "outgoing": this.type = "outgoing"; break;
            default:  this.type = "incoming";
        }
        this.uuid = uuid;
        this.from = from;
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }
}
