package com.kd.One.sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;

import androidx.appcompat.app.AppCompatActivity;

import app.network.AppConfig;
import app.network.SaveConfigPrefs;
import app.network.SipAccountInfo;
import dialog.MessageDialog;

public class SmartHomeviewActivity extends AppCompatActivity {

    public static int sipStatus;
    public static SmartHomeviewActivity instance;
    public static boolean callReady = false;
    /**
     * Replaced by each successful initSip and null until then. acceptRegistration depends on it.
     */
    public static CallSession currentSession = null;
    Handler dismissHandler;
    private TextView titleText;
    public ImageView avatarView;
    private Handler uiHandler;
    private SaveConfigPrefs configPrefs;
    private MessageDialog dialog;

    private String logTag = "SmartHomeviewActivity";

    private NonSwipeableViewPager viewPager = null;
    public Button callButton = null;

    public Button hangupButton = null;
    public Button hangupButton2 = null;
    public ProgressBar progressBar = null;
    public ImageView cameraImage = null;
    private TextView hintText = null;

    Date startTime = new Date();

    public final String localHostName;
    public ConnectionThread sender;
    public Timer callTimer;
    Date registerTime;
    public boolean sipStarted;
    public String localIp;

    public String	requestLine;
    public String	viaHeader;
    public String	maxForwardsHeader;
    public String	contactHeader;
    public String	toHeader;
    public String	fromHeader;
    public String	callIdHeader;
    public String	cseqHeader;
    public String	expiresHeader;
    public String	allowHeader;
    public String	userAgentHeader;
    public String	contentLengthHeader;
    public String	authorization;
    public String fullRequest;
    public String serverHost;
    public int		 remotePort;
    public String serverDomain;
    public String userName;
    public String accountName;
    public String authUserName;
    public String accountKey;
    public String localAddress;
    public String fromTag;
    public String callId;
    public int		 localPort;
    public int		 cseq;
    public Date initTime;
    public String localContactIp;
    public int contactPort;
    public int expiresSeconds;
    public AudioPlayer callController;
    public boolean sipEnabled;
    public boolean authenticated;
    ConnectivityManager connectivityManager;
    String localNumber;
    String remoteNumber;
    String authUser;
    String authKey;
    String serverAddress;
    String serverDomainName;
    String callerNumber;
    String displayNumber;
    String callerName;
    int audioMode;
    String authRealm;
    String errorMessage;
    String audioCodec;
    String networkAddress;
    String contactAddress;
    Activity activity;
    int callDuration;
    boolean mobileAllowed;
    boolean mediaReady;
    boolean audioActive;
    boolean callConnected;
    boolean callActive;
    Vibrator vibrator;
    boolean dialing;
    boolean reconnecting;
    boolean muted;
    boolean pendingPlay;
    boolean conferenceActive;
    boolean speakerOn;
    Timer keepAliveTimer;
    Timer expiryTimer;
    boolean connected;
    Date lastFrameTime;
    Date lastEventTime;
    public final int requestCode;
    String lastMessage;
    protected ToneGenerator toneGenerator;
    protected Ringtone ringtone;
    protected MediaPlayer mediaPlayer;
    private boolean paused;
    String callerId;
    private boolean stopped;
    private Runnable pendingTask;
    private int retryCount;
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    private int currentPage;
    private View.OnClickListener callClickListener;
    private View.OnClickListener menuClickListener;

