package com.kd.One.sip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import callback.CallbackListener;
import common.CommonHelper;
import java.util.Date;
import java.util.Timer;

public class SmartHomeviewActivity extends AppCompatActivity {
    public static String sectionNumberArg = "section_number";
    public static SmartHomeviewActivity instance;
    public static CallSession currentSession = null;
    private CallbackListener callbackListener;
    private Handler eventHandler;
    private TextView statusText;
    public Handler uiHandler;
    private CommonHelper commonHelper;
    private ProgressDialog progressDialog;
    private boolean busy;
    public SectionFragment callFragment;
    private String logTag = "SmartHomeviewActivity";
    private NonSwipeableViewPager viewPager = null;
    public Button callButton = null;
    public Button hangupButton = null;
    public Button optionButton = null;
    public ProgressBar progressBar = null;
    public ImageView previewImage = null;
    public ImageView statusIcon = null;
    public Button menuButton = null;
    public Button backButton = null;
    private WorkerThread workerThread = null;
    public int selectedPage = 0;
    Date startTime = new Date();
    public int tickCount = 0;
    private Handler timerHandler = new Handler();
    private Handler refreshHandler = new Handler();
    private boolean stopped = false;
    public final String fixedText;
    public final String fixedLabel;
    public final String fixedTitle;
    public final String fixedMessage;
    public final String fixedPrompt;
    public ConnectionThread sender;
    public Timer timer;
    Date lastUpdate;
    public String requestLine;
    public String viaHeader;
    public String maxForwardsHeader;
    public String contactHeader;
    public String toHeader;
    public String fromHeader;
    public String callIdHeader;
    public String cseqHeader;
    public String expiresHeader;
    public String allowHeader;
    public String userAgentHeader;
    public String contentLengthHeader;
    public String authorization;
    public String cameraLabel;
    public String fullRequest;
    public String serverHost;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String localAddress;
    public String fromTag2;
    public String callId;
    public int localPort3;
    public int cseq;
    public Date lastRegisterTime;
    public String contactHost;
    public int contactPort;
    public int failCount;
    public int expiresSeconds;
    public int keepAliveSeconds;
    public boolean authenticated;
    Date lastKeepAlive;
    String peerId;
    String peerName;
    String peerHost;
    String peerAddress;
    String peerLabel;
    String peerType;
    int peerPort;
    String savedId;
    String savedName;
    String savedHost;
    Activity activity;
    String deviceId;
    String deviceName;
    boolean muted;
    boolean speakerOn;
    boolean recording;
    protected ToneGenerator toneGenerator;
    protected MediaPlayer mediaPlayer;
    public boolean closing;
    private Runnable pendingTask;
    private View.OnClickListener clickListener;

