package com.kd.One.sip;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import callback.CallbackListener;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import manager.SessionManager;

/**
 * Call screen whose call state sits partly in static fields (currentSession, callMode, callActive,
 * instance, moviePlayView), shared by every instance of the activity.
 */
public class SmartHomeviewActivity extends AppCompatActivity

{
    public static boolean callActive;

    /**
     * -1, the same byte as 0xFF, means no mode is set.
     */
    public static byte callMode;

    public static MoviePlayView moviePlayView;

    public static SmartHomeviewActivity instance;
    public static Context appContext;

    private static Handler handler = new Handler();

    public static CallSession currentSession = null;

    public static LinearLayout menuLayoutTop = null;
    public static LinearLayout menuLayoutMiddle = null;
    public static LinearLayout bottomBar = null;

    private CallbackListener callbackHandler;

    private Handler hangupHandler;

    Handler dismissHandler;

    private TextView statusText;

    public ImageView avatarView;

    private SessionManager sessionManager;

    private LoadingDialog loadingDialog;

    private MessageDialog messageDialog;

    private String targetName;

    private boolean initialized;

    public CallFragment callFragment;

    //デバッグ用ログ出力
    private String logTag = "SmartHomeviewActivity";

    private NonSwipeableViewPager viewPager = null;

    public Button callButton = null;

    public Button hangupButton = null;

    public Button hangupButton2 = null;

    public ProgressBar progressBar = null;

    public ImageView cameraImage = null;

    public ImageView avatarView2 = null;

    public Button muteButton = null;

    public Button speakerButton = null;

    private VideoRtpThread rtpThread = null;

    private VideoTcpThread altPlayThread = null;

    public int retryCount2 = 0;

    Date startTime = new Date();

    public int retryCount3 = 0;

    private Handler uiHandler3 = new Handler();

    private Handler mainHandler = new Handler();

    private boolean registered = false;

    public final String authUser;
    public final String localHost;
    public final String localPort;
    public final String displayName;
    public final String fromTag;
    public ConnectionThread sender;
    public Timer callTimer;
    Date cseqDate;
    public String maxForwardsHeader;
    public String fromHeader;
    public String callIdHeader;
    public String cseqHeader;
    public String expiresHeader;
    public String userAgentHeader;
    public String authorization;
    public String fullRequest;
    public String serverDomain;
    public int remotePort;
    public String serverHost;
    public String userName;
    public String localAddress;
    public int localPort3;
    public String contactHost;
    public int contactPort;
    public String authRealm;
    public int attemptCount;
    public int cseqValue;
    public int registerExpires;
    public AudioPlayer callController;
    public AudioPlayer remoteAudioPlayer;
    Date lastRequestTime;
    Date callStartTime;
    protected int callState;
    String cseqText;
    String authRealm3;
    String accountNumber2;
    String authNonce3;
    int attemptCount2;
    String errorMessage2;
    String errorText;
    String statusMessage;
    String remoteName;
    String remoteNumber;
    Activity activity;
    String displayName3;
    String lastMessage;
    boolean inviting;
    boolean callAnswered;
    boolean audioActive;
    boolean connected2;
    boolean holding;
    protected ToneGenerator toneGenerator;
    protected MediaPlayer mediaPlayer;
    private boolean cameraOn;
    private boolean errorFlag;
    private boolean modeCleared;
    private boolean handlerBusy;
    private boolean isHandlerBusy;

    public boolean forceUpdate;

    private Runnable pendingHangup;
    private boolean hangupPending;
    Comparator packetComparator;
    private View.OnClickListener clickListener;