    /**
     * Sets up audio, the local signalling socket and the account, then posts the REGISTER build.
     * instance must be set first: every getSystemService call on it fails otherwise, and the outer
     * catch skips the rest.
     */
    public void initSip() {
        Log.d(logTag, "initSip");

        try {
            expiryTimer = null;
            connected = false;
            connectivityManager = (ConnectivityManager) getSystemService("connectivity");
            SipConstants.reset();
            currentSession = null;
            sipEnabled = true;

            lastFrameTime = new Date();
            lastEventTime = new Date();
            authenticated = false;

            AudioController.audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);

            callController = new AudioPlayer(SipConstants.callModeDefault);

            try {
                AudioController.audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
            } catch (Exception e) {
            }

            callController.init();
            callController.start();

            // String concatenation never yields null. A null dong or ho shows up as the text
            // "null" in the number.
            SipConstants.phoneNumber = "APP0000" + AppConfig.dong + AppConfig.ho;
            if (SipConstants.phoneNumber == null) {
                SipConstants.phoneNumber = "";
            }
            Log.i("Phone", "Number " + SipConstants.phoneNumber);

            try {
                InetAddress addr;
                String ip = getWifiAddress();
                if (ip != null && ip.length() > 0) {
                    addr = InetAddress.getByName(ip);
                } else {
                    addr = InetAddress.getByName("127.0.0.1");
                }

                byte[] ad = addr.getAddress();

                if (ad.length >= 4) {
                    int[] ip4 = new int[4];
                    // Java bytes are signed, so negative values get 256 added: byte -64 becomes
                    // 192. The last four bytes are taken, so a longer address contributes only its
                    // trailing four.
                    ip4[0] = (ad[ad.length-4] < 0) ? ad[ad.length-4]+256 : ad[ad.length-4];
                    ip4[1] = (ad[ad.length-3] < 0) ? ad[ad.length-3]+256 : ad[ad.length-3];
                    ip4[2] = (ad[ad.length-2] < 0) ? ad[ad.length-2]+256 : ad[ad.length-2];
                    ip4[3] = (ad[ad.length-1] < 0) ? ad[ad.length-1]+256 : ad[ad.length-1];
                    localIp = ip4[0] + "." + ip4[1] + "." + ip4[2] + "." + ip4[3];
                    localAddress = new String(localIp);
                    localPort = SipConstants.localPortBase;
                    SipConstants.localSdpAddress = new String(localIp);
                }
                Log.e("strLocalip", "strLocalip:" + localIp);
                // The sender binds to the Wi-Fi address, or to the loopback when there is none, on
                // localPortBase.
                sender = new ConnectionThread(addr, localPort);
                sender.start();
                callReady = true;
                currentSession = new CallSession();
                initTime = new Date();

                Log.e("sip", "sip init success");
            } catch (UnknownHostException e) {
                Log.e("sip", "sip UnknownHostException");
            } catch (Exception e) {
                Log.e("sip", "sip Exception");
            }

            Log.i("SIPService", "Service Started.");

            lastMessage = "";
            callConnected = false;
            reconnecting = false;
            muted = false;
            pendingPlay = false;
            speakerOn = false;
            conferenceActive = false;
            vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);

            activity = instance;

            startTime = new Date();

            SipConstants.useLocalAddress = false;
            callDuration = 0;
            dialing = false;
            mobileAllowed = false;
            callActive = false;
            callReady = true;

            DisplayMetrics outMetrics = new DisplayMetrics ();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // All four identity fields start as the phone number. authKey is replaced from the
            // account info right below.
            String number = SipConstants.phoneNumber;
            localNumber = number;
            remoteNumber = number;
            authUser = number;
            authKey = number;

            SipAccountInfo accountInfo = AppConfig.callServer;

            authKey = accountInfo.getAuthKey();
            String server = accountInfo.getServerAddress();
            String portText = accountInfo.getServerPort();

            if (server == null) {
                server = SipConstants.defaultServerAddress;
            }

            int port = SipConstants.defaultPort;

            if (portText == null) {
                port = SipConstants.defaultPort;
            } else {
                try {
                    // Integer.parseInt takes any text, including negative numbers. Text that is
                    // not a number falls back to defaultPort, and so does a null port.
                    port = Integer.parseInt(portText);
                } catch (Exception e) {
                    port = SipConstants.defaultPort;
                }
            }

            serverAddress = server;
            serverDomainName = server;
            remotePort = port;
            displayNumber = callerNumber = SipConstants.phoneNumber;
            callerName = "";

            // The voice mode puts the AudioManager into MODE_RINGTONE; any other mode uses
            // MODE_NORMAL.
            int mode = audioMode = SipConstants.callModeVoice;    // record sip player mode.

            if (AudioController.audioManager != null) {
                if (mode == SipConstants.callModeVoice) {
                    Log.i(logTag, "sip sound true");
                    AudioController.audioManager.setMode(AudioManager.MODE_RINGTONE);
                    AudioController.setVoiceMode(true);
                } else {
                    AudioController.audioManager.setMode(AudioManager.MODE_NORMAL);
                    AudioController.setVoiceMode(false);
                }
            }

            // 100 is the top of ToneGenerator's 0 to 100 volume range on the DTMF stream.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
            Log.e("SIP Init", "toneGenerator");

