/*
 * Collects the SIP stack's shared numbers and strings, its mutable run-time state, and a few
 * helpers. Many values appear under several alias names with equal values, so code written against
 * any alias compares equal. The public static fields are shared by every caller in the process,
 * and reset() puts the counters, call flags and network status back to their starting values. The
 * helpers make MD5 hex strings, branch and tag IDs and reason phrases, find local and resolved
 * IPv4 addresses, and probe for a free RTP port.
 */
package com.kd.One.sip;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;

import request.JsonBody;

public class SipConstants {

    /**
     * Private, so the class is used only through its static members.
     */
    private SipConstants() {
    }

    /**
     * All five debug switches are compile-time constants copied from DEBUG, so changing DEBUG
     * changes them all. Other classes compiled against the old value keep it until they are
     * rebuilt.
     */
    public static final boolean DEBUG = false;
    public static final boolean debug = DEBUG;
    public static final boolean debugLog = DEBUG;
    public static final boolean DEBUG_LOG = DEBUG;
    public static final boolean LOG_ENABLED = DEBUG;

    public static final String CRLF = "\r\n";
    public static final String LINE_BREAK = CRLF;
    public static final String LINE_END = CRLF;
    public static final String lineEnd = CRLF;
    public static final String lineBreak = CRLF;
    /**
     * The blank line that ends the header block. SdpSession.parse searches for the same four
     * characters to find a message body.
     */
    public static final String HEADER_END = "\r\n\r\n";
    public static final String END_OF_HEADERS = HEADER_END;
    public static final String BODY_SEPARATOR = HEADER_END;
    public static final String headerEnd = HEADER_END;
    public static final String messageEnd = HEADER_END;

    /**
     * Seven names for one retry count of 3, and DEFAULT_RETRY_LIMIT below is tied to it too;
     * changing SEND_RETRY changes them all.
     */
    public static final int SEND_RETRY = 3;
    public static final int SEND_RETRIES = SEND_RETRY;
    public static final int MAX_SEND_ATTEMPTS = SEND_RETRY;
    public static final int MAX_RETRIES = SEND_RETRY;
    public static final int sendRetries = SEND_RETRY;
    public static final int sendRetryCount = SEND_RETRY;
    public static final int maxSendRetries = SEND_RETRY;

    public static final int BUFFER_SIZE = 8192;
    /**
     * allocateRtpPort does not read this limit; it scans its own 100 even ports from
     * RTP_PORT_BASE.
     */
    public static final int MAX_PORT_TRIES = 10;
    public static final String userAgent = "SmartSip release 0100o";

    // header names for HeaderParser
    public static final String HEADER_FROM = "From";
    public static final String FROM_HEADER = HEADER_FROM;
    public static final String fromHeaderName = HEADER_FROM;
    /**
     * PARSE_MODE holds the header name "From", the same text as the three names above it.
     */
    public static final String PARSE_MODE = HEADER_FROM;
    public static final String HEADER_TO = "To";
    public static final String toHeaderName = HEADER_TO;
    public static final String HEADER_VIA = "Via";
    public static final String viaHeaderName = HEADER_VIA;
    public static final String headerVia = HEADER_VIA;
    public static final String HEADER_CALL_ID = "Call-ID";
    public static final String headerCallId = HEADER_CALL_ID;
    public static final String HEADER_CSEQ = "CSeq";
    public static final String CSEQ_HEADER = HEADER_CSEQ;
    public static final String HEADER_CONTACT = "Contact";
    public static final String CONTACT_HEADER = HEADER_CONTACT;
    public static final String contactHeaderName = HEADER_CONTACT;
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String routeHeaderName = "Route";
    public static final String EXPIRES_HEADER = "Expires";
    public static final String MIN_EXPIRES_HEADER = "Min-Expires";
    public static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
    public static final String PROXY_AUTH_HEADER = PROXY_AUTHENTICATE;
    public static final String WWW_AUTHENTICATE = "WWW-Authenticate";
    public static final String WWW_AUTH_HEADER = WWW_AUTHENTICATE;
    /**
     * Another capitalisation of the same header. SipAuthChallenge matches the header name without
     * regard to case, so either spelling strips the prefix there.
     */
    public static final String WWW_AUTHENTICATE_ALT = "Www-Authenticate";
    public static final String WWW_AUTH_HEADER_ALT = WWW_AUTHENTICATE_ALT;

