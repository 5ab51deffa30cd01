package com.kd.One.sip;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import app.network.SaveConfigPrefs;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Builds SIP responses and the ACK as plain text from the shared currentSession and sends them
 * over UDP through sender. Every outgoing message is encoded with the platform default charset
 * through getBytes.
 */
public class SmartHomeviewActivity extends AppCompatActivity
{
	private   String logTag = "SmartHomeviewActivity";

    private TextView statusText;
    public ImageView avatarView;
    public ImageView syncProgressImage = null;
    public static CallManager currentSession = null;

    private NonSwipeableViewPager viewPager = null;

    public AudioPlayer callController;
    public AudioPlayer remoteAudioPlayer;
    protected ToneGenerator toneGenerator;
    protected MediaPlayer mediaPlayer;
	private ProgressDialog progressDialog;
    private SaveConfigPrefs mediaEngine;

    public Button callButton = null;
    public Button hangupButton = null;
    public Button hangupButton2 = null;
    public ProgressBar progressBar = null;
    public ImageView avatarView2 = null;

    public  Button muteButton = null;
    public  Button speakerButton = null;
    public   boolean muted2;

    public Timer callTimer;

    public int sipMessage;

    private SipReceiverThread rtpThread = null;

    public String userName;
    public int remotePort;
    public final String remoteTarget;
    public  String localAddress;
    public final String maxForwardsHeader;
    public  String serverDomain;
    public final String userAgentHeader;
    public final String contentLengthHeader;
    public   String requestLine;
    public   String authorization;
    public    boolean sessionExpired;
    boolean connected3;
    String errorMessage;

    String authNonce;
    String authRealm2;
    String audioCodec;

    public String authorizationHeader;
    public  int localPort3;
    int timeout33;
    public int cseqCounter;

    public int retryCount2 = 0;

    String authRealm;

    boolean audioActive;
    private Handler uiHandler3 = new Handler();
    public int contactPort;
    public String contactHost;
    public int retryCount;

    public SipListenerThread sender;
    public     String fullRequest;
    public     String localPort;

    public    String accountNumber;
    public    String authUser;
    private Handler mainHandler = new Handler();
    String byeText;
    Date cseqDate;
    private View.OnClickListener clickListener;
    private boolean registered = false;

    public boolean inCall;

    public int attemptCount;


