/*
 * Keeps the single SIP dialog's state in one object and builds it up as the call proceeds.
 * prepareInvite and prepareIncomingCall first check their input, then reset and fill in the local
 * identity, the peer and the direction. acceptInvite reads an incoming INVITE through HeaderParser
 * and builds a local SDP answer. updateFromResponse takes the remote tag, target and route set
 * from responses to our own INVITE. setState writes the four static state fields together, stamps
 * the start time of each phase and recomputes inCall. The timeout methods clear a phase's start
 * time, and some of them also reset the whole dialog.
 */
package com.kd.One.sip;

import java.util.Date;

/**
 * The SIP dialog of the one call the home view handles: header lines, tags, CSeq numbers, the
 * local and remote SDP, timestamps of each phase, and the call state. The state is static
 * (state, callState, callStatus and currentState are kept equal by setState), since only one
 * call exists at a time.
 */
public class CallSession {

    /**
     * These four fields are static, so every instance shares them; constructing any CallSession
     * puts them back to idle, and setState always writes all four at once.
     */
    public static int state = SipConstants.STATE_IDLE;
    public static int callState = SipConstants.STATE_IDLE;
    public static int callStatus = SipConstants.STATE_IDLE;
    public static int currentState = SipConstants.STATE_IDLE;
    /**
     * Also static; both prepare methods set direction and role to the same DIRECTION_* value, and
     * the constructor sets them to 0.
     */
    public static int direction;
    public static int role;

    /**
     * The state held before the latest setState call; reset forces it to idle after its own
     * setState call has overwritten it.
     */
    public int previousState = SipConstants.STATE_IDLE;
    public int dialogState;
    public int nextAction;
    public int mode = SipConstants.CALL_MODE_DIRECT;
    public int callType;
    public int callDirection;
    public int accountNumber;
    public int statusCode;
    public int lastStatusCode;
    public int reasonCode;

    // true while the session holds a call
    public boolean active;
    /**
     * inUse and sessionActive are only ever written together with active, through setInUse.
     */
    public boolean inUse;
    public boolean sessionActive;
    /**
     * setState recomputes this: true only when active is set and the new state is neither IDLE nor
     * ENDED.
     */
    public boolean inCall;
    /**
     * Set by setState(CONNECTED) and by markConnected; cleared by setState(ENDED) and by reset.
     */
    public boolean connected;
    public boolean videoReady;
    public boolean stopped;
    public boolean registered;
    public boolean registerPending;
    public boolean shutdownRequested;
    public boolean retrying;
    public boolean ringing;
    public boolean incomingPending;
    public boolean mediaPending;
    public boolean dialPending;
    /**
     * Set by setClosed; cleared by setAlive(false) and by reset.
     */
    public boolean hangupRequested;
    public boolean holdRequested;
    public boolean holdFlag;
    public boolean ready;
    public String dialNumber;

    // local identity and the domain used in From/To URIs
    public String localUser, fromUser, callerName, displayName;
    public String assertedUser, assertedName;
    public String domain, domainHost, hostName, toHost;
    public int domainPort, hostPort, toPort;
    public String localHost;
    public int localPort;
    public String contactHost;
    public int contactPort;
    public String transport = SipConstants.TRANSPORT_UDP;

    // the other party
    public String remoteUser, calleeName, remoteNumber, caller;
    public String remoteHost, peerHost, remoteAddress, remoteIp;
    public int remotePort, peerPort;
    public String remoteTarget, contactAddress, contactUri;
    public String remoteTag, remoteTagName, fromTag, toTag, localTag, byeTag, cancelTag;