    // message kinds
    public static final int REQUEST = 1;
    public static final int REQUEST_KIND = REQUEST;
    /**
     * TYPE_INVITE and typeMessage are message kinds equal to REQUEST (1), not the method code
     * INVITE (2), so comparing a kind against a method compares unrelated values.
     */
    public static final int TYPE_INVITE = REQUEST;
    public static final int typeMessage = REQUEST;
    public static final int RESPONSE = 2;
    public static final int RESPONSE_KIND = RESPONSE;
    public static final int TYPE_RESPONSE = RESPONSE;

    // methods
    public static final int UNKNOWN_METHOD = 0;
    /**
     * Method codes run from 0 to 13. AUTH_HEADER_PRIMARY to AUTH_HEADER_FOURTH reuse INVITE (2),
     * ACK (3), CANCEL (4) and BYE (5).
     */
    public static final int REGISTER = 1;
    public static final int INVITE = 2;
    public static final int ACK = 3;
    public static final int CANCEL = 4;
    public static final int BYE = 5;
    public static final int OPTIONS = 6;
    public static final int INFO = 7;
    public static final int PRACK = 8;
    public static final int MESSAGE = 9;
    public static final int SUBSCRIBE = 10;
    public static final int REFER = 11;
    public static final int NOTIFY = 12;
    public static final int UPDATE = 13;
    public static final int METHOD_REGISTER = REGISTER;
    public static final int METHOD_INVITE = INVITE;
    public static final int METHOD_ACK = ACK;
    public static final int METHOD_CANCEL = CANCEL;
    public static final int METHOD_BYE = BYE;
    public static final int AUTH_HEADER_PRIMARY = INVITE;
    public static final int AUTH_HEADER_SECOND = ACK;
    public static final int AUTH_HEADER_THIRD = CANCEL;
    public static final int AUTH_HEADER_FOURTH = BYE;

    // call states
    public static final int STATE_IDLE = 0;
    /**
     * Call states run from 0 to 19, and the aliases below only rename these values, so several
     * names share each number.
     */
    public static final int STATE_CALLING = 1;
    public static final int STATE_TRYING = 2;
    public static final int STATE_RINGING = 3;
    public static final int STATE_EARLY_MEDIA = 4;
    public static final int STATE_INCOMING = 5;
    public static final int STATE_ANSWERED = 6;
    public static final int STATE_CONNECTED = 7;
    public static final int STATE_HOLD = 8;
    public static final int STATE_TERMINATING = 9;
    public static final int STATE_CANCELLING = 10;
    public static final int STATE_ENDED = 11;
    public static final int STATE_AUTH = 12;
    public static final int CALLSTATE_FORWARDED = 13;
    public static final int STATE_UPDATING = 14;
    public static final int STATE_ACCEPTING = 15;
    public static final int STATE_ALERTING = 16;
    public static final int STATE_UNREGISTERING = 17;
    public static final int stateInfoA = 18;
    public static final int stateInfoB = 19;
    public static final int CALL_STATE_IDLE = STATE_IDLE;
    public static final int INITIAL_STATE = STATE_IDLE;
    public static final int INITIAL_SUB_STATE = STATE_IDLE;
    public static final int stateIdle = STATE_IDLE;
    public static final int STATE_INVITING = STATE_CALLING;
    public static final int CALLSTATE_CALLING = STATE_CALLING;
    public static final int stateCalling = STATE_CALLING;
    public static final int CALLSTATE_PROCEEDING = STATE_TRYING;
    public static final int CALLSTATE_PROGRESSING = STATE_RINGING;
    public static final int stateRinging = STATE_RINGING;
    public static final int CALLSTATE_INCOMING = STATE_INCOMING;
    public static final int stateIncoming = STATE_INCOMING;
    /**
     * STATE_ACTIVE equals STATE_INCOMING (5), not STATE_CONNECTED (7), which STATE_TALKING,
     * STATE_IN_CALL and the other connected aliases share.
     */
    public static final int STATE_ACTIVE = STATE_INCOMING;
    public static final int CALLSTATE_ANSWERED = STATE_ANSWERED;
    public static final int stateAnswering = STATE_ANSWERED;
    public static final int STATE_CONFIRMED = STATE_CONNECTED;
    public static final int STATE_TALKING = STATE_CONNECTED;
    public static final int STATE_IN_CALL = STATE_CONNECTED;
    public static final int CALLSTATE_CONNECTED = STATE_CONNECTED;
    public static final int CALLSTATE_IN_CALL = STATE_CONNECTED;
    public static final int stateConnected = STATE_CONNECTED;
    public static final int TALK_STATE = STATE_CONNECTED;
    public static final int stateHold = STATE_HOLD;
    public static final int STATE_BYE_SENT = STATE_TERMINATING;
    public static final int CALLSTATE_DISCONNECTING = STATE_TERMINATING;
    public static final int STATE_CANCEL_SENT = STATE_CANCELLING;
    public static final int CALLSTATE_CANCELLING = STATE_CANCELLING;
    public static final int stateCancelling = STATE_CANCELLING;
    /**
     * Disconnected, cancelled, rejected, failed, stopped and terminated all map to STATE_ENDED
     * (11), so a state value alone cannot tell how a call ended.
     */
    public static final int CALLSTATE_DISCONNECTED = STATE_ENDED;
    public static final int CALLSTATE_CANCELLED = STATE_ENDED;
    public static final int STATE_REJECTED = STATE_ENDED;
    public static final int STATE_FAILED = STATE_ENDED;
    public static final int stateStopped = STATE_ENDED;
    public static final int stateTerminated = STATE_ENDED;
    public static final int CALLSTATE_UNAUTHORIZED = STATE_AUTH;

