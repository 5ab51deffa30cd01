package com.kd.One.sip;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.network.SaveConfigPrefs;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity that drives a single SIP call. The session is the static callController and its state
 * is the static CallSession.callState, so only one call is tracked at a time. Every handler below
 * reads both without taking a lock.
 */
public class SmartHomeviewActivity extends AppCompatActivity {
    public static SmartHomeviewActivity instance;
    public static CallSession callController = null;
    Handler retryHandler;
    Runnable timeoutTask;
    public Handler uiHandler;
    private Handler uiHandler2;
    private SaveConfigPrefs mediaEngine;
    private String assertedIdentityHeader;
    public Button speakerButton = null;
    private TextView hintText = null;
    public int retryCount = 0;
    Date startTime = new Date();
    public String displayNumber;
    public String accountNumber;
    public String serverHost;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String accountName;
    public String authRealm3;
    public String authNonce3;
    public String localAddress;
    public String userPassword;
    public String authRealm;
    public int localPort3;
    public int localPort2;
    public String realm;
    public int cseq;
    /**
     * Incremented by both digest builders, so each Authorization or Proxy-Authorization header
     * gets a different cnonce.
     */
    public int cseqCounter;
    public AudioPlayer currentSession;
    public int attemptCount;
    public boolean authenticated;
    Date lastRequestTime;
    int pollPhase;
    String fromTag2;
    String errorMessage;
    String audioCodec;
    String callerNumber;
    String branchId;
    int retryCount2;
    String allowHeader;
    String fromHeader;
    String byeText;
    private Runnable pendingRegister;
    private boolean handlerBusy;
    Comparator comparator;
    private Runnable pendingHangup;

