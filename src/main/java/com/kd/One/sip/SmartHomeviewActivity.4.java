package com.kd.One.sip;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.network.SaveConfigPrefs;
import java.util.Date;
import java.util.Timer;
import media.MediaEngine;

/**
 * Holds the SIP signalling for one call. currentSession is static, so every instance reads and
 * updates the same session.
 */
public class SmartHomeviewActivity extends AppCompatActivity {
    public static CallManager currentSession = null;
    private SaveConfigPrefs configPrefs;
    private Handler handler;
    Runnable timeoutTask;
    private TextView statusText;
    private MediaEngine mediaEngine;
    private ProgressDialog progressDialog;
    public CallFragment callFragment;
    private String logTag = "SmartHomeviewActivity";
    private NonSwipeableViewPager viewPager = null;
    public Button callButton = null;
    public Button callButton2 = null;
    public Button hangupButton = null;
    public ProgressBar progressBar = null;
    public ImageView avatarView = null;
    public Button muteButton = null;
    public Button speakerButton = null;
    private VideoRtpThread rtpThread = null;
    public int retryCount = 0;
    private Handler uiHandler = new Handler();
    private Handler mainHandler = new Handler();
    private boolean registered = false;
    public final String authUser;
    public final String authRealm;
    public final String localIp;
    public final String localHostName;
    public final String fromTag;
    public final String remoteTag;
    public final String remoteTarget;
    public final String invitePrefix;
    public final int defaultLocalPort;
    public final int defaultRemotePort;
    public ConnectionThread sender;
    public Timer callTimer;
    Date callStartTime;
    public String authorization;
    public String displayName;
    public String fullRequest;
    public String cameraLabel;
    public String accountId;
    public String serverUrl;
    public String registerUri;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String localAddress;
    public int localPort3;
    public String contactHost;
    public int contactPort;
    public int expiresSeconds;
    public boolean sipEnabled;
    public int callRunning;
    public int pollPhase;
    public int cseqCounter;
    public com.kd.One.sip.SipAccount account;
    public boolean authenticated;
    public boolean videoActive;
    ConnectivityManager connectivityManager;
    Date lastRequestTime;
    int attemptCount;
    String errorMessage;
    String accountNumber;
    String byeText;
    int messageCount;
    String localNumber;
    boolean audioActive;
    boolean videoReady;
    boolean connected;
    boolean speakerOn;
    protected ToneGenerator toneGenerator;
    protected MediaPlayer mediaPlayer;
    private Runnable pendingRegister;
    private Runnable statusRunnable;
    private View.OnClickListener clickListener;