    // dialog header lines
    public String callId;
    public String callIdHeader, callIdLine;
    public String fromHeader, fromLine, fromHeaderValue;
    public String toHeader, toLine, toHeaderValue;
    public String viaHeader, viaLine, branch;
    public String cseqHeader, cseqLine;
    public String contactHeader, contactLine;
    public String requestLine;
    public String maxForwardsHeader = "Max-Forwards: 70";
    /**
     * Takes the header's text when the object is built; assigning maxForwardsHeader later does not
     * change this line.
     */
    public String maxForwardsLine = maxForwardsHeader;
    public String allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
    public String allowLine = allowHeader;
    public String userAgentHeader = "User-Agent: " + SipConstants.userAgent;
    public String userAgentLine = userAgentHeader;
    public String supportedHeader = "Supported:";
    public String contentTypeHeader, contentTypeLine, contentLengthHeader, contentLengthLine;
    public String assertedIdentityHeader, assertedLine;
    public String authHeader, authHeader2, authHeader3, authHeader4, authorization;
    public String extraHeader, extraLine, extraInviteHeader, extraAckHeader, ackExtraHeader, byeExtraHeader, cancelExtraHeader;
    public String routeHeader, routeUri;
    /**
     * reset empties viaHeaders, recordRoutes, routeHeaders and routeSet with setLength(0) and
     * reuses them; extraHeaders, headerBuffer and bodyBuffer are left untouched by reset.
     */
    public StringBuffer viaHeaders = new StringBuffer();
    public StringBuffer recordRoutes = new StringBuffer();
    public StringBuffer routeHeaders = new StringBuffer();
    public StringBuffer routeSet = new StringBuffer();
    public StringBuffer extraHeaders = new StringBuffer();
    public StringBuffer headerBuffer = new StringBuffer();
    public StringBuffer bodyBuffer = new StringBuffer();

    // CSeq numbers
    public int cseq, cseqValue, inviteCseq, ackCseq, cancelCseq, remoteCseq;

    // texts last built or received
    public String message, outgoing, sipMessage, lastRequest, lastResponse, okResponse, pendingResponse;
    public int sendCount;

    // DTMF received in INFO
    public String dtmfDigit;
    public int dtmfDuration;

    // media
    public SdpSession sdp, localSdp, sdpSession;
    public SdpSession remoteSdp;
    /**
     * Kept outside the SDP so that each new SDP from createSdp starts with the current direction;
     * reset sets it back to sendrecv.
     */
    private String mediaDirection = "sendrecv";

    // when each phase began, and seconds since (filled by the activity's poll)
    public Date tryingTime, requestTime, inviteTime, ringingTime, earlyMediaTime, answerTime, connectTime,
            terminateTime, unregisterTime, incomingTime, cancelTime, talkStartTime;
    /**
     * Zeroed by reset and by the timeout methods; no method here increments them.
     */
    public int tryingElapsed, requestElapsed, inviteElapsed, ringingElapsed, earlyMediaElapsed, answerElapsed,
            callElapsed, terminateElapsed, unregisterElapsed, incomingElapsed, cancelElapsed, callDuration;
    /**
     * reset does not clear this second group, so for example endTime set by setState(ENDED)
     * survives the reset that follows.
     */
    public Date proceedingTime, progressTime, provisionalAt, ringingAt, answeredAt, connectedTime, okSentAt,
            rejectedAt, byeTime, endTime, lastSendTime, lastSent, lastSentTime,
            lastInvite, lastReply, lastReceived, lastActivity, lastTickTime;

    public CallSession() {
        // Construction also resets the static state that other instances share.
        state = callState = callStatus = currentState = SipConstants.STATE_IDLE;
        direction = 0;
        role = 0;
    }

