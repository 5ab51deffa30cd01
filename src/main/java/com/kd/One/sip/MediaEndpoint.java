/*
 * Holds one SDP media line's addresses, port and payload lists. SdpSession fills it when it builds
 * or parses a description and reads it back when writing SDP text. The first payload added fixes
 * payloadType and the codec names; later payloads only extend the lists.
 */
package com.kd.One.sip;

import java.util.ArrayList;
import java.util.List;

/**
 * One m= line of an SDP description: where the media goes and which payload types it carries.
 * The first payload type is the one in use (payloadType / codec).
 */
public class MediaEndpoint {

    public final int mediaType;
    public String host;
    public String address;
    public String remoteHost;
    public int port;
    public int remotePort;
    public int payloadType = -1;
    public String codec = "";
    public String codecName = "";
    public boolean enabled;
    public boolean ready;
    public boolean active;

    final List<Integer> payloadTypes = new ArrayList<>();
    final List<String> rtpMaps = new ArrayList<>();
    final List<String> fmtps = new ArrayList<>();

    public MediaEndpoint(int mediaType, String host, int port) {
        this.mediaType = mediaType;
        setAddress(host, port);
    }

    void setAddress(String host, int port) {
        this.host = host;
        this.address = host;
        this.remoteHost = host;
        this.port = port;
        this.remotePort = port;
        // A null or empty host, or a port of 0 or below, clears all three flags together; the
        // local and remote host and port always start out equal.
        boolean usable = host != null && host.length() > 0 && port > 0;
        enabled = usable;
        ready = usable;
        active = usable;
    }

    void addPayload(int pt, String name) {
        if (!payloadTypes.contains(pt)) {
            payloadTypes.add(pt);
        }
        if (name != null && name.length() > 0) {
            rtpMaps.add(pt + " " + name);
        }
        // Only the first payload sets the codec. With no name it falls back to staticName, so pt 8
        // gives "PCMA/8000" and pt 96 gives an empty codec.
        if (payloadType < 0) {
            payloadType = pt;
            codec = codecName = name != null && name.length() > 0 ? name : staticName(pt);
        }
    }

    void addFmtp(int pt, String params) {
        fmtps.add(pt + " " + params);
    }

    String nameOf(int pt) {
        for (String map : rtpMaps) {
            // Matching the number plus a space keeps pt 9 from matching an entry for 96. The first
            // matching rtpmap wins; with none, staticName decides.
            if (map.startsWith(pt + " ")) {
                return map.substring(map.indexOf(' ') + 1);
            }
        }
        return staticName(pt);
    }

    static String staticName(int pt) {
        if (pt == SipConstants.PAYLOAD_PCMU) return "PCMU/8000";
        if (pt == SipConstants.PAYLOAD_PCMA) return "PCMA/8000";
        return "";
    }
}