    /**
     * Sends BYE for the current dialog. Returns false only when there is no active session or the
     * call is not talking, connected or confirmed. Once past that check it returns true, even when
     * sender is null or nothing was sent.
     */
    public boolean sendBye() {
        Log.d(this.logTag, "sendBye");
        if (currentSession != null && currentSession.active) {
            // BYE is allowed only after the call is up. Earlier states must use sendCancel
            // instead.
            if (CallManager.state != CallState.STATE_TALKING && CallManager.state != CallState.STATE_CONNECTED
                    && CallManager.state != CallState.STATE_CONFIRMED) {
                return false;
            }
            boolean flag2 = true;
            int retryLimit;
            // Request-URI: remote target if known, else the remote user at the server
            String targetName = currentSession.remoteTarget;
            String byeFirstLine = (targetName != null && targetName.length() > 0)
                ? ("BYE " + currentSession.remoteTarget + " SIP/2.0")
                : ("BYE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0");

            // Via branch: reuse the stored branch, creating one if missing
            if (currentSession.branch == null || currentSession.branch.length() == 0) {
                currentSession.branch = CallState.newBranch();
            }
            // The branch is kept on the session, so later requests built from it reuse the same
            // value.
            String byeViaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch;

            // Contact header
            String byeContactHeader;
            // The configured contact host and port take priority. The session's local host and
            // port are used only when either is unset or the port is not positive.
            if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
                byeContactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            } else {
                byeContactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
            }

            // From/To: the tags are swapped depending on the call direction
            String byeToHeader;
            // Stored To/From values from the incoming INVITE are preferred. The tag-built form is
            // used only when none was kept.
            if (currentSession.direction == CallState.DIRECTION_INCOMING) {
                if (currentSession.toHeaderValue == null || currentSession.toHeaderValue.length() == 0) {
                    byeToHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;
                } else {
                    byeToHeader = "To: " + currentSession.toHeaderValue;
                }
            } else {
                byeToHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.toTag;
            }
            String byeFromHeader;
            if (currentSession.direction == CallState.DIRECTION_INCOMING) {
                if (currentSession.fromHeaderValue == null || currentSession.fromHeaderValue.length() == 0) {
                    // For an incoming call the roles are reversed: the remote party's tag is
                    // stored in fromTag and ours in toTag. So From carries toTag and To carries
                    // fromTag. Swapping them makes the BYE fail to match the dialog.
                    byeFromHeader = "From: \"" + currentSession.localUser + "\"<sip:" + currentSession.localUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.toTag;
                } else {
                    byeFromHeader = "From: " + currentSession.fromHeaderValue;
                }
            } else {
                byeFromHeader = "From: \"" + currentSession.localUser + "\"<sip:" + currentSession.localUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;
            }
            // BYE takes the next number after the INVITE in this dialog, so an INVITE with CSeq 5
            // gives "CSeq: 6 BYE". The value is written back to the session.
            currentSession.cseq = currentSession.inviteCseq + 1;
            String byeCSeqHeader = "CSeq: " + currentSession.cseq + " BYE";
            // Route headers, if any
            String byeRouteHeader = (currentSession.routeSet != null && currentSession.routeSet.length() > 0)
                ? currentSession.routeSet.toString() : "";
            String byeFinal;
            // The two branches differ only in the extra header line placed before Content-Length.
            if (currentSession.byeExtraHeader != null && currentSession.byeExtraHeader.length() > 0) {
                currentSession.lastRequest = byeFirstLine + CallState.CRLF
                    + byeViaHeader + CallState.CRLF
                    + byeRouteHeader
                    + "Max-Forwards: 70" + CallState.CRLF
                    + byeContactHeader + CallState.CRLF
                    + byeFromHeader + CallState.CRLF
                    + byeToHeader + CallState.CRLF
                    + currentSession.callIdHeader + CallState.CRLF
                    + byeCSeqHeader + CallState.CRLF
                    + currentSession.supportedHeader + CallState.CRLF
                    + currentSession.userAgentHeader + CallState.CRLF
                    + currentSession.byeExtraHeader + CallState.CRLF
                    + "Content-Length: 0" + CallState.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag2;
                }
                // getBytes uses the platform default charset. The retry check compares against
                // this byte length, not the string length.
                byte[] byteCopy = currentSession.lastRequest.getBytes();
                byeFinal = currentSession.lastRequest;
                if (byeFinal == null || byeFinal.length() <= 0) {
                    return flag2;
                }
                retryLimit = 0;
                if (CallState.DEBUG) {
                    System.out.println("SEND\n" + byeFinal);
                }
                currentSession.byeTime = new Date();
                currentSession.lastSendTime = new Date();
                // The state moves to BYE_SENT before sending and stays there even if every send
                // attempt returns a short count.
                currentSession.setState(CallState.STATE_BYE_SENT);
                // send returns the number of bytes written. Retry until the whole datagram goes
                // out or SEND_RETRIES attempts are used, then stop without reporting it.
                for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                    if (byteCopy.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, byteCopy, byteCopy.length)) {
                        break;
                    }
                }
                return flag2;
            } else {
                currentSession.lastRequest = byeFirstLine + CallState.CRLF
                    + byeViaHeader + CallState.CRLF
                    + byeRouteHeader
                    + "Max-Forwards: 70" + CallState.CRLF
                    + byeContactHeader + CallState.CRLF
                    + byeFromHeader + CallState.CRLF
                    + byeToHeader + CallState.CRLF
                    + currentSession.callIdHeader + CallState.CRLF
                    + byeCSeqHeader + CallState.CRLF
                    + currentSession.supportedHeader + CallState.CRLF
                    + currentSession.userAgentHeader + CallState.CRLF
                    + "Content-Length: 0" + CallState.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag2;
                }
                byte[] byteCopy = currentSession.lastRequest.getBytes();
                byeFinal = currentSession.lastRequest;
                if (byeFinal == null || byeFinal.length() <= 0) {
                    return flag2;
                }
                retryLimit = 0;
                if (CallState.DEBUG) {
                    System.out.println("SEND\n" + byeFinal);
                }
                currentSession.byeTime = new Date();
                currentSession.lastSendTime = new Date();
                currentSession.setState(CallState.STATE_BYE_SENT);
                for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                    if (byteCopy.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, byteCopy, byteCopy.length)) {
                        break;
                    }
                }
                return flag2;
            }
        } else {
            return false;
        }
    }

    /**
     * Answers a received BYE with 200 to the address it came from, senderIP and senderPort, not to
     * peerHost. Returns true whenever a session is active, whether or not anything was sent.
     */
    public boolean sendByeResponse(String recvMessage, String senderIP, int senderPort) {
        Log.d(this.logTag, "sendByeResponse, message:" + recvMessage);
        if (currentSession != null && currentSession.active) {
            boolean flag = true;
            int retryLimit;
            byte[] bytes;
            String respFirstLine;

            // Provisional value. It is replaced by the CSeq parsed from the BYE when that header
            // is present.
            currentSession.cseq = currentSession.remoteCseq;
            int statusCode = 200;
            // Build the response by copying Via, From, To, Call-ID and CSeq from the received BYE
            respFirstLine = "SIP/2.0 " + statusCode + " " + CallState.reasonPhrase(statusCode) + CallState.CRLF;
            String byeResponseVia = currentSession.buildViaHeaders(recvMessage);
            if (byeResponseVia == null || byeResponseVia.length() == 0) byeResponseVia = "";

            HeaderParser byeRespFromParser = new HeaderParser(recvMessage, CallState.HEADER_FROM);
            // Parser values are used as whole header lines with the name included, so only CRLF is
            // added. A missing header is silently left out of the response.
            String byeResponseFrom = byeRespFromParser.found ? (byeRespFromParser.value + CallState.CRLF) : "";

            // Copy To header, adding a tag if it has none
            HeaderParser byeRespToParser = new HeaderParser(recvMessage, CallState.HEADER_TO);
            String byeResponseTo;
            if (byeRespToParser.found) {
                byeResponseTo = byeRespToParser.value + CallState.CRLF;
                int fi = byeResponseTo.indexOf("tag=");
                // A To without a tag gets a freshly generated one on every call, so two responses
                // to the same BYE carry different tags.
                if (fi < 0) byeResponseTo = byeRespToParser.value + ";tag=" + CallState.newTag() + CallState.CRLF;
            } else {
                byeResponseTo = "";
            }

            HeaderParser byeRespCallIdParser = new HeaderParser(recvMessage, CallState.HEADER_CALL_ID);
            String byeResponseCallId = byeRespCallIdParser.found ? (byeRespCallIdParser.value + CallState.CRLF) : "";

            // CSeq from the received BYE; Content-Length: 0
            HeaderParser byeRespCSeqParser = new HeaderParser(recvMessage, CallState.HEADER_CSEQ);
            String byeResponseCSeq = "";
            if (byeRespCSeqParser.found) {
                currentSession.cseq = byeRespCSeqParser.intValue();
                byeResponseCSeq = byeRespCSeqParser.value + CallState.CRLF;
            }

            // "Content-Length: 0\r\n" followed by CRLF ends the headers with the blank line, so no
            // body follows.
            String byeResponseFinal = respFirstLine + byeResponseVia + byeResponseFrom + byeResponseTo
                + byeResponseCallId + byeResponseCSeq + "Content-Length: 0\r\n" + CallState.CRLF;
            if (byeResponseFinal.length() <= 0 || this.sender == null) {
                return flag;
            }
            bytes = byeResponseFinal.getBytes();
            if (byeResponseFinal.length() > 0) {
                retryLimit = 0;
                if (CallState.DEBUG) {
                    System.out.println("SENT\n" + byeResponseFinal);
                }
                currentSession.lastSendTime = new Date();
                for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.send(senderIP, senderPort, bytes, bytes.length)) {
                        break;
                    }
                }
            }
            return flag;
        } else {
            return false;
        }
    }

    /**
     * Sends CANCEL for an outgoing call that has not been answered. Returns false outside calling,
     * trying or ringing, and true otherwise, even if sender is null.
     */
    public boolean sendCancel() {
        Log.d(this.logTag, "sendCancel");
        if (currentSession != null && currentSession.active) {
            int retryLimit;
            byte[] bytes;
            String cancelFinal;

            // CANCEL must repeat the INVITE's CSeq number with method CANCEL. This is assigned
            // before the state check, so it is updated even when the call returns false.
            currentSession.cancelCseq = currentSession.inviteCseq;
            if (CallManager.state != CallState.STATE_CALLING && CallManager.state != CallState.STATE_TRYING
                    && CallManager.state != CallState.STATE_RINGING) {
                return false;
            }
            boolean flag = true;
            // CANCEL: Request-URI is the same URI as the original INVITE
            String cancelFirstLine = "CANCEL sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
            // No tag on To: the CANCEL matches the INVITE, which was sent before any remote tag
            // existed.
            String cancelToHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":"
                    + currentSession.domainPort + ">";
            // Reuse the stored Via header, building one if missing
            if (currentSession.viaHeader == null || currentSession.viaHeader.length() == 0) {
                if (currentSession.branch == null || currentSession.branch.length() == 0) {
                    currentSession.branch = CallState.newBranch();
                }
                currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch + ";rport";
            }
            // These assignments overwrite the session's shared cseqHeader, contentLengthHeader and
            // contactHeader. Anything that later reads them sees the CANCEL values.
            currentSession.cseqHeader = "CSeq: " + currentSession.cancelCseq + " CANCEL";
            currentSession.contentLengthHeader = "Content-Length: 0";
            String cancelRoute;
            if (currentSession.routeSet == null) {
                cancelRoute = "";
            } else {
                cancelRoute = currentSession.routeSet.length() > 0 ? currentSession.routeSet.toString() : "";
            }

            // Contact header from the registration settings
            if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            } else {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
            }
            // The two branches differ only in the extra header line placed before Content-Length.
            if (currentSession.cancelExtraHeader != null && currentSession.cancelExtraHeader.length() > 0) {
                currentSession.lastRequest = cancelFirstLine + CallState.CRLF
                        + currentSession.viaHeader + CallState.CRLF
                        + cancelRoute
                        + currentSession.maxForwardsHeader + CallState.CRLF
                        + currentSession.contactHeader + CallState.CRLF
                        + currentSession.fromHeader + CallState.CRLF
                        + cancelToHeader + CallState.CRLF
                        + currentSession.callIdHeader + CallState.CRLF
                        + currentSession.cseqHeader + CallState.CRLF
                        + currentSession.supportedHeader + CallState.CRLF
                        + currentSession.userAgentHeader + CallState.CRLF
                        + currentSession.cancelExtraHeader + CallState.CRLF
                        + currentSession.contentLengthHeader + CallState.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag;
                }
                bytes = currentSession.lastRequest.getBytes();
                cancelFinal = currentSession.lastRequest;
                if (cancelFinal == null || cancelFinal.length() <= 0) {
                    return flag;
                }
                retryLimit = 0;
                if (CallState.DEBUG) {
                    System.out.println("SEND\n" + cancelFinal);
                }
                currentSession.cancelTime = new Date();
                // The state moves to CANCEL_SENT before sending, whether or not the send later
                // succeeds.
                currentSession.setState(CallState.STATE_CANCEL_SENT);
                for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                        break;
                    }
                }
                return flag;
            } else {
                currentSession.lastRequest = cancelFirstLine + CallState.CRLF
                        + currentSession.viaHeader + CallState.CRLF
                        + cancelRoute
                        + currentSession.maxForwardsHeader + CallState.CRLF
                        + currentSession.contactHeader + CallState.CRLF
                        + currentSession.fromHeader + CallState.CRLF
                        + cancelToHeader + CallState.CRLF
                        + currentSession.callIdHeader + CallState.CRLF
                        + currentSession.cseqHeader + CallState.CRLF
                        + currentSession.supportedHeader + CallState.CRLF
                        + currentSession.userAgentHeader + CallState.CRLF
                        + currentSession.contentLengthHeader + CallState.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag;
                }
                bytes = currentSession.lastRequest.getBytes();
                cancelFinal = currentSession.lastRequest;
                if (cancelFinal == null || cancelFinal.length() <= 0) {
                    return flag;
                }
                retryLimit = 0;
                if (CallState.DEBUG) {
                    System.out.println("SEND\n" + cancelFinal);
                }
                currentSession.cancelTime = new Date();
                currentSession.setState(CallState.STATE_CANCEL_SENT);
                for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                        break;
                    }
                }
                return flag;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends ACK for a final response to our INVITE. From, To and Call-ID are copied verbatim from
     * the response and must all be present and non-empty, else false. After that it returns true
     * regardless of whether a datagram was sent.
     */
    public boolean sendAck(String response) {
        int retryLimit = 0;
        if (currentSession != null && currentSession.active) {
            HeaderParser ackFromParser = new HeaderParser(response, CallState.HEADER_FROM);
            if (ackFromParser.found) {
                String fromValue = ackFromParser.value;
                if (fromValue != null && fromValue.length() > 0) {
                    String ackFrom = new String(ackFromParser.value);
                    HeaderParser ackToParser = new HeaderParser(response, CallState.HEADER_TO);
                    if (ackToParser.found) {
                        String toValue = ackToParser.value;
                        if (toValue != null && toValue.length() > 0) {
                            String ackTo = new String(ackToParser.value);
                            HeaderParser ackCallIdParser = new HeaderParser(response, CallState.HEADER_CALL_ID);
                            if (ackCallIdParser.found) {
                                String callIdValue = ackCallIdParser.value;
                                if (callIdValue != null && callIdValue.length() > 0) {
                                    String ackCallId = new String(ackCallIdParser.value);
                                    int ackCseq = currentSession.inviteCseq;
                                    HeaderParser ackCSeqParser = new HeaderParser(response, CallState.HEADER_CSEQ);
                                    // The response's CSeq number is used when it parses as
                                    // non-negative. Otherwise the stored INVITE CSeq is used.
                                    if (ackCSeqParser.found && ackCSeqParser.intValue() >= 0) {
                                        ackCseq = ackCSeqParser.intValue();
                                    }
                                    // Runs before remoteTarget is read, so the Request-URI uses
                                    // whatever the session holds after taking in this response.
                                    currentSession.updateFromResponse(response);
                                    String targetName = currentSession.remoteTarget;
                                    String ackFirstLine;
                                    if (targetName != null && targetName.length() > 0) {
                                        ackFirstLine = "ACK " + currentSession.remoteTarget + " SIP/2.0";
                                    } else {
                                        ackFirstLine = "ACK sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
                                    }
                                    // Via: the response's Via without received/rport, keeping its branch
                                    HeaderParser ackViaParser = new HeaderParser(response, CallState.HEADER_VIA);
                                    String ackRoute = "";
                                    String routeHost = null;
                                    String ackVia;
                                    if (ackViaParser.found) {
                                        ackVia = new String(ackViaParser.value);
                                        if (ackVia.length() > 0) {
                                            int branchIndex = ackVia.indexOf(";branch=");
                                            String branchParam;
                                            if (branchIndex > 0) {
                                                // Example: "Via: SIP/2.0/UDP
                                                // h:5060;received=r;rport=5062;branch=b1" gives
                                                // branchParam "branch=b1", is cut to "Via:
                                                // SIP/2.0/UDP h:5060" and ends as "Via: SIP/2.0/UDP
                                                // h:5060;branch=b1". Everything after ";received="
                                                // or ";rport=" is dropped, including any other
                                                // parameters there.
                                                branchParam = ackVia.substring(branchIndex + 1);
                                            } else {
                                                branchParam = "";
                                            }
                                            int paramEnd = branchParam.indexOf(";");
                                            if (paramEnd > 0) {
                                                branchParam = branchParam.substring(0, paramEnd);
                                            }
                                            int receivedIndex = ackVia.indexOf(";received=");
                                            if (receivedIndex > 0) {
                                                ackVia = ackVia.substring(0, receivedIndex);
                                            }
                                            int rportIndex = ackVia.indexOf(";rport=");
                                            if (rportIndex > 0) {
                                                ackVia = ackVia.substring(0, rportIndex);
                                            }
                                            ackVia = ackVia + ";" + branchParam;
                                        }
                                    } else {
                                        ackVia = null;
                                    }
                                    // With no usable Via in the response, a new branch is
                                    // generated. That ACK then no longer shares the response's
                                    // branch.
                                    if (ackVia == null || ackVia.length() == 0) {
                                        ackVia = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + CallState.newBranch() + ";rport";
                                    }
                                    String ackCSeqHeader = "CSeq: " + ackCseq + " ACK";
                                    // With a route set, the ACK goes to the first route's address if it parses
                                    int routePort;
                                    // The ACK goes to the first route's host and port only when
                                    // routeUri parses and gives a non-empty host and positive
                                    // port. Otherwise it goes to peerHost and peerPort.
                                    if (currentSession.routeSet != null && currentSession.routeSet.length() > 0) {
                                        ackRoute = currentSession.routeSet.toString();
                                        String routeUri = currentSession.routeUri;
                                        if (routeUri != null && routeUri.length() > 0) {
                                            SipUriParser routeParser = new SipUriParser(currentSession.routeUri);
                                            if (routeParser.valid) {
                                                routeHost = routeParser.getHost();
                                                routePort = routeParser.getPort();
                                            } else {
                                                routePort = 0;
                                            }
                                        } else {
                                            routePort = 0;
                                        }
                                    } else {
                                        routePort = 0;
                                    }
                                    if (currentSession.ackExtraHeader != null && currentSession.ackExtraHeader.length() > 0) {
                                        // The route text sits between Via and Call-ID with no CRLF
                                        // added, as in BYE. This ACK carries no Max-Forwards or
                                        // Contact.
                                        currentSession.lastRequest = ackFirstLine + CallState.CRLF + ackFrom + CallState.CRLF + ackTo + CallState.CRLF
                                                + ackVia + CallState.CRLF + ackRoute + ackCallId + CallState.CRLF
                                                + ackCSeqHeader + CallState.CRLF + currentSession.ackExtraHeader + CallState.CRLF
                                                + "Content-Length: 0" + CallState.END_OF_HEADERS;
                                        if (currentSession.lastRequest.length() > 0 && this.sender != null) {
                                            byte[] bytes = currentSession.lastRequest.getBytes();
                                            if (currentSession.lastRequest.length() > 0) {
                                                if (CallState.DEBUG) {
                                                    System.out.println("SEND\n" + currentSession.lastRequest);
                                                }
                                                // In this branch the peer fallback is used without
                                                // checking that peerHost and peerPort are set.
                                                if (routeHost == null || routeHost.length() <= 0 || routePort <= 0) {
                                                    for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                                                        if (bytes.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                                                            return true;
                                                        }
                                                    }
                                                    return true;
                                                }
                                                for (; retryLimit < CallState.SEND_RETRIES
                                                        && bytes.length != this.sender.send(routeHost, routePort, bytes, bytes.length); retryLimit++) {}
                                            }
                                        }
                                    } else {
                                        currentSession.lastRequest = ackFirstLine + CallState.CRLF + ackFrom + CallState.CRLF + ackTo + CallState.CRLF
                                                + ackVia + CallState.CRLF + ackRoute + ackCallId + CallState.CRLF
                                                + ackCSeqHeader + CallState.CRLF + "Content-Length: 0" + CallState.END_OF_HEADERS;
                                        if (currentSession.lastRequest.length() > 0 && this.sender != null) {
                                            byte[] bytes = currentSession.lastRequest.getBytes();
                                            if (currentSession.lastRequest.length() > 0) {
                                                if (CallState.DEBUG) {
                                                    System.out.println("SEND\n" + currentSession.lastRequest);
                                                }
                                                if (routeHost != null && routeHost.length() > 0 && routePort > 0) {
                                                    for (; retryLimit < CallState.SEND_RETRIES
                                                            && bytes.length != this.sender.send(routeHost, routePort, bytes, bytes.length); retryLimit++) {}
                                                } else {
                                                    String peerHost = currentSession.peerHost;
                                                    // Here nothing is sent when neither a route address
                                                    // nor a peer address is known. The method still
                                                    // returns true.
                                                    if (peerHost != null && peerHost.length() > 0 && currentSession.peerPort > 0) {
                                                        for (; retryLimit < CallState.SEND_RETRIES; retryLimit++) {
                                                            if (bytes.length == this.sender.send(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                                                                return true;
                                                            }
                                                        }
                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends an ACK built from the response to an explicit host and port, with no route headers.
     * currentSession must be non-null before this is called because its remoteUser is read
     * unguarded, unlike in sendAck.
     */
    public boolean sendAckTo(String response, String host, int port) {
        HeaderParser ackFromParser = new HeaderParser(response, CallState.HEADER_FROM);
        if (ackFromParser.found) {
            String fromValue = ackFromParser.value;
            if (fromValue != null && fromValue.length() > 0) {
                String ackFrom = new String(ackFromParser.value);
                HeaderParser ackToParser = new HeaderParser(response, CallState.HEADER_TO);
                if (ackToParser.found) {
                    String toValue = ackToParser.value;
                    if (toValue != null && toValue.length() > 0) {
                        String ackTo = new String(ackToParser.value);
                        HeaderParser ackCallIdParser = new HeaderParser(response, CallState.HEADER_CALL_ID);
                        if (ackCallIdParser.found) {
                            String callIdValue = ackCallIdParser.value;
                            if (callIdValue != null && callIdValue.length() > 0) {
                                String ackCallId = new String(ackCallIdParser.value);
                                HeaderParser ackCSeqParser = new HeaderParser(response, CallState.HEADER_CSEQ);
                                // Falls back to CSeq 0, not the INVITE CSeq, when the response has
                                // none.
                                int ackCseq = ackCSeqParser.found && ackCSeqParser.intValue() >= 0 ? ackCSeqParser.intValue() : 0;
                                // The Request-URI is always the remote user at the server;
                                // remoteTarget is not consulted here.
                                String ackFirstLine = "ACK sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
                                // Via: the response's Via without received/rport, keeping its branch
                                HeaderParser ackViaParser = new HeaderParser(response, CallState.HEADER_VIA);
                                String responseVia;
                                if (ackViaParser.found) {
                                    responseVia = new String(ackViaParser.value);
                                    if (responseVia.length() > 0) {
                                        int branchIndex = responseVia.indexOf(";branch=");
                                        String branchParam;
                                        if (branchIndex > 0) {
                                            // Same Via rewrite as in sendAck: keep the text before
                                            // ";received=" and ";rport=", then re-append the
                                            // branch parameter. Only a match past index 0 counts.
                                            branchParam = responseVia.substring(branchIndex + 1);
                                        } else {
                                            branchParam = "";
                                        }
                                        int paramEnd = branchParam.indexOf(";");
                                        if (paramEnd > 0) {
                                            branchParam = branchParam.substring(0, paramEnd);
                                        }
                                        int receivedIndex = responseVia.indexOf(";received=");
                                        if (receivedIndex > 0) {
                                            responseVia = responseVia.substring(0, receivedIndex);
                                        }
                                        int rportIndex = responseVia.indexOf(";rport=");
                                        if (rportIndex > 0) {
                                            responseVia = responseVia.substring(0, rportIndex);
                                        }
                                        responseVia = responseVia + ";" + branchParam;
                                    }
                                } else {
                                    responseVia = null;
                                }
                                String ackVia = responseVia == null || responseVia.length() == 0
                                        ? "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + CallState.newBranch() + ";rport" : responseVia;
                                String ackCSeqHeader = "CSeq: " + ackCseq + " ACK";
                                String ackFinal = ackFirstLine + CallState.CRLF + ackFrom + CallState.CRLF + ackTo + CallState.CRLF + ackVia
                                        + CallState.CRLF + ackCallId + CallState.CRLF + ackCSeqHeader
                                        + CallState.CRLF + "Content-Length: 0" + CallState.END_OF_HEADERS;
                                if (ackFinal.length() > 0 && this.sender != null) {
                                    byte[] bytes = ackFinal.getBytes();
                                    if (ackFinal.length() > 0) {
                                        if (CallState.DEBUG) {
                                            System.out.println("SEND\n" + ackFinal);
                                        }
                                        // Nothing is sent unless host is non-empty and port is
                                        // positive. The method returns true either way once From,
                                        // To and Call-ID were found.
                                        if (host != null && host.length() > 0 && port > 0) {
                                            for (int attempt = 0; attempt < CallState.SEND_RETRIES
                                                    && bytes.length != this.sender.send(host, port, bytes, bytes.length); attempt++) {}
                                        }
                                    }
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
