/*
 * Pulls one named header out of a raw SIP message and splits its value into parts. lines() scans
 * only the header section and matches both the full name and the compact form. The constructor
 * takes the first match and runs parse(). parse() fills address, user, tag and valid for the
 * accessors.
 */
package com.kd.One.sip;

/**
 * Finds the first header called name (or its compact form) in a SIP message. value and text hold
 * the whole header line, getValue() the part after the colon.
 */
public class HeaderParser {

    /**
     * found is true when a matching line exists; valid is true when the part after the colon is
     * not empty.
     */
    public boolean found;
    public boolean valid;
    public String value;
    public String text;
    public String param;
    public String address;
    public String user;
    public String tag;

    private String headerValue = "";

    public HeaderParser(String message, String name) {
        // A null name leaves every field unset and found false.
        if (name == null) {
            return;
        }
        java.util.List<String> lines = lines(message, name);
        if (!lines.isEmpty()) {
            found = true;
            value = lines.get(0);
            text = value;
            headerValue = value.substring(value.indexOf(':') + 1).trim();
            parse();
        }
    }

    /** Every header line of message called name (or its compact form), trimmed, in order. */
    static java.util.List<String> lines(String message, String name) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        if (message == null) {
            return lines;
        }
        // Full names match without regard to case, while compact forms must match exactly, so "i:
        // x" counts as Call-ID but "I: x" does not.
        String compact = compactForm(name);
        for (String line : message.split("\r?\n")) {
            // Scanning stops at the first empty line, so lines in the body are never matched.
            if (line.length() == 0) {
                break;
            }
            int colon = line.indexOf(':');
            // Lines with no colon, or that start with one, are skipped.
            if (colon <= 0) {
                continue;
            }
            String headerName = line.substring(0, colon).trim();
            if (headerName.equalsIgnoreCase(name) || (compact != null && headerName.equals(compact))) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static String compactForm(String name) {
        if (name.equalsIgnoreCase("From")) return "f";
        if (name.equalsIgnoreCase("To")) return "t";
        if (name.equalsIgnoreCase("Via")) return "v";
        if (name.equalsIgnoreCase("Call-ID")) return "i";
        if (name.equalsIgnoreCase("Contact")) return "m";
        if (name.equalsIgnoreCase("Content-Type")) return "c";
        if (name.equalsIgnoreCase("Content-Length")) return "l";
        return null;
    }

    private void parse() {
        int semi = headerValue.indexOf(';');
        param = (semi >= 0 ? headerValue.substring(0, semi) : headerValue).trim();

        String params;
        int lt = headerValue.indexOf('<');
        int gt = lt >= 0 ? headerValue.indexOf('>', lt) : -1;
        // In name-addr form, address is the text inside <> and the parameters come after '>':
        // "\"Bob\" <sip:bob@h>;tag=x" gives address sip:bob@h and params ";tag=x". Otherwise
        // address is the text before the first ';'.
        if (lt >= 0 && gt > lt) {
            address = headerValue.substring(lt + 1, gt).trim();
            params = headerValue.substring(gt + 1);
        } else {
            address = param;
            params = semi >= 0 ? headerValue.substring(semi) : "";
        }

        // user is the text between the scheme's colon and '@', with any part after a further ':'
        // removed, so sip:100@h gives "100". Without '@', user is empty.
        int at = address.indexOf('@');
        int scheme = address.indexOf(':');
        if (at > 0) {
            user = address.substring(scheme >= 0 && scheme < at ? scheme + 1 : 0, at);
            int colon = user.indexOf(':');
            if (colon >= 0) {
                user = user.substring(0, colon);
            }
        } else {
            user = "";
        }

        int t = params.indexOf("tag=");
        if (t >= 0) {
            int end = t + 4;
            // The tag ends at ';', ',', whitespace or the end of the parameters.
            while (end < params.length() && params.charAt(end) != ';' && params.charAt(end) != ','
                    && !Character.isWhitespace(params.charAt(end))) {
                end++;
            }
            tag = params.substring(t + 4, end);
        }
        valid = headerValue.length() > 0;
    }

    public String getValue() {
        return headerValue;
    }

    public String getUri() {
        return address;
    }

    public String getUser() {
        return user == null ? "" : user;
    }

    public String getTag() {
        return tag;
    }

    public String getHost() {
        if (address == null) {
            return null;
        }
        int at = address.indexOf('@');
        String hostPart = at >= 0 ? address.substring(at + 1) : address.substring(address.indexOf(':') + 1);
        int end = 0;
        while (end < hostPart.length() && hostPart.charAt(end) != ':' && hostPart.charAt(end) != ';'
                && hostPart.charAt(end) != '>') {
            end++;
        }
        return hostPart.substring(0, end);
    }

    /** The leading number of the value (the CSeq number), or -1 when there is none. */
    public int intValue() {
        // Only leading digits count: "42 INVITE" gives 42. A run of digits too long for an int
        // also gives -1.
        int end = 0;
        while (end < headerValue.length() && Character.isDigit(headerValue.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(headerValue.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
