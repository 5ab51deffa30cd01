/*
 * Pulls realm, nonce and qop out of a Digest challenge line, with or without its header name and
 * colon in front. The fields stay empty and valid stays false unless the scheme is Digest and a
 * nonce is present.
 */
package com.kd.One.sip;

/**
 * The Digest parameters of a WWW-Authenticate or Proxy-Authenticate header line.
 */
public class SipAuthChallenge {

    public boolean valid;
    public String realm = "";
    public String nonce = "";
    public String qop = "";

    public SipAuthChallenge(String header, String name) {
        if (header == null) {
            return;
        }
        String text = header.trim();
        // The name is matched without regard to case, so WWW_AUTHENTICATE also strips a
        // "Www-Authenticate:" prefix. Text that does not start with the name is used as it is.
        if (name != null && text.regionMatches(true, 0, name, 0, name.length())) {
            text = text.substring(name.length()).trim();
            if (text.startsWith(":")) {
                text = text.substring(1).trim();
            }
        }
        if (!text.regionMatches(true, 0, "Digest", 0, 6)) {
            return;
        }
        text = text.substring(6);
        realm = param(text, "realm");
        nonce = param(text, "nonce");
        String q = param(text, "qop");
        // a server may offer "auth,auth-int"; only auth is answered
        qop = q.length() > 0 ? "auth" : "";
        valid = nonce.length() > 0;
    }

    /**
     * Walks key=value pairs. A quoted value runs to the next quote, so commas inside it survive,
     * and an unquoted one runs to the next comma. The first matching key wins, and a missing key
     * gives "". For realm="r", nonce="n1", qop="auth,auth-int", qop reads auth,auth-int.
     */
    private static String param(String text, String key) {
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String k = text.substring(i, eq).replace(",", " ").trim();
            int start = eq + 1;
            String v;
            int next;
            if (start < text.length() && text.charAt(start) == '"') {
                int close = text.indexOf('"', start + 1);
                if (close < 0) {
                    close = text.length();
                }
                v = text.substring(start + 1, close);
                next = close + 1;
            } else {
                int comma = text.indexOf(',', start);
                next = comma < 0 ? text.length() : comma;
                v = text.substring(start, next).trim();
            }
            if (k.equalsIgnoreCase(key)) {
                return v;
            }
            int comma = text.indexOf(',', next);
            if (comma < 0) {
                break;
            }
            i = comma + 1;
        }
        return "";
    }
}
