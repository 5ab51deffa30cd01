/*
 * Finds the registration lifetime in a SIP message in two ways, both reading the number through
 * expiresParam and leaving value at -1 when nothing is found. The two-argument constructor scans
 * each line for Contact headers, splits each one into comma-separated entries, and takes the
 * expires parameter of the first entry whose URI, cut at ';', matches the given URI ignoring case.
 * The one-argument constructor stops early for bare sip:/sips: text. Otherwise it records the
 * Contact address and uses the Expires header only when there is no Contact or the Contact carries
 * no expires parameter.
 */
package com.kd.One.sip;

/**
 * The registration lifetime granted in a REGISTER response: the expires parameter of a Contact, or
 * the Expires header. The one-argument form also gives the Contact URI of the message (or the text
 * itself when it is a SIP URI) as requestUri.
 */
public class SipExpiresHeader {

    public boolean valid;
    public int value = -1;
    public String requestUri;

    public SipExpiresHeader(String message, String contactUri) {
        if (message == null || contactUri == null) {
            return;
        }
        for (String line : message.split("\r?\n")) {
            HeaderParser contact = new HeaderParser(line, SipConstants.HEADER_CONTACT);
            if (!contact.found) {
                continue;
            }
            for (String entry : contact.getValue().split(",")) {
                // Each entry is parsed again as a Contact header of its own, so the address
                // belongs to that entry alone.
                HeaderParser one = new HeaderParser("Contact: " + entry.trim(), SipConstants.HEADER_CONTACT);
                String uri = one.address;
                int semi = uri.indexOf(';');
                if (semi >= 0) {
                    uri = uri.substring(0, semi);
                }
                // A match sets valid even when the entry has no expires parameter; value is then
                // -1.
                if (uri.equalsIgnoreCase(contactUri)) {
                    valid = true;
                    value = expiresParam(entry);
                    return;
                }
            }
        }
    }

    public SipExpiresHeader(String message) {
        if (message == null) {
            return;
        }
        String text = message.trim();
        if (text.startsWith("sip:") || text.startsWith("sips:")) {
            requestUri = text;
            return;
        }
        HeaderParser contact = new HeaderParser(message, SipConstants.HEADER_CONTACT);
        if (contact.found) {
            requestUri = contact.address;
        }
        HeaderParser expires = new HeaderParser(message, SipConstants.EXPIRES_HEADER);
        // An expires parameter on the Contact takes priority over the Expires header. With
        // "Expires: 600" and ";expires=3600" on the Contact, value becomes 3600.
        if (expires.found && (!contact.found || expiresParam(contact.getValue()) < 0)) {
            try {
                value = Integer.parseInt(expires.getValue().trim());
                valid = true;
            } catch (NumberFormatException e) {
                // parseInt throws before value is assigned, so value keeps -1.
                valid = false;
            }
        } else if (contact.found) {
            value = expiresParam(contact.getValue());
            valid = value >= 0;
        }
    }

    private static int expiresParam(String entry) {
        // The search is case-insensitive and reads the digits right after the first "expires=", so
        // ";Expires=3600;q=0.5" gives 3600. If no digits follow, or the number overflows int,
        // parseInt throws and -1 is returned.
        int i = entry.toLowerCase().indexOf("expires=");
        if (i < 0) {
            return -1;
        }
        int start = i + 8;
        int end = start;
        while (end < entry.length() && Character.isDigit(entry.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(entry.substring(start, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getSeconds() {
        return value;
    }
}