    /**
     * Sends a final response with the given status code for the current incoming call, reusing the
     * Via, Record-Route, From, To, Call-ID and CSeq stored on the session. Returns false only when
     * there is no active session; any other state still returns true.
     */
    public boolean sendRejectResponse(int statusCode) {
        boolean ok = false;
        if (currentSession != null && currentSession.active) {
            if (currentSession.state == CallState.STATE_INCOMING) {
                // Both call directions are accepted here, while sendInviteOk answers only
                // DIR_INCOMING.
                if (CallManager.direction == CallState.DIR_INCOMING || CallManager.direction == CallState.DIR_OUTGOING) {
                    setCallStatus("Incoming call rejected by me.", false);
                    String str1 = "SIP/2.0 " + statusCode;
                    str1 += " ";
                    str1 += CallState.reasonPhrase(statusCode);
                    str1 += CallState.LINE_BREAK;

                    String viaHeaders = "";
                    if (currentSession.viaHeaders.length() > 0) {
                        viaHeaders = currentSession.viaHeaders.toString();
                    }

                    String recordRoutes = "";
                    if (currentSession.recordRoutes.length() > 0) {
                        recordRoutes = currentSession.recordRoutes.toString();
                    }


                    String thisContact = "";
                    // Contact uses contactHost:contactPort only when both are set and the port is
                    // positive; otherwise it falls back to the session's local host and port. The
                    // same rule is repeated in every builder below.
                    if (contactHost != null && !contactHost.isEmpty() && contactPort > 0) {
                        thisContact = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
                    } else {
                        thisContact = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
                    }

                    // A reject carries no body, so the length is fixed at 0. The trailing
                    // LINE_BREAK after it forms the blank line that ends the headers.
                    String contentLengthHeaderString = "Content-Length: 0" + CallState.LINE_BREAK;
                    String rejectMessage = str1 + viaHeaders + recordRoutes + currentSession.fromHeader + CallState.LINE_BREAK + currentSession.toHeader + CallState.LINE_BREAK + currentSession.callIdHeader + CallState.LINE_BREAK + currentSession.cseqHeader + CallState.LINE_BREAK + thisContact + CallState.LINE_BREAK + contentLengthHeaderString + CallState.LINE_BREAK;
                    if (rejectMessage.length() > 0 && sender != null) {
                        byte[] byteData = rejectMessage.getBytes();

                        if (rejectMessage.length() > 0) {
                            if (CallState.DEBUG_LOG) {
                                System.out.println("SENT\n" + rejectMessage);
                            }
                            // The timestamp is taken before sending, so it is set even if every
                            // attempt fails.
                            currentSession.rejectedAt = new Date();
                            // A send counts as done only when sendMessage reports the full byte
                            // count; after MAX_SEND_ATTEMPTS short or failed sends the loop gives
                            // up without reporting it.
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length))
                                {
                                    break;
                                }
                            }
                            // The state moves to STATE_REJECTED whether or not any attempt
                            // delivered all bytes.
                            currentSession.setState(CallState.STATE_REJECTED);
                            ok = true;
                            setCallStatus("Call reject.", true);
                        }
                    }
                    ok = true;
                }
            }
            ok = true;
        }

        return ok;
    }


    /**
     * Answers a raw request text received from remoteHost:remotePort without needing a stored
     * dialog. Returns false only for an empty message, an empty host or a non-positive port; past
     * that check it returns true even when nothing is sent. When contactHost or contactPort is
     * unset, the Contact fallback reads currentSession, so a session must exist then.
     */
    public boolean sendResponseForMessage(String message, int response, final String remoteHost, final int remotePort) {
        Log.i(logTag, "rejectCall message:" + message);
        if (message == null || message.length() == 0 || remoteHost == null || remoteHost.length() == 0 || remotePort <= 0) {
            return false;
        }

        StringBuffer via = new StringBuffer();
        StringBuffer routes = new StringBuffer();
        StringBuffer recordRoutes = new StringBuffer();
        // Delimiters come back as tokens and each token is trimmed, so the CR and LF pieces end up
        // empty and are skipped below; only whole header lines reach the matching.
        StringTokenizer st = new StringTokenizer(message, CallState.LINE_BREAK, true);
        // For 480 the user also sees a toast; the response is still built and sent.
        if (response == 480) {
            Toast.makeText(SmartHomeviewActivity.this, "통화 모듈 대기중입니다. 잠시 후 다시 시도해 주십시오.",0).show();
        }

        String histFrom = "";
        String histTo = "";
        String histCallID = "";
        String histCSeq = "";
        String histViaValue = "";
        String histRecordRouteValue = "";
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            line = line.trim();
            if (line.length() <= 0) {
                continue;
            }

            if (line.compareTo("\r") == 0 || line.compareTo("\n") == 0) {
                continue;
            }
            // Each header is matched by its full name and its compact form (f, t, v, i, l). A
            // later From, To, Call-ID or CSeq line replaces an earlier one.
            if (line.startsWith("From: ")) {
                histFrom = line + CallState.LINE_BREAK;
            } else if (line.startsWith("f: ")) {
                histFrom = line + CallState.LINE_BREAK;
            } else if (line.startsWith("To: ")) {
                if (line.indexOf("tag=") >= 0) {
                    histTo = line + CallState.LINE_BREAK;
                } else {
                    // A To without a tag gets one from the current time in milliseconds, so "To:
                    // <sip:a@b>" becomes "To: <sip:a@b>;tag=" followed by that number, and the
                    // response always carries a To tag.
                    histTo = line + ";tag=" + new Date().getTime() + CallState.LINE_BREAK;
                }
            } else if (line.startsWith("t: ")) {
                if (line.indexOf("tag=") >= 0) {
                    histTo = line + CallState.LINE_BREAK;
                } else {
                    histTo = line + ";tag=" + new Date().getTime() + CallState.LINE_BREAK;
                }
            } else if (line.startsWith("Via: ")) {
                // Only the first Via is rewritten; every later Via is copied unchanged in the
                // order received.
                if (histViaValue == null || histViaValue.length() == 0) {
                    // To add received and rport to first via (response needs them)
                    int rportIndex = line.indexOf(";rport=");
                    // Example: "Via: SIP/2.0/UDP a:5060;rport=5060;branch=b" received from c:4000
                    // becomes "Via: SIP/2.0/UDP a:5060;branch=b;received=c;rport=4000". A bare
                    // ";rport" with no value does not match ";rport=", and a Via that already has
                    // ";received=" is kept as is.
                    if (rportIndex > 0 && line.indexOf(";received=") < 0) {
                        String parameterBefore = line.substring(0, rportIndex);
                        int nextIndex = line.indexOf(";", rportIndex + 1);
                        if (nextIndex > 0) {
                            String parameterAfter = line.substring(nextIndex + 1);
                            if (parameterBefore != null && parameterAfter != null) {
                                line = parameterBefore + ";" + parameterAfter;
                            } else if (parameterBefore != null) {
                                line = parameterBefore;
                            }
                        } else {
                            // When rport is the last parameter, everything after it is dropped.
                            line = parameterBefore;
                        }
                        if (line != null && line.length() > 0) {
                            line += ";received=" + remoteHost + ";rport=" + remotePort;
                        }
                    }

                    if (line != null && line.length() > 0) {
                        via.append(line + CallState.LINE_BREAK);
                    }
                    // A trimmed header line is never empty, so setting this sends every later Via
                    // down the copy-only branch.
                    histViaValue = line;
                } else {
                    via.append(line + CallState.LINE_BREAK);
                }
            } else if (line.startsWith("v: ")) {
                if (histViaValue == null || histViaValue.length() == 0) {
                    // To add received and rport to first via (response needs them)
                    int rportIndex = line.indexOf(";rport=");
                    if (rportIndex > 0 && line.indexOf(";received=") < 0) {
                        String parameterBefore = line.substring(0, rportIndex);
                        int nextIndex = line.indexOf(";", rportIndex + 1);
                        if (nextIndex > 0) {
                            String parameterAfter = line.substring(nextIndex + 1);
                            if (parameterBefore != null && parameterAfter != null) {
                                line = parameterBefore + ";" + parameterAfter;
                            } else if (parameterBefore != null) {
                                line = parameterBefore;
                            }
                        } else {
                            line = parameterBefore;
                        }
                        if (line != null && line.length() > 0) {
                            line += ";received=" + remoteHost + ";rport=" + remotePort;
                        }
                    }
                    if (line != null && line.length() > 0) {
                        via.append(line + CallState.LINE_BREAK);
                    }
                    histViaValue = line;
                } else {
                    via.append(line + CallState.LINE_BREAK);
                }
            } else if (line.startsWith("Record-Route: ")) {
                // Record-Route lines are copied into the response in the order received.
                if (histRecordRouteValue == null || histRecordRouteValue.length() == 0) {
                    routes = new StringBuffer();
                    recordRoutes.append(line + CallState.LINE_BREAK);
                    routes.append(line.substring(7) + CallState.LINE_BREAK);
                    histRecordRouteValue = line;
                } else {
                    recordRoutes.append(line + CallState.LINE_BREAK);
                    routes.append(line.substring(7) + CallState.LINE_BREAK);
                }
            } else if (line.startsWith("Call-ID: ")) {
                histCallID = line + CallState.LINE_BREAK;
            } else if (line.startsWith("i: ")) {
                histCallID = line + CallState.LINE_BREAK;
            } else if (line.startsWith("CSeq: ")) {
                histCSeq = line + CallState.LINE_BREAK;
            } else if (line.startsWith("Content-Length: ")) {
                // the response carries its own Content-Length
            } else if (line.startsWith("l: ")) {
                // the response carries its own Content-Length
            }
        }

        String responseText = "SIP/2.0 " + response;
        responseText += " ";
        responseText += CallState.reasonPhrase(response);
        responseText += CallState.LINE_BREAK;

        String histViaHeaders = "";
        if (via.length() > 0) {
            histViaHeaders = via.toString();
        }

        String histRecordRoutes = "";
        if (recordRoutes.length() > 0) {
            histRecordRoutes = recordRoutes.toString();
        }

        String thisContact = "";
        if (contactHost != null && !contactHost.isEmpty() && contactPort > 0) {
            thisContact = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
        } else {
            thisContact = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
        }

        String contentLengthHeaderString = "";
        contentLengthHeaderString = "Content-Length: 0" + CallState.LINE_BREAK;

        // Header order: status line, Vias, Record-Routes, From, To, Call-ID, CSeq, Contact,
        // Content-Length, then the blank line. A header missing from the request is simply left
        // out.
        String rejectMessage = responseText + histViaHeaders + histRecordRoutes + histFrom + histTo + histCallID + histCSeq + thisContact + CallState.LINE_BREAK + contentLengthHeaderString + CallState.LINE_BREAK;
        if (rejectMessage.length() > 0 && sender != null) {
            byte[] byteData = rejectMessage.getBytes();

            if (rejectMessage.length() > 0) {
                if (CallState.DEBUG_LOG) {
                    System.out.println("SENT\n" + rejectMessage);
                }
                for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                    if (byteData.length == sender.sendMessage(remoteHost, remotePort, byteData, byteData.length)) {
                        break;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Sends 200 OK with the local SDP for an incoming call in STATE_INCOMING, then starts audio.
     * Returns false only when there is no active session.
     */
    public boolean sendInviteOk() {
        Log.i(logTag, "regi11 send");
        boolean returnValue = false;
        if (currentSession != null && currentSession.active) {
            if (currentSession.state == CallState.STATE_INCOMING) {
                if (CallManager.direction == CallState.DIR_INCOMING) {
                    String message = "SIP/2.0 " + 200;
                    message += " ";
                    message += CallState.reasonPhrase(200);
                    message += CallState.LINE_BREAK;

                    String viaHeaders = "";
                    if (currentSession.viaHeaders.length() > 0) {
                        viaHeaders = currentSession.viaHeaders.toString();
                    }

                    String recordRoutes = "";
                    if (currentSession.recordRoutes.length() > 0) {
                        recordRoutes = currentSession.recordRoutes.toString();
                    }

                    String thisContact = "";
                    if (contactHost != null && !contactHost.isEmpty() && contactPort > 0) {
                        thisContact = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
                    } else {
                        thisContact = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
                    }

                    String messageBody = "";
                    String contentTypeHeaderString = "";
                    String contentLengthHeaderString = "";

                    // The body and its Content-Type are added only when the local SDP is valid and
                    // renders to non-empty text; otherwise the OK goes out with Content-Length 0.
                    if (currentSession.localSdp != null && currentSession.localSdp.valid) {
                        String sdpText = currentSession.localSdp.toSdpString();
                        if (sdpText != null && sdpText.length() > 0) {
                            messageBody = sdpText;
                            contentTypeHeaderString = "Content-Type: application/SDP\r\n";
                        }
                    }
                    // The length counts characters of the body, so it matches the sent byte count
                    // only while the SDP text is single-byte in the default charset.
                    contentLengthHeaderString = "Content-Length: " + messageBody.length() + CallState.LINE_BREAK;

                    // The full text is kept on the session as okResponse, not only in a local.
                    currentSession.okResponse = message + viaHeaders + recordRoutes + currentSession.fromHeader + CallState.LINE_BREAK + currentSession.toHeader + CallState.LINE_BREAK + currentSession.callIdHeader + CallState.LINE_BREAK + currentSession.cseqHeader + CallState.LINE_BREAK + thisContact + CallState.LINE_BREAK + contentTypeHeaderString + contentLengthHeaderString + CallState.LINE_BREAK + messageBody;

                    if (currentSession.okResponse.length() > 0 && sender != null) {
                        byte[] byteData = currentSession.okResponse.getBytes();

                        if (currentSession.okResponse.length() > 0) {
                            if (CallState.DEBUG_LOG) {
                                System.out.println("SENT\n" + currentSession.okResponse);
                            }
                            currentSession.okSentAt = new Date();
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                            // The call is marked connected after the send loop whether or not any
                            // attempt delivered all bytes.
                            currentSession.setState(CallState.STATE_CONNECTED);
                            // Audio starts only when the remote SDP is valid with an enabled
                            // endpoint and the local SDP has an endpoint. Playback targets the
                            // remote media host, port and codec; the local codec is set right
                            // after.
                            if (currentSession.remoteSdp != null && currentSession.remoteSdp.valid && callController != null) {
                                if (currentSession.remoteSdp.endpoint != null && currentSession.remoteSdp.endpoint.enabled) {
                                    if (currentSession.localSdp != null && currentSession.localSdp.endpoint != null && callController != null) {
                                        callController.play(currentSession.remoteSdp.endpoint.remoteHost, currentSession.remoteSdp.endpoint.remotePort, currentSession.remoteSdp.endpoint.codecName);
                                        callController.setCodec(currentSession.localSdp.endpoint.codecName);

                                        returnValue = true;
                                    }
                                }
                            }
                        }
                    }
                    returnValue = true;
                }
            }
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Sends the ACK for the current call with toTag as the remote tag. Returns false only when
     * there is no active session; when sender is null the message is built but not sent.
     */
    public boolean sendAck(String toTag) {
        boolean returnValue = false;
        if (currentSession != null && currentSession.active) {
            // The ACK reuses the pending request's CSeq number with method ACK, so a pending 2
            // gives "CSeq: 2 ACK".
            currentSession.cseq = currentSession.pendingCseq;
            currentSession.setRemoteTag(toTag);
            if (currentSession.targetUri != null && currentSession.targetUri.length() > 0) {
                currentSession.requestLine = "ACK " + currentSession.targetUri + " SIP/2.0";
            } else {
                // Without a stored target URI the request URI is rebuilt from requestUser,
                // serverDomain and remotePort.
                currentSession.requestLine = "ACK sip:" + currentSession.requestUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
            }

            // A stored Via is reused as is; a new one is built only when none is stored, and a new
            // branch only when none is stored either. The bare ";rport" asks the peer to answer to
            // the source port.
            if (currentSession.viaHeader == null || currentSession.viaHeader.length() == 0) {
                if (currentSession.branch == null || currentSession.branch.length() == 0) {
                    currentSession.branch = CallState.generateBranch();
                }

                currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch + ";rport";
            }
            currentSession.cseqHeader = "CSeq: " + currentSession.cseq + " ACK";
            currentSession.contentLengthHeader = "Content-Length: 0";
            if (contactHost != null && !contactHost.isEmpty() && contactPort > 0) {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            } else {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
            }

            // When a route is known, the ACK goes to its first hop instead of the remote host
            String histRouteHeaders = "";
            String historyHost = null;
            int historyPort = 0;
            if (currentSession.routeHeaders != null && currentSession.routeHeaders.length() > 0) {
                // Route headers are inserted verbatim with no line break added, so the stored text
                // must end with its own line breaks.
                histRouteHeaders = currentSession.routeHeaders.toString();
                if (currentSession.routeAddress != null && currentSession.routeAddress.length() > 0) {
                    ViaHeader temp = new ViaHeader(currentSession.routeAddress);
                    // The first hop is used only when routeAddress parses as a valid ViaHeader
                    // with a positive port; otherwise the ACK goes to the session's remote host
                    // and port.
                    if (temp.valid) {
                        historyHost = temp.host();
                        historyPort = temp.port();
                    }
                }
            }

            // The two branches build the same message, except that this one carries the stored
            // authorization header after Supported.
            if (currentSession.authHeader != null && currentSession.authHeader.length() > 0) {
                currentSession.outMessage = currentSession.requestLine
                        + CallState.LINE_BREAK
                        + currentSession.fromHeader
                        + CallState.LINE_BREAK
                        + currentSession.toHeader
                        + CallState.LINE_BREAK
                        + currentSession.viaHeader
                        + CallState.LINE_BREAK
                        + histRouteHeaders
                        + currentSession.maxForwardsHeader
                        + CallState.LINE_BREAK
                        + currentSession.contactHeader
                        + CallState.LINE_BREAK
                        + currentSession.callIdHeader
                        + CallState.LINE_BREAK
                        + currentSession.cseqHeader
                        + CallState.LINE_BREAK
                        + currentSession.allowHeader
                        + CallState.LINE_BREAK
                        + currentSession.supportedHeader
                        + CallState.LINE_BREAK
                        + currentSession.authHeader
                        + CallState.LINE_BREAK
                        + currentSession.contentLengthHeader
                        + CallState.END_OF_HEADERS;

                if (currentSession.outMessage.length() > 0 && sender != null) {
                    byte[] byteData = currentSession.outMessage.getBytes();

                    if (currentSession.outMessage.length() > 0) {
                        if (CallState.DEBUG_LOG) {
                            System.out.println("SEND\n" + currentSession.outMessage);
                        }
                        // Both timestamps are set before sending, whether or not a send succeeds.
                        currentSession.ackSentAt = new Date();
                        currentSession.requestSentAt = new Date();
                        if (historyHost != null && historyHost.length() > 0 && historyPort > 0) {
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage
                                        (historyHost, historyPort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                returnValue = true;
            } else {
                currentSession.outMessage = currentSession.requestLine
                        + CallState.LINE_BREAK
                        + currentSession.fromHeader
                        + CallState.LINE_BREAK
                        + currentSession.toHeader
                        + CallState.LINE_BREAK
                        + currentSession.viaHeader
                        + CallState.LINE_BREAK
                        + histRouteHeaders
                        + currentSession.maxForwardsHeader
                        + CallState.LINE_BREAK
                        + currentSession.contactHeader
                        + CallState.LINE_BREAK
                        + currentSession.callIdHeader
                        + CallState.LINE_BREAK
                        + currentSession.cseqHeader
                        + CallState.LINE_BREAK
                        + currentSession.allowHeader
                        + CallState.LINE_BREAK
                        + currentSession.supportedHeader
                        + CallState.LINE_BREAK
                        + currentSession.contentLengthHeader
                        + CallState.END_OF_HEADERS;

                if (currentSession.outMessage.length() > 0 && sender != null) {
                    byte[] byteData = currentSession.outMessage.getBytes();

                    if (currentSession.outMessage.length() > 0) {
                        if (CallState.DEBUG_LOG) {
                            System.out.println("SEND\n" + currentSession.outMessage);
                        }
                        currentSession.ackSentAt = new Date();
                        currentSession.requestSentAt = new Date();
                        if (historyHost != null && historyHost.length() > 0 && historyPort > 0) {
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage
                                        (historyHost, historyPort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < CallState.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                        }
                    }
                }
                returnValue = true;
            }
        }

        return returnValue;
    }

}
