/*
 * Strips a SIP URI down in order: the angle brackets, the sip:/sips: scheme, the user part before
 * '@', and the parameters after ';'. It then splits host and port at the first ':'.
 * "<sip:user@host:5070;lr>" gives host "host" and port 5070; without a colon the port stays 5060.
 */
package com.kd.One.sip;

/**
 * Host and port of a SIP URI such as "<sip:user@host:port;lr>". The port defaults to 5060.
 */
public class SipUriParser {

    public boolean valid;
    private String host;
    private int port = 5060;

    public SipUriParser(String uri) {
        if (uri == null) {
            return;
        }
        String s = uri.trim();
        int lt = s.indexOf('<');
        // The search starts after '<', so a '>' that comes before it is ignored. If no pair is
        // found, the whole string is kept.
        int gt = s.indexOf('>', lt + 1);
        if (lt >= 0 && gt > lt) {
            s = s.substring(lt + 1, gt);
        }
        if (s.startsWith("sip:")) {
            s = s.substring(4);
        } else if (s.startsWith("sips:")) {
            s = s.substring(5);
        }
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(at + 1);
        }
        int semi = s.indexOf(';');
        if (semi >= 0) {
            s = s.substring(0, semi);
        }
        int colon = s.indexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(s.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                // A non-numeric port returns here with valid false and host null.
                return;
            }
            s = s.substring(0, colon);
        }
        host = s.trim();
        // An empty host, or a port of zero or less such as ":0", makes the URI invalid.
        valid = host.length() > 0 && port > 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
