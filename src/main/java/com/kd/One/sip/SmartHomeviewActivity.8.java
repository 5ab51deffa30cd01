package com.kd.One.sip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import callback.CallbackListener;
import app.network.SaveConfigPrefs;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;

/**
 * Activity that keeps SIP registration and call state. currentSession, isCallActive, callReady and
 * videoPlaying are static and shared by every instance.
 */
public class SmartHomeviewActivity extends AppCompatActivity {
    public static boolean videoPlaying;
    public static MoviePlayView moviePlayView;
    public static Context appContext;
    private static Handler timerHandler = new Handler();
    public static boolean isCallActive = false;
    public static boolean callReady = false;
    public static CallSession currentSession = null;
    private CallbackListener callbackHandler;
    private Handler handler;
    private TextView statusText;
    private SaveConfigPrefs mediaEngine;
    private LoadingDialog alertDialog;
    private MessageDialog messageDialog;
    private ProgressDialog progressDialog;
    private String targetNumber;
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
    public int retryCount3 = 0;
    Date createdDate = new Date();
    public int retryCount2 = 0;
    private Handler uiHandler3 = new Handler();
    private boolean registered = false;
    public final String authUser;
    public final String localHostName;
    public final String localHost;
    public final String localPort;
    public final String assertedUser;
    public final String fromTag;
    public final String displayName2;
    public final int sessionId;
    public ConnectionThread sender;
    public Timer callTimer;
    Date lastCheckTime;
    public boolean active2;
    public String viaHeader;
    public String maxForwardsHeader;
    public String fromHeader;
    public String callIdHeader;
    public String cseqHeader;
    public String expiresHeader;
    public String allowHeader;
    public String contactHeader;
    public String cseqText;
    public String cameraLabel;
    public String fromTag2;
    public String serverHost;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String authNonce;
    public String authRealm;
    public String authPassword;
    public String localAddress;
    public String audioCodec;
    public String authorization;
    public int localPort3;
    public int callState;
    public Date lastRegisterTime;
    public String contactHost;
    public int contactPort;
    public String registrarHost;
    public int registrarPort;
    public int expiresSeconds;
    public int cseqInt;
    public AudioPlayer callController;
    public boolean connecting;
    ConnectivityManager connectivityManager;
    protected int networkState;
    String authNonce2;
    String authNonce3;
    String routeHeader;
    int attemptCount;
    String contentLengthHeader;
    String cseqHeader2;
    String allowHeader2;
    String contentLengthHeader2;
    String statusDetail;
    Activity activity;
    String callStatus;
    int callDuration;
    String lastResponse;
    boolean mobileAllowed;
    boolean mediaReady;
    boolean audioStarted;
    boolean callAnswered;
    boolean ringing;
    boolean holding;
    boolean connected2;
    boolean muted;
    boolean pendingPlay;
    boolean connected3;
    boolean conferenceActive;
    boolean speakerOn;
    Timer keepAliveTimer;
    Timer expiryTimer;
    String lastMessage;
    protected ToneGenerator toneGenerator;
    protected Ringtone ringtone;
    protected MediaPlayer mediaPlayer;
    public boolean inCall;
    private boolean paused;
    private Messenger messenger;
    private View.OnClickListener clickListener;
    private View.OnClickListener confirmListener;