    public void setState(int newState) {
        // Captured before the overwrite, because all four static fields are about to take
        // newState.
        previousState = state;
        state = callState = callStatus = currentState = newState;
        Date now = new Date();
        switch (newState) {
            case SipConstants.STATE_CALLING:
                inviteTime = now;
                requestTime = now;
                break;
            case SipConstants.STATE_TRYING:
                tryingTime = now;
                break;
            case SipConstants.STATE_RINGING:
                ringingTime = now;
                break;
            case SipConstants.STATE_EARLY_MEDIA:
                earlyMediaTime = now;
                break;
            case SipConstants.STATE_INCOMING:
                incomingTime = now;
                break;
            case SipConstants.STATE_ANSWERED:
                answerTime = now;
                break;
            case SipConstants.STATE_CONNECTED:
                // The talk timer starts only on the first entry to CONNECTED: a session that was
                // connected at t0 and gets CONNECTED again at t1 keeps connectTime t0. It restarts
                // once connected is false or connectTime has been cleared.
                if (connectTime == null || !connected) {
                    connectTime = now;
                    talkStartTime = now;
                    lastTickTime = now;
                }
                connected = true;
                break;
            case SipConstants.STATE_TERMINATING:
                terminateTime = now;
                break;
            case SipConstants.STATE_CANCELLING:
                cancelTime = now;
                break;
            case SipConstants.STATE_UNREGISTERING:
                unregisterTime = now;
                break;
            case SipConstants.STATE_ENDED:
                endTime = now;
                connected = false;
                break;
            default:
                break;
        }
        // Evaluated after the switch, so setState(ENDED) leaves inCall false even while active is
        // still true.
        inCall = active && newState != SipConstants.STATE_IDLE && newState != SipConstants.STATE_ENDED;
    }

    private void setInUse(boolean use) {
        active = use;
        inUse = use;
        sessionActive = use;
    }

    /** Drops the dialog; the local identity and domain stay for the next call. */
    public void reset() {
        setInUse(false);
        // setInUse(false) runs first, so the inCall that setState computes here comes out false.
        setState(SipConstants.STATE_IDLE);
        previousState = SipConstants.STATE_IDLE;
        inCall = false;
        connected = false;
        videoReady = false;
        ringing = false;
        incomingPending = false;
        mediaPending = false;
        dialPending = false;
        hangupRequested = false;
        holdRequested = false;
        holdFlag = false;
        retrying = false;
        dialogState = 0;
        nextAction = 0;
        mode = SipConstants.CALL_MODE_DIRECT;
        // The local identity, the domain and contactHost/contactPort are not cleared here, so
        // setIdentity can keep an earlier contact address.
        callId = callIdHeader = callIdLine = null;
        fromHeader = fromLine = fromHeaderValue = null;
        toHeader = toLine = toHeaderValue = null;
        viaHeader = viaLine = branch = null;
        cseqHeader = cseqLine = null;
        contactHeader = contactLine = requestLine = null;
        remoteTag = remoteTagName = fromTag = toTag = localTag = byeTag = cancelTag = null;
        remoteTarget = contactAddress = routeUri = routeHeader = null;
        authHeader = authHeader2 = authHeader3 = authHeader4 = authorization = null;
        viaHeaders.setLength(0);
        recordRoutes.setLength(0);
        routeHeaders.setLength(0);
        routeSet.setLength(0);
        cseq = cseqValue = inviteCseq = ackCseq = cancelCseq = remoteCseq = 0;
        sendCount = 0;
        pendingResponse = null;
        sdp = localSdp = sdpSession = remoteSdp = null;
        mediaDirection = "sendrecv";
        tryingTime = requestTime = inviteTime = ringingTime = earlyMediaTime = answerTime = connectTime = null;
        terminateTime = unregisterTime = incomingTime = cancelTime = talkStartTime = null;
        tryingElapsed = requestElapsed = inviteElapsed = ringingElapsed = earlyMediaElapsed = answerElapsed = 0;
        callElapsed = terminateElapsed = unregisterElapsed = incomingElapsed = cancelElapsed = callDuration = 0;
    }

    private void setIdentity(String user, String domainName, int domainPortNumber, String localAddress, int localPortNumber) {
        // The user name goes into all four identity fields, and the domain and its port into three
        // fields each.
        localUser = fromUser = callerName = displayName = user;
        domain = domainHost = hostName = toHost = domainName;
        domainPort = hostPort = toPort = domainPortNumber;
        localHost = localAddress;
        localPort = localPortNumber;
        // An existing contact address is kept when its host is non-empty and its port is positive;
        // otherwise the local address and port become the contact.
        if (contactHost == null || contactHost.length() == 0 || contactPort <= 0) {
            contactHost = localAddress;
            contactPort = localPortNumber;
        }
    }

    private void setPeer(String host, int port) {
        remoteHost = peerHost = remoteAddress = remoteIp = host;
        remotePort = peerPort = port;
    }

