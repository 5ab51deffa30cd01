package com.kd.One.sip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;

public class SmartHomeviewActivity extends AppCompatActivity {
    public static int videoWidth = 640;
    public static int videoHeight = 480;
    public static byte callMode;
    public static MoviePlayView moviePlayView;
    public static CallSession currentSession = null;

    private callback.CallbackListener callbackHandler;
    private Handler handler;
    private TextView statusText;
    public ImageView avatarView;
    private app.network.SaveConfigPrefs mediaEngine;
    private ProgressDialog progressDialog;
    private String assertedIdentityHeader;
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
    public final String assertedUser;
    public final String fromTag;

    public ConnectionThread sender;
    public Timer callTimer;
    Date cseqDate;

    public String accountName;
    public String serverHost;
    public String cameraLabel;
    public String registerAuth;
    public String assertedUri;
    public String fullRequest;
    public int remotePort;
    public String serverDomain;
    public String userName;
    public String callIdHeader;
    public String authRealm3;
    public String authNonce3;
    public String localAddress;
    public int localPort3;
    public Date lastRegisterTime;
    public String contactHost;
    public int contactPort;
    public String audioCodec;
    public int attemptCount;
    public boolean audioActive;
    public int expiresSeconds;
    public int callRunning;

    String accountNumber;
    String authRealm;
    String authPassword;
    int attempteventCount;
    String peerName;
    String peerAddress;
    String peerNumber;
    String authNonce2;
    Activity activity;
    String messageText;
    boolean isIncoming;
    boolean isAnswered;
    boolean connected3;
    boolean callActive2;
    boolean dialing;
    Date lastFrameTime;

    protected ToneGenerator toneGenerator;
    protected MediaPlayer mediaPlayer;
    Comparator comparator;
    private Runnable pendingRegister;
    private View.OnClickListener clickListener;

