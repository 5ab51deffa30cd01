/*
 * Reads the first Contact header through HeaderParser and keeps its host. A port is taken only
 * from the run of digits right after a colon that follows that host. If no Contact with an address
 * is found, valid stays false, host stays "" and port stays 0.
 */
package com.kd.One.sip;

/**
 * Host and port of the first Contact header of a SIP message.
 */
public class SipContactHeader {

    public boolean valid;
    public boolean hasPort;
    public String host = "";
    public int port;

    public SipContactHeader(String message) {
        HeaderParser contact = new HeaderParser(message, SipConstants.HEADER_CONTACT);
        if (!contact.found || contact.address == null) {
            return;
        }
        host = contact.getHost();
        String hostPort = contact.address.substring(contact.address.indexOf(host) + host.length());
        if (hostPort.startsWith(":")) {
            int end = 1;
            while (end < hostPort.length() && Character.isDigit(hostPort.charAt(end))) {
                end++;
            }
            // A colon with no digits after it leaves hasPort false and port 0.
            hasPort = end > 1;
            port = hasPort ? Integer.parseInt(hostPort.substring(1, end)) : 0;
        }
        // Validity depends only on a non-empty host, not on whether a port was found.
        valid = host.length() > 0;
    }

    public int parsePort() {
        return port;
    }
}