    /**
     * Builds and sends an INVITE to callCode. inCall is set before any check, so it stays true
     * even when this returns false. Returns false if there is no idle session, if not registered,
     * if prepareInvite fails or if the code is empty.
     */
    public boolean sendInvite3(String callCode) {
        this.inCall = true;
        if (currentSession == null || currentSession.active) {
            return false;
        }
        // When not registered, a pending registration becomes an unregister request and the call
        // is reported as ended with codeNotRegistered. The session is cleared and false is
        // returned, even if an exception occurs.
        if (this.callState != SipConstants.stateRegistered) {
            try {
                if (currentSession.registerPending) {
                    SipConstants.unregisterRequested = true;
                    currentSession.registerPending = false;
                }
                onCallEnded("Not registered.", true, 0, SipConstants.codeNotRegistered, false, currentSession.reasonCode);
                currentSession.clearState();
                return false;
            } catch (Exception ex) {
                return false;
            }
        }
        // The session takes the current counter value, then the shared counter advances. It wraps
        // to 1 once the advanced value passes 65556. For example, a counter of 65556 gives this
        // INVITE CSeq 65556 and resets the counter to 1.
        currentSession.cseq = SipConstants.cseqCounter;
        int i = SipConstants.cseqCounter + 1;
        SipConstants.cseqCounter = i;
        if (i > 65556) {
            SipConstants.cseqCounter = 1;
        }
        if (!currentSession.prepareInvite(this.userName, this.authNonce, this.authRealm, this.authPassword, callCode, this.serverHost, this.remotePort, this.serverDomain, this.localAddress, this.localPort3)) {
            return false;
        }
        // By the time this check runs, the CSeq counter has already advanced and prepareInvite has
        // already run, so an empty code still uses up a sequence number.
        if (callCode.length() <= 0) {
            return false;
        }
        currentSession.requestLine = "INVITE sip:" + callCode + "@" + this.serverDomain + ":" + this.remotePort + " SIP/2.0";
        Date timestamp = new Date();
        currentSession.branch = SipConstants.newBranch();
        currentSession.viaHeader = "Via: SIP/2.0/UDP " + this.localAddress + ":" + this.localPort3 + ";branch=" + currentSession.branch + ";rport";
        currentSession.maxForwardsHeader = "Max-Forwards: 70";
        // The account's contact address is used only when both host and a positive port are set;
        // otherwise the session's values are used.
        if (this.contactHost == null || this.contactHost.length() <= 0 || this.contactPort <= 0) {
            currentSession.contactHeader = "Contact: <sip:" + this.userName + "@" + currentSession.contactHost + ":" + currentSession.contactPort + ">";
        } else {
            currentSession.contactHeader = "Contact: <sip:" + this.userName + "@" + this.contactHost + ":" + this.contactPort + ">";
        }
        currentSession.toHeader = "To: \"" + callCode + "\"<sip:" + callCode + "@" + currentSession.localHost + ":" + currentSession.localPort + ">";
        currentSession.fromTag = SipConstants.newTag();
        currentSession.fromHeader = "From: \"" + currentSession.displayName + "\"<sip:" + currentSession.displayName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">;tag=" + currentSession.fromTag;
        // The Call-ID combines a hash of this activity's viaHeader field (not the session Via
        // built above), a hash of a fixed literal, and the seconds field of the current time. That
        // field only runs from 0 to 59, so it changes little between calls.
        currentSession.callId = SipConstants.hashString(this.viaHeader) + SipConstants.hashString("1198602188") + timestamp.getSeconds() + ".";
        currentSession.callIdHeader = "Call-ID: " + currentSession.callId;
        currentSession.cseqHeader = "CSeq: " + currentSession.cseq + " INVITE";
        currentSession.allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
        currentSession.userAgentHeader = "User-Agent: ExampleVendor SmartSip release 0100o";
        String assertedLine = "";
        if (currentSession.assertedUser == null || currentSession.assertedUser.length() <= 0) {
            currentSession.assertedIdentityHeader = null;
        } else {
            currentSession.assertedIdentityHeader = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@" + currentSession.contactHost + ":" + currentSession.contactPort + ">";
            // assertedLine carries its own line break, so concatenating it when empty leaves the
            // message well formed.
            assertedLine = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@" + currentSession.contactHost + ":" + currentSession.contactPort + ">" + SipConstants.lineBreak;
        }
        // The RTP state is reset only when a positive port is allocated. setPorts below receives
        // the allocated value either way.
        int allocatedPort = SipConstants.allocatePort();
        if (allocatedPort > 0) {
            currentSession.resetRtp();
        }
        if (currentSession.sdpSession != null && currentSession.sdpSession.active) {
            currentSession.sdpSession.setPorts(SipConstants.mediaPort, allocatedPort);
            // The preferred codec is listed first in the offer. The other G.711 law follows as a
            // fallback.
            if (SipConstants.preferredCodec == SipConstants.pcmuCodec) {
                currentSession.sdpSession.addCodec(SipConstants.mediaPort, SipConstants.pcmuCodec, "PCMU/8000");
                currentSession.sdpSession.addCodec(SipConstants.mediaPort, SipConstants.pcmaCodec, "PCMA/8000");
            } else {
                currentSession.sdpSession.addCodec(SipConstants.mediaPort, SipConstants.pcmaCodec, "PCMA/8000");
                currentSession.sdpSession.addCodec(SipConstants.mediaPort, SipConstants.pcmuCodec, "PCMU/8000");
            }
            // telephone-event with events 0-15 advertises the DTMF keys.
            currentSession.sdpSession.addCodec(SipConstants.mediaPort, PacketHeader.typeCode, "telephone-event/8000");
            currentSession.sdpSession.addFmtp(SipConstants.mediaPort, PacketHeader.typeCode, "0-15");
        }
        // The Content-Type value carries its own CRLF, unlike the other headers. It stays empty
        // when there is no SDP, so no blank line is added.
        currentSession.contentTypeHeader = "";
        String body = "";
        if (currentSession.sdpSession != null && currentSession.sdpSession.active) {
            currentSession.contentTypeHeader = "Content-Type: application/SDP" + "\r\n";
            body = currentSession.sdpSession.toSdp();
            // Content-Length counts characters; it matches the byte count only while the SDP body
            // stays ASCII.
            currentSession.contentLengthHeader = "Content-Length: " + body.length();
        } else {
            currentSession.contentLengthHeader = "Content-Length: 0";
        }
        // The state becomes calling before sending, so it stays calling even if no send succeeds.
        currentSession.setState(SipConstants.stateCalling);
        currentSession.accountNumber = SipConstants.codeNotRegistered;
        // The two variants differ only in the Route header placed after P-Asserted-Identity.
        if (currentSession.routeHeader == null || currentSession.routeHeader.length() <= 0) {
            currentSession.sipMessage = currentSession.requestLine + SipConstants.lineBreak + currentSession.viaHeader + SipConstants.lineBreak + currentSession.maxForwardsHeader + SipConstants.lineBreak + currentSession.contactHeader + SipConstants.lineBreak + currentSession.fromHeader + SipConstants.lineBreak + currentSession.toHeader + SipConstants.lineBreak + currentSession.callIdHeader + SipConstants.lineBreak + currentSession.cseqHeader + SipConstants.lineBreak + currentSession.allowHeader + SipConstants.lineBreak + currentSession.userAgentHeader + SipConstants.lineBreak + assertedLine + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.headerEnd + body;
        } else {
            currentSession.sipMessage = currentSession.requestLine + SipConstants.lineBreak + currentSession.viaHeader + SipConstants.lineBreak + currentSession.maxForwardsHeader + SipConstants.lineBreak + currentSession.contactHeader + SipConstants.lineBreak + currentSession.fromHeader + SipConstants.lineBreak + currentSession.toHeader + SipConstants.lineBreak + currentSession.callIdHeader + SipConstants.lineBreak + currentSession.cseqHeader + SipConstants.lineBreak + currentSession.allowHeader + SipConstants.lineBreak + currentSession.userAgentHeader + SipConstants.lineBreak + assertedLine + currentSession.routeHeader + SipConstants.lineBreak + currentSession.contentTypeHeader + currentSession.contentLengthHeader + SipConstants.headerEnd + body;
        }
        // When there is no sender the INVITE is built but not sent, and the caller still gets
        // true.
        if (currentSession.sipMessage.length() <= 0 || this.sender == null) {
            return true;
        }
        byte[] sendData = currentSession.sipMessage.getBytes();
        if (currentSession.sipMessage.length() <= 0) {
            return true;
        }
        if (SipConstants.debugLog) {
            System.out.println("SEND\n" + currentSession.sipMessage);
        }
        // retry until the whole packet has been sent
        for(int retry=0;retry< SipConstants.sendRetries;retry++){
            if(sendData.length==sender.sendMessage(currentSession.peerHost,currentSession.peerPort,sendData,sendData.length)){
                break;
            }
        }
        currentSession.lastSent = new Date();
        currentSession.lastActivity = new Date();
        currentSession.sendCount++;
        return true;
    }