    // dialog states
    public static final int stateUpdated = 1;
    /**
     * Dialog states reuse 1 and 2, the same numbers as STATE_CALLING and STATE_TRYING, so testing
     * a dialog state against call-state names gives matches that mean nothing.
     */
    public static final int stateAccepted = 2;

    // registration states
    public static final int NETWORK_SENDING = STATE_IDLE;
    /**
     * Registration states start at 101, above the call-state range. NETWORK_SENDING alone is 0,
     * the same as STATE_IDLE, and the NETWORK_ aliases map waiting to 101, received to 105 and
     * failed to 107.
     */
    public static final int STATE_REGISTERING = 101;
    public static final int NETWORK_WAITING = STATE_REGISTERING;
    public static final int STATE_AUTHENTICATING = 102;
    public static final int STATE_CHALLENGED = 103;
    public static final int STATE_CONTACT_CHANGED = 104;
    public static final int STATE_REGISTERED = 105;
    public static final int REGISTERED = STATE_REGISTERED;
    public static final int stateRegistered = STATE_REGISTERED;
    public static final int NETWORK_RECEIVED = STATE_REGISTERED;
    public static final int STATE_STOPPED = 106;
    public static final int UNREGISTERED = STATE_STOPPED;
    public static final int STATE_ERROR = 107;
    public static final int NETWORK_FAILED = STATE_ERROR;