    /**
     * Builds and sends an INVITE for remoteUser on the current session; returns false only when
     * there is no active session.
     */
    public boolean sendInvite2(String remoteUser) {
        int countSent = 0;
        ConnectionThread connectionThread;
        CallSession session;
        if (currentSession == null || !currentSession.active) {
            return false;
        }
        // The branch is read before setTarget and written back afterwards, so whatever setTarget
        // leaves there is discarded; a fresh branch is made only when the saved one was null or
        // empty.
        String branchBackup = currentSession.branch;
        currentSession.setTarget(remoteUser);
        // Post-increment: the session takes the current counter value. Once the counter passes
        // 65556 it restarts at 1, e.g. 65556 is used, the counter becomes 65557 and is reset to 1.
        currentSession.cseq = SipConstants.cseqCounter++;
        if (SipConstants.cseqCounter > 65556) {
            SipConstants.cseqCounter = 1;
        }
        currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverHost + ":" + remotePort + " SIP/2.0";
        currentSession.branch = branchBackup;
        if (branchBackup == null || branchBackup.length() == 0) {
            currentSession.branch = SipConstants.newBranch();
        }
        currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + currentSession.branch + ";rport";
        currentSession.maxForwardsHeader = "Max-Forwards: 70";
        // The configured contact address is used only when host is non-empty and port is positive;
        // otherwise the session's local address is used.
        if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
        } else {
            currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
        }
        // An existing To or From header is kept, so a resend keeps the same From tag; a new tag is
        // made only when From is empty.
        if (!(currentSession.toHeader != null && currentSession.toHeader.length() != 0)) {
            session = currentSession;
            session.toHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.toHost + ":" + currentSession.toPort + ">";
        }
        if (!(currentSession.fromHeader != null && currentSession.fromHeader.length() != 0)) {
            currentSession.fromTag = SipConstants.newTag();
            session = currentSession;
            session.fromHeader = "From: \"" + currentSession.fromUser + "\"<sip:" + currentSession.fromUser + "@" + currentSession.toHost + ":" + currentSession.toPort + ">;tag=" + currentSession.fromTag;
        }
        currentSession.cseqHeader = "CSeq: " + currentSession.cseq + " INVITE";
        currentSession.allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
        currentSession.userAgentHeader = "User-Agent: " + SipConstants.userAgent;
        // SDP is built only when the session has none yet; resetMedia runs only for a positive
        // port, and media is added only if localSdp then exists and is enabled. Otherwise the
        // request goes out with Content-Length: 0.
        if (currentSession.localSdp == null) {
            int mediaPort = SipConstants.allocateMediaPort();
            if (mediaPort > 0) {
                currentSession.resetMedia();
            }
            if (currentSession.localSdp != null && currentSession.localSdp.enabled) {
                currentSession.localSdp.addMedia(SipConstants.MEDIA_AUDIO, mediaPort);
                // The preferred codec is listed first, as offer order states preference; the other
                // G.711 variant follows as a fallback.
                if (SipConstants.preferredCodec == SipConstants.CODEC_PCMU) {
                    currentSession.localSdp.addCodec(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMU, "PCMU/8000");
                    currentSession.localSdp.addCodec(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMA, "PCMA/8000");
                } else {
                    currentSession.localSdp.addCodec(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMA, "PCMA/8000");
                    currentSession.localSdp.addCodec(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMU, "PCMU/8000");
                }
                // Adds RFC 4733 telephone-event on the audio line; 0-15 covers the DTMF events
                // 0-9, *, # and A-D.
                currentSession.localSdp.addCodec(SipConstants.MEDIA_AUDIO, PacketHeader.typeCode, "telephone-event/8000");
                currentSession.localSdp.addAttribute(SipConstants.MEDIA_AUDIO, PacketHeader.typeCode, "0-15");
            }
        }
        currentSession.contentTypeHeader = "";
        String sdpMediaPort = "";
        if (currentSession.localSdp != null && currentSession.localSdp.enabled) {
            // Content-Type carries its own CRLF so that, when empty, it adds no blank line before
            // Content-Length.
            currentSession.contentTypeHeader = "Content-Type: application/SDP\r\n";
            sdpMediaPort = currentSession.localSdp.build();
            currentSession.contentLengthHeader = "Content-Length: " + sdpMediaPort.length();
        } else {
            session = currentSession;
            session.contentLengthHeader = "Content-Length: 0";
        }
        // The session is marked calling and outgoing before anything is sent, and stays so if
        // sending fails.
        currentSession.setTimestamp(SipConstants.STATE_CALLING);
        currentSession.callId = SipConstants.CALL_OUTGOING;
        // The extra header is spliced in only when non-empty; an empty entry followed by CRLF
        // would form a blank line and end the header block before Content-Type.
        if (!(currentSession.extraHeader == null || currentSession.extraHeader.length() <= 0)) {
            currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader + SipConstants.CRLF + currentSession.maxForwardsHeader + SipConstants.CRLF + currentSession.contactHeader + SipConstants.CRLF + currentSession.fromHeader + SipConstants.CRLF + currentSession.toHeader + SipConstants.CRLF + currentSession.routeHeader + SipConstants.CRLF + currentSession.cseqHeader + SipConstants.CRLF + currentSession.allowHeader + SipConstants.CRLF + currentSession.userAgentHeader + SipConstants.CRLF + currentSession.extraHeader + SipConstants.CRLF + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.HEADER_END + sdpMediaPort;
            if (currentSession.message.length() > 0) {
                connectionThread = sender;
                if (connectionThread != null) {
                    byte[] requestBytes = currentSession.message.getBytes();
                    if (currentSession.message.length() > 0) {
                        if (SipConstants.debugLog) {
                            System.out.println("SEND\n" + currentSession.message);
                        }
                        // resend until the whole datagram went out or the retry limit is reached
                        for (; countSent < SipConstants.sendRetryCount; countSent++) {
                            connectionThread = sender;
                            session = currentSession;
                            if (requestBytes.length == connectionThread.sendMessage(session.remoteHost, session.remotePort, requestBytes, requestBytes.length)) {
                                break;
                            }
                        }
                        // lastSent is stamped even when every attempt returned less than the
                        // request length.
                        currentSession.lastSent = new Date();
                    }
                }
            }
            // true means only that the request was built; it is also returned when sender is null
            // and nothing was sent.
            return true;
        }
        currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader + SipConstants.CRLF + currentSession.maxForwardsHeader + SipConstants.CRLF + currentSession.contactHeader + SipConstants.CRLF + currentSession.fromHeader + SipConstants.CRLF + currentSession.toHeader + SipConstants.CRLF + currentSession.routeHeader + SipConstants.CRLF + currentSession.cseqHeader + SipConstants.CRLF + currentSession.allowHeader + SipConstants.CRLF + currentSession.userAgentHeader + SipConstants.CRLF + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.HEADER_END + sdpMediaPort;
        if (!(currentSession.message.length() <= 0 || sender == null)) {
            byte[] requestBytes = currentSession.message.getBytes();
            if (currentSession.message.length() > 0) {
                if (SipConstants.debugLog) {
                    System.out.println("SEND\n" + currentSession.message);
                }
                for (; countSent < SipConstants.sendRetryCount; countSent++) {
                    connectionThread = sender;
                    session = currentSession;
                    if (requestBytes.length == connectionThread.sendMessage(session.remoteHost, session.remotePort, requestBytes, requestBytes.length)) {
                        break;
                    }
                }
                currentSession.lastSent = new Date();
            }
        }
        return true;
    }

    /**
     * Starts an outgoing call on an inactive session, or accepts a ringing incoming one.
     */
    public boolean sendInvite3(String remoteUser) {
        if (currentSession == null) {
            return false;
        }
        if (!currentSession.active) {
            setCallStatus("Calling to " + remoteUser, false);
            String backputStr;
            // Names longer than 32 characters are cut, e.g. a 40-character user becomes its first
            // 32; a null remoteUser throws here.
            if (remoteUser.length() > 32) {
                backputStr = remoteUser.substring(0, 32);
            } else {
                backputStr = new String(remoteUser);
            }
            return makeCall2(backputStr);
        } else if (currentSession.callId != SipConstants.CALL_INCOMING || CallSession.callStatus != SipConstants.STATE_RINGING) {

            return false;
        } else {
            setCallStatus("Incoming call accept.", false);
            return sendInviteOk();
        }
    }

    /**
     * Replies 200 to an update on an incoming call, then starts audio toward the remote SDP
     * endpoint if one is active.
     */
    public boolean sendOkResponse() {
        Log.i(logTag, "regi11 update");
        CallSession session;
        ConnectionThread connectionThread;
        int sendCount = 0;
        if (currentSession == null || !currentSession.active) {
            return false;
        }
        // Only an incoming call in the updating state is answered; otherwise nothing is sent and
        // the method still returns true.
        if (currentSession.callId == SipConstants.CALL_INCOMING && CallSession.callStatus == SipConstants.STATE_UPDATING) {
            String statusLine = "SIP/2.0 200 " + SipConstants.reasonPhrase(200) + SipConstants.CRLF;
            String sdpBody = "";
            // Both buffers are joined with no separator between them or before the From header, so
            // any content they hold must already end in CRLF.
            String headerLines = currentSession.headerBuffer.length() > 0 ? currentSession.headerBuffer.toString() : "";
            String bodyLines = currentSession.bodyBuffer.length() > 0 ? currentSession.bodyBuffer.toString() : "";
            if (contactHost != null && contactHost.length() > 0 && contactPort > 0) {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            } else {
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
            }
            SdpSession localSdp = currentSession.localSdp;
            String builtSdp;
            String contentType;
            if (localSdp != null && localSdp.enabled && (builtSdp = localSdp.buildOrNull()) != null && builtSdp.length() > 0) {
                contentType = "Content-Type: application/SDP\r\n";
                sdpBody = builtSdp;
            } else {
                contentType = "";
            }
            // The Content-Length line carries its own CRLF, so the next CRLF is the blank line
            // that ends the headers.
            String contentLength = "Content-Length: " + sdpBody.length() + SipConstants.CRLF;
            String messageSndForUpdate = statusLine + headerLines + bodyLines + currentSession.fromHeader + SipConstants.CRLF + currentSession.toHeader + SipConstants.CRLF + currentSession.routeHeader + SipConstants.CRLF + currentSession.cseqHeader + SipConstants.CRLF + currentSession.contactHeader
                    + SipConstants.CRLF + contentType + contentLength + SipConstants.CRLF + sdpBody;
            if (messageSndForUpdate.length() > 0 && sender != null) {
                byte[] requestBytes = messageSndForUpdate.getBytes();
                if (messageSndForUpdate.length() > 0) {
                    if (SipConstants.debugLog) {
                        System.out.println("SENT\n" + messageSndForUpdate);
                    }
                    // lastReceived is stamped before the send attempts, whatever their outcome.
                    currentSession.lastReceived = new Date();
                    // resend until the whole datagram went out or the retry limit is reached
                    for (; sendCount < SipConstants.sendRetryCount; sendCount++) {
                        connectionThread = sender;
                        session = currentSession;
                        if (requestBytes.length == connectionThread.sendMessage(session.remoteHost, session.remotePort, requestBytes, requestBytes.length)) {
                            break;
                        }
                    }
                    // The session is marked connected after the loop whether or not any attempt
                    // sent the full length.
                    currentSession.setTimestamp(SipConstants.STATE_CONNECTED);
                    SdpSession remoteSdp = currentSession.remoteSdp;
                    if (remoteSdp != null && remoteSdp.enabled) {
                        AudioPlayer player = callController;
                        if (player != null) {
                            MediaEndpoint remoteEndpoint = remoteSdp.endpoint;
                            if (remoteEndpoint != null && remoteEndpoint.active && player != null) {
                                player.start(remoteEndpoint.port, remoteEndpoint.host, remoteEndpoint.codec);
                                SdpSession ownSdp = currentSession.localSdp;
                                if (ownSdp != null) {
                                    MediaEndpoint localEndpoint = ownSdp.endpoint;
                                    if (localEndpoint != null) {
                                        // The local codec is applied only when the controller
                                        // still reports not started after start().
                                        if (!callController.started) {
                                            callController.setCodec(localEndpoint.codec);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public void endCall() {
        Log.e("homeview", String.format("callMode : %08X", callMode));

        if (moviePlayView != null) moviePlayView.clearPendingFrames();
        // (byte) 0xFF equals -1, the value changeCallMode stores for a cleared mode, so the
        // closing mode change runs only while a mode is set.
        if (callMode != (byte) 0xFF) {
            changeCallMode((byte) 13, callMode);
        }

        // viewPager must already be set; there is no null check for it here.
        viewPager.setOnTouchListener(null);
        cameraOn = false;

        AudioController.setActive(false);
        try {
            // Only the thread matching useTcpVideo is stopped; callActive is cleared and the movie
            // closed only if that thread is still alive.
            if (!SipConstants.useTcpVideo) {
                if (rtpThread != null && rtpThread.isAlive()) {
                    rtpThread.owner.active = false;
                    rtpThread.interrupt();
                    rtpThread.closeUdp();
                    callActive = false;
                    if (moviePlayView != null) {
                        moviePlayView.closeMovie();
                    }
                }
            } else if (altPlayThread != null && altPlayThread.isAlive()) {
                altPlayThread.owner.active = false;
                altPlayThread.interrupt();
                altPlayThread.closeTcp();
                callActive = false;
                if (moviePlayView != null) {
                    moviePlayView.closeMovie();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (currentSession != null && currentSession.active) {
                currentSession.setClosed(true);
            }
            releaseCall();
            holding = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Removing the pending hangup and dropping its handler keeps a queued hangup from running
        // after the call has ended.
        Handler timerHandler = hangupHandler;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(pendingHangup);
            hangupHandler = null;
        }

        // bring back the idle screen once the call has wound down
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraImage = callFragment.imageView;
                if (cameraImage != null) {
                    cameraImage.setVisibility(View.VISIBLE);
                }

                if (forceUpdate && avatarView2 != null)
                    avatarView2.setVisibility(View.VISIBLE);

                progressBar = callFragment.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                hangupButton = callFragment.startButton;
                if (hangupButton != null) {
                    hangupButton.setVisibility(View.VISIBLE);
                }

                menuLayoutTop = callFragment.saveLayout;
                if (menuLayoutTop != null) {
                    menuLayoutTop.setVisibility(View.VISIBLE);
                }

                menuLayoutMiddle = callFragment.voiceLayout;
                if (menuLayoutMiddle != null) {
                    menuLayoutMiddle.setVisibility(View.VISIBLE);
                }

                bottomBar = callFragment.pushLayout;

                if (bottomBar != null) {
                    // The bottom bar is shown only when no status label is present.
                    bottomBar.setVisibility((!hasStatusLabel()) ? View.VISIBLE : View.GONE);
                }
                viewPager.setIsEnabled(false);
            }
        }, 4000);
    }

    /**
     * 12 enters mode from and 13 clears it to -1; each posts a message to the static handler 10 s
     * later (1 and 0 respectively). Any other value only clears the busy flags and sends the
     * dismiss message.
     */
    public void changeCallMode(byte called, byte from) {
        handlerBusy = false;
        isHandlerBusy = false;
        Log.e("homeview flag in", String.format("%d, %s", from, targetName));
        if (called == 12) {
            handler.sendEmptyMessageDelayed(1, 10000);
        } else if (called == 13) {
            handler.sendEmptyMessageDelayed(0, 10000);
        }

        Log.e("homeview flag out", String.format("%d", from));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this send throws, e.g. while dismissHandler is null, the catch ends a
                    // call in progress and finishes the shared instance even when no call was
                    // running.
                    dismissHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (currentSession != null && CallSession.callStatus == SipConstants.STATE_IN_CALL) {
                        Log.e("homeview", "home->callend");
                        endCall();
                    }

                    instance.finish();
                }
            }
        }).start();

        // These assignments run after the worker thread has been started, so that thread may see
        // callMode, errorFlag and modeCleared before or after they change.
        if (called == 12) {
            callMode = from;

            errorFlag = true;
            modeCleared = false;
        } else if (called == 13) {
            callMode = -1;
            errorFlag = false;
            modeCleared = true;
        }
    }
}
