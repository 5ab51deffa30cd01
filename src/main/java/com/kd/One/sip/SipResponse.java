/*
 * Reads the status code from the first line of a message that starts with "SIP/2.0 " and marks it
 * valid for codes 100 to 699.
 */
package com.kd.One.sip;

/**
 * The status line of a SIP response.
 */
public class SipResponse {

    public boolean valid;
    public boolean complete;
    public int statusCode;

    public SipResponse(String message) {
        if (message == null || !message.startsWith("SIP/2.0 ")) {
            return;
        }
        int end = message.indexOf('\n');
        String line = (end < 0 ? message : message.substring(0, end)).trim();
        // A limit of three parts keeps the reason phrase whole. A missing or non-numeric code
        // throws and leaves valid false.
        String[] parts = line.split(" ", 3);
        try {
            statusCode = Integer.parseInt(parts[1]);
            valid = statusCode >= 100 && statusCode < 700;
        } catch (Exception e) {
            valid = false;
        }
        // complete means the blank line that ends the headers is present.
        complete = valid && message.contains("\r\n\r\n");
    }
}