    // network status
    public static final int STATUS_NOT_READY = 0;
    /**
     * Status codes run from 0 to 2, with INVALID, VALID and UNREACHABLE aliases. NETWORK_NONE,
     * DEFAULT_CONNECTION_MODE and networkTypeDefault are separate zeros used as starting values
     * below.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_UNREACHABLE = 2;
    public static final int NETWORK_INVALID = STATUS_NOT_READY;
    public static final int NETWORK_VALID = STATUS_READY;
    public static final int NETWORK_UNREACHABLE = STATUS_UNREACHABLE;
    public static final int statusInvalid = STATUS_NOT_READY;
    public static final int statusOk = STATUS_READY;
    public static final int NETWORK_NONE = 0;
    public static final int DEFAULT_CONNECTION_MODE = 0;
    public static final int networkTypeDefault = 0;

    // directions and call types
    public static final int DIRECTION_INCOMING = 1;
    /**
     * Directions 1 and 2 carry the CALL_TYPE_, DIR_ and role aliases. CALL_ENDED (3) and
     * CALL_REJECTED (4) continue the numbering, and codeNotRegistered reuses 4.
     */
    public static final int DIRECTION_OUTGOING = 2;
    public static final int DIR_INCOMING = DIRECTION_INCOMING;
    public static final int DIR_OUTGOING = DIRECTION_OUTGOING;
    public static final int CALL_TYPE_INCOMING = DIRECTION_INCOMING;
    public static final int CALL_TYPE_OUTGOING = DIRECTION_OUTGOING;
    public static final int INITIAL_CALL_TYPE = 0;
    public static final int directionOutgoing = DIRECTION_OUTGOING;
    public static final int ROLE_CALLER = DIRECTION_OUTGOING;
    public static final int rejectSource = DIRECTION_INCOMING;
    public static final String CALL_INCOMING = "incoming";
    public static final String CALL_OUTGOING = "outgoing";
    public static final int CALL_ENDED = 3;
    public static final int CALL_REJECTED = 4;
    public static final int codeNotRegistered = CALL_REJECTED;
    public static final int CALL_MODE_DIRECT = 0;
    public static final int CALL_MODE_FORWARD = 1;
    public static final int ACTION_RESPOND = 1;
    public static final int ACTION_AWAIT_RESPONSE = 2;

    // media
    public static final int MEDIA_AUDIO = 0;
    /**
     * SdpSession treats any media type other than MEDIA_VIDEO (1) as audio, so MEDIA_AUDIO (0) is
     * what every other value falls back to.
     */
    public static final int MEDIA_VIDEO = 1;
    public static final int AUDIO_MEDIA_ID = MEDIA_AUDIO;
    public static final int mediaAudio = MEDIA_AUDIO;
    public static final int mediaPort = MEDIA_AUDIO;
    public static final int callModeDefault = MEDIA_AUDIO;
    public static final int callModeVoice = 1;
    /**
     * Static RTP payload numbers. MediaEndpoint.staticName maps only 0 and 8 to names, "PCMU/8000"
     * and "PCMA/8000", and gives an empty name for any other number.
     */
    public static final int PAYLOAD_PCMU = 0;
    public static final int PAYLOAD_PCMA = 8;
    public static final int PAYLOAD_DEFAULT = PAYLOAD_PCMU;
    public static final int CODEC_PCMU = PAYLOAD_PCMU;
    public static final int CODEC_PCMA = PAYLOAD_PCMA;
    public static final int payloadPcmu = PAYLOAD_PCMU;
    public static final int payloadPcma = PAYLOAD_PCMA;
    public static final int pcmuCodec = PAYLOAD_PCMU;
    public static final int pcmaCodec = PAYLOAD_PCMA;
    public static final int PREFERRED_PAYLOAD = PAYLOAD_PCMU;
    /**
     * Unlike the PREFERRED_PAYLOAD constant, these two are writable and start at PCMU (0); a
     * change is seen by every reader of the class.
     */
    public static int preferredPayload = PREFERRED_PAYLOAD;
    public static int preferredCodec = PREFERRED_PAYLOAD;
    public static final int MODE_SENDRECV = 0;
    public static final int MODE_HOLD = 1;
    public static final int MODE_INVITE = 2;
    public static final String TRANSPORT_UDP = "UDP";
    public static final int DTMF_RELAY_PAYLOAD = 1;
    public static final int DTMF_PAYLOAD = 2;
    private static final int RTP_PORT_BASE = 10000;