    private void setRemoteUser(String user) {
        remoteUser = calleeName = remoteNumber = caller = user;
    }

    /** Starts an outgoing call to callee through the server; false when callee or server is missing. */
    public boolean prepareInvite(String user, String authName, String realm, String password, String callee,
                                 String serverHost, int serverPort, String serverDomain, String localAddress, int localPortNumber) {
        // The check runs before reset, so a call with bad arguments leaves the current dialog
        // untouched.
        if (callee == null || callee.length() == 0 || serverHost == null || serverHost.length() == 0 || serverPort <= 0) {
            return false;
        }
        reset();
        // An empty or null serverDomain falls back to serverHost: with serverDomain "" and
        // serverHost H, domain becomes H.
        setIdentity(user, serverDomain != null && serverDomain.length() > 0 ? serverDomain : serverHost, serverPort,
                localAddress, localPortNumber);
        setRemoteUser(callee);
        setPeer(serverHost, serverPort);
        direction = role = SipConstants.DIRECTION_OUTGOING;
        callType = callDirection = SipConstants.CALL_TYPE_OUTGOING;
        // The state stays IDLE after the reset above, so inCall stays false until setState or
        // applyMode(MODE_INVITE) moves the state on.
        setInUse(true);
        return true;
    }

    /** Takes a new call from senderHost; false when the caller or the local address is missing. */
    public boolean prepareIncomingCall(String user, String accountName, String authName, String password, String from,
                                       String senderHost, int senderPort, String domainName, String localAddress, int localPortNumber) {
        // Only the caller and the local address are checked; senderHost may be null.
        if (from == null || from.length() == 0 || localAddress == null || localAddress.length() == 0) {
            return false;
        }
        reset();
        // The sender's port also becomes domainPort, hostPort and toPort.
        setIdentity(user, domainName, senderPort, localAddress, localPortNumber);
        setRemoteUser(from);
        setPeer(senderHost, senderPort);
        direction = role = SipConstants.DIRECTION_INCOMING;
        callType = callDirection = SipConstants.CALL_TYPE_INCOMING;
        accountNumber = SipConstants.DIRECTION_INCOMING;
        setInUse(true);
        return true;
    }