    public final void notifyUiUpdate(int status, String msg, boolean isReady) {
        if (status == 0) {
            try {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!callAnswered) {
                            if (mediaReady) {
                            } else {
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the teardown by the shared CallSession.currentState. Connected, ringing or hold sends
     * BYE. Calling, stopped or terminated sends CANCEL. An incoming call from rejectSource gets a
     * 480. Other states are cleaned up locally. Returns false only when no session is active.
     */
    public boolean terminateCall() {
        Log.i(logTag, "callTerminate");
        if (currentSession == null || !currentSession.active) {
            return false;
        }
        currentSession.setAlive(false);
        if ( CallSession.currentState == SipConstants.stateConnected ||  CallSession.currentState == SipConstants.stateRinging ||  CallSession.currentState == SipConstants.stateHold) {
            setCallStatus("Call disconnecting.", false);
            Date currentTime = new Date();
            if (currentSession.connectTime != null) {
                int seconds = (int) (currentTime.getTime() - currentSession.connectTime.getTime()) / 1000;
            }

            if (this.callController != null) {
                this.callController.stop();
            }
            return sendBye();
        }
        if ( CallSession.currentState == SipConstants.stateCalling ||  CallSession.currentState == SipConstants.stateStopped ||  CallSession.currentState == SipConstants.stateTerminated) {
            setCallStatus("Call cancelling.", false);

            if (this.callController != null) {
                this.callController.stop();
            }
            return sendCancel();
        }
        if (currentSession.accountNumber == SipConstants.rejectSource && (CallSession.currentState == SipConstants.stateIncoming || CallSession.currentState == SipConstants.stateAnswering)) {
            setCallStatus("Call reject.", false);
            // 480 is Temporarily Unavailable.
            return sendRejectResponse(480);
        }
        // A call already cancelling is left as is.
        if (!currentSession.active || CallSession.currentState == SipConstants.stateCancelling) {
            return true;
        }
        // Local teardown with no network message; exceptions are swallowed and true is still
        // returned.
        try {
            if (currentSession.registerPending) {
                SipConstants.unregisterRequested = true;
                currentSession.registerPending = false;
            }
            if (this.callController != null) {
                this.callController.stop();
            }
            onCallEnded("", false, currentSession.statusCode, currentSession.accountNumber, currentSession.statusCode == 200, currentSession.reasonCode);
            currentSession.clearState();
            return true;
        } catch (Exception ex2) {
            return true;
        }
    }

    /**
     * Does nothing when the status is unchanged, so clearDetail only takes effect on a change. If
     * callStatus is still null, compareTo throws, the exception is caught and nothing is stored.
     */
    public final void setCallStatus(String status, boolean clearDetail) {
        try {
            if (this.callStatus.compareTo(status) == 0) {
                return;
            }
            this.callStatus = status;
            if (clearDetail) {
                statusDetail = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. Tones stop and flags clear first. Then comes unregister, then the media
     * reset, then timer and socket shutdown, and last the shared session is nulled.
     */
    public void closeData() {
        Log.d(logTag, "closeData");

        setRingtoneActive(false);
        setDialToneActive(false);
        SipConstants.callFinished = false;
        callReady = false;
        isCallActive = false;
        AlarmManagerReceiver.homeActivity = null;

        // Unregister goes out while sender and the session still exist; both are closed or nulled
        // further down.
        this.sendUnregister(registrarHost, registrarPort);
        this.callState = SipConstants.stateIdle;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // timerHandler is static, so this also drops messages queued by any other instance of this
        // activity.
        timerHandler.removeMessages(0);
        uiHandler3.removeMessages(0);

        this.resetSession();

        try {
            if (AudioController.audioManager != null) {
                AudioController.audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // resetSession, called above, builds and starts a new AudioPlayer. This block releases
        // that new instance. If callController is null the exception is caught and printed.
        try {
            callController.audioController.release();
            callController.audioController = null;
            callController = null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            if (callTimer != null) {
                callTimer.cancel();
            }
            callTimer = null;
            if (keepAliveTimer != null) {
                keepAliveTimer.cancel();
                keepAliveTimer = null;
            }

            try {
                if (this.sender != null) {
                    if (this.sender.socket != null) {
                        this.sender.socket.close();
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }

            // currentSession is static and becomes null here. onMessageReceived dereferences it
            // without a null check, so it must not run after closeData.
            callReady = false;
            active2 = false;
            currentSession = null;
            sender = null;

            if (this.toneGenerator != null) {
                this.toneGenerator.release();
            }
            if (this.ringtone != null && this.ringtone.isPlaying()) {
                this.ringtone.stop();
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }

        } catch (Exception e5) {
            e5.printStackTrace();
        }

        try {
            if (expiryTimer != null) {
                expiryTimer.cancel();
                expiryTimer = null;
            }
        } catch (Exception e7) {
            e7.printStackTrace();
        }
    }

    /**
     * Stops the video thread that matches videoEnabled: the UDP thread when it is false, the TCP
     * thread when it is true. Then it clears call flags and starts a fresh AudioPlayer on
     * mediaPort in call mode.
     */
    public void resetSession() {
        try {
            if (AudioController.audioManager != null) {
                AudioController.audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.callController != null && this.callController.audioController != null) {
                this.callController.audioController.release();
            }

            try {
                if (!SipConstants.videoEnabled) {
                    if (this.rtpThread != null && this.rtpThread.isAlive()) {
                        if (this.rtpThread != null) {
                            // The stop flag is cleared before the interrupt so the thread sees it
                            // when woken.
                            this.rtpThread.state.active = false;
                            this.rtpThread.interrupt();
                            this.rtpThread.closeUdp();

                            try {
                                videoPlaying = false;
                                moviePlayView.closeMovie();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                } else if (SipConstants.videoEnabled) {
                    if (this.altPlayThread != null && this.altPlayThread.isAlive()) {
                        if (this.altPlayThread != null) {
                            this.altPlayThread.state.active = false;
                            this.altPlayThread.interrupt();
                            this.altPlayThread.closeTcp();

                            try {
                                videoPlaying = false;
                                moviePlayView.closeMovie();
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            this.lastMessage = "";
            this.holding = false;
            this.muted = false;
            this.pendingPlay = false;
            this.connected3 = false;
            this.speakerOn = false;
            this.conferenceActive = false;
            SipConstants.inviteSent = false;
            this.callDuration = 0;
            this.connected2 = false;
            this.mobileAllowed = false;

            callController = new AudioPlayer(SipConstants.mediaPort);

            try {
                // Nulling first means a failed lookup leaves no stale AudioManager behind.
                AudioController.audioManager = null;
                AudioController.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            } catch (Exception e5) {
            }
            callController.setup();
            callController.startAudio();
            AudioController.setCallMode(true);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the file contents preceded by two bytes of -2, so a 1000-byte file yields 1002
     * bytes. Returns null when the file is missing or cannot be read.
     */
    public byte[] readVideoFile(Context context, String filePath) {
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] byteFile = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();

            FileInputStream in = new FileInputStream(new File(filePath));
            byte[] buff = new byte[1024];
            int len = -1;

            byteArrayOutputStream.write(new byte[]{-2}, 0, 1);
            byteArrayOutputStream.write(new byte[]{-2}, 0, 1);

            while (-1 != (len = in.read(buff))) {
                byteArrayOutputStream.write(buff, 0, len);
            }
            byteFile = byteArrayOutputStream.toByteArray();

            Log.i(logTag, "video length : " + byteFile.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteFile;
    }

    /**
     * Only typeMessage input is handled. A message matches when the value parsed under headerVia
     * equals the session callId. The value parsed under headerCallId is then stored as remoteTag.
     */
    public void onMessageReceived(String response, int type, String server, int responseCode) {
        if (type == SipConstants.typeMessage) {
            // In an updated dialog only the stateInfoA and stateInfoB states accept the message;
            // others return with no change. A failure to start capture is ignored, so the call
            // still counts as connected.
            if (currentSession.active && currentSession.dialogState == SipConstants.stateUpdated) {
                if (CallSession.currentState != SipConstants.stateInfoA && CallSession.currentState != SipConstants.stateInfoB) {
                    return;
                }
                new SipResponse(response);
                HeaderParser via = new HeaderParser(response, SipConstants.headerVia);
                if (via.found) {
                    if (via.value != null && via.value.length() > 0 && currentSession.callId != null && via.value.compareTo(currentSession.callId) == 0) {
                        HeaderParser to = new HeaderParser(response, SipConstants.headerCallId);
                        if (to.found) {
                            currentSession.remoteTag = to.getValue();
                            currentSession.dialogState = SipConstants.stateAccepted;
                            currentSession.setState(SipConstants.stateConnected);
                            currentSession.markConnected();
                            try {
                                this.callController.audioController.startCapture();
                            } catch (Exception e) {
                            }
                            this.notifyCallConnected();
                        }
                        return;
                    }
                    System.out.println("Invalid call");
                }
                return;
            }
        }

        if (type == SipConstants.typeMessage && currentSession.active && CallSession.currentState == SipConstants.stateRinging) {
            new SipResponse(response);
            HeaderParser via = new HeaderParser(response, SipConstants.headerVia);
            if (via.found) {
                if (via.value != null && via.value.length() > 0 && currentSession.callId != null && via.value.compareTo(currentSession.callId) == 0) {
                    HeaderParser to = new HeaderParser(response, SipConstants.headerCallId);
                    if (to.found) {
                        currentSession.remoteTag = to.getValue();
                        currentSession.setState(SipConstants.stateConnected);
                        this.setCallStatus("Connected.", false);
                        this.callController.audioController.startCapture();
                        this.notifyCallConnected();
                    }
                    return;
                }
                System.out.println("Invalid call");
            }
        } else {
            // For answering or cancelling, a matching message ends the call locally without
            // sending anything.
            if (type == SipConstants.typeMessage && currentSession.active && (CallSession.currentState == SipConstants.stateAnswering || CallSession.currentState == SipConstants.stateCancelling)) {
                Log.i("HOMEVIEW", "TEST2 3333");
                HeaderParser via = new HeaderParser(response, SipConstants.headerVia);
                if (via.found) {
                    if (via.value != null && via.value.length() > 0 && currentSession.callId != null && via.value.compareTo(currentSession.callId) == 0) {
                        if (this.callController != null) {
                            this.callController.stop();
                        }
                        try {
                            if (currentSession.registerPending) {
                                SipConstants.unregisterRequested = true;
                                currentSession.registerPending = false;
                            }
                            this.onCallEnded("", false, currentSession.statusCode, currentSession.accountNumber, false, currentSession.reasonCode);
                            currentSession.clearState();
                            return;
                        } catch (Exception ex1) {
                            return;
                        }
                    }
                    System.out.println("Invalid call");
                }
            }
        }
    }

    public boolean isTimedOut() {
        // The first call after connecting is set reports a timeout once and clears the flag.
        if (this.connecting) {
            this.connecting = false;
            return true;
        }
        // The cast to int applies to the millisecond difference before the division, so the result
        // wraps after about 24.8 days. lastRegisterTime must be set whenever connecting is false.
        int elapsedSeconds = (int) (new Date().getTime() - this.lastRegisterTime.getTime()) / 1000;
        // A registration counts as stale 10 seconds before it expires, or after 60 seconds,
        // whichever comes first. With expires 3600 this is true after 61 s; with expires 30 it is
        // true after 21 s.
        return elapsedSeconds > this.expiresSeconds - 10 || elapsedSeconds > 60;
    }
}