    // timeouts in seconds
    public static final int TRYING_TIMEOUT = 32;
    public static final int INVITE_TIMEOUT = 4;
    public static final int RINGING_TIMEOUT = 180;
    public static final int EARLY_MEDIA_TIMEOUT = 180;
    public static final int ANSWER_TIMEOUT = 32;
    public static final int CALL_TIMEOUT = 3600;
    public static final int TERMINATE_TIMEOUT = 32;
    public static final int UNREGISTER_TIMEOUT = 32;
    public static final int INCOMING_TIMEOUT = 60;
    public static final int CANCEL_TIMEOUT = 32;
    /**
     * CALL_TIMEOUT_SECONDS is 30, while CALL_TIMEOUT is 3600. DEFAULT_SESSION_TIMEOUT follows the
     * 3600 value, and INITIAL_SESSION_TIMEOUT follows INCOMING_TIMEOUT (60).
     */
    public static final int CALL_TIMEOUT_SECONDS = 30;
    public static final int NETWORK_CHECK_INTERVAL = 5;
    public static final int DEFAULT_RETRY_LIMIT = SEND_RETRY;
    public static final int DEFAULT_SEND_INTERVAL = 500;
    public static final int DEFAULT_POLL_INTERVAL = 40;
    public static final int DEFAULT_SESSION_TIMEOUT = CALL_TIMEOUT;
    public static final int INITIAL_SESSION_TIMEOUT = INCOMING_TIMEOUT;

    // local signalling port and server defaults (used only when the login reply gave no Sip server)
    public static final int localPortBase = 5080;
    public static final int localPort = localPortBase;
    /**
     * DEFAULT_PORT equals localPortBase (5080), whereas defaultPort, which differs only in case,
     * is 5060.
     */
    public static final int DEFAULT_PORT = localPortBase;
    public static final int defaultPort = 5060;
    public static final String defaultServerAddress = "127.0.0.1";
    public static final String PUSH_SENDER_ID = "";

    // switches
    public static boolean validateSipInfo = true;
    /**
     * Plain writable switches. validateSipInfo and keepAliveNeeded start on, and the other six
     * start off; reset() leaves all of them unchanged.
     */
    public static boolean keepAliveNeeded = true;
    public static boolean useTcpVideo = false;
    public static boolean useTcp = false;
    public static boolean useTls = false;
    public static boolean rtpKeepAliveDisabled = false;
    public static boolean checkPrivateAddress = false;
    public static boolean useLocalAddress = false;

    // network
    public static int networkStatus = STATUS_NOT_READY;
    /**
     * Network state starts not ready with no network. reset() returns networkStatus,
     * connectionStatus and connectionState to these starting values but leaves the mode and type
     * fields alone.
     */
    public static int connectionStatus = STATUS_NOT_READY;
    public static int connectionState = NETWORK_NONE;
    public static int connectionMode = DEFAULT_CONNECTION_MODE;
    public static int currentNetwork = NETWORK_NONE;
    public static int networkType = networkTypeDefault;
    public static boolean isWifi, isMobile, isWimax;
    public static boolean useWifi, use3g, use4g;
    public static boolean wifiState;
    /**
     * Address fields start at the loopback literal, and reset() leaves them and phoneNumber
     * unchanged.
     */
    public static String localSdpAddress = "127.0.0.1";
    public static String localIpAddress = "127.0.0.1";
    public static String sdpAddress = "127.0.0.1";
    public static Date lastNetCheck = new Date();
    public static Date startupTime = new Date();

    // counters and flags of the running stack
    public static String phoneNumber = "";
    /**
     * Three CSeq counters start at 1, and cseqValue, registerCseq and errorCount start at 0;
     * reset() sets them back to exactly these values.
     */
    public static int cseqCounter = 1;
    public static int inviteCseq = 1;
    public static int nextCseq = 1;
    public static int cseqValue;
    public static int registerCseq;
    public static int errorCount;
    public static boolean socketOpened, packetReceived;
    public static boolean shutdown, callFinished, inviteSent, unregisterRequested, pushPending;
    public static boolean authRetryPending, inviteRetryPending;
    /**
     * One shared JsonBody created at class load; reset() keeps the same object.
     */
    public static JsonBody registerPayload = new JsonBody();

    /**
     * One SecureRandom shared by newBranch and newTag.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Restores the counters, call flags and network status to their declared starting values, and
     * restamps startupTime and lastNetCheck with the current time. Switches, addresses,
     * phoneNumber, the preferred payloads and registerPayload keep whatever they hold.
     */
    public static void reset() {
        cseqCounter = 1;
        inviteCseq = 1;
        nextCseq = 1;
        cseqValue = 0;
        registerCseq = 0;
        errorCount = 0;
        socketOpened = false;
        packetReceived = false;
        shutdown = false;
        callFinished = false;
        inviteSent = false;
        unregisterRequested = false;
        pushPending = false;
        authRetryPending = false;
        inviteRetryPending = false;
        networkStatus = STATUS_NOT_READY;
        connectionStatus = STATUS_NOT_READY;
        connectionState = NETWORK_NONE;
        startupTime = new Date();
        lastNetCheck = new Date();
    }