    /**
     * Reads an INVITE into the dialog (Call-ID, From with the caller's tag, To with a new local tag,
     * Vias, Record-Routes, CSeq, Contact) and answers its SDP offer with a local SDP. False when
     * the INVITE has no Call-ID, From or CSeq.
     */
    public boolean acceptInvite(String invite, String senderHost, int senderPort) {
        HeaderParser callIdParser = new HeaderParser(invite, SipConstants.HEADER_CALL_ID);
        HeaderParser fromParser = new HeaderParser(invite, SipConstants.HEADER_FROM);
        HeaderParser toParser = new HeaderParser(invite, SipConstants.HEADER_TO);
        HeaderParser cseqParser = new HeaderParser(invite, SipConstants.HEADER_CSEQ);
        // Nothing is written before this check; a CSeq whose value does not start with digits
        // gives intValue() of -1 and is rejected.
        if (!callIdParser.found || !fromParser.found || !cseqParser.found || cseqParser.intValue() < 0) {
            return false;
        }
        callId = callIdParser.getValue();
        callIdHeader = callIdLine = "Call-ID: " + callId;
        // fromHeader and fromLine hold the whole line, including "From:"; fromHeaderValue holds
        // only the part after the colon.
        fromHeader = fromLine = fromParser.value;
        fromHeaderValue = fromParser.getValue();
        fromTag = remoteTag = fromParser.getTag();
        setRemoteUser(fromParser.getUser());
        // When the To header already carries a tag, that tag is kept. Otherwise a new local tag T
        // is appended, so "To: <sip:u@h>" becomes "To: <sip:u@h>;tag=T".
        if (toParser.found) {
            if (toParser.getTag() != null) {
                toTag = toParser.getTag();
                toHeaderValue = toParser.getValue();
            } else {
                toTag = SipConstants.newTag();
                toHeaderValue = toParser.getValue() + ";tag=" + toTag;
            }
            toHeader = toLine = "To: " + toHeaderValue;
        }
        // With "CSeq: 42 INVITE", cseq, inviteCseq and remoteCseq all become 42, and cseqHeader
        // keeps the whole line.
        remoteCseq = inviteCseq = cseq = cseqParser.intValue();
        cseqHeader = cseqLine = cseqParser.value;

        // The Via and Record-Route lines are copied verbatim, so a response can echo them; here
        // routeHeaders holds Record-Route lines rather than Route lines.
        viaHeaders.setLength(0);
        viaHeaders.append(buildViaHeaders(invite));
        recordRoutes.setLength(0);
        recordRoutes.append(getRouteHeader(invite));
        routeHeaders.setLength(0);
        routeHeaders.append(recordRoutes);
        routeSet.setLength(0);
        routeUri = null;
        // The route set keeps the order of the INVITE's Record-Route values, and routeUri is the
        // first of them. A comma list such as "Record-Route: <a>, <b>" gives the two lines "Route:
        // <a>" and "Route: <b>".
        for (String uri : headerValues(invite, "Record-Route")) {
            routeSet.append("Route: ").append(uri).append(SipConstants.CRLF);
            if (routeUri == null) {
                routeUri = uri;
            }
        }

        HeaderParser contactParser = new HeaderParser(invite, SipConstants.HEADER_CONTACT);
        if (contactParser.found) {
            contactAddress = contactParser.address;
            remoteTarget = contactParser.address;
        }
        // The peer becomes the address the packet came from, not the Contact URI.
        setPeer(senderHost, senderPort);

        remoteSdp = SdpSession.parse(invite);
        // No local SDP is created when the INVITE has no usable body.
        if (remoteSdp != null && remoteSdp.valid) {
            answer(remoteSdp);
        }
        incomingPending = true;
        return true;
    }

