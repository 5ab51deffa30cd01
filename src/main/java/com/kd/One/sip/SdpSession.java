/*
 * Builds and reads SDP bodies around at most one audio and one video MediaEndpoint. To build one,
 * construct with the local address, call addMedia per stream, then addRtpMap and addFmtp, and
 * toSdpString writes the text. parse goes the other way and fills the same fields from received
 * text. audio, endpoint and audioEndpoint are always set together, as are video and videoEndpoint.
 * An invalid session writes an empty string.
 */
package com.kd.One.sip;

/**
 * An SDP description: the local offer or answer built with addMedia/addRtpMap/addFmtp, or a
 * remote one read with parse(). endpoint and audioEndpoint are the audio m= line, videoEndpoint
 * the video one.
 */
public class SdpSession {

    public String address;
    public MediaEndpoint audio;
    public MediaEndpoint video;
    public MediaEndpoint endpoint;
    public MediaEndpoint audioEndpoint;
    public MediaEndpoint videoEndpoint;
    public boolean valid;
    public boolean enabled;
    public boolean ready;
    public boolean active;
    public boolean connected;
    String direction = "sendrecv";
    /**
     * Seconds since the epoch at construction, reused on every o= line while version counts up.
     */
    private final long sessionId = System.currentTimeMillis() / 1000;
    private int version;

    public SdpSession(String address) {
        this.address = address;
        setValid(address != null && address.length() > 0);
    }

    private void setValid(boolean v) {
        valid = v;
        enabled = v;
        ready = v;
        active = v;
    }

    /**
     * Any type other than MEDIA_VIDEO counts as audio. A second call for the same type replaces
     * the earlier endpoint and its payload lists.
     */
    public void addMedia(int mediaType, int port) {
        MediaEndpoint m = new MediaEndpoint(mediaType, address, port);
        if (mediaType == SipConstants.MEDIA_VIDEO) {
            video = videoEndpoint = m;
        } else {
            audio = audioEndpoint = endpoint = m;
        }
    }

    private MediaEndpoint media(int mediaType) {
        return mediaType == SipConstants.MEDIA_VIDEO ? video : audio;
    }

    public void addRtpMap(int mediaType, int payloadType, String name) {
        MediaEndpoint m = media(mediaType);
        // Before addMedia for that type there is no endpoint, and the call does nothing.
        if (m != null) {
            m.addPayload(payloadType, name);
        }
    }

    public void addFmtp(int mediaType, int payloadType, String params) {
        MediaEndpoint m = media(mediaType);
        if (m != null) {
            m.addFmtp(payloadType, params);
        }
    }

    public String toSdpString() {
        if (!valid) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        // version++ gives each call a new o= version: 0 on the first call, 1 on the second.
        sb.append("o=- ").append(sessionId).append(' ').append(version++).append(" IN IP4 ").append(address).append("\r\n");
        sb.append("s=SmartSip\r\n");
        sb.append("c=IN IP4 ").append(address).append("\r\n");
        sb.append("t=0 0\r\n");
        appendMedia(sb, "audio", audio);
        appendMedia(sb, "video", video);
        return sb.toString();
    }

    private void appendMedia(StringBuilder sb, String kind, MediaEndpoint m) {
        if (m == null) {
            return;
        }
        // Payload numbers follow the m= line in the order they were first added, then come the
        // rtpmap and fmtp lines, then the session-wide direction, repeated for each stream.
        sb.append("m=").append(kind).append(' ').append(m.port).append(" RTP/AVP");
        for (int pt : m.payloadTypes) {
            sb.append(' ').append(pt);
        }
        sb.append("\r\n");
        for (String map : m.rtpMaps) {
            sb.append("a=rtpmap:").append(map).append("\r\n");
        }
        for (String fmtp : m.fmtps) {
            sb.append("a=fmtp:").append(fmtp).append("\r\n");
        }
        sb.append("a=").append(direction).append("\r\n");
    }

    /** Reads the body of a SIP message (or a bare SDP text); null when it holds no SDP. */
    public static SdpSession parse(String message) {
        if (message == null) {
            return null;
        }
        // Text after the first blank line is the body; with no blank line, the whole string is
        // read as SDP.
        int body = message.indexOf("\r\n\r\n");
        String text = body >= 0 ? message.substring(body + 4) : message;
        if (!text.startsWith("v=0")) {
            return null;
        }
        SdpSession sdp = new SdpSession(null);
        String sessionHost = null;
        MediaEndpoint current = null;
        // Splitting on LF with an optional CR lets bodies with bare LF endings parse too.
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("c=")) {
                String[] p = line.substring(2).split(" ");
                String host = p.length >= 3 ? p[2] : null;
                // A c= line before any m= line sets the session host. One after an m= line
                // readdresses only that stream and keeps its port. A stream built while the
                // session host is still null stays disabled until such a line arrives.
                if (current == null) {
                    sessionHost = host;
                    sdp.address = host;
                } else {
                    current.setAddress(host, current.port);
                }
            } else if (line.startsWith("m=")) {
                String[] p = line.substring(2).split(" ");
                if (p.length < 3) {
                    continue;
                }
                int type = p[0].equals("video") ? SipConstants.MEDIA_VIDEO : SipConstants.MEDIA_AUDIO;
                int port;
                try {
                    // Drops a /count suffix, so "49170/2" yields port 49170; a non-numeric port
                    // skips the whole line.
                    port = Integer.parseInt(p[1].split("/")[0]);
                } catch (NumberFormatException e) {
                    continue;
                }
                current = new MediaEndpoint(type, sessionHost, port);
                for (int i = 3; i < p.length; i++) {
                    try {
                        current.payloadTypes.add(Integer.parseInt(p[i]));
                    } catch (NumberFormatException e) {
                        // non-RTP format names are not used
                    }
                }
                if (!current.payloadTypes.isEmpty()) {
                    int first = current.payloadTypes.get(0);
                    current.payloadType = first;
                    // Starts from the static name of the first listed payload, so 0 gives
                    // "PCMU/8000". An rtpmap for that number later in the stream overrides it.
                    current.codec = current.codecName = MediaEndpoint.staticName(first);
                }
                // Only the first m= line of each kind is stored. A later one still becomes
                // current, so its attributes go to an endpoint that is never kept.
                if (type == SipConstants.MEDIA_VIDEO && sdp.video == null) {
                    sdp.video = sdp.videoEndpoint = current;
                } else if (type == SipConstants.MEDIA_AUDIO && sdp.audio == null) {
                    sdp.audio = sdp.audioEndpoint = sdp.endpoint = current;
                }
            } else if (line.startsWith("a=rtpmap:") && current != null) {
                String map = line.substring(9);
                current.rtpMaps.add(map);
                int sp = map.indexOf(' ');
                if (sp > 0 && map.substring(0, sp).equals(String.valueOf(current.payloadType))) {
                    current.codec = current.codecName = map.substring(sp + 1);
                }
            } else if (line.startsWith("a=fmtp:") && current != null) {
                current.fmtps.add(line.substring(7));
            } else if ((line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")
                    || line.equals("a=sendrecv")) && current == null) {
                // Direction is read only from session-level lines before the first m= line;
                // per-stream direction lines are ignored.
                sdp.direction = line.substring(2);
            }
        }
        // A body with no usable m= line yields a session marked invalid rather than null.
        sdp.setValid(sdp.audio != null || sdp.video != null);
        return sdp;
    }
}