    public boolean sendAck3(String tag) {
        if (currentSession == null || !currentSession.active) return false;
        // An ACK reuses the CSeq number of the INVITE it answers, so this must run before the CSeq
        // header is built below.
        currentSession.ackCseq = currentSession.inviteCseq;
        // The remote tag from the response is stored before any headers are rebuilt.
        currentSession.setRemoteTag(tag);
        currentSession.requestLine = "ACK sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
        // A Via already on the session is kept as is, so the ACK carries the same branch as the
        // INVITE it acknowledges; a new Via is built only when none exists.
        if (currentSession.viaHeader == null || currentSession.viaHeader.length() == 0) {
            if (currentSession.branch == null || currentSession.branch.length() == 0) {
                currentSession.branch = SipConstants.newBranch();
            }
            currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch + ";rport";
        }
        currentSession.cseqHeader = "CSeq: " + currentSession.ackCseq + " ACK";
        currentSession.contentLengthHeader = "Content-Length: 0";
        if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
        } else {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
        }
        String hdrstr = "";
        String hdrhost = null;
        int hdrport = 0;
        // Route headers are inserted verbatim before Max-Forwards with no separator added, so
        // routeHeaders must already end with its own line end.
        if (currentSession.routeHeaders != null && currentSession.routeHeaders.length() > 0) {
            hdrstr = currentSession.routeHeaders.toString();
            if (currentSession.routeUri != null && currentSession.routeUri.length() > 0) {
                // When the route URI parses to a valid host and a positive port, the ACK goes
                // there instead of to the session's remote host and port.
                HostPortParser uri = new HostPortParser(currentSession.routeUri);
                if (uri.valid == true) {
                    hdrhost = uri.getHost();
                    hdrport = uri.getPort();
                }
            }
        }
        // The two branches differ only in the extra header, which is placed just before
        // Content-Length when present.
        if (currentSession.extraAckHeader != null && currentSession.extraAckHeader.length() > 0) {
            currentSession.message = currentSession.requestLine + SipConstants.lineEnd + currentSession.fromHeader + SipConstants.lineEnd + currentSession.toHeader + SipConstants.lineEnd
                    + currentSession.viaHeader + SipConstants.lineEnd + hdrstr + currentSession.maxForwardsHeader + SipConstants.lineEnd
                    + currentSession.contactHeader + SipConstants.lineEnd + currentSession.callIdHeader + SipConstants.lineEnd + currentSession.cseqHeader + SipConstants.lineEnd
                    + currentSession.allowHeader + SipConstants.lineEnd + currentSession.userAgentHeader + SipConstants.lineEnd + currentSession.extraAckHeader + SipConstants.lineEnd + currentSession.contentLengthHeader + SipConstants.headerEnd;
            if (currentSession.message.length() > 0 && sender != null) {
                byte[] bytereq = currentSession.message.getBytes();
                if (bytereq.length <= 0) {
                    return true;
                }
                if (SipConstants.debug == true) {
                    System.out.println("SEND\n" + currentSession.message);
                }
                // Each loop stops at the first send whose returned count equals the message
                // length, and tries at most sendRetries times.
                if (hdrhost == null || hdrhost.length() <= 0 || hdrport <= 0) {
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, bytereq, bytereq.length)) {
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(hdrhost, hdrport, bytereq, bytereq.length)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            currentSession.message = currentSession.requestLine + SipConstants.lineEnd + currentSession.fromHeader + SipConstants.lineEnd + currentSession.toHeader + SipConstants.lineEnd
                    + currentSession.viaHeader + SipConstants.lineEnd + hdrstr + currentSession.maxForwardsHeader + SipConstants.lineEnd
                    + currentSession.contactHeader + SipConstants.lineEnd + currentSession.callIdHeader + SipConstants.lineEnd + currentSession.cseqHeader + SipConstants.lineEnd
                    + currentSession.allowHeader + SipConstants.lineEnd + currentSession.userAgentHeader + SipConstants.lineEnd + currentSession.contentLengthHeader + SipConstants.headerEnd;
            if (currentSession.message.length() > 0 && sender != null) {
                byte[] bytereq = currentSession.message.getBytes();
                if (bytereq.length <= 0) {
                    return true;
                }
                if (SipConstants.debug == true) {
                    System.out.println("SEND\n" + currentSession.message);
                }
                if (hdrhost == null || hdrhost.length() <= 0 || hdrport <= 0) {
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, bytereq, bytereq.length)) {
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(hdrhost, hdrport, bytereq, bytereq.length)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Returns false only when there is no active session. A null sender, an empty message or
        // every send attempt failing still gives true.
        return true;
    }

    public boolean sendRegister() {
        String SDP;
        SDP = SipConstants.registerPayload.build();
        // The CSeq is raised before the wrap check, so after 65556 the next REGISTER goes out with
        // CSeq 0, not 65557.
        cseq++;
        Log.i("HomeTest", "severDomain : " + serverDomain + " ,serverPort : " + remotePort);
        requestLine = "REGISTER " + "sip:" + serverDomain + ":" + remotePort + " SIP/2.0";
        Date dateNow = new Date();
        Log.i("HomeTest", "localIp : " + localAddress + " ,localPort : " + localPort3);
        // Every REGISTER gets a fresh branch and, below, a fresh From tag; only the Call-ID
        // carries over between registrations.
        viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + SipConstants.newBranch() + ";rport";
        maxForwardsHeader = "Max-Forwards: 70";
        if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
            contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
        } else {
            contactHeader = "Contact: <sip:" + userName + "@" + localAddress + ":" + localPort3 + ">";
        }
        Log.i("HomeTest", "contactH : " + contactHeader);
        Log.i("HomeTest", "id : " + userName);
        toHeader = "To: \"" + userName + "\"<" + "sip:" + userName + "@" + serverDomain + ":" + remotePort + ">";
        fromTag2 = SipConstants.newTag();
        fromHeader = "From: \"" + userName + "\"<" + "sip:" + userName + "@" + serverDomain + ":" + remotePort + ">;tag=" + fromTag2;
        // The Call-ID and its header are made only while callId is empty, so later REGISTERs reuse
        // the same Call-ID as long as the field stays set.
        if (callId == null || callId.length() == 0) {
            callId = SipConstants.digest(viaHeader) + SipConstants.digest("1198602188") + dateNow.getTime() + ".";
            callIdHeader = "Call-ID: " + callId;
        }
        if (cseq > 65556) {
            cseq = 0;
        }
        // The CSeq just used is published for code outside this method to read.
        SipConstants.registerCseq = cseq;
        cseqHeader = "CSeq: " + cseq + " REGISTER";
        expiresHeader = "Expires: " + expiresSeconds;
        allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
        userAgentHeader = "User-Agent: AcmeWare SmartSip release 0100o";
        // The body is appended after the blank line only when the payload is non-empty, and
        // Content-Length and Content-Type follow that same test.
        if (SDP != null && SDP.length() > 0) {
            contentLengthHeader = "Content-Length: " + SDP.length();
        } else {
            contentLengthHeader = "Content-Length: 0";
        }
        // This Warning line carries the current Wi-Fi state and is sent with every REGISTER.
        cameraLabel = "Warning: WIFI=" + SipConstants.wifiState;
        // The four variants differ only in whether an Authorization line and a body are included;
        // header order is otherwise the same.
        if (authorization == null || authorization.length() <= 0) {
            // no authorization
            if (SDP != null && SDP.length() > 0) {
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + cameraLabel + SipConstants.lineEnd + "Content-Type: plain/text" + SipConstants.lineEnd + contentLengthHeader + SipConstants.headerEnd + SDP;
            } else {
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + cameraLabel + SipConstants.lineEnd + contentLengthHeader + SipConstants.headerEnd;
            }
        } else {
            if (SDP != null && SDP.length() > 0) {
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + authorization + SipConstants.lineEnd + cameraLabel + SipConstants.lineEnd +
                        "Content-Type: plain/text" + SipConstants.lineEnd +
                        contentLengthHeader + SipConstants.headerEnd + SDP;
            } else {
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + authorization + SipConstants.lineEnd + cameraLabel + SipConstants.lineEnd + contentLengthHeader + SipConstants.headerEnd;
            }
        }
        if (fullRequest.length() <= 0) {
            return false;
        }
        if (fullRequest.length() > 0 && sender != null) {
            byte[] bytereq = fullRequest.getBytes();
            if (bytereq.length <= 0) {
                return true;
            }
            if (SipConstants.debug == true) {
                System.out.println("SEND\n" + fullRequest);
            }
            // The loop stops at the first full-length send. The result is not checked afterwards,
            // so a REGISTER whose sends all fail still returns true.
            for (int i = 0; i < SipConstants.sendRetries; i++) {
                if (bytereq.length == sender.sendMessage(serverHost, remotePort, bytereq, bytereq.length)) {
                    break;
                }
            }
            // Set whenever a sender exists, whether or not a send succeeded.
            lastRegisterTime = new Date();
        }
        // Also returns true when sender is null and nothing was sent.
        return true;
    }

    public boolean sendUnregister(String contacthost, int contactport) {
        try {
            // Set at the start, before any check, so it is true even when the method returns early
            // below.
            authenticated = true;
            // The CSeq, request line and Via are updated before the contact check, so an early
            // return still uses up a CSeq number.
            cseq++;
            requestLine = "REGISTER " + "sip:" + serverDomain + ":" + remotePort + " SIP/2.0";
            Date dateNow = new Date();
            viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + SipConstants.newBranch() + ";rport";
            maxForwardsHeader = "Max-Forwards: 70";
            // Without a contact host and a positive port no request is sent, and the method still
            // reports true.
            if (contacthost == null || contacthost.length() <= 0 || contactport <= 0) {
                return true;
            }
            contactHeader = "Contact: <sip:" + userName + "@" + contacthost + ":" + contactport + ">";
            toHeader = "To: \"" + userName + "\"<" + "sip:" + userName + "@" + serverDomain + ":" + remotePort + ">";
            fromTag2 = SipConstants.newTag();
            fromHeader = "From: \"" + userName + "\"<" + "sip:" + userName + "@" + serverDomain + ":" + remotePort + ">;tag=" + fromTag2;
            if (callId == null || callId.length() == 0) {
                callId = SipConstants.digest(viaHeader) + SipConstants.digest("1198602188") + dateNow.getTime() + ".";
                callIdHeader = "Call-ID: " + callId;
            }
            if (cseq > 65556) {
                cseq = 0;
            }
            SipConstants.registerCseq = cseq;
            cseqHeader = "CSeq: " + cseq + " REGISTER";
            // Expires 0 asks the registrar to drop the binding for the given contact rather than
            // renew it.
            expiresHeader = "Expires: 0";
            allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
            userAgentHeader = "User-Agent: AcmeWare SmartSip release 0100o";
            contentLengthHeader = "Content-Length: 0";
            if (authorization != null && authorization.length() > 0) {
                // unregister..
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + authorization + SipConstants.lineEnd
                        + contentLengthHeader + SipConstants.headerEnd;
                if (fullRequest.length() > 0 && sender != null) {
                    byte[] bytereq = fullRequest.getBytes();
                    if (bytereq.length <= 0) {
                        return true;
                    }
                    if (SipConstants.debug == true) {
                        System.out.println("SEND\n" + fullRequest);
                    }
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(serverHost, remotePort, bytereq, bytereq.length)) {
                            break;
                        }
                    }
                    lastRegisterTime = new Date();
                }
                // Returns true whether or not a send succeeded or a sender exists.
                return true;
            } else {
                fullRequest = requestLine + SipConstants.lineEnd + viaHeader + SipConstants.lineEnd + maxForwardsHeader + SipConstants.lineEnd
                        + contactHeader + SipConstants.lineEnd + fromHeader + SipConstants.lineEnd + toHeader + SipConstants.lineEnd
                        + callIdHeader + SipConstants.lineEnd + cseqHeader + SipConstants.lineEnd
                        + expiresHeader + SipConstants.lineEnd + allowHeader + SipConstants.lineEnd
                        + userAgentHeader + SipConstants.lineEnd + contentLengthHeader + SipConstants.headerEnd;
                if (fullRequest.length() > 0 && sender != null) {
                    byte[] bytereq = fullRequest.getBytes();
                    if (bytereq.length <= 0) {
                        return true;
                    }
                    for (int i = 0; i < SipConstants.sendRetries; i++) {
                        if (bytereq.length == sender.sendMessage(serverHost, remotePort, bytereq, bytereq.length)) {
                            break;
                        }
                    }
                    lastRegisterTime = new Date();
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception while building or sending becomes false, with no message logged.
            return false;
        }
    }

    public boolean sendInvite() {
        if (currentSession == null || !currentSession.active) return false;
        // The branch from an earlier call is saved and put back after the request line is set, so
        // a repeated INVITE and its ACK keep one branch. A new one is made only when none exists.
        String localTag = currentSession.branch;
        currentSession.setMediaDirection("sendonly");
        // The session takes the current shared counter value, and the counter then moves on. With
        // the counter at 65556 the session sends 65556 and the next INVITE restarts at 1.
        currentSession.inviteCseq = SipConstants.inviteCseq;
        SipConstants.inviteCseq++;
        if (SipConstants.inviteCseq > 65556) {
            SipConstants.inviteCseq = 1;
        }
        currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
        currentSession.branch = localTag;
        if (currentSession.branch == null || currentSession.branch.length() == 0) {
            currentSession.branch = SipConstants.newBranch();
        }
        currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch + ";rport";
        currentSession.maxForwardsHeader = "Max-Forwards: 70";
        if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
        } else {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
        }
        // To and From are built only when missing, so a repeated INVITE on the same session keeps
        // its existing headers and From tag.
        if (currentSession.toHeader == null || currentSession.toHeader.length() == 0) {
            currentSession.toHeader = "To: \"" + currentSession.remoteUser + "\"<" + "sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">";
        }
        if (currentSession.fromHeader == null || currentSession.fromHeader.length() == 0) {
            currentSession.fromTag = SipConstants.newTag();
            currentSession.fromHeader = "From: \"" + currentSession.localUser + "\"<" + "sip:" + currentSession.localUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;
        }
        currentSession.cseqHeader = "CSeq: " + currentSession.inviteCseq + " INVITE";
        currentSession.allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
        currentSession.userAgentHeader = "User-Agent: " + SipConstants.userAgent;
        // The SDP offer is built once per session; later INVITEs resend the same one.
        if (currentSession.sdp == null) {
            int localport = SipConstants.allocateRtpPort();
            // When no RTP port is allocated, createSdp is not called. The INVITE then goes out
            // with no body and Content-Length 0, unless an SDP already existed.
            if (localport > 0) {
                currentSession.createSdp();
            }
            if (currentSession.sdp != null && currentSession.sdp.valid == true) {
                currentSession.sdp.addMedia(SipConstants.mediaAudio, localport);
                // Payload types are listed in order of preference, so the preferred codec comes
                // first in the offer.
                if (SipConstants.preferredCodec == SipConstants.payloadPcmu) {
                    currentSession.sdp.addRtpMap(SipConstants.mediaAudio, SipConstants.payloadPcmu, "PCMU/" + String.valueOf(8000));
                    currentSession.sdp.addRtpMap(SipConstants.mediaAudio, SipConstants.payloadPcma, "PCMA/" + String.valueOf(8000));
                } else {
                    currentSession.sdp.addRtpMap(SipConstants.mediaAudio, SipConstants.payloadPcma, "PCMA/" + String.valueOf(8000));
                    currentSession.sdp.addRtpMap(SipConstants.mediaAudio, SipConstants.payloadPcmu, "PCMU/" + String.valueOf(8000));
                }
                // Telephone-event with events 0-15 covers DTMF digits 0-9, *, #, and A-D.
                currentSession.sdp.addRtpMap(SipConstants.mediaAudio, PacketHeader.typeCode, "telephone-event/8000");
                currentSession.sdp.addFmtp(SipConstants.mediaAudio, PacketHeader.typeCode, "0-15");
            }
        }
        currentSession.contentTypeHeader = "";
        String sdpreq = "";
        if (currentSession.sdp != null && currentSession.sdp.valid == true) {
            // This header carries its own line end so it can be an empty string when there is no
            // body; Content-Length follows it directly.
            currentSession.contentTypeHeader = "Content-Type: application/SDP\r\n";
            sdpreq = currentSession.sdp.build();
            currentSession.contentLengthHeader = "Content-Length: " + sdpreq.length();
        } else {
            currentSession.contentLengthHeader = "Content-Length: 0";
        }

        // Set the call state before sending
        currentSession.setCallState(SipConstants.stateCalling);
        // The state and direction are set before sending, so a response arriving quickly already
        // finds the call marked as outgoing and calling.
        currentSession.callDirection = SipConstants.directionOutgoing;

        if (currentSession.extraInviteHeader != null && currentSession.extraInviteHeader.length() > 0) {
            // with additional header...
            currentSession.message = currentSession.requestLine + SipConstants.lineEnd + currentSession.viaHeader + SipConstants.lineEnd + currentSession.maxForwardsHeader + SipConstants.lineEnd
                    + currentSession.contactHeader + SipConstants.lineEnd + currentSession.fromHeader + SipConstants.lineEnd
                    + currentSession.toHeader + SipConstants.lineEnd + currentSession.callIdHeader + SipConstants.lineEnd
                    + currentSession.cseqHeader + SipConstants.lineEnd + currentSession.allowHeader + SipConstants.lineEnd
                    + currentSession.userAgentHeader + SipConstants.lineEnd + currentSession.extraInviteHeader + SipConstants.lineEnd + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.headerEnd + sdpreq;

            if (currentSession.message.length() > 0 && sender != null) {
                byte[] bytereq = currentSession.message.getBytes();
                if (bytereq.length <= 0) {
                    return true;
                }
                if (SipConstants.debug == true) {
                    System.out.println("SEND\n" + currentSession.message);
                }
                // At most sendRetries attempts, stopping at the first full-length send. inviteTime
                // is stamped whether or not any attempt succeeded.
                for (int i = 0; i < SipConstants.sendRetries; i++) {
                    if (bytereq.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, bytereq, bytereq.length)) {
                        break;
                    }
                }
                currentSession.inviteTime = new Date();
            }
        } else {
            currentSession.message = currentSession.requestLine + SipConstants.lineEnd + currentSession.viaHeader + SipConstants.lineEnd + currentSession.maxForwardsHeader + SipConstants.lineEnd
                    + currentSession.contactHeader + SipConstants.lineEnd + currentSession.fromHeader + SipConstants.lineEnd
                    + currentSession.toHeader + SipConstants.lineEnd + currentSession.callIdHeader + SipConstants.lineEnd
                    + currentSession.cseqHeader + SipConstants.lineEnd + currentSession.allowHeader + SipConstants.lineEnd
                    + currentSession.userAgentHeader + SipConstants.lineEnd + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.headerEnd + sdpreq;
            if (currentSession.message.length() > 0 && sender != null) {
                byte[] bytereq = currentSession.message.getBytes();
                if (bytereq.length <= 0) {
                    return true;
                }
                if (SipConstants.debug == true) {
                    System.out.println("SEND\n" + currentSession.message);
                }
                for (int i = 0; i < SipConstants.sendRetries; i++) {
                    if (bytereq.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, bytereq, bytereq.length)) {
                        break;
                    }
                }
                currentSession.inviteTime = new Date();
            }
        }
        // Returns false only when there is no active session.
        return true;
    }

    public void startConnectTimeout() {
        // The fragment's start button is clicked by code, and its listener runs at once on this
        // thread.
        hangupButton = callFragment.startButton;
        if (hangupButton != null) {
            hangupButton.performClick();
        }
        // This replaces the activity-wide uiHandler. Messages already queued on the previous
        // handler still go to that handler.
        instance.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The check reads the shared call state when the message is delivered, not when
                // the timeout is started.
                if (CallSession.callState != SipConstants.stateConnected) {
                    instance.exitWithReason("callstate is not Connected");
                }
            }
        };
        // Gives the call 6000 ms to reach the connected state; otherwise the activity exits with
        // the given reason.
        instance.uiHandler.sendEmptyMessageDelayed(0, 6000L);
    }
}