    private void answer(SdpSession offer) {
        // createSdp replaces any earlier local SDP. An audio line is added only when the offer has
        // an audio port and allocateRtpPort returns a positive port.
        createSdp();
        if (offer.audio != null && offer.audio.port > 0) {
            int port = SipConstants.allocateRtpPort();
            if (port > 0) {
                localSdp.addMedia(SipConstants.MEDIA_AUDIO, port);
                // Only the first PCMU or PCMA type, in the offer's order, is taken: for an offer
                // listing PCMA, PCMU, telephone-event, the answer carries PCMA.
                for (int pt : offer.audio.payloadTypes) {
                    if (pt == SipConstants.PAYLOAD_PCMU || pt == SipConstants.PAYLOAD_PCMA) {
                        localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, pt, MediaEndpoint.staticName(pt));
                        break;
                    }
                }
                // Every telephone-event type in the offer is echoed, with fmtp 0-15, the DTMF
                // digit events of RFC 4733.
                for (int pt : offer.audio.payloadTypes) {
                    if (offer.audio.nameOf(pt).startsWith("telephone-event")) {
                        localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, pt, offer.audio.nameOf(pt));
                        localSdp.addFmtp(SipConstants.MEDIA_AUDIO, pt, "0-15");
                    }
                }
            }
        }
        // Video reuses the offer's single payload type on StreamState.videoPort, and expectedType
        // records that type in shared static state.
        if (offer.video != null && offer.video.port > 0 && offer.video.payloadType >= 0) {
            localSdp.addMedia(SipConstants.MEDIA_VIDEO, StreamState.videoPort);
            localSdp.addRtpMap(SipConstants.MEDIA_VIDEO, offer.video.payloadType, offer.video.nameOf(offer.video.payloadType));
            StreamState.expectedType = offer.video.payloadType;
        }
        // Set even when no media line was added to the answer.
        localSdp.connected = true;
    }

    /** Reads the SDP body of a response; true when it holds a usable description. */
    public boolean parseSdp(String message) {
        // An invalid or missing body leaves the earlier remoteSdp in place.
        SdpSession parsed = SdpSession.parse(message);
        if (parsed == null || !parsed.valid) {
            return false;
        }
        remoteSdp = parsed;
        if (parsed.video != null && parsed.video.payloadType >= 0) {
            StreamState.expectedType = parsed.video.payloadType;
        }
        return true;
    }

    /** Takes the dialog's remote tag, target and route set from a response to our INVITE. */
    public void updateFromResponse(String response) {
        HeaderParser toParser = new HeaderParser(response, SipConstants.HEADER_TO);
        // A response without a To tag, such as a 100 Trying, leaves the tag learned earlier
        // unchanged.
        if (toParser.found && toParser.getTag() != null) {
            toTag = remoteTag = toParser.getTag();
            toHeader = toLine = toParser.value;
        }
        HeaderParser contactParser = new HeaderParser(response, SipConstants.HEADER_CONTACT);
        if (contactParser.found) {
            remoteTarget = contactParser.address;
            contactAddress = contactParser.address;
        }
        // The route set is replaced only when the response carries Record-Route. It is built in
        // reverse order, so Record-Route <p1>, <p2> gives "Route: <p2>" then "Route: <p1>", with
        // routeUri <p2>. Unlike acceptInvite, routeHeaders then holds Route lines.
        java.util.List<String> routes = headerValues(response, "Record-Route");
        if (!routes.isEmpty()) {
            routeSet.setLength(0);
            routeHeaders.setLength(0);
            routeUri = null;
            for (int i = routes.size() - 1; i >= 0; i--) {
                routeSet.append("Route: ").append(routes.get(i)).append(SipConstants.CRLF);
                if (routeUri == null) {
                    routeUri = routes.get(i);
                }
            }
            routeHeaders.append(routeSet);
        }
    }

    /** All Via lines of message, each ending in CRLF. */
    public String buildViaHeaders(String message) {
        // Returns an empty string when the message has no Via line.
        return headerLines(message, "Via");
    }

    /** All Record-Route lines of message, each ending in CRLF, to be echoed in a response. */
    public String getRouteHeader(String message) {
        return headerLines(message, "Record-Route");
    }

    private static String headerLines(String message, String name) {
        StringBuilder sb = new StringBuilder();
        // HeaderParser.lines yields trimmed lines from the header section only, in message order.
        for (String line : HeaderParser.lines(message, name)) {
            sb.append(line).append(SipConstants.CRLF);
        }
        return sb.toString();
    }

    private static java.util.List<String> headerValues(String message, String name) {
        java.util.List<String> values = new java.util.ArrayList<>();
        for (String line : HeaderParser.lines(message, name)) {
            // Everything after the first colon is split on commas; each part is trimmed and empty
            // parts are dropped.
            for (String v : line.substring(line.indexOf(':') + 1).split(",")) {
                if (v.trim().length() > 0) {
                    values.add(v.trim());
                }
            }
        }
        return values;
    }

    /** Reads a DTMF digit from an INFO body (application/dtmf-relay or application/dtmf). */
    public boolean matchesPayload(String message, int kind) {
        // The body starts after the first CRLF CRLF; a message without that exact sequence returns
        // false.
        int bodyStart = message == null ? -1 : message.indexOf("\r\n\r\n");
        if (bodyStart < 0) {
            return false;
        }
        String body = message.substring(bodyStart + 4).trim();
        // In this mode the first character of the body is the digit, and dtmfDuration keeps its
        // old value.
        if (kind == SipConstants.DTMF_PAYLOAD) {
            if (body.length() == 0) {
                return false;
            }
            dtmfDigit = body.substring(0, 1);
            return true;
        }
        String signal = null;
        int duration = 0;
        // Reads key=value lines, and the last occurrence of a key wins: "Signal=5" and
        // "Duration=160" give dtmfDigit "5" and dtmfDuration 160. A Duration that is not a number
        // counts as 0.
        for (String line : body.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String v = line.substring(eq + 1).trim();
            if (key.equalsIgnoreCase("Signal")) {
                signal = v;
            } else if (key.equalsIgnoreCase("Duration")) {
                try {
                    duration = Integer.parseInt(v);
                } catch (NumberFormatException e) {
                    duration = 0;
                }
            }
        }
        // Without a Signal line, both DTMF fields are left as they were.
        if (signal == null || signal.length() == 0) {
            return false;
        }
        dtmfDigit = signal;
        dtmfDuration = duration;
        return true;
    }

    /** A new local SDP for this call, on the address SipConstants.localSdpAddress. */
    public void createSdp() {
        sdp = localSdp = sdpSession = new SdpSession(SipConstants.localSdpAddress);
        sdp.direction = mediaDirection;
    }

    /**
     * Stored for any SDP created later and also applied to the current one, if any.
     */
    public void setMediaDirection(String direction) {
        mediaDirection = direction;
        if (sdp != null) {
            sdp.direction = direction;
        }
    }

    /**
     * The mode field is not changed here. MODE_INVITE moves the state to CALLING and leaves the
     * media direction alone, MODE_HOLD sets sendonly, and any other value sets sendrecv.
     */
    public void applyMode(int newMode) {
        if (newMode == SipConstants.MODE_INVITE) {
            setState(SipConstants.STATE_CALLING);
        } else if (newMode == SipConstants.MODE_HOLD) {
            setMediaDirection("sendonly");
        } else {
            setMediaDirection("sendrecv");
        }
    }

    public void startLocalMedia() {
        if (localSdp != null) {
            localSdp.connected = true;
        }
        mediaPending = true;
    }

    /**
     * Changes no state. Timing starts only when connectTime is null, unlike setState(CONNECTED),
     * which also restarts it once connected is false.
     */
    public void markConnected() {
        connected = true;
        if (localSdp != null) {
            localSdp.connected = true;
        }
        if (connectTime == null) {
            connectTime = talkStartTime = lastTickTime = new Date();
        }
    }

    public void setRemoteTag(String tag) {
        remoteTag = tag;
        toTag = tag;
    }

    /** A new request target: later requests go to user, on a new branch. */
    public void setTarget(String user) {
        // remoteTarget and the peer address are left as they are; only the user names change and
        // branch becomes null.
        setRemoteUser(user);
        branch = null;
    }

    /** Asks the status poll to terminate the call. */
    public void setClosed(boolean close) {
        hangupRequested = close;
    }

    /** Called when the call is being torn down: a pending hang-up request is then done. */
    public void setAlive(boolean isAlive) {
        // setAlive(true) changes nothing.
        if (!isAlive) {
            hangupRequested = false;
        }
    }

    public void setReady(boolean isReady) {
        ready = isReady;
    }

    // Each timeout below is reported once: the phase's start time is cleared. Phases that have no
    // request left to send (trying, terminating, cancelling, unregistering) also end the call.
    public void tryingTimedOut() {
        tryingTime = null;
        tryingElapsed = 0;
        reset();
    }

    /**
     * Ringing, early media, answer, call and incoming timeouts clear only their timer and leave
     * the state and the dialog as they are.
     */
    public void ringingTimedOut() {
        ringingTime = null;
        ringingElapsed = 0;
    }

    public void earlyMediaTimedOut() {
        earlyMediaTime = null;
        earlyMediaElapsed = 0;
    }

    public void answerTimedOut() {
        answerTime = null;
        answerElapsed = 0;
    }

    public void callTimedOut() {
        // With connectTime null, the next setState(CONNECTED) or markConnected starts a fresh talk
        // time.
        connectTime = null;
        callElapsed = 0;
    }

    public void incomingTimedOut() {
        incomingTime = null;
        incomingElapsed = 0;
    }

    public void terminateTimedOut() {
        terminateTime = null;
        terminateElapsed = 0;
        reset();
    }

    public void cancelTimedOut() {
        cancelTime = null;
        cancelElapsed = 0;
        reset();
    }

    public void unregisterTimedOut() {
        unregisterTime = null;
        unregisterElapsed = 0;
        // Unlike reset, this keeps the dialog data and the active flag, and only moves the state
        // to IDLE, so inCall becomes false.
        setState(SipConstants.STATE_IDLE);
    }
}