            try {
                Uri ringtoneUriInData = RingtoneManager.getActualDefaultRingtoneUri(
                        getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                ringtone = RingtoneManager.getRingtone(
                        getApplicationContext(), ringtoneUriInData);
            } catch (Exception e) {
                // ringtone is null when the lookup throws, so callers must check it before use.
                ringtone = null;
            }

            errorMessage = "";
            authRealm = "";
            audioCodec = "";

            // The REGISTER builder reads these copies, so they must be assigned before the post
            // below.
            serverHost    = serverAddress;
            serverDomain  = serverDomainName;
            userName      = accountName = localNumber;
            authUserName  = authUser;
            accountKey    = authKey;
            localAddress  = localIp;

            // Validation only logs. Init continues with whatever values are present, including an
            // empty key or a port of zero or below.
            if (SipConstants.validateSipInfo) {
                if (localNumber == null || localNumber.length() == 0 ||
                        authUser == null || authUser.length() == 0 ||
                        authKey == null || authKey.length() == 0 ||
                        serverAddress == null || serverAddress.length() == 0 ||
                        remotePort <= 0) {
                    Log.e("SIP Init", "invalid sip regist information.");
                } else {
                    Log.e("SIP Init", "sip information OK.");
                }
            } else {
                Log.e("SIP Init", "sip information OK.");
            }

            networkAddress = SipConstants.getNetworkAddress();
            Log.e("SIP host", "host :" + networkAddress);

            InetAddress addr;
            if (networkAddress != null && networkAddress.length() > 0) {
                addr = InetAddress.getByName(networkAddress);
            } else {
                addr = InetAddress.getByName("127.0.0.1");
            }

            byte[] ad = addr.getAddress();

            // Only an exact 4-byte address replaces localIp. Otherwise localIp keeps the value set
            // from the Wi-Fi address above.
            int[] ip = new int[4];
            if (SipConstants.debugLog) System.out.print("My Phone Network IP is ");

            if (ad.length == 4) {
                ip[0] = (ad[0] < 0) ? ad[0]+256 : ad[0];
                ip[1] = (ad[1] < 0) ? ad[1]+256 : ad[1];
                ip[2] = (ad[2] < 0) ? ad[2]+256 : ad[2];
                ip[3] = (ad[3] < 0) ? ad[3]+256 : ad[3];
                localIp = ip[0] + "." + ip[1] + "." + ip[2] + "." + ip[3];

                System.out.print(localIp);
            }
            else {
                if (SipConstants.debugLog) System.out.println("no ipv4.");
            }

            if (SipConstants.debugLog) System.out.println(localIp + " founded.");

            // Builds the REGISTER request and starts the polling timers on the main looper.
            Runnable b1 = new Runnable() {
                @Override
                public void run() {
                    Log.i("Home", "getIPV4 1111");

                    // resolve dns address.
                    Log.e("SIP SIGNAL", "strServerip :" + SipConstants.resolveAddress(serverAddress));

                    if (serverDomainName == null)
                        serverDomainName = "";

                    localPort = localPort;

                    // Flags change only when an active network exists and its type is Wi-Fi, WiMAX
                    // or mobile. Any other type leaves the previous flags as they were.
                    if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                        int networkType = connectivityManager.getActiveNetworkInfo().getType();

                        switch (networkType) {
                            case ConnectivityManager.TYPE_WIFI:
                                SipConstants.use4g = false;
                                SipConstants.useWifi = true;
                                SipConstants.use3g = false;
                                SipConstants.networkType = SipConstants.networkTypeDefault;
                                break;

                            case ConnectivityManager.TYPE_WIMAX:
                                SipConstants.use4g = true;
                                SipConstants.useWifi = false;
                                SipConstants.use3g = false;
                                SipConstants.networkType = SipConstants.networkTypeDefault;
                                break;

                            case ConnectivityManager.TYPE_MOBILE:
                                SipConstants.use4g = false;
                                SipConstants.useWifi = false;
                                SipConstants.use3g = true;
                                SipConstants.networkType = SipConstants.networkTypeDefault;
                                break;
                        }
                    }

                    SipConstants.localSdpAddress = localIp;
                    // On 3G or 4G with forceLocalIp, a non-local SDP address is replaced with a
                    // fixed address. Wi-Fi keeps the real one.
                    if (SipConstants.forceLocalIp && (SipConstants.use4g || SipConstants.use3g) && !SipConstants.isLocalAddress(SipConstants.localSdpAddress))
                        SipConstants.localSdpAddress = "192.168.10.2";

                    PrintStream out = System.out;
                    out.println("+++ 2 4g is " + SipConstants.use4g + "  wifi is " + SipConstants.useWifi + "  3g is " + SipConstants.use3g);
                    out.println("Local sdp address:" + SipConstants.localSdpAddress);

                    localContactIp = localIp;
                    contactPort = localPort;

                    requestLine = "REGISTER sip:" + serverDomain + ":" + remotePort + " SIP/2.0";
                    Date date = new Date();
                    viaHeader = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort + ";branch=" + SipConstants.newBranch() + ";rport";
                    maxForwardsHeader = "Max-Forwards: 70";
                    contactHeader = "Contact: <sip:" + userName + "@" + localAddress + ":" + localPort + ">";
                    toHeader = "To: \"" + userName + "\"<sip:" + userName + "@" + serverDomain + ":" + remotePort + ">";
                    fromTag = SipConstants.newTag();
                    fromHeader = "From: \"" + userName + "\"<sip:" + userName + "@" + serverDomain + ":" + remotePort + ">;tag=" + fromTag;
                    // The Call-ID joins a hash of the Via line, which carries a fresh branch, a
                    // hash of a fixed string, and the current second (0 to 59), then ends with
                    // ".".
                    callId = SipConstants.hashId(viaHeader) + SipConstants.hashId("1198602188") + date.getSeconds() + ".";
                    callIdHeader = "Call-ID: " + callId;
                    // CSeq wraps to 0 once it goes above 65556. The value written to
                    // SipConstants.cseqValue is the starting point for later requests.
                    if (cseq > 65556) {
                        cseq = 0;
                    }
                    SipConstants.cseqValue = cseq;   // set initial value.
                    cseqHeader = "CSeq: " + cseq + " REGISTER";
                    expiresHeader = "Expires: " + expiresSeconds;
                    allowHeader = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";
                    userAgentHeader = "User-Agent: Acmeworks SmartSip release 0100o";
                    contentLengthHeader = "Content-Length: 0";

                    // Headers go in this fixed order, separated by lineEnd. messageEnd closes the
                    // request, which has no body, so Content-Length is 0.
                    fullRequest = requestLine + SipConstants.lineEnd +
                            viaHeader + SipConstants.lineEnd +
                            maxForwardsHeader + SipConstants.lineEnd +
                            contactHeader + SipConstants.lineEnd +
                            fromHeader + SipConstants.lineEnd +
                            toHeader + SipConstants.lineEnd +
                            callIdHeader + SipConstants.lineEnd +
                            cseqHeader + SipConstants.lineEnd +
                            expiresHeader + SipConstants.lineEnd +
                            allowHeader + SipConstants.lineEnd +
                            userAgentHeader + SipConstants.lineEnd +
                            contentLengthHeader + SipConstants.messageEnd;

                    registerTime = new Date();

                    try {
                        String newLocalAddress;
                        // The address is read again when the block runs, so a network change
                        // between init and this point is detected.
                        networkAddress = SipConstants.getNetworkAddress();
                        if (networkAddress != null && networkAddress.length() > 0) {
                            Log.i("Home", "getIPV4 2222");
                            newLocalAddress = SipConstants.resolveAddress(networkAddress);
                            if (newLocalAddress != null && newLocalAddress.length() > 0)
                                SipConstants.connectionStatus = SipConstants.statusOk;

                            // Only an address that differs, ignoring case, from localAddress
                            // triggers the update. The SDP and contact addresses change, cached
                            // authorization is cleared, and a new REGISTER is sent when
                            // validateSipInfo is set. An unchanged address sends nothing here.
                            if (newLocalAddress != null && newLocalAddress.length() > 0 &&
                                    newLocalAddress.compareToIgnoreCase(localAddress) != 0) {
                                out.println("++++++++ IP Changed " + localAddress + " to " + newLocalAddress);
                                localAddress = new String(newLocalAddress);
                                if (SipConstants.forceLocalIp && (SipConstants.use4g || SipConstants.use3g) && !SipConstants.isLocalAddress(newLocalAddress))
                                    SipConstants.localSdpAddress = "192.168.10.2";
                                else
                                    SipConstants.localSdpAddress = new String(newLocalAddress);
                                localContactIp = new String(localAddress);

                                // The current session is pointed at the new contact address and
                                // the base port.
                                int port = contactPort = SipConstants.localPortBase;
                                try {
                                    CallSession session = currentSession;
                                    if (session != null) {
                                        session.remoteHost = localContactIp;
                                        session.remotePort = port;
                                    }
                                } catch (Exception ex) {}

                                authorization = "";

                                if (SipConstants.validateSipInfo)
                                    sendRegister();
                            }
                            else if (newLocalAddress == null || newLocalAddress.length() == 0) {
                                localAddress = "127.0.0.1";
                                SipConstants.localSdpAddress = "127.0.0.1";
                                out.println("Network Inferface is invalid.");
                                SipConstants.connectionStatus = SipConstants.statusInvalid;
                            }
                        }
                        else if (networkAddress == null || networkAddress.length() == 0) {
                            localAddress = "127.0.0.1";
                            SipConstants.localSdpAddress = "127.0.0.1";
                            out.println("Network Inferface is invalid.");
                            SipConstants.connectionStatus = SipConstants.statusInvalid;
                        }
                        // The check time is stamped only when nothing above threw.
                        SipConstants.lastNetCheck = new Date();

                    } catch (Exception e) { }

                    try {
                        // Earlier timers are cancelled first, so a repeated initSip leaves only
                        // one of each running. Both start at once and run on Timer threads: status
                        // polling every 40 ms and state checks every 100 ms.
                        if (callTimer != null)
                            callTimer.cancel();

                        callTimer = new Timer();
                        callTimer.scheduleAtFixedRate(
                                new StatusPollTask(),
                                0L,
                                40L);

                        // This is set after fullRequest has been built, so 10 reaches only Expires
                        // headers built by later runs.
                        expiresSeconds = 10;
                        if (keepAliveTimer != null)
                            keepAliveTimer.cancel();
                        keepAliveTimer = new Timer();
                        keepAliveTimer.scheduleAtFixedRate(
                                new StateCheckTask(),
                                0L,
                                100L);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is set even if creating a timer threw, since that exception is only
                    // printed.
                    sipStarted = true;
                }
            };
            // new Handler() binds to the calling thread's Looper, so initSip must run on a thread
            // that has one. Otherwise it throws, and the outer catch ends init before the REGISTER
            // is built. The posted block runs after initSip returns, on that same thread.
            new Handler().post(b1);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Answers a registered session's request with 200 OK, echoing its routing headers.
    public boolean acceptRegistration(String sourceRaw, String sourceHost, int sourcePort) {
        Log.i(logTag, "regi11 accept");
        if (currentSession == null || currentSession.registered == false)
            return false;

        // The stored request is reused as the last response.
        currentSession.lastResponse = currentSession.lastRequest;

        String result = "SIP/2.0 " + 200 + " " + SipConstants.reasonPhrase(200) + SipConstants.lineEnd;

        // Via, To, From, Contact and Route are copied in this order. A header missing from the
        // source is left out.
        HeaderParser params = new HeaderParser(sourceRaw, SipConstants.viaHeaderName);
        result += (params.found ? params.value + SipConstants.lineEnd : "");

        params = new HeaderParser(sourceRaw, SipConstants.toHeaderName);
        result += (params.found ? params.value + SipConstants.lineEnd : "");

        params = new HeaderParser(sourceRaw, SipConstants.fromHeaderName);
        // A From without a tag gets a fresh one. An existing tag is kept unchanged.
        if (params.found) {
            if (params.value.indexOf("tag=") < 0)
                result += params.value + ";tag=" + SipConstants.newTag() + SipConstants.lineEnd;
            else
                result += params.value + SipConstants.lineEnd;
        }

        params = new HeaderParser(sourceRaw, SipConstants.contactHeaderName);
        result += (params.found ? params.value + SipConstants.lineEnd : "");

        params = new HeaderParser(sourceRaw, SipConstants.routeHeaderName);
        if (params.found) {
            // The Route header's URI becomes the session's contact URI.
            currentSession.contactUri = params.getUri();
            result += params.value + SipConstants.lineEnd;
        }

        result += "Content-Length: 0\r\n";
        // This second lineEnd ends the header block.
        result += SipConstants.lineEnd;

        if (result.length() > 0 && sender != null) {
            // getBytes uses the platform default charset. The length passed is the byte count,
            // which can differ from result.length() for non-ASCII text.
            byte[] data = result.getBytes();
            if (result.length() > 0) {
                if (SipConstants.debugLog) System.out.println("SENT\n" + result);
                // The send time is stamped before any attempt, so it is set even if every attempt
                // fails.
                currentSession.lastSentTime = new Date();
                // Up to maxSendRetries attempts are made, stopping at the first one where
                // sendMessage reports the full byte count.
                for (int index = 0; index < SipConstants.maxSendRetries; index++) {
                    if (data.length == sender.sendMessage(sourceHost, sourcePort, data, data.length))
                        break;
                }
            }
        }
        return true;
    }

}