    /**
     * Handles BYE. A request ends an answered, connected or in-call session. A response ends a
     * session this side is already disconnecting.
     */
    public void handleCallEnded(String sipMessage, int type, String senderIp, int senderPort) {
        // Reads callController.inUse directly, so the static session must be set before any
        // message is dispatched here.
        if (type == SipConstants.REQUEST && callController.inUse
                && (CallSession.callState == SipConstants.CALLSTATE_ANSWERED
                || CallSession.callState == SipConstants.CALLSTATE_CONNECTED
                || CallSession.callState == SipConstants.CALLSTATE_IN_CALL)) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                String currentCallNumber;
                // Only a BYE whose Call-ID equals the active call's is honoured. An empty, missing
                // or different Call-ID only logs "Invalid call".
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = callController.callId) != null
                        && callIdParser.value.compareTo(currentCallNumber) == 0) {
                    AudioPlayer rtpSession = currentSession;
                    if (rtpSession != null) {
                        // Audio is stopped before the BYE is answered, so no RTP goes out after
                        // the dialog is torn down.
                        rtpSession.stop();
                    }
                    HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                    if (toParser.found) {
                        Date currentTime = new Date();
                        if (callController.talkStartTime != null) {
                            int timeSeconds = (int) (currentTime.getTime() - callController.talkStartTime.getTime()) / 1000;
                        }
                        // The To tag is kept as byeTag before sendByeResponse runs, which may read
                        // it from the session.
                        callController.byeTag = toParser.getTag();
                        sendByeResponse(sipMessage, senderIp, senderPort);
                        callController.setCallState(SipConstants.CALLSTATE_DISCONNECTED);
                        callController.endTime = new Date();
                    }
                    try {
                        // A shutdown asked for during the call is raised to the global flag only
                        // now that the call is over. Clearing the request keeps it from being
                        // raised twice.
                        if (callController.shutdownRequested) {
                            SipConstants.shutdown = true;
                            callController.shutdownRequested = false;
                        }
                        setCallStatus("Remote Party require call terminated.", false);
                        onCallEnded("Remote Party require call terminated.", false, callController.lastStatusCode,
                                callController.direction, true, callController.callType);
                        // reset() runs after onCallEnded, because onCallEnded takes direction,
                        // lastStatusCode and callType from the live session.
                        callController.reset();
                    } catch (Exception ex) {
                    }
                } else {
                    System.out.println("Invalid call");
                }
            }
        } else if (type == SipConstants.RESPONSE && callController.inUse
                && CallSession.callState == SipConstants.CALLSTATE_DISCONNECTING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                String currentCallNumber;
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = callController.callId) != null
                        && callIdParser.value.compareTo(currentCallNumber) == 0) {
                    HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                    if (toParser.found) {
                        callController.byeTag = toParser.getTag();
                        AudioPlayer rtpSession = currentSession;
                        if (rtpSession != null) {
                            rtpSession.stop();
                        }
                        if (callController.shutdownRequested) {
                            SipConstants.shutdown = true;
                            callController.shutdownRequested = false;
                        }
                        onCallEnded("Ready.", false, callController.lastStatusCode, callController.direction, true,
                                callController.callType);
                        callController.reset();
                    }
                    // Runs whether or not the response carried a To header.
                    try {
                        if (callController.shutdownRequested) {
                            SipConstants.shutdown = true;
                            callController.shutdownRequested = false;
                        }
                        setCallStatus("Ready.", true);
                        onCallEnded("Ready.", false, callController.lastStatusCode, callController.direction, true,
                                callController.callType);
                        callController.reset();
                    } catch (Exception ex) {
                    }
                } else {
                    System.out.println("Invalid call");
                }
            }
        }
        // Reached on every path, including messages that matched no branch above.
        exitWithReason("sipCall.callState == SIPStack.SIP_CALLSTATE_DISCONNECTING");
    }

    /**
     * Handles CANCEL. A request cancels a call that is still ringing here. A matching response to
     * our own CANCEL is consumed with no further action.
     */
    public void handleCancelRequest(String sipMessage, int type, String senderIp, int senderPort) {
        if (type == SipConstants.REQUEST && callController.inUse
                && CallSession.callState == SipConstants.CALLSTATE_INCOMING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                if (callNumber != null && callNumber.length() > 0) {
                    String currentCallNumber = callController.callId;
                    if (currentCallNumber != null && callIdParser.value.compareTo(currentCallNumber) == 0) {
                        setCallStatus("Call cancelled.", true);
                        // The local call is hung up before the CANCEL is answered, so ringing and
                        // UI stop first.
                        hangUp();
                        HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                        if (toParser.found) {
                            callController.cancelTag = toParser.getTag();
                            acceptRegistration(sipMessage, senderIp, senderPort);
                            callController.setCallState(SipConstants.CALLSTATE_CANCELLED);
                            CallSession session = callController;
                            SdpSession sdpHeader = session.remoteSdp;
                            if (sdpHeader != null && sdpHeader.valid) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = sdpHeader.audio;
                                    if (endpt != null && endpt.enabled) {
                                        SdpSession localSdp = session.localSdp;
                                        if (localSdp != null && localSdp.audio != null && rtpSession != null) {
                                            rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                            currentSession.start(callController.localSdp.audio.port);
                                        }
                                    }
                                }
                            }
                            // 487 (Request Terminated) is the final answer to the cancelled
                            // INVITE. It is sent only after the state has moved to CANCELLED.
                            sendRejectResponse(487);
                        }
                        // Returns once the Call-ID matched, even with no To header, so "Invalid
                        // call" is logged only on a mismatch.
                        return;
                    }
                }
                System.out.println("Invalid call");
            }
        } else if (type == SipConstants.RESPONSE && callController.inUse
                && CallSession.callState == SipConstants.CALLSTATE_CANCELLING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                if (callNumber != null && callNumber.length() > 0) {
                    String currentCallNumber = callController.callId;
                    if (currentCallNumber != null && callIdParser.value.compareTo(currentCallNumber) == 0) {
                        return;
                    }
                }
                System.out.println("Invalid call");
            }
        }
    }

    /**
     * Builds a SIP Authorization header using HTTP digest with MD5. HA1 is
     * MD5(user:realm:password) and HA2 is MD5(method:uri). qop and nonce must be non-null because
     * their lengths are read.
     */
    public String buildAuthorization(String qop, String username, String realm, String password, String uri, String nonce, int method) {
        String h1 = SipConstants.md5(username + ":" + realm + ":" + password);
        String h2;
        // Only REGISTER, INVITE, CANCEL, ACK and BYE yield an HA2.
        if (method == SipConstants.METHOD_REGISTER) {
            h2 = SipConstants.md5("REGISTER:" + uri);
        } else if (method == SipConstants.METHOD_INVITE) {
            h2 = SipConstants.md5("INVITE:" + uri);
        } else if (method == SipConstants.METHOD_CANCEL) {
            h2 = SipConstants.md5("CANCEL:" + uri);
        } else if (method == SipConstants.METHOD_ACK) {
            h2 = SipConstants.md5("ACK:" + uri);
        } else if (method == SipConstants.METHOD_BYE) {
            h2 = SipConstants.md5("BYE:" + uri);
        } else {
            h2 = null;
        }
        // Bumped on every call, so the cnonce below changes even when the nonce is reused.
        cseqCounter++;
        String response;
        if (qop.length() > 0) {
            // The client nonce is MD5 of a fixed prefix followed by the counter value, e.g. the
            // prefix plus "7" on the seventh header.
            String clientNonce = SipConstants.md5("60cf184b29500b20" + cseqCounter);
            int nonceCount;
            // nc is 1 when the server gave a nonce and 0 otherwise. It is never above 1, because
            // each call builds it fresh. %08x pads it to eight hex digits, e.g. 1 -> "00000001".
            if (nonce.length() > 0) {
                nonceCount = 1;
            } else {
                nonceCount = 0;
            }
            // qop form: response = MD5(HA1:nonce:nc:cnonce:qop:HA2). The same nc and cnonce used
            // in the hash are echoed in the header so the server can recompute it.
            response = "Authorization: Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                    + "\", uri=\"" + uri + "\", response=\"" + SipConstants.md5(h1 + ":" + nonce + ":"
                    + String.format("%08x", Integer.valueOf(nonceCount)) + ":" + clientNonce + ":" + qop + ":" + h2)
                    + "\", cnonce=\"" + clientNonce + "\", nc=" + String.format("%08x", Integer.valueOf(nonceCount))
                    + ", qop=" + qop + ", algorithm=MD5";
        } else {
            // Without qop the response is MD5(HA1:nonce:HA2), and no cnonce or nc is sent.
            response = "Authorization: Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\"" + nonce
                    + "\", uri=\"" + uri + "\", response=\"" + SipConstants.md5(h1 + ":" + nonce + ":" + h2)
                    + "\", algorithm=MD5";
        }
        return response;
    }

    /**
     * Entry point for call-related SIP traffic. Requests either reach the active call or start a
     * new incoming one. Responses drive the outgoing call's state machine.
     */
    public void handleIncomingMessage(String sipMessage, int type, String senderIp, int senderPort) {
        if (type == SipConstants.REQUEST) {
            CallSession session = callController;
            if (session != null) {
                if (session.inUse) {
                    HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
                    if (callIdParser.found) {
                        String callNumber = callIdParser.value;
                        if (callNumber != null && callNumber.length() > 0) {
                            String currentCallNumber = callController.callId;
                            // A request for the active call goes on only in forward mode, or in
                            // direct mode once in call. Otherwise it is dropped without a reply.
                            if (currentCallNumber != null && callIdParser.value.compareTo(currentCallNumber) == 0) {
                                if (callController.mode == SipConstants.CALL_MODE_FORWARD) {
                                    handleSipMessage(sipMessage, type, senderIp, senderPort);
                                    return;
                                }
                                if (callController.mode == SipConstants.CALL_MODE_DIRECT
                                        && CallSession.callState == SipConstants.CALLSTATE_IN_CALL) {
                                    handleSipMessage(sipMessage, type, senderIp, senderPort);
                                }
                                return;
                            }
                        }
                        System.out.println("Invalid call");
                    }
                    // A request that does not belong to the busy session is answered 486 (Busy
                    // Here).
                    sendResponseForMessage(sipMessage, 486, senderIp, senderPort);
                } else {
                    HeaderParser contactParser = new HeaderParser(sipMessage, SipConstants.HEADER_CONTACT);
                    if (contactParser.found) {
                        String fromHeaderNumber = contactParser.getUser().trim();
                        HeaderParser fromParser;
                        String fromUser;
                        if (fromHeaderNumber != null && fromHeaderNumber.length() > 0
                                && (fromParser = new HeaderParser(sipMessage, SipConstants.HEADER_FROM)).found) {
                            fromUser = fromParser.getUser().trim();
                        } else {
                            fromUser = null;
                        }
                        String userName = this.userName;
                        // A new call is accepted only when the Contact user equals our userName.
                        // Anything else is only logged.
                        if (userName != null && fromHeaderNumber.compareTo(userName) == 0) {
                            // When the INVITE comes from the configured server, serverDomain is
                            // used as the call's domain. Otherwise the sender's own IP is used.
                            if (senderIp.compareTo(serverHost) == 0
                                    ? !callController.prepareIncomingCall(this.userName, accountName, authRealm3, authNonce3,
                                            fromUser, senderIp, senderPort, serverDomain, localAddress, localPort3)
                                    : !callController.prepareIncomingCall(this.userName, accountName, authRealm3, authNonce3,
                                            fromUser, senderIp, senderPort, senderIp, localAddress, localPort3)) {
                                // 480 (Temporarily Unavailable) when the session could not be
                                // prepared.
                                sendResponseForMessage(sipMessage, 480, senderIp, senderPort);
                                return;
                            }
                            // State and direction are set before acceptInvite, which may depend on
                            // them while parsing the INVITE.
                            callController.setCallState(SipConstants.CALLSTATE_INCOMING);
                            callController.direction = SipConstants.DIRECTION_INCOMING;
                            if (true != callController.acceptInvite(sipMessage, senderIp, senderPort)) {
                                sendResponseForMessage(sipMessage, 480, senderIp, senderPort);
                                setCallStatus("Call rejected.", false);
                                return;
                            }
                            // Incoming call, first reply with 100 Trying
                            send100Trying(senderIp, senderPort);
                            setCallStatus("New call arrived.", false);
                            onCallMessage("New call arrived.", callController.remoteNumber);
                            SdpSession remoteSdp = callController.remoteSdp;
                            if (remoteSdp.valid && remoteSdp.video.enabled) {
                                Log.i("SDP", "++++ Video Sdp exist. port:" + callController.remoteSdp.video.port + "ip:"
                                        + callController.remoteSdp.video.address);
                            } else {
                                Log.i("SDP", "++++ Video Sdp not exist.");
                            }
                            send180Ringing(senderIp, senderPort);
                        } else {
                            Log.i("CALL", "++++ CALL ID IS dismatch");
                        }
                    }
                }
            } else {
                // With no session object at all, every request gets 480.
                sendResponseForMessage(sipMessage, 480, senderIp, senderPort);
            }
        } else if (type == SipConstants.RESPONSE) {
            SipResponse sipMsg = new SipResponse(sipMessage);
            CallSession session = callController;
            // Responses are processed only for an outgoing call in progress.
            if (session != null && session.inUse && session.direction == SipConstants.DIRECTION_OUTGOING) {
                HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
                if (!callIdParser.found) {
                    return;
                }
                String callNumber = callIdParser.value;
                String currentCallNumber;
                int match;
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = callController.callId) != null
                        && callIdParser.value.compareTo(currentCallNumber) == 0) {
                    // The To tags are compared with ==, so this matches only when both are the
                    // same String object or both are null.
                    if (new HeaderParser(sipMessage, SipConstants.HEADER_TO).getTag() == callController.toTag) {
                        match = 1;
                    } else {
                        // A provisional response with a different To tag is ignored. A final one
                        // falls through with match 0.
                        if (sipMsg.statusCode < 200) {
                            return;
                        }
                        match = 0;
                    }
                } else {
                    System.out.println("Invalid call");
                    match = 0;
                }
                if (match == 1) {
                    HeaderParser contactParser = new HeaderParser(sipMessage, SipConstants.HEADER_CONTACT);
                    CallSession current = callController;
                    // The Contact address and host are kept so later in-dialog requests go to the
                    // address the remote gave.
                    current.contactAddress = contactParser.address;
                    current.contactHost = contactParser.getHost();
                } else if (sipMsg.valid && sipMsg.statusCode >= 300) {
                    sendAckForward(sipMessage, senderIp, senderPort);
                }
                HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                if (match == 1) {
                    if (callController.mode == SipConstants.CALL_MODE_FORWARD) {
                        handleSipMessage(sipMessage, type, senderIp, senderPort);
                        return;
                    }
                    CallSession current = callController;
                    int lastCode = current.lastStatusCode = sipMsg.statusCode;
                    current.remoteIp = senderIp;
                    current.remotePort = senderPort;
                    // Only final responses (>= 200) fix the To tag. Later responses, including the
                    // 200 check below, are compared against this tag.
                    if (lastCode >= 200 && toParser.found) {
                        current.toTag = toParser.getTag();
                    }
                    int statusCode = sipMsg.statusCode;
                    if (statusCode == 100) {
                        callController.setCallState(SipConstants.CALLSTATE_PROCEEDING);
                        callController.proceedingTime = new Date();
                        setCallStatus("Call proceeding.", false);
                    } else if (statusCode >= 180 && statusCode <= 183) {
                        setCallStatus("Call progressing.", false);
                        callController.setCallState(SipConstants.CALLSTATE_PROGRESSING);
                        callController.progressTime = new Date();
                        // An 18x with SDP starts early media. An 18x without SDP only sets the UI
                        // busy flag.
                        if (true == callController.parseSdp(sipMessage)) {
                            CallSession active = callController;
                            SdpSession localSdp = active.localSdp;
                            if (localSdp != null && localSdp.valid) {
                                active.startLocalMedia();
                            }
                            SdpSession remoteSdp = callController.remoteSdp;
                            if (remoteSdp != null && remoteSdp.valid) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = remoteSdp.audio;
                                    if (endpt != null && endpt.enabled && rtpSession != null) {
                                        rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                        SdpSession ownSdp = callController.localSdp;
                                        if (ownSdp != null) {
                                            MediaEndpoint localEndpt = ownSdp.audio;
                                            if (localEndpt != null) {
                                                AudioPlayer player = currentSession;
                                                // The player is started only once, so a 200 after
                                                // early media does not restart it.
                                                if (!player.started) {
                                                    player.start(localEndpt.port);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            setUiBusy(true);
                        }
                    } else if (statusCode == 200 && callController.toTag == toParser.getTag()
                            && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                            || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                            || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                        setCallStatus("Connected.", false);
                        callController.setCallState(SipConstants.CALLSTATE_CONNECTED);
                        callController.connectedTime = new Date();
                        // The call moves to IN_CALL and notifies only when the ACK step succeeds.
                        // Otherwise it stays CONNECTED.
                        if (acceptRegistrationAck(sipMessage)) {
                            callController.setCallState(SipConstants.CALLSTATE_IN_CALL);
                            notifyCallConnected();
                        }
                        if (true == callController.parseSdp(sipMessage)) {
                            CallSession active = callController;
                            SdpSession localSdp = active.localSdp;
                            if (localSdp != null && localSdp.valid) {
                                active.startLocalMedia();
                            }
                            SdpSession remoteSdp = callController.remoteSdp;
                            if (remoteSdp != null && remoteSdp.valid) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = remoteSdp.audio;
                                    if (endpt != null && endpt.enabled && rtpSession != null) {
                                        rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                        SdpSession ownSdp = callController.localSdp;
                                        if (ownSdp != null) {
                                            MediaEndpoint localEndpt = ownSdp.audio;
                                            if (localEndpt != null) {
                                                AudioPlayer player = currentSession;
                                                if (!player.started) {
                                                    player.start(localEndpt.port);
                                                    // Resume runs only when the player is started here,
                                                    // not after early media.
                                                    currentSession.mediaStream.resume();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        int errorCode = sipMsg.statusCode;
                        // 401 from a pre-answer state retries the INVITE with credentials. The
                        // retry happens in state UNAUTHORIZED, so a second 401 reaches the generic
                        // >= 300 branch and ends the call instead of looping.
                        if (errorCode == 401 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                            setCallStatus("Call Unauthorized(401).", false);
                            callController.setCallState(SipConstants.CALLSTATE_UNAUTHORIZED);
                            // The old authorization is cleared before the retry so it is not
                            // reused.
                            callController.authorization = "";
                            // The failed INVITE is acknowledged before the new INVITE is sent.
                            sendAck2(sipMessage);
                            if (!sendInviteWithFallback(sipMessage)) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (callController.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        callController.shutdownRequested = false;
                                        System.out.println(">>>>>>>>>> shutdown set");
                                    }
                                    if (callController.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        callController.shutdownRequested = false;
                                    }
                                    onCallEnded("Call Unauthorized(401).", false, callController.lastStatusCode,
                                            callController.direction, false, callController.callType);
                                    callController.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode == 407 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                            setCallStatus("Call Unauthorized(407).", false);
                            callController.setCallState(SipConstants.CALLSTATE_UNAUTHORIZED);
                            callController.authorization = "";
                            sendAck2(sipMessage);
                            if (!sendInvite(sipMessage)) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (callController.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        callController.shutdownRequested = false;
                                    }
                                    onCallEnded("Call Unauthorized(407).", false, callController.lastStatusCode,
                                            callController.direction, false, callController.callType);
                                    callController.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode == 302 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                            setCallStatus("Call forwarded.", true);
                            callController.setCallState(SipConstants.CALLSTATE_FORWARDED);
                            sendAck3(sipMessage);
                            if (!makeCall(sipMessage)) {
                                AudioPlayer rtpSession = currentSession;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (callController.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        callController.shutdownRequested = false;
                                    }
                                    onCallEnded("Call forwarded.", false, callController.lastStatusCode,
                                            callController.direction, false, callController.callType);
                                    callController.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode >= 300 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING
                                || CallSession.callState == SipConstants.CALLSTATE_UNAUTHORIZED
                                || CallSession.callState == SipConstants.CALLSTATE_CANCELLING)) {
                            setCallStatus("Call rejected by remoter.", true);
                            callController.setCallState(SipConstants.CALLSTATE_DISCONNECTED);
                            sendAck2(sipMessage);
                            AudioPlayer rtpSession = currentSession;
                            if (rtpSession != null) {
                                rtpSession.stop();
                            }
                            try {
                                if (callController.shutdownRequested) {
                                    SipConstants.shutdown = true;
                                    callController.shutdownRequested = false;
                                }
                                onCallEnded("Call rejected by remoter.", false, callController.lastStatusCode,
                                        callController.direction, false, callController.callType);
                                callController.reset();
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    sendAckForward(sipMessage, senderIp, senderPort);
                }
            } else if (sipMsg.statusCode >= 300) {
                sendAckForward(sipMessage, senderIp, senderPort);
            }
        } else {
            // Any type other than request or response shows the message as a toast and then exits
            // with the same text.
            Toast.makeText(instance, "현재 서버상태가 원활하지않습니다. 잠시후에 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            exitWithReason("현재 서버상태가 원활하지않습니다. 잠시후에 다시 시도해주세요.");
        }
    }

    /**
     * Same digest as buildAuthorization, but emitted as Proxy-Authorization for a 407 challenge.
     * It shares cseqCounter, so the two never hand out the same cnonce.
     */
    public String buildProxyAuthorization(String qop, String username, String realm, String password, String uri, String nonce, int method) {
        String h1 = SipConstants.md5(username + ":" + realm + ":" + password);
        String h2;
        if (method == SipConstants.METHOD_REGISTER) {
            h2 = SipConstants.md5("REGISTER:" + uri);
        } else if (method == SipConstants.METHOD_INVITE) {
            h2 = SipConstants.md5("INVITE:" + uri);
        } else if (method == SipConstants.METHOD_CANCEL) {
            h2 = SipConstants.md5("CANCEL:" + uri);
        } else if (method == SipConstants.METHOD_ACK) {
            h2 = SipConstants.md5("ACK:" + uri);
        } else if (method == SipConstants.METHOD_BYE) {
            h2 = SipConstants.md5("BYE:" + uri);
        } else {
            h2 = null;
        }
        cseqCounter++;
        String response;
        if (qop.length() > 0) {
            String clientNonce = SipConstants.md5("60cf184b29500b20" + cseqCounter);
            int nonceCount;
            if (nonce.length() > 0) {
                nonceCount = 1;
            } else {
                nonceCount = 0;
            }
            response = "Proxy-Authorization: Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\""
                    + nonce + "\", uri=\"" + uri + "\", response=\"" + SipConstants.md5(h1 + ":" + nonce + ":"
                    + String.format("%08x", Integer.valueOf(nonceCount)) + ":" + clientNonce + ":" + qop + ":" + h2)
                    + "\", cnonce=\"" + clientNonce + "\", nc=" + String.format("%08x", Integer.valueOf(nonceCount))
                    + ", qop=" + qop + ", algorithm=MD5";
        } else {
            response = "Proxy-Authorization: Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\""
                    + nonce + "\", uri=\"" + uri + "\", response=\"" + SipConstants.md5(h1 + ":" + nonce + ":" + h2)
                    + "\", algorithm=MD5";
        }
        return response;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7777 is the request code this activity uses for the permission screen. A result with any
        // other code is ignored.
        if (requestCode == 7777) {
            // A result of 0 is PERMISSION_GRANTED. All five permissions are required. If any one
            // is missing, the app returns to the main screen instead of connecting.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == 0) {
                startConnectTimeout();
            } else {
                finishToMain();
            }
        }
    }

    @Override
    public void onBackPressed() {
        assertedIdentityHeader = null;
        // The pending timeout is removed before the call is terminated, so it cannot fire after
        // the activity finishes. The handler is nulled so it is not removed twice.
        Handler handler = retryHandler;
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
            retryHandler = null;
        }
        if (uiHandler != null) {
            // Only messages with what == 0 are removed. Other queued messages still run.
            uiHandler.removeMessages(0);
        }
        if (uiHandler2 != null) {
            uiHandler2.removeMessages(0);
        }
        // The call is torn down before finish(), while the activity and its handlers are still
        // alive.
        terminateCall();
        finish();
    }
}