    public boolean sendInvite(String instructions) {
        if (currentSession != null && currentSession.active) {

            SipConstants.cseqCounter++;
            currentSession.cseq = SipConstants.cseqCounter;
            if (SipConstants.cseqCounter > 65556)
                SipConstants.cseqCounter = 1;
            String str = "";
            currentSession.authHeader = "";
            currentSession.authHeader2 = "";
            currentSession.authHeader3 = "";
            currentSession.authHeader4 = "";

            // Answer a proxy challenge, if the response carried one
            HeaderParser sipHeader = new HeaderParser(instructions, SipConstants.PROXY_AUTH_HEADER);
            if (sipHeader.found) {
                com.kd.One.sip.SipAuthChallenge A = new com.kd.One.sip.SipAuthChallenge(sipHeader.value,
                        SipConstants.PROXY_AUTH_HEADER);
                if (A.valid && A.nonce.length() > 0 && A.realm.length() > 0) {
                    String HA1 = A.scheme;
                    String HA2 = "" + serverDomain + ":" + remotePort;
                    currentSession.authHeader = buildProxyAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_PRIMARY);
                    currentSession.authHeader2 = buildProxyAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_SECOND);
                    currentSession.authHeader3 = buildProxyAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_THIRD);
                    currentSession.authHeader4 = buildProxyAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_FOURTH);
                }
            }

            currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + "";
            currentSession.branch = SipConstants.newBranch();
            currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch="
                    + currentSession.branch + ";rport";
            currentSession.maxForwardsHeader = "Max-Forwards: 70";

            if (contactHost != null && contactHost.length() > 0
                    && contactPort > 0)
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            else
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":"
                        + currentSession.localPort + ">";

            currentSession.toHeader = "" + currentSession.remoteUser + "" + currentSession.remoteUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">";
            currentSession.fromTag = SipConstants.newTag();
            currentSession.fromHeader = "From: \"" + currentSession.localUser + "" + currentSession.localUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;

            currentSession.cseqHeader = "CSeq: " + currentSession.cseq + " INVITE";
            currentSession.allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
            currentSession.userAgentHeader = "User-Agent: SampleWare SmartSip release 0100o";

            String x;
            if (currentSession.assertedUser != null && currentSession.assertedUser.length() > 0) {
                currentSession.assertedIdentityHeader = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@"
                        + currentSession.localHost + ":" + currentSession.localPort + ">";
                x = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@" + currentSession.localHost
                        + ":" + currentSession.localPort + ">" + SipConstants.CRLF;
            } else {
                currentSession.assertedIdentityHeader = null;
                x = "";
            }

            if (currentSession.sdp == null) {
                int audiocodecStatus = SipConstants.getAudioCodec();
                if (audiocodecStatus > 0)
                    currentSession.createSdp();
                if (currentSession.sdp != null && currentSession.sdp.valid) {
                    currentSession.sdp.addMedia(SipConstants.MEDIA_AUDIO,
                            audiocodecStatus);
                    // The preferred payload is listed first
                    if (SipConstants.preferredPayload == SipConstants.PAYLOAD_DEFAULT) {
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_DEFAULT, "");
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_PCMA, "PCMA/8000");
                    } else {
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_PCMA, "PCMA/8000");
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_DEFAULT, "");
                    }
                    currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                            PacketHeader.typeCode, "telephone-event/8000");
                    currentSession.sdp.addFmtp(SipConstants.MEDIA_AUDIO,
                            PacketHeader.typeCode, "0-15");
                }
            }

            currentSession.contentTypeHeader = "";

            if (currentSession.sdp != null && currentSession.sdp.valid) {
                currentSession.contentTypeHeader = "Content-Type: application/SDP\r\n";
                str = currentSession.sdp.compose();
                currentSession.contentLengthHeader = "Content-Length: " + str.length();
            } else {
                currentSession.contentLengthHeader = "Content-Length: 0";
            }

            currentSession.setState(SipConstants.STATE_INVITING);
            currentSession.callType = SipConstants.CALL_TYPE_OUTGOING;

            if (currentSession.authHeader != null && currentSession.authHeader.length() > 0) {
                currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader +
                        SipConstants.CRLF + currentSession.maxForwardsHeader +
                        SipConstants.CRLF + currentSession.contactHeader +
                        SipConstants.CRLF + currentSession.fromHeader +
                        SipConstants.CRLF + currentSession.toHeader +
                        SipConstants.CRLF + currentSession.callIdHeader +
                        SipConstants.CRLF + currentSession.cseqHeader +
                        SipConstants.CRLF + currentSession.allowHeader +
                        SipConstants.CRLF + currentSession.userAgentHeader +
                        SipConstants.CRLF + x + currentSession.authHeader
                        + SipConstants.CRLF + currentSession.contentTypeHeader
                        + currentSession.contentLengthHeader + SipConstants.HEADER_END + str;
                if (currentSession.message.length() > 0 && sender != null) {
                    byte mes1[] = currentSession.message.getBytes();
                    if (currentSession.message.length() > 0) {
                        if (SipConstants.DEBUG)
                            System.out.println("SEND\n" + currentSession.message);
                        for (int retryCnt = 0; retryCnt < SipConstants.SEND_RETRY; retryCnt++) {
                            if (mes1.length == sender.sendPacket(currentSession.remoteAddress, currentSession.remotePort,
                                    mes1, mes1.length))
                                break;
                        }
                        currentSession.inviteTime = new Date();
                        currentSession.lastSendTime = new Date();
                        return true;
                    }
                }
                return true;
            } else {
                currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader +
                        SipConstants.CRLF + currentSession.maxForwardsHeader +
                        SipConstants.CRLF + currentSession.contactHeader +
                        SipConstants.CRLF + currentSession.fromHeader +
                        SipConstants.CRLF + currentSession.toHeader +
                        SipConstants.CRLF + currentSession.callIdHeader +
                        SipConstants.CRLF + currentSession.cseqHeader +
                        SipConstants.CRLF + currentSession.allowHeader +
                        SipConstants.CRLF + currentSession.userAgentHeader +
                        SipConstants.CRLF + x
                        + currentSession.contentTypeHeader
                        + currentSession.contentLengthHeader + SipConstants.HEADER_END + str;
                if (currentSession.message.length() > 0 && sender != null) {
                    byte mes1[] = currentSession.message.getBytes();
                    if (currentSession.message.length() > 0) {
                        if (SipConstants.DEBUG)
                            System.out.println("SEND\n" + currentSession.message);
                        for (int retryCnt = 0; retryCnt < SipConstants.SEND_RETRY; retryCnt++) {
                            if (mes1.length == sender.sendPacket(currentSession.remoteAddress, currentSession.remotePort,
                                    mes1, mes1.length))
                                break;
                        }
                        currentSession.inviteTime = new Date();
                        currentSession.lastSendTime = new Date();
                        return true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean sendInviteWithFallback(String instructions) {
        if (currentSession != null && currentSession.active) {

            SipConstants.cseqCounter++;
            currentSession.cseq = SipConstants.cseqCounter;
            if (SipConstants.cseqCounter > 65556)
                SipConstants.cseqCounter = 1;
            String str = "";
            currentSession.authHeader = "";
            currentSession.authHeader2 = "";
            currentSession.authHeader3 = "";
            currentSession.authHeader4 = "";

            // Answer a server challenge, trying both header forms
            HeaderParser sipHeader = new HeaderParser(instructions, SipConstants.WWW_AUTH_HEADER);
            if (!sipHeader.found) {
                sipHeader = new HeaderParser(instructions, SipConstants.WWW_AUTH_HEADER_ALT);
            }
            if (sipHeader.found) {
                com.kd.One.sip.SipAuthChallenge A = new com.kd.One.sip.SipAuthChallenge(sipHeader.value,
                        SipConstants.WWW_AUTH_HEADER);
                if (!A.valid) {
                    A = new com.kd.One.sip.SipAuthChallenge(sipHeader.value, SipConstants.WWW_AUTH_HEADER_ALT);
                }
                if (A.valid && A.nonce.length() > 0 && A.realm.length() > 0) {
                    String HA1 = A.scheme;
                    String HA2 = "" + serverDomain + ":" + remotePort;
                    currentSession.authHeader = buildAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_PRIMARY);
                    currentSession.authHeader2 = buildAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_SECOND);
                    currentSession.authHeader3 = buildAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_THIRD);
                    currentSession.authHeader4 = buildAuthorization(HA1, authRealm3, A.realm, authNonce3, HA2, A.nonce,
                            SipConstants.AUTH_HEADER_FOURTH);
                }
            }

            currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + "";
            currentSession.branch = SipConstants.newBranch();
            currentSession.viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch="
                    + currentSession.branch + ";rport";
            currentSession.maxForwardsHeader = "Max-Forwards: 70";

            if (contactHost != null && contactHost.length() > 0
                    && contactPort > 0)
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">";
            else
                currentSession.contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":"
                        + currentSession.localPort + ">";

            currentSession.toHeader = "" + currentSession.remoteUser + "" + currentSession.remoteUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">";
            currentSession.fromTag = SipConstants.newTag();
            currentSession.fromHeader = "From: \"" + currentSession.localUser + "" + currentSession.localUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;

            currentSession.cseqHeader = "CSeq: " + currentSession.cseq + " INVITE";
            currentSession.allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
            currentSession.userAgentHeader = "User-Agent: SampleWare SmartSip release 0100o";

            String x;
            if (currentSession.assertedUser != null && currentSession.assertedUser.length() > 0) {
                currentSession.assertedIdentityHeader = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@"
                        + currentSession.localHost + ":" + currentSession.localPort + ">";
                x = "P-Asserted-Identity: <sip:" + currentSession.assertedUser + "@" + currentSession.localHost
                        + ":" + currentSession.localPort + ">" + SipConstants.CRLF;
            } else {
                currentSession.assertedIdentityHeader = null;
                x = "";
            }

            if (currentSession.sdp == null) {
                int audiocodecStatus = SipConstants.getAudioCodec();
                if (audiocodecStatus > 0)
                    currentSession.createSdp();
                if (currentSession.sdp != null && currentSession.sdp.valid) {
                    currentSession.sdp.addMedia(SipConstants.MEDIA_AUDIO,
                            audiocodecStatus);
                    // The preferred payload is listed first
                    if (SipConstants.preferredPayload == SipConstants.PAYLOAD_DEFAULT) {
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_DEFAULT, "");
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_PCMA, "PCMA/8000");
                    } else {
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_PCMA, "PCMA/8000");
                        currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                                SipConstants.PAYLOAD_DEFAULT, "");
                    }
                    currentSession.sdp.addRtpMap(SipConstants.MEDIA_AUDIO,
                            PacketHeader.typeCode, "telephone-event/8000");
                    currentSession.sdp.addFmtp(SipConstants.MEDIA_AUDIO,
                            PacketHeader.typeCode, "0-15");
                }
            }

            currentSession.contentTypeHeader = "";

            if (currentSession.sdp != null && currentSession.sdp.valid) {
                currentSession.contentTypeHeader = "Content-Type: application/SDP\r\n";
                str = currentSession.sdp.compose();
                currentSession.contentLengthHeader = "Content-Length: " + str.length();
            } else {
                currentSession.contentLengthHeader = "Content-Length: 0";
            }

            currentSession.setState(SipConstants.STATE_INVITING);
            currentSession.callType = SipConstants.CALL_TYPE_OUTGOING;

            if (currentSession.authHeader != null && currentSession.authHeader.length() > 0) {
                currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader +
                        SipConstants.CRLF + currentSession.maxForwardsHeader +
                        SipConstants.CRLF + currentSession.contactHeader +
                        SipConstants.CRLF + currentSession.fromHeader +
                        SipConstants.CRLF + currentSession.toHeader +
                        SipConstants.CRLF + currentSession.callIdHeader +
                        SipConstants.CRLF + currentSession.cseqHeader +
                        SipConstants.CRLF + currentSession.allowHeader +
                        SipConstants.CRLF + currentSession.userAgentHeader +
                        SipConstants.CRLF + x + currentSession.authHeader
                        + SipConstants.CRLF + currentSession.contentTypeHeader
                        + currentSession.contentLengthHeader + SipConstants.HEADER_END + str;
                if (currentSession.message.length() > 0 && sender != null) {
                    byte mes1[] = currentSession.message.getBytes();
                    if (currentSession.message.length() > 0) {
                        if (SipConstants.DEBUG)
                            System.out.println("SEND\n" + currentSession.message);
                        for (int retryCnt = 0; retryCnt < SipConstants.SEND_RETRY; retryCnt++) {
                            if (mes1.length == sender.sendPacket(currentSession.remoteAddress, currentSession.remotePort,
                                    mes1, mes1.length))
                                break;
                        }
                        currentSession.inviteTime = new Date();
                        currentSession.lastSendTime = new Date();
                        return true;
                    }
                }
                return true;
            } else {
                currentSession.message = currentSession.requestLine + SipConstants.CRLF + currentSession.viaHeader +
                        SipConstants.CRLF + currentSession.maxForwardsHeader +
                        SipConstants.CRLF + currentSession.contactHeader +
                        SipConstants.CRLF + currentSession.fromHeader +
                        SipConstants.CRLF + currentSession.toHeader +
                        SipConstants.CRLF + currentSession.callIdHeader +
                        SipConstants.CRLF + currentSession.cseqHeader +
                        SipConstants.CRLF + currentSession.allowHeader +
                        SipConstants.CRLF + currentSession.userAgentHeader +
                        SipConstants.CRLF + x
                        + currentSession.contentTypeHeader
                        + currentSession.contentLengthHeader + SipConstants.HEADER_END + str;
                if (currentSession.message.length() > 0 && sender != null) {
                    byte mes1[] = currentSession.message.getBytes();
                    if (currentSession.message.length() > 0) {
                        if (SipConstants.DEBUG)
                            System.out.println("SEND\n" + currentSession.message);
                        for (int retryCnt = 0; retryCnt < SipConstants.SEND_RETRY; retryCnt++) {
                            if (mes1.length == sender.sendPacket(currentSession.remoteAddress, currentSession.remotePort,
                                    mes1, mes1.length))
                                break;
                        }
                        currentSession.inviteTime = new Date();
                        currentSession.lastSendTime = new Date();
                        return true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void recordVideo() {
        registered = true;

        new Thread(new Runnable() {
            public void run() {
                long CurrentMilis = System.currentTimeMillis();
                Date CurrentDate = new Date(CurrentMilis);
                SimpleDateFormat sDTformat = new SimpleDateFormat("");
                String currdate = sDTformat.format(CurrentDate);

                File Root;

                final boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (!sdCardExist) {
                    Root = Environment.getRootDirectory();
                } else {
                    Root = getExternalFilesDir(null);
                }

                String capturedatestr = util.RecordPaths.buildRecordPath(Root,
                        String.valueOf(callMode == 64 || callMode != 32 ? 1 : 2),
                        new app.network.HomeNetPrefs(SmartHomeviewActivity.this).getUserId(), currdate);

                String dir = Root.getAbsolutePath() + "/homenet/";
                File directory = new File(dir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // Keep at most ten recordings: drop the first after sorting
                File[] files = directory.listFiles();
                if (files.length >= 10) {
                    Arrays.sort(files, comparator);
                    files[0].delete();
                }

                File file = new File(capturedatestr);
                MediaMuxer mediaMuxer = null;
                try {
                    mediaMuxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ByteBuffer bb1 = ByteBuffer.wrap(new byte[]{});
                ByteBuffer bb2 = ByteBuffer.wrap(new byte[]{});

                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 512000);
                mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, 20);
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                mediaFormat.setByteBuffer("", bb2);
                mediaFormat.setByteBuffer("", bb1);

                int audioTrack = mediaMuxer.addTrack(mediaFormat);

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                try {
                    mediaMuxer.start();

                    info.offset = 0;
                    for (int i = 0; i < moviePlayView.frames.size(); i++) {
                        ByteBuffer buffer = moviePlayView.frames.get(i);
                        info.size = buffer.array().length;
                        info.presentationTimeUs = i * 44000;

                        Log.i(logTag, "record i = " + i);
                        Log.i(logTag, "record presentationTimeUs = " + info.presentationTimeUs);

                        if (i == 0)
                            info.flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                        else if (i == moviePlayView.frames.size() - 1)
                            info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                        else
                            info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

                        mediaMuxer.writeSampleData(audioTrack, buffer, info);
                    }

                    mediaMuxer.stop();
                    mediaMuxer.release();

                    moviePlayView.frames = new ArrayList<>();

                    registered = false;

                    writeVideoFile(capturedatestr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void writeVideoFile(String s) {
        long CurrentMilis = System.currentTimeMillis();
        Date CurrentDate = new Date(CurrentMilis);
        SimpleDateFormat sDTformat = new SimpleDateFormat("");
        String currdate = sDTformat.format(CurrentDate);
        SimpleDateFormat sDformat2 = new SimpleDateFormat("");
        String currdate2 = sDformat2.format(CurrentDate);

        File Root;

        final boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (!sdCardExist) {
            Root = Environment.getRootDirectory();
        } else {
            Root = getExternalFilesDir(null);
        }

        String target = s.replace("", "");
        String dir = Root.getAbsolutePath() + "/homenet/";
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(target);

        InputStream is = null;
        OutputStream os = null;

        int nread = 0;
        byte[] buf = new byte[1024];
        is = new ByteArrayInputStream(readVideoFile(this, s));
        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            while ((nread = is.read(buf)) != -1) {
                os.write(buf, 0, nread);
            }
            os.flush();
            os.close();
            is.close();

            // Remove the source recording once it has been copied
            File f[] = directory.listFiles();
            for (int i = 0; i < f.length; i++) {
                if (s.contains(f[i].getName())) {
                    f[i].delete();
                }
            }
        } catch (IOException e) {
        }
    }

    public final void updateCallState(final boolean state) {
        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (state == true) {
                        lastFrameTime = new Date();
                    }

                    if (state == true && dialing == false) {
                        if (attempteventCount == SipConstants.CALL_TYPE_OUTGOING) {
                            if (authPassword.length() > 0) {
                                if (attempteventCount == SipConstants.CALL_TYPE_OUTGOING)
                                    connected3 = true;
                            }
                            resetFlagsExtended(true);
                            dialing = true;
                        } else if (attempteventCount == SipConstants.CALL_TYPE_INCOMING) {
                            authNonce2 = authPassword;
                            resetCallState(authNonce2, true);
                            dialing = true;
                        }
                    }
                    callActive2 = state;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