    public static String md5(String text) {
        try {
            // String.valueOf turns a null argument into the text "null", so null is hashed rather
            // than failing.
            byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
            // Any failure returns an empty string instead.
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Writes each random byte as two hex digits, so randomHex(8) gives 16 characters.
     */
    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    /**
     * A fixed prefix followed by 16 random hex characters, new on every call.
     */
    public static String newBranch() {
        return "z9hG4bK" + randomHex(8);
    }

    /**
     * Ten random hex characters from 5 bytes.
     */
    public static String newTag() {
        return randomHex(5);
    }

    /**
     * Exact phrases for the listed codes. Any other code gets the phrase for its hundred range, so
     * 422 gives "Client Error" and 250 gives "OK", while anything below 100 or from 600 on, such
     * as an unlisted 604, gives "Global Failure".
     */
    public static String reasonPhrase(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 181: return "Call Is Being Forwarded";
            case 182: return "Queued";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 202: return "Accepted";
            case 301: return "Moved Permanently";
            case 302: return "Moved Temporarily";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 415: return "Unsupported Media Type";
            case 423: return "Interval Too Brief";
            case 480: return "Temporarily Unavailable";
            case 481: return "Call/Transaction Does Not Exist";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 488: return "Not Acceptable Here";
            case 500: return "Server Internal Error";
            case 501: return "Not Implemented";
            case 503: return "Service Unavailable";
            case 603: return "Decline";
            default:
                if (code >= 100 && code < 200) return "Provisional";
                if (code >= 200 && code < 300) return "OK";
                if (code >= 300 && code < 400) return "Redirection";
                if (code >= 400 && code < 500) return "Client Error";
                if (code >= 500 && code < 600) return "Server Error";
                return "Global Failure";
        }
    }

    /** First IPv4 address of an interface that is up and not loopback; wlan interfaces first. */
    public static String getNetworkAddress() {
        // Holds the first IPv4 address seen on a non-wlan interface as a fallback while the scan
        // keeps looking for a wlan one.
        String other = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp() || intf.isLoopback()) {
                    continue;
                }
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address) {
                        // A wlan interface's first IPv4 address is returned at once, even if
                        // another interface came earlier in the enumeration.
                        if (intf.getName().startsWith("wlan")) {
                            return addr.getHostAddress();
                        }
                        if (other == null) {
                            other = addr.getHostAddress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through still returns whatever fallback was already found, or
            // null.
            return other;
        }
        return other;
    }

    /** The IPv4 literal of host, or null when it does not resolve to one. */
    public static String resolveAddress(String host) {
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            // Takes the first IPv4 result in resolver order. A name with only IPv6 addresses, or
            // one that fails to resolve, gives null.
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                if (addr instanceof Inet4Address) {
                    return addr.getHostAddress();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static boolean isPrivateAddress(String address) {
        try {
            InetAddress addr = InetAddress.getByName(address);
            return addr.isSiteLocalAddress() || addr.isLoopbackAddress() || addr.isLinkLocalAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /** A free even UDP port for RTP audio, or 0 when none is free. */
    public static int allocateRtpPort() {
        // Tries the 100 even ports 10000, 10002 up to 10198 in order, and returns the first one a
        // DatagramSocket can bind.
        for (int port = RTP_PORT_BASE; port < RTP_PORT_BASE + 200; port += 2) {
            DatagramSocket probe = null;
            try {
                // The probe socket is closed in finally even on this returning path, so the caller
                // gets a port number, not an open socket.
                probe = new DatagramSocket(port);
                return port;
            } catch (Exception e) {
                // in use, try the next one
            } finally {
                if (probe != null) {
                    probe.close();
                }
            }
        }
        return 0;
    }
}
