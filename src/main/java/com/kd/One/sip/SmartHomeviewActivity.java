package com.kd.One.sip;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.SaveConfigPrefs;
import app.network.SipAccountInfo;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import callback.CallbackListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;
import imaging.BitmapConverter;
import request.JsonBody;
import res.RawRes;
import video.VideoPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeviewActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this activity shares these values; a new instance sees whatever
     * the previous one left behind.
     */
    protected static int sipPort = 3002;
    public static int videoWidth = 640;
    public static int videoHeight = 480;
    public static boolean isCallActive;
    public static byte callMode;
    public static String sectionNumberKey = "section_number";
    public static MoviePlayView moviePlayView;
    public static int connectionState2;
    public static SmartHomeviewActivity instance;
    public static Context appContext;
    private static Handler dialogHandler = new Handler();
    public static boolean callReady = false;
    public static boolean callActive = false;
    public static boolean pendingClose = false;
    public static boolean pushPending = false;
    public static CallSession currentSession = null;
    public static LinearLayout menuLayoutTop = null;
    public static LinearLayout menuLayoutMiddle = null;
    public static LinearLayout bottomBar = null;
    public static boolean active = true;
    public static boolean autoDialEnabled = true;
    public static String pushType = "";
    public static String pushPassword = "";

    private CallbackListener callbackListener;

    private static Handler handler = new Handler();
    Handler viewHandler;
    Handler statusHandler;
    Runnable statusRunnable;
    private TextView statusText;
    public Handler messageHandler;
    public ImageView avatarView;
    private Handler serviceHandler;
    private SaveConfigPrefs configPrefs;
    private MessageDialog dialog;
    private MessageDialog confirmDialog;
    private ProgressDialog progressDialog;
    private String localAddress;
    private boolean registered;
    public CallFragment callFragment;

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
    private TextView hintText = null;
    public int callCount = 0;
    Date startDate = new Date();
    public int timeCount = 0;
    private Handler uiHandler3 = new Handler();
    private Handler mainHandler = new Handler();
    private boolean closing = false;

    public final int localPort2 = 0;
    public final int routeHeader = 1;
    public final int stateRetry = 2;
    public Timer timer = null;
    Date lastDate = new Date();
    public boolean connected = false;
    public String userId = null;
    public String authUserId = null;
    public String callerId = null;
    public String serverIp = null;
    public String serverDomain = null;
    public String serverPort = null;
    public String callee = null;
    public String direction = null;
    public String partnerName = null;
    public String partnerUri = null;
    public String dialerKey = null;
    public String smartInfo = null;
    public String sipUser = null;
    public String sipPassword = null;
    public String sipRealm = null;
    public String sipProxy = null;
    public String sipTransport = null;
    public int sipServerPort = 5050;
    public String localIp = null;
    public String remoteIp = null;
    public String remoteUser = null;
    public String remoteDisplayName = null;
    public String callId = null;
    public String localTagValue = null;
    public String remoteTagValue = null;
    public String contactUri = null;
    public int state = SipConstants.INITIAL_STATE;
    public int subState = SipConstants.INITIAL_SUB_STATE;
    public int callType = SipConstants.INITIAL_CALL_TYPE;
    public Date stateDate = new Date();
    public String proxyHost = null;
    public int proxyPort = 5050;
    public String outboundHost = null;
    public int outboundPort = 5050;
    public boolean useOutbound = false;
    public int expireSeconds = 60;
    public int retryCount = 0;
    public int failCount = 0;
    public AudioPlayer remoteAudioPlayer = null;
    public AudioPlayer callController = null;
    public int audioMode = 0;
    public boolean muted = false;
    public boolean speakerOn = false;
    ConnectivityManager connectivityManager = null;
    Date lastCheckDate = new Date();
    int checkCount = 0;
    Date callStartDate = new Date();
    Date callEndDate = new Date();
    protected int callState = SipConstants.CALL_STATE_IDLE;
    boolean ringing = false;
    String dongNumber = "";
    String hoNumber = "";
    String siteCode = "";
    String complexCode = "";
    String deviceId = "";
    String phoneNumber = "";
    String pushToken = "";
    String userName = "";
    String doorName = "";
    int doorIndex = 0;
    String cameraUrl = "";
    String cameraId = "";
    String cameraPassword = "";
    String cameraName = "";
    String cameraType = "";
    Activity activity = null;
    String messageText = "";
    int messageType = 0;
    String lastCommand = "";
    boolean paused = false;
    boolean resumed = false;
    boolean stopped = false;
    boolean destroyed = false;
    boolean visible = false;
    boolean incoming = false;
    boolean answered = false;
    boolean hungUp = false;
    boolean doorOpen = false;
    boolean micMuted = false;
    boolean speakerMode = false;
    Vibrator vibrator = null;
    boolean vibrating = false;
    boolean ringPlaying = false;
    boolean tonePlaying = false;
    boolean doorOpened = false;
    boolean cameraOn = false;
    boolean videoStarted = false;
    Timer ringTimer = null;
    Timer callTimer = null;
    boolean timerRunning = false;
    Date ringDate = new Date();
    Date answerDate = new Date();
    public final int defaultMode = 1;
    String lastMessage = "";

    protected ToneGenerator toneGenerator = null;
    protected Ringtone ringtone = null;
    protected MediaPlayer mediaPlayer = null;

    protected boolean useRingtone = true;

    private boolean pendingPlay = false;
    private boolean errorFlag = false;
    private boolean stopRequested = false;
    private boolean loopPlaying = false;
    private boolean videoOn = false;
    public static int connectionState;

    public boolean forceUpdate = false;

    public String pendingText = "";

    public boolean inCall = false;

    /**
     * Clears autoDialEnabled before endCall runs, so the flag is already false during endCall.
     * Being static, it also stays false for any later instance until something sets it again.
     */
    private Runnable endCallRunner = new Runnable() {
        @Override
        public void run() {
            autoDialEnabled = false;
            endCall();
        }
    };

    private boolean dialPending = false;

    /**
     * Sorts File objects by name with String.compareTo, which is case-sensitive and character by
     * character. For example, "10.jpg" sorts before "9.jpg", and "B" sorts before "a".
     */
    Comparator comparator = new Comparator() {
        public int compareFileNames(File file1, File file2) {
            return String.valueOf(file1.getName()).compareTo(file2.getName());
        }

        @Override
        public int compare(Object object1, Object object2) {
            // Both arguments must be File instances, or the cast throws ClassCastException.
            return compareFileNames((File) object1, (File) object2);
        }
    };

    final GestureDetector gestureDetector = new GestureDetector(appContext, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
        }
    });

    private Runnable topActivityCheck = new Runnable() {
        @Override
        public void run() {
            ActivityManager activityManager = (ActivityManager) appContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

            if (!taskInfo.isEmpty()) {
                ComponentName componentName = taskInfo.get(0).topActivity;
                Log.e("topactivity", componentName.getPackageName() + "//"
                        + getPackageName());
                if (!componentName.getPackageName().equals(getPackageName())) {
                    Log.e("app", "background");
                } else {
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    if (!powerManager.isScreenOn()) {
                        Log.e("app", "screen off");
                    }
                }
            }
        }
    };

    /**
     * Sends the close broadcast once, then drops mainHandler. After this runs, mainHandler is
     * null, so anything that posts to it later has to create a new Handler first.
     */
    private Runnable pendingRegister = new Runnable() {
        @Override
        public void run() {
            Intent bss_intent = new Intent("com.One.homeviewclose");
            sendBroadcast(bss_intent);

            mainHandler.removeCallbacks(pendingRegister);
            mainHandler = null;
        }
    };

    private int sipPortValue = 0;

    private int exitCode = 0;

    private Messenger messenger = null;

    private Messenger messengerIn = null;

    private int localSdpAddress = 0;

    private Runnable backRunner = new Runnable() {
        @Override
        public void run() {
            exitWithReason("OnBackRunner");
        }
    };

    /**
     * Resets exitCode to 0 before the back press, so the exit path sees the default code rather
     * than an earlier one.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The listener expects dialog to be set when it is clicked. Clearing the field
            // afterwards means the next dialog has to be built fresh.
            dialog.dismiss();
            dialog = null;
            exitCode = 0;

            onBackPressed();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            // The auth request starts only when the launching intent carries the default push
            // password and both static push values are non-empty. The arguments go in the order
            // password, type. A different pushPw shows the re-enter-password toast instead.
            if (getIntent().getExtras() != null) {
                if (MessageDialog.inputCode.equals(getIntent().getStringExtra("pushPw"))) {
                    if (TextUtils.isEmpty(SmartHomeviewActivity.pushPassword)) {
                        Toast.makeText(activity, "PushPw is empty", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(SmartHomeviewActivity.pushType)) {
                        Toast.makeText(activity, "PushType is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        new AuthRequestTask(SmartHomeviewActivity.this).execute(SmartHomeviewActivity.pushPassword, SmartHomeviewActivity.pushType);
                    }
                } else {
                    Toast.makeText(activity, "비밀번호를 다시 입력해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
	private CallbackListener callbackHandler;
    private SaveConfigPrefs mediaEngine;
    private String assertedIdentityHeader;

    private VideoRtpThread rtpThread = null;
    public int retryCount2 = 0;
    Date startTime = new Date();
    public int retryCount3 = 0;

    public String authUser;
    public String localHost;
    public int		 localPort;
    public String displayName;
    public String assertedUser;
    public String fromTag;

    public ConnectionThread sender;
    Date cseqDate;

    public String accountName;
    public String serverHost;
    public String cameraLabel;
    public String registerAuth;
    public String assertedUri;
    public String fullRequest;
    public int remotePort;
    public String callIdHeader;
    public String authRealm3;
    public String authNonce3;
    public int localPort3;
    public Date lastRegisterTime;
    public String contactHost;
    public int contactPort;
    String audioCodec;
    public int attemptCount;

    boolean audioActive;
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
    boolean isIncoming;
    boolean isAnswered;
    boolean connected3;
    boolean callActive2;
    boolean dialing;
    Date lastFrameTime;
    private View.OnClickListener clickListener = confirmListener;
    public ImageView syncProgressImage = null;
    public   boolean muted2;

    public int sipMessage;
    public String remoteTarget;
	public  String maxForwardsHeader;
    public String userAgentHeader;
    public String contentLengthHeader;
    public   String requestLine;
    public   String authorization;
    public    boolean sessionExpired;
    String errorMessage;
    public String authNonce;
    String authRealm2;

    public String authorizationHeader;
    int timeout33;
    public int cseqCounter;
    String byeText;
    Runnable timeoutTask;
    public Button callButton2 = null;
    private Handler uiHandler = new Handler();
    public String localHostName;
    public String remoteTag;
    public String invitePrefix;
    public int defaultLocalPort;
    public int defaultRemotePort;
    Date callStartTime;
    public String accountId;
    public String serverUrl;
    public String registerUri;
    public boolean sipEnabled;
    int pollPhase;
    public boolean authenticated;
    public boolean videoActive;
    Date lastRequestTime;
    int messageCount;
    String localNumber;
    boolean videoReady;

    String displayNumber;
	private boolean connected2 = false;
	public String callIdValue;
	public  String viaHeader;
	public  String contactHeader;
	public  String cseqHeader;
	public int audioPort;
	Date holdStartDate;
	boolean muted3;
	String cseqText;
	String branchText;
	String altAudioCodec;
	int hopCount;
	String inviteText;
	String branchId;
    public static String sectionNumberArg = "section_number";
    private Handler eventHandler;
    private boolean busy;
    public Button optionButton = null;
    public ImageView previewImage = null;
    public ImageView statusIcon = null;
    public Button menuButton = null;
    public Button backButton = null;
    public int selectedPage = 0;
    public int tickCount = 0;
    private static Handler timerHandler = new Handler();
    private Handler refreshHandler = new Handler();
    public String fixedText;
    public String fixedLabel;
    public String fixedTitle;
    public String fixedMessage;
    public String fixedPrompt;
    Date lastUpdate;
    public String toHeader;
    public String fromHeader;
    public String expiresHeader;
    public String allowHeader;
    public String fromTag2;
    public int cseq;
    public int keepAliveSeconds;
    Date lastKeepAlive;
    String peerId;
    String peerHost;
    String peerLabel;
    String peerType;
    int peerPort;
    String savedId;
    String savedName;
    String savedHost;
    String deviceName;
    boolean recording;
    private Runnable pendingTask;

    private Handler hangupHandler;

    Handler dismissHandler;

    private LoadingDialog loadingDialog;

    private MessageDialog messageDialog;

    private String targetName;

    private boolean initialized;

    private VideoTcpThread altPlayThread = null;
    public int cseqValue;
    public int registerExpires;
    String accountNumber2;
    int attemptCount2;
    String errorMessage2;
    String errorText;
    String statusMessage;
    String remoteName;
    String remoteNumber;
    String displayName3;
    boolean inviting;
    boolean callAnswered;
    boolean holding;
    private boolean modeCleared;
    private boolean handlerBusy;
    private boolean isHandlerBusy;

    private Runnable pendingHangup;
    private boolean hangupPending;
    Comparator packetComparator;
    public static boolean videoPlaying;
    private LoadingDialog alertDialog;
    private String targetNumber;
    Date createdDate = new Date();
    public String displayName2;
    public int sessionId;
    Date lastCheckTime;
    public boolean active2;
    public String registrarHost;
    public int registrarPort;
    public int cseqInt;
    public boolean connecting;

    public int networkState;
    String cseqHeader2;
    String allowHeader2;
    String contentLengthHeader2;
    String statusDetail;
    String callStatus;
    int callDuration;
    String lastResponse;
    boolean mobileAllowed;
    boolean mediaReady;
    boolean audioStarted;
    boolean conferenceActive;
    Timer keepAliveTimer;
    Timer expiryTimer;
    Handler retryHandler;
    private Handler uiHandler2;
    public String userPassword;
    public String realm;
    String callerNumber;
    boolean onHold;
    boolean callBusy;

    String serverShortName;

    public static int pagePosition;
    String accountStatus;

    public int invalidState;
    Date lastEventTime;

    String contactDigest;

    boolean isRegister;
    private boolean audioStarting;
	private VideoTcpThread videoThread = null;
	String dialogId;
	Comparator listComparator;

    public static int sipStatus;
    private TextView titleText;
    Date registerTime;
    public boolean sipStarted;
    public String authUserName;
    public String accountKey;
    public Date initTime;
    public String localContactIp;
    String authKey;
    String serverAddress;
    String serverDomainName;
    String callerName;
    String networkAddress;
    String contactAddress;
    boolean callConnected;
    boolean reconnecting;
    public int requestCode;
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    private int currentPage;
    private View.OnClickListener callClickListener;
    private View.OnClickListener menuClickListener;
    public String sipDomain;
    public String logMessage;

    boolean ringPending;
    private boolean dialReady;

    private Runnable hangupTask;

    public String defaultHost;
    int connectivityType;
    public static String SECTION_NUMBER = "section_number";
    public static boolean pushing = false;
    /**
     * Set by a start press and cleared by a stop press during a call.
     */
    public static boolean autoDial = true;
    private String TAG = "SmartHomeviewActivity";
    public Button mainButton = null;
    public Button auxButton = null;
    public String screenName;
    public String primaryText;
    public String secondaryText;
    public String modeText;
    public String typeText;
    public String codeText;
    public String keyText;
    public String labelText;
    public String nameText;
    public int count;
    public String pathText;
    public String addressText;
    public String portText;
    public String userText;
    public String accountText;
    public String deviceText;
    public int index;
    public boolean enabled;
    public int level;
    String extraText;
    String noteText;
    String infoText;
    boolean started;
	public int maxRetries;
	Date callEndTime;
	private SaveConfigPrefs prefs;
	public String remoteAddress;
	public String contactUser;
	String requestUrl;
	String authCode;

    // true when the status label shows the entrance ("현관")
    private boolean hasStatusLabel() {
        TextView label = statusText;
        return label != null && TextUtils.equals(label.getText(), "\ud604\uad00");
    }

    /**
     * The exit message is shown before finish(), so it is raised while the activity is still
     * alive.
     */
    private void finishToMain() {
        AppUtils2.showCustomToast(this, getLayoutInflater(), StringRes.EXIT_MESSAGE);
        finish();
    }

    public static String getWifiAddress() {
        String ipAddr = null;

        try {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();

                    Log.e("SIP", "intf : " + intf.getName());

                    boolean isWifiInterface = intf.getName().length() > 0
                            && intf.getName().startsWith("wlan");

                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        Log.e("SIP", "addr : " + inetAddress.toString());

                        // Non-wlan interfaces are only logged and never parsed, so mobile or
                        // loopback interfaces can never supply the address.
                        if (!intf.getName().startsWith("wlan")) {
                            continue;
                        }

                        // InetAddress.toString() has the form "host/literal". With no host name it
                        // starts with "/", which substring(1) drops. Anything of length 1 or less
                        // has no literal left after the slash.
                        if (inetAddress.toString() == null || inetAddress.toString().length() <= 1)
                            continue;

                        String oldAddr = inetAddress.toString().substring(1);

                        StringTokenizer tokenizer = new StringTokenizer(oldAddr, ".", true);
                        int i = 0;
                        int fAddr = 0;
                        int fAddr2 = 0;
                        int fAddr3 = 0;
                        int fAddr4 = 0;

                        while (tokenizer.hasMoreTokens()) {
                            String token = tokenizer.nextToken().trim();

                            // Tokens longer than three characters are ignored, so an IPv6 literal
                            // such as "fe80::1%wlan0" never advances i and is rejected by the i ==
                            // 4 check. A short non-numeric token makes parseInt throw, and the
                            // outer catch then returns null for the whole call.
                            if (token != null && token.length() > 0 && (token.length() <= 3 && token.compareTo(".") != 0)) {
                                if (i == 0) {
                                    if (token.trim().equals("::1")) {
                                        ipAddr = "127.0.0.1";
                                        return ipAddr; // found it
                                    } else {
                                        fAddr = Integer.parseInt(token.trim());
                                    }
                                } else if (i == 1) {
                                    fAddr2 = Integer.parseInt(token.trim());
                                } else if (i == 2) {
                                    fAddr3 = Integer.parseInt(token.trim());
                                } else if (i == 3) {
                                    fAddr4 = Integer.parseInt(token.trim());
                                }

                                i++;
                            }
                        }

                        // Requires exactly four parts. The first octet must be 1..255, so
                        // "0.x.x.x" is rejected, and the rest must be 0..255.
                        if (i == 4 && (fAddr > 0 && fAddr <= 255) && (fAddr2 >= 0 && fAddr2 <= 255)
                                && (fAddr3 >= 0 && fAddr3 <= 255) && (fAddr4 >= 0 && fAddr4 <= 255)) {
                            if (isWifiInterface) {
                                ipAddr = (fAddr + "." + fAddr2 + "." + fAddr3 + "." + fAddr4);
                                // Leaves the address loop of this interface. The check after the
                                // loop then returns at once, so later interfaces are not examined.
                                break;
                            } else {
                                ipAddr = fAddr + "." + fAddr2 + "." + fAddr3 + "." + fAddr4;
                            }
                            Log.i("SIPCTRL", "We got i/f:" + ipAddr);
                        }
                    }

                    if (ipAddr != null) {
                        Log.i("SIPCTRL", "We got i/f:" + ipAddr);
                        return ipAddr;
                    }
                }
            } catch (SocketException ex) {
                // After a SocketException the method falls through and returns whatever ipAddr
                // holds, normally null.
                Log.i("SIPCTRL", "We got Exception here:" + ex.toString());
            }

        } catch (Exception ex) {
            return null;
        }
        return ipAddr;
    }

    public void setRingtoneActive(boolean active) {

        // useRingtone == true selects the MediaPlayer path below. Only false uses the Ringtone
        // object.
        if (!useRingtone) {
            try {
                if (ringtone != null) {
                    if (active && !ringtone.isPlaying()) {
                        ringtone.play();

                    } else {
                        if (ringtone.isPlaying()) {
                            ringtone.stop();
                        }
                    }
                }
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            try {
                // All MediaPlayer work is posted to the UI thread, so the mediaPlayer field is
                // only read and written there. As a result, the ringing change happens after this
                // method returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            try {
                                // 미디어 플레이어가 이미 동작중인지
                                if (mediaPlayer != null) {
                                    System.out.println("+++  MeidaPlayer already started.");
                                    return;
                                }

                                // MediaPlayer.create returns null when the resource cannot be
                                // prepared. In that case nothing rings, and the field stays null
                                // so a later call can try again.
                                mediaPlayer = MediaPlayer.create(getBaseContext(),
                                        RawRes.RING_SOUND);

                                if (mediaPlayer != null) {
                                    System.out.println("+++  MeidaPlayer started.");
                                    mediaPlayer.start();
                                    // Rewinding and restarting on completion makes the ring sound
                                    // loop until setRingtoneActive(false) releases the player.
                                    mediaPlayer
                                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(
                                                        MediaPlayer mp) {
                                                    mediaPlayer.seekTo(0);
                                                    mediaPlayer.start();
                                                }
                                            });
                                } else {
                                    System.out.println("+++  MeidaPlayer is null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Stop, release and clear are done together so the next activation
                                // creates a fresh player. Calling this when nothing is ringing
                                // does nothing.
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDialToneActive(boolean active) {
        try {
            if (active) {
                // ToneGenerator.startTone takes a duration in milliseconds, so 30000 plays the
                // tone for at most 30 seconds unless stopped earlier.
                toneGenerator.startTone(35, 30000);
            } else {
                // The generator is released and cleared on stop, so it can be started only once
                // per instance. After that, toneGenerator is null and any exception, including
                // from a null generator, is swallowed without effect.
                toneGenerator.stopTone();
                toneGenerator.release();
                toneGenerator = null;
            }
        } catch (Exception e) {

        }
    }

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
                    String HA1 = A.qop;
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

            currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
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

            currentSession.toHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">";
            currentSession.fromTag = SipConstants.newTag();
            currentSession.fromHeader = "From: \"" + currentSession.localUser + "\"<sip:" + currentSession.localUser + "@"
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
                int audiocodecStatus = SipConstants.allocateRtpPort();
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
                str = currentSession.sdp.toSdpString();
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
                            if (mes1.length == sender.sendMessage(currentSession.remoteAddress, currentSession.remotePort,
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
                            if (mes1.length == sender.sendMessage(currentSession.remoteAddress, currentSession.remotePort,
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
                    String HA1 = A.qop;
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

            currentSession.requestLine = "INVITE sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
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

            currentSession.toHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@"
                    + currentSession.domainHost + ":" + currentSession.domainPort + ">";
            currentSession.fromTag = SipConstants.newTag();
            currentSession.fromHeader = "From: \"" + currentSession.localUser + "\"<sip:" + currentSession.localUser + "@"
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
                int audiocodecStatus = SipConstants.allocateRtpPort();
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
                str = currentSession.sdp.toSdpString();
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
                            if (mes1.length == sender.sendMessage(currentSession.remoteAddress, currentSession.remotePort,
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
                            if (mes1.length == sender.sendMessage(currentSession.remoteAddress, currentSession.remotePort,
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
                SimpleDateFormat sDTformat = new SimpleDateFormat("yyyyMMddHHmmss");
                String currdate = sDTformat.format(CurrentDate);

                File Root;

                final boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (!sdCardExist) {
                    Root = getFilesDir();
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
                        ByteBuffer buffer = (ByteBuffer) moviePlayView.frames.get(i);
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
            Root = getFilesDir();
        } else {
            Root = getExternalFilesDir(null);
        }

        String target = s.replace("/homenet/", "/homenet/Kd");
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


    /**
     * Sends a final response with the given status code for the current incoming call, reusing the
     * Via, Record-Route, From, To, Call-ID and CSeq stored on the session. Returns false only when
     * there is no active session; any other state still returns true.
     */
    public boolean sendRejectResponse(int statusCode) {
        boolean ok = false;
        if (currentSession != null && currentSession.active) {
            if (currentSession.state == SipConstants.STATE_INCOMING) {
                // Both call directions are accepted here, while sendInviteOk answers only
                // DIR_INCOMING.
                if (CallSession.direction == SipConstants.DIR_INCOMING || CallSession.direction == SipConstants.DIR_OUTGOING) {
                    setCallStatus("Incoming call rejected by me.", false);
                    String str1 = "SIP/2.0 " + statusCode;
                    str1 += " ";
                    str1 += SipConstants.reasonPhrase(statusCode);
                    str1 += SipConstants.LINE_BREAK;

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
                    String contentLengthHeaderString = "Content-Length: 0" + SipConstants.LINE_BREAK;
                    String rejectMessage = str1 + viaHeaders + recordRoutes + currentSession.fromHeader + SipConstants.LINE_BREAK + currentSession.toHeader + SipConstants.LINE_BREAK + currentSession.callIdHeader + SipConstants.LINE_BREAK + currentSession.cseqHeader + SipConstants.LINE_BREAK + thisContact + SipConstants.LINE_BREAK + contentLengthHeaderString + SipConstants.LINE_BREAK;
                    if (rejectMessage.length() > 0 && sender != null) {
                        byte[] byteData = rejectMessage.getBytes();

                        if (rejectMessage.length() > 0) {
                            if (SipConstants.DEBUG_LOG) {
                                System.out.println("SENT\n" + rejectMessage);
                            }
                            // The timestamp is taken before sending, so it is set even if every
                            // attempt fails.
                            currentSession.rejectedAt = new Date();
                            // A send counts as done only when sendMessage reports the full byte
                            // count; after MAX_SEND_ATTEMPTS short or failed sends the loop gives
                            // up without reporting it.
                            for (int i = 0; i < SipConstants.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length))
                                {
                                    break;
                                }
                            }
                            // The state moves to STATE_REJECTED whether or not any attempt
                            // delivered all bytes.
                            currentSession.setState(SipConstants.STATE_REJECTED);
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
        StringTokenizer st = new StringTokenizer(message, SipConstants.LINE_BREAK, true);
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
                histFrom = line + SipConstants.LINE_BREAK;
            } else if (line.startsWith("f: ")) {
                histFrom = line + SipConstants.LINE_BREAK;
            } else if (line.startsWith("To: ")) {
                if (line.indexOf("tag=") >= 0) {
                    histTo = line + SipConstants.LINE_BREAK;
                } else {
                    // A To without a tag gets one from the current time in milliseconds, so "To:
                    // <sip:a@b>" becomes "To: <sip:a@b>;tag=" followed by that number, and the
                    // response always carries a To tag.
                    histTo = line + ";tag=" + new Date().getTime() + SipConstants.LINE_BREAK;
                }
            } else if (line.startsWith("t: ")) {
                if (line.indexOf("tag=") >= 0) {
                    histTo = line + SipConstants.LINE_BREAK;
                } else {
                    histTo = line + ";tag=" + new Date().getTime() + SipConstants.LINE_BREAK;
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
                        via.append(line + SipConstants.LINE_BREAK);
                    }
                    // A trimmed header line is never empty, so setting this sends every later Via
                    // down the copy-only branch.
                    histViaValue = line;
                } else {
                    via.append(line + SipConstants.LINE_BREAK);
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
                        via.append(line + SipConstants.LINE_BREAK);
                    }
                    histViaValue = line;
                } else {
                    via.append(line + SipConstants.LINE_BREAK);
                }
            } else if (line.startsWith("Record-Route: ")) {
                // Record-Route lines are copied into the response in the order received.
                if (histRecordRouteValue == null || histRecordRouteValue.length() == 0) {
                    routes = new StringBuffer();
                    recordRoutes.append(line + SipConstants.LINE_BREAK);
                    routes.append(line.substring(7) + SipConstants.LINE_BREAK);
                    histRecordRouteValue = line;
                } else {
                    recordRoutes.append(line + SipConstants.LINE_BREAK);
                    routes.append(line.substring(7) + SipConstants.LINE_BREAK);
                }
            } else if (line.startsWith("Call-ID: ")) {
                histCallID = line + SipConstants.LINE_BREAK;
            } else if (line.startsWith("i: ")) {
                histCallID = line + SipConstants.LINE_BREAK;
            } else if (line.startsWith("CSeq: ")) {
                histCSeq = line + SipConstants.LINE_BREAK;
            } else if (line.startsWith("Content-Length: ")) {
                // the response carries its own Content-Length
            } else if (line.startsWith("l: ")) {
                // the response carries its own Content-Length
            }
        }

        String responseText = "SIP/2.0 " + response;
        responseText += " ";
        responseText += SipConstants.reasonPhrase(response);
        responseText += SipConstants.LINE_BREAK;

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
        contentLengthHeaderString = "Content-Length: 0" + SipConstants.LINE_BREAK;

        // Header order: status line, Vias, Record-Routes, From, To, Call-ID, CSeq, Contact,
        // Content-Length, then the blank line. A header missing from the request is simply left
        // out.
        String rejectMessage = responseText + histViaHeaders + histRecordRoutes + histFrom + histTo + histCallID + histCSeq + thisContact + SipConstants.LINE_BREAK + contentLengthHeaderString + SipConstants.LINE_BREAK;
        if (rejectMessage.length() > 0 && sender != null) {
            byte[] byteData = rejectMessage.getBytes();

            if (rejectMessage.length() > 0) {
                if (SipConstants.DEBUG_LOG) {
                    System.out.println("SENT\n" + rejectMessage);
                }
                for (int i = 0; i < SipConstants.MAX_SEND_ATTEMPTS; ++i) {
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
            if (currentSession.state == SipConstants.STATE_INCOMING) {
                if (CallSession.direction == SipConstants.DIR_INCOMING) {
                    String message = "SIP/2.0 " + 200;
                    message += " ";
                    message += SipConstants.reasonPhrase(200);
                    message += SipConstants.LINE_BREAK;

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
                    contentLengthHeaderString = "Content-Length: " + messageBody.length() + SipConstants.LINE_BREAK;

                    // The full text is kept on the session as okResponse, not only in a local.
                    currentSession.okResponse = message + viaHeaders + recordRoutes + currentSession.fromHeader + SipConstants.LINE_BREAK + currentSession.toHeader + SipConstants.LINE_BREAK + currentSession.callIdHeader + SipConstants.LINE_BREAK + currentSession.cseqHeader + SipConstants.LINE_BREAK + thisContact + SipConstants.LINE_BREAK + contentTypeHeaderString + contentLengthHeaderString + SipConstants.LINE_BREAK + messageBody;

                    if (currentSession.okResponse.length() > 0 && sender != null) {
                        byte[] byteData = currentSession.okResponse.getBytes();

                        if (currentSession.okResponse.length() > 0) {
                            if (SipConstants.DEBUG_LOG) {
                                System.out.println("SENT\n" + currentSession.okResponse);
                            }
                            currentSession.okSentAt = new Date();
                            for (int i = 0; i < SipConstants.MAX_SEND_ATTEMPTS; ++i) {
                                if (byteData.length == sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, byteData, byteData.length)) {
                                    break;
                                }
                            }
                            // The call is marked connected after the send loop whether or not any
                            // attempt delivered all bytes.
                            currentSession.setState(SipConstants.STATE_CONNECTED);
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
     * Sends BYE for the current dialog. Returns false only when there is no active session or the
     * call is not talking, connected or confirmed. Once past that check it returns true, even when
     * sender is null or nothing was sent.
     */
    public boolean sendBye() {
        Log.d(this.logTag, "sendBye");
        if (currentSession != null && currentSession.active) {
            // BYE is allowed only after the call is up. Earlier states must use sendCancel
            // instead.
            if (CallSession.state != SipConstants.STATE_TALKING && CallSession.state != SipConstants.STATE_CONNECTED
                    && CallSession.state != SipConstants.STATE_CONFIRMED) {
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
                currentSession.branch = SipConstants.newBranch();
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
            if (currentSession.direction == SipConstants.DIRECTION_INCOMING) {
                if (currentSession.toHeaderValue == null || currentSession.toHeaderValue.length() == 0) {
                    byeToHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.fromTag;
                } else {
                    byeToHeader = "To: " + currentSession.toHeaderValue;
                }
            } else {
                byeToHeader = "To: \"" + currentSession.remoteUser + "\"<sip:" + currentSession.remoteUser + "@" + currentSession.domain + ":" + currentSession.domainPort + ">;tag=" + currentSession.toTag;
            }
            String byeFromHeader;
            if (currentSession.direction == SipConstants.DIRECTION_INCOMING) {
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
                currentSession.lastRequest = byeFirstLine + SipConstants.CRLF
                    + byeViaHeader + SipConstants.CRLF
                    + byeRouteHeader
                    + "Max-Forwards: 70" + SipConstants.CRLF
                    + byeContactHeader + SipConstants.CRLF
                    + byeFromHeader + SipConstants.CRLF
                    + byeToHeader + SipConstants.CRLF
                    + currentSession.callIdHeader + SipConstants.CRLF
                    + byeCSeqHeader + SipConstants.CRLF
                    + currentSession.supportedHeader + SipConstants.CRLF
                    + currentSession.userAgentHeader + SipConstants.CRLF
                    + currentSession.byeExtraHeader + SipConstants.CRLF
                    + "Content-Length: 0" + SipConstants.END_OF_HEADERS;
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
                if (SipConstants.DEBUG) {
                    System.out.println("SEND\n" + byeFinal);
                }
                currentSession.byeTime = new Date();
                currentSession.lastSendTime = new Date();
                // The state moves to BYE_SENT before sending and stays there even if every send
                // attempt returns a short count.
                currentSession.setState(SipConstants.STATE_BYE_SENT);
                // send returns the number of bytes written. Retry until the whole datagram goes
                // out or SEND_RETRIES attempts are used, then stop without reporting it.
                for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                    if (byteCopy.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, byteCopy, byteCopy.length)) {
                        break;
                    }
                }
                return flag2;
            } else {
                currentSession.lastRequest = byeFirstLine + SipConstants.CRLF
                    + byeViaHeader + SipConstants.CRLF
                    + byeRouteHeader
                    + "Max-Forwards: 70" + SipConstants.CRLF
                    + byeContactHeader + SipConstants.CRLF
                    + byeFromHeader + SipConstants.CRLF
                    + byeToHeader + SipConstants.CRLF
                    + currentSession.callIdHeader + SipConstants.CRLF
                    + byeCSeqHeader + SipConstants.CRLF
                    + currentSession.supportedHeader + SipConstants.CRLF
                    + currentSession.userAgentHeader + SipConstants.CRLF
                    + "Content-Length: 0" + SipConstants.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag2;
                }
                byte[] byteCopy = currentSession.lastRequest.getBytes();
                byeFinal = currentSession.lastRequest;
                if (byeFinal == null || byeFinal.length() <= 0) {
                    return flag2;
                }
                retryLimit = 0;
                if (SipConstants.DEBUG) {
                    System.out.println("SEND\n" + byeFinal);
                }
                currentSession.byeTime = new Date();
                currentSession.lastSendTime = new Date();
                currentSession.setState(SipConstants.STATE_BYE_SENT);
                for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                    if (byteCopy.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, byteCopy, byteCopy.length)) {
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
            respFirstLine = "SIP/2.0 " + statusCode + " " + SipConstants.reasonPhrase(statusCode) + SipConstants.CRLF;
            String byeResponseVia = currentSession.buildViaHeaders(recvMessage);
            if (byeResponseVia == null || byeResponseVia.length() == 0) byeResponseVia = "";

            HeaderParser byeRespFromParser = new HeaderParser(recvMessage, SipConstants.HEADER_FROM);
            // Parser values are used as whole header lines with the name included, so only CRLF is
            // added. A missing header is silently left out of the response.
            String byeResponseFrom = byeRespFromParser.found ? (byeRespFromParser.value + SipConstants.CRLF) : "";

            // Copy To header, adding a tag if it has none
            HeaderParser byeRespToParser = new HeaderParser(recvMessage, SipConstants.HEADER_TO);
            String byeResponseTo;
            if (byeRespToParser.found) {
                byeResponseTo = byeRespToParser.value + SipConstants.CRLF;
                int fi = byeResponseTo.indexOf("tag=");
                // A To without a tag gets a freshly generated one on every call, so two responses
                // to the same BYE carry different tags.
                if (fi < 0) byeResponseTo = byeRespToParser.value + ";tag=" + SipConstants.newTag() + SipConstants.CRLF;
            } else {
                byeResponseTo = "";
            }

            HeaderParser byeRespCallIdParser = new HeaderParser(recvMessage, SipConstants.HEADER_CALL_ID);
            String byeResponseCallId = byeRespCallIdParser.found ? (byeRespCallIdParser.value + SipConstants.CRLF) : "";

            // CSeq from the received BYE; Content-Length: 0
            HeaderParser byeRespCSeqParser = new HeaderParser(recvMessage, SipConstants.HEADER_CSEQ);
            String byeResponseCSeq = "";
            if (byeRespCSeqParser.found) {
                currentSession.cseq = byeRespCSeqParser.intValue();
                byeResponseCSeq = byeRespCSeqParser.value + SipConstants.CRLF;
            }

            // "Content-Length: 0\r\n" followed by CRLF ends the headers with the blank line, so no
            // body follows.
            String byeResponseFinal = respFirstLine + byeResponseVia + byeResponseFrom + byeResponseTo
                + byeResponseCallId + byeResponseCSeq + "Content-Length: 0\r\n" + SipConstants.CRLF;
            if (byeResponseFinal.length() <= 0 || this.sender == null) {
                return flag;
            }
            bytes = byeResponseFinal.getBytes();
            if (byeResponseFinal.length() > 0) {
                retryLimit = 0;
                if (SipConstants.DEBUG) {
                    System.out.println("SENT\n" + byeResponseFinal);
                }
                currentSession.lastSendTime = new Date();
                for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.sendMessage(senderIP, senderPort, bytes, bytes.length)) {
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
            if (CallSession.state != SipConstants.STATE_CALLING && CallSession.state != SipConstants.STATE_TRYING
                    && CallSession.state != SipConstants.STATE_RINGING) {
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
                    currentSession.branch = SipConstants.newBranch();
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
                currentSession.lastRequest = cancelFirstLine + SipConstants.CRLF
                        + currentSession.viaHeader + SipConstants.CRLF
                        + cancelRoute
                        + currentSession.maxForwardsHeader + SipConstants.CRLF
                        + currentSession.contactHeader + SipConstants.CRLF
                        + currentSession.fromHeader + SipConstants.CRLF
                        + cancelToHeader + SipConstants.CRLF
                        + currentSession.callIdHeader + SipConstants.CRLF
                        + currentSession.cseqHeader + SipConstants.CRLF
                        + currentSession.supportedHeader + SipConstants.CRLF
                        + currentSession.userAgentHeader + SipConstants.CRLF
                        + currentSession.cancelExtraHeader + SipConstants.CRLF
                        + currentSession.contentLengthHeader + SipConstants.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag;
                }
                bytes = currentSession.lastRequest.getBytes();
                cancelFinal = currentSession.lastRequest;
                if (cancelFinal == null || cancelFinal.length() <= 0) {
                    return flag;
                }
                retryLimit = 0;
                if (SipConstants.DEBUG) {
                    System.out.println("SEND\n" + cancelFinal);
                }
                currentSession.cancelTime = new Date();
                // The state moves to CANCEL_SENT before sending, whether or not the send later
                // succeeds.
                currentSession.setState(SipConstants.STATE_CANCEL_SENT);
                for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                        break;
                    }
                }
                return flag;
            } else {
                currentSession.lastRequest = cancelFirstLine + SipConstants.CRLF
                        + currentSession.viaHeader + SipConstants.CRLF
                        + cancelRoute
                        + currentSession.maxForwardsHeader + SipConstants.CRLF
                        + currentSession.contactHeader + SipConstants.CRLF
                        + currentSession.fromHeader + SipConstants.CRLF
                        + cancelToHeader + SipConstants.CRLF
                        + currentSession.callIdHeader + SipConstants.CRLF
                        + currentSession.cseqHeader + SipConstants.CRLF
                        + currentSession.supportedHeader + SipConstants.CRLF
                        + currentSession.userAgentHeader + SipConstants.CRLF
                        + currentSession.contentLengthHeader + SipConstants.END_OF_HEADERS;
                if (currentSession.lastRequest.length() <= 0 || this.sender == null) {
                    return flag;
                }
                bytes = currentSession.lastRequest.getBytes();
                cancelFinal = currentSession.lastRequest;
                if (cancelFinal == null || cancelFinal.length() <= 0) {
                    return flag;
                }
                retryLimit = 0;
                if (SipConstants.DEBUG) {
                    System.out.println("SEND\n" + cancelFinal);
                }
                currentSession.cancelTime = new Date();
                currentSession.setState(SipConstants.STATE_CANCEL_SENT);
                for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                    if (bytes.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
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
            HeaderParser ackFromParser = new HeaderParser(response, SipConstants.HEADER_FROM);
            if (ackFromParser.found) {
                String fromValue = ackFromParser.value;
                if (fromValue != null && fromValue.length() > 0) {
                    String ackFrom = new String(ackFromParser.value);
                    HeaderParser ackToParser = new HeaderParser(response, SipConstants.HEADER_TO);
                    if (ackToParser.found) {
                        String toValue = ackToParser.value;
                        if (toValue != null && toValue.length() > 0) {
                            String ackTo = new String(ackToParser.value);
                            HeaderParser ackCallIdParser = new HeaderParser(response, SipConstants.HEADER_CALL_ID);
                            if (ackCallIdParser.found) {
                                String callIdValue = ackCallIdParser.value;
                                if (callIdValue != null && callIdValue.length() > 0) {
                                    String ackCallId = new String(ackCallIdParser.value);
                                    int ackCseq = currentSession.inviteCseq;
                                    HeaderParser ackCSeqParser = new HeaderParser(response, SipConstants.HEADER_CSEQ);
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
                                    HeaderParser ackViaParser = new HeaderParser(response, SipConstants.HEADER_VIA);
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
                                        ackVia = "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + SipConstants.newBranch() + ";rport";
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
                                        currentSession.lastRequest = ackFirstLine + SipConstants.CRLF + ackFrom + SipConstants.CRLF + ackTo + SipConstants.CRLF
                                                + ackVia + SipConstants.CRLF + ackRoute + ackCallId + SipConstants.CRLF
                                                + ackCSeqHeader + SipConstants.CRLF + currentSession.ackExtraHeader + SipConstants.CRLF
                                                + "Content-Length: 0" + SipConstants.END_OF_HEADERS;
                                        if (currentSession.lastRequest.length() > 0 && this.sender != null) {
                                            byte[] bytes = currentSession.lastRequest.getBytes();
                                            if (currentSession.lastRequest.length() > 0) {
                                                if (SipConstants.DEBUG) {
                                                    System.out.println("SEND\n" + currentSession.lastRequest);
                                                }
                                                // In this branch the peer fallback is used without
                                                // checking that peerHost and peerPort are set.
                                                if (routeHost == null || routeHost.length() <= 0 || routePort <= 0) {
                                                    for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                                                        if (bytes.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
                                                            return true;
                                                        }
                                                    }
                                                    return true;
                                                }
                                                for (; retryLimit < SipConstants.SEND_RETRIES
                                                        && bytes.length != this.sender.sendMessage(routeHost, routePort, bytes, bytes.length); retryLimit++) {}
                                            }
                                        }
                                    } else {
                                        currentSession.lastRequest = ackFirstLine + SipConstants.CRLF + ackFrom + SipConstants.CRLF + ackTo + SipConstants.CRLF
                                                + ackVia + SipConstants.CRLF + ackRoute + ackCallId + SipConstants.CRLF
                                                + ackCSeqHeader + SipConstants.CRLF + "Content-Length: 0" + SipConstants.END_OF_HEADERS;
                                        if (currentSession.lastRequest.length() > 0 && this.sender != null) {
                                            byte[] bytes = currentSession.lastRequest.getBytes();
                                            if (currentSession.lastRequest.length() > 0) {
                                                if (SipConstants.DEBUG) {
                                                    System.out.println("SEND\n" + currentSession.lastRequest);
                                                }
                                                if (routeHost != null && routeHost.length() > 0 && routePort > 0) {
                                                    for (; retryLimit < SipConstants.SEND_RETRIES
                                                            && bytes.length != this.sender.sendMessage(routeHost, routePort, bytes, bytes.length); retryLimit++) {}
                                                } else {
                                                    String peerHost = currentSession.peerHost;
                                                    // Here nothing is sent when neither a route address
                                                    // nor a peer address is known. The method still
                                                    // returns true.
                                                    if (peerHost != null && peerHost.length() > 0 && currentSession.peerPort > 0) {
                                                        for (; retryLimit < SipConstants.SEND_RETRIES; retryLimit++) {
                                                            if (bytes.length == this.sender.sendMessage(currentSession.peerHost, currentSession.peerPort, bytes, bytes.length)) {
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
    public boolean sendAckForward(String response, String host, int port) {
        HeaderParser ackFromParser = new HeaderParser(response, SipConstants.HEADER_FROM);
        if (ackFromParser.found) {
            String fromValue = ackFromParser.value;
            if (fromValue != null && fromValue.length() > 0) {
                String ackFrom = new String(ackFromParser.value);
                HeaderParser ackToParser = new HeaderParser(response, SipConstants.HEADER_TO);
                if (ackToParser.found) {
                    String toValue = ackToParser.value;
                    if (toValue != null && toValue.length() > 0) {
                        String ackTo = new String(ackToParser.value);
                        HeaderParser ackCallIdParser = new HeaderParser(response, SipConstants.HEADER_CALL_ID);
                        if (ackCallIdParser.found) {
                            String callIdValue = ackCallIdParser.value;
                            if (callIdValue != null && callIdValue.length() > 0) {
                                String ackCallId = new String(ackCallIdParser.value);
                                HeaderParser ackCSeqParser = new HeaderParser(response, SipConstants.HEADER_CSEQ);
                                // Falls back to CSeq 0, not the INVITE CSeq, when the response has
                                // none.
                                int ackCseq = ackCSeqParser.found && ackCSeqParser.intValue() >= 0 ? ackCSeqParser.intValue() : 0;
                                // The Request-URI is always the remote user at the server;
                                // remoteTarget is not consulted here.
                                String ackFirstLine = "ACK sip:" + currentSession.remoteUser + "@" + serverDomain + ":" + remotePort + " SIP/2.0";
                                // Via: the response's Via without received/rport, keeping its branch
                                HeaderParser ackViaParser = new HeaderParser(response, SipConstants.HEADER_VIA);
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
                                        ? "Via: SIP/2.0/UDP " + localAddress + ":" + localPort3 + ";branch=" + SipConstants.newBranch() + ";rport" : responseVia;
                                String ackCSeqHeader = "CSeq: " + ackCseq + " ACK";
                                String ackFinal = ackFirstLine + SipConstants.CRLF + ackFrom + SipConstants.CRLF + ackTo + SipConstants.CRLF + ackVia
                                        + SipConstants.CRLF + ackCallId + SipConstants.CRLF + ackCSeqHeader
                                        + SipConstants.CRLF + "Content-Length: 0" + SipConstants.END_OF_HEADERS;
                                if (ackFinal.length() > 0 && this.sender != null) {
                                    byte[] bytes = ackFinal.getBytes();
                                    if (ackFinal.length() > 0) {
                                        if (SipConstants.DEBUG) {
                                            System.out.println("SEND\n" + ackFinal);
                                        }
                                        // Nothing is sent unless host is non-empty and port is
                                        // positive. The method returns true either way once From,
                                        // To and Call-ID were found.
                                        if (host != null && host.length() > 0 && port > 0) {
                                            for (int attempt = 0; attempt < SipConstants.SEND_RETRIES
                                                    && bytes.length != this.sender.sendMessage(host, port, bytes, bytes.length); attempt++) {}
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

	public void toggleHold(){
		if (currentSession==null){
			return;
		}
		if (currentSession.sessionActive==false){
			return;
		}
		if (currentSession.state!=SipConstants.STATE_CONFIRMED){
			return;
		}
		// Only the caller side toggles hold. On the callee side this method does nothing.
		if (CallSession.role==SipConstants.ROLE_CALLER) {
			// The flag is flipped before the re-INVITE is built, so the sender sees the new state.
			// The audio mode is changed only when an audio controller exists.
			if (currentSession.holdFlag) {
				currentSession.holdFlag = false;
				currentSession.setMediaDirection("sendrecv");
				sendInvite2(currentSession.remoteUser);

				if (callController.audioController!=null){

					callController.audioController.mode = SipConstants.MODE_SENDRECV;
				}
			} else {
				currentSession.holdFlag = true;
				sendInvite();
				if (callController.audioController!=null){
					callController.audioController.mode = SipConstants.MODE_HOLD;
				}
			}
		}
	}

	/**
	 * Answers an INFO with the given status, echoing Via, To, From and Call-ID from the request.
	 * It then looks at the body for DTMF. The reply goes out before the body is examined, so a
	 * body that cannot be parsed still gets answered. Returns true in every case, including when
	 * sender is null and nothing is sent.
	 */
	public boolean handleInfo( String remoteInfo, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.reasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteInfo);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteInfo, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;
		HeaderParser toSection = new HeaderParser( remoteInfo, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			// A To header without a tag gets a freshly generated one, so every call here that
			// lacks a tag produces a different tag.
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.newTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteInfo, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteInfo, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		// prefer the configured contact address, otherwise the session's local address
		if (contactHost!=null && contactHost.length()>0 && contactPort>0){
			contactHeader = "Contact: <sip:" + userName + "@" + contactHost + ":" + contactPort + ">" + SipConstants.CRLF;
		}
		else{
			contactHeader = "Contact: <sip:" + userName + "@" + currentSession.localHost + ":" + currentSession.localPort + ">" + SipConstants.CRLF;
		}
		String contactLine = contactHeader;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		// Order: status line, Route, Via, To, From, Call-ID, Contact, Allow, User-Agent,
		// Content-Length and then the blank line. A header that was not found adds an empty string
		// and is simply left out.
		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine  + contactLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				// Repeats the send up to MAX_SEND_ATTEMPTS times and stops at the first send that
				// reports every byte written. If all attempts fall short, the message is dropped
				// without notice.
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}

		HeaderParser contentTypeSection = new HeaderParser(remoteInfo, SipConstants.HEADER_CONTENT_TYPE);
		if( contentTypeSection.found        )
		{
			// Any Content-Type without a parameter ends processing here, after the reply has gone
			// out.
			if( contentTypeSection.param == null        ) return true;
			if( contentTypeSection.param.length() == 0  ) return true;

			// Exact, case-sensitive match. Other spellings of the type are ignored.
			if(contentTypeSection.param.compareTo("application/dtmf-relay")==0) {
				if (currentSession != null && currentSession.sessionActive) {
					if (currentSession.matchesPayload(remoteInfo, SipConstants.DTMF_RELAY_PAYLOAD)) {
						System.out.println("INFO DTMF DETECTED:" + currentSession.dtmfDigit + "DURATION:" + currentSession.dtmfDuration);
					}
				}
			}
			else if(contentTypeSection.param.compareTo("application/dtmf")==0) {
				if (currentSession != null && currentSession.sessionActive) {
					if (currentSession.matchesPayload(remoteInfo, SipConstants.DTMF_PAYLOAD)) {
						System.out.println("INFO DTMF DETECTED:" + currentSession.dtmfDigit);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds the same reply as handleInfo but without a Contact header and without looking at the
	 * body. Always returns true.
	 */
	public boolean sendStatusResponse( String remoteStatus, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.reasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteStatus);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteStatus, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;

		HeaderParser toSection = new HeaderParser( remoteStatus, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.newTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteStatus, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteStatus, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}
		return true;
	}

	/**
	 * Assembles exactly the same message as sendStatusResponse, only for the error codes passed
	 * in.
	 */
	public boolean sendErrorResponse( String remoteStatus, String host, int port, int response )
	{
		String  responseText = "SIP/2.0 " + response + " " + SipConstants.reasonPhrase( response )+ SipConstants.CRLF;

		String viaLine = "";
		String  route  = "";
		String fromLine = "";
		String toLine = "";
		String callIdLine = "";
		String sipOkMessage = "";

		route           = currentSession.getRouteHeader(remoteStatus);
		route  = (route!=null && route.length()>0) ? route : "";

		HeaderParser headerViaSection = new HeaderParser( remoteStatus, SipConstants.HEADER_VIA );
		if( headerViaSection.found         ) viaLine       = headerViaSection.value + SipConstants.CRLF;

		HeaderParser toSection = new HeaderParser( remoteStatus, SipConstants.HEADER_TO );
		if( toSection.found          ) {
			toLine = toSection.value + SipConstants.CRLF;
			if (toLine.indexOf("tag=")<0){
				toLine = toSection.value + ";tag=" + SipConstants.newTag() + SipConstants.CRLF;
			}
		}
		HeaderParser headerfromSection = new HeaderParser( remoteStatus, SipConstants.HEADER_FROM );
		if( headerfromSection.found         ) fromLine     = headerfromSection.value + SipConstants.CRLF;
		HeaderParser headercallIdSection= new HeaderParser( remoteStatus, SipConstants.HEADER_CALL_ID );
		if( headercallIdSection.found         ) callIdLine     = headercallIdSection.value + SipConstants.CRLF;
		String allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO"+ SipConstants.CRLF;
		String userAgent = "User-Agent: SampleVendor SmartSip release 0100o"+ SipConstants.CRLF;
		String contentLengthHead = "Content-Length: 0\r\n";

		sipOkMessage = responseText +  route + viaLine  + toLine  + fromLine
				+ callIdLine + allowLine   + userAgent + contentLengthHead +
				SipConstants.CRLF;

		if( sipOkMessage.length() > 0 && sender != null )
		{

			byte[] okBytes = sipOkMessage.getBytes();
			if( sipOkMessage.length() > 0 ) {
				if(SipConstants.LOG_ENABLED) {
					System.out.println( "SENT\n" + sipOkMessage );
				}
				for( int attemptIndex = 0; attemptIndex < SipConstants.MAX_SEND_ATTEMPTS; attemptIndex++ ) {
					int sendResult = sender.sendMessage( host, port, okBytes, okBytes.length );
					if( okBytes.length == sendResult ) break;
				}

			}
		}
		return true;
	}

	/**
	 * Returns false only when there is no session or it is inactive. Otherwise it returns true,
	 * even if sender is null.
	 */
	public boolean send100Trying(String remoteTrying, int port) {
		if (currentSession == null) {
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		String responseLine = "";
		String contact = "Contact: ";
		String cseq = "";
		String callId = "";
		String fromLine = "";
		String toLine = "";
		String routeHeaders = "";
		String extraHeaders = "";
		int code = 100;

		responseLine = "SIP/2.0 " + code + " " + SipConstants.reasonPhrase(code) + SipConstants.CRLF;

		// routeHeaders must not be null here, while extraHeaders may be null.
		if (currentSession.routeHeaders.length() > 0) {
			routeHeaders = currentSession.routeHeaders.toString();
		}
		if (currentSession.extraHeaders != null) {
			if (currentSession.extraHeaders.length() > 0) {
				extraHeaders = currentSession.extraHeaders.toString();
			}
		}
		// Falls back to the session's local address when contactHost is null or empty, or when
		// contactPort is not positive.
		if (contactHost != null) {
			if (contactHost.length() > 0 && contactPort > 0) {
				contact = contact + "<sip:" + userName + "@" + contactHost +
						":" + contactPort + ">";
			} else {
				contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
						":" + currentSession.localPort + ">";
			}
		} else {
			contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
					":" + currentSession.localPort + ">";
		}

		// The stored session lines have no line ending, so one is appended after each below.
		callId = currentSession.callIdLine;
		fromLine = currentSession.fromLine;
		toLine = currentSession.toLine;
		cseq = currentSession.cseqLine;
		String contentLengthHead = "Content-Length: 0\r\n";
		String sipMsg = responseLine + routeHeaders + extraHeaders + fromLine + SipConstants.CRLF +
				toLine + SipConstants.CRLF + callId + SipConstants.CRLF + cseq + SipConstants.CRLF +
				contact + SipConstants.CRLF + contentLengthHead + SipConstants.CRLF;


		if (sipMsg.length() > 0 && sender != null) {

			byte[] msgBytes = sipMsg.getBytes();
			if (sipMsg.length() > 0) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SENT\n" + sipMsg);
				}
				// Stamped before the attempts, so it is set even when every send fails.
				currentSession.lastReply = new Date();
				for (int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++) {
					int sendResult = sender.sendMessage(remoteTrying, port, msgBytes, msgBytes.length);
					if (msgBytes.length == sendResult) {
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Same construction as send100Trying, with status 180.
	 */
	public boolean send180Ringing(String remoteRinging, int port) {
		if (currentSession == null) {
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		String responseLine = "";
		String contact = "Contact: ";
		String cseq = "";
		String callId = "";
		String fromLine = "";
		String toLine = "";
		String  routeHeaders = "";
		String  extraHeaders = "";
		int code = 180;

		responseLine = "SIP/2.0 " + code + " " + SipConstants.reasonPhrase(code) + SipConstants.CRLF;

		if (currentSession.routeHeaders.length() > 0) {
			routeHeaders = currentSession.routeHeaders.toString();
		}
		if (currentSession.extraHeaders != null) {
			if (currentSession.extraHeaders.length() > 0) {
				extraHeaders = currentSession.extraHeaders.toString();
			}
		}
		if (contactHost != null) {
			if (contactHost.length() > 0 && contactPort > 0) {
				contact = contact + "<sip:" + userName + "@" + contactHost +
						":" + contactPort + ">";
			} else {
				contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
						":" + currentSession.localPort + ">";
			}
		} else {
			contact = contact + "<sip:" + userName + "@" + currentSession.localHost +
					":" + currentSession.localPort + ">";
		}
		callId = currentSession.callIdLine;
		fromLine = currentSession.fromLine;
		toLine = currentSession.toLine;
		cseq = currentSession.cseqLine;
		String contentLengthHead = "Content-Length: 0\r\n";
		String sipRing = responseLine + routeHeaders + extraHeaders + fromLine + SipConstants.CRLF +
				toLine + SipConstants.CRLF + callId + SipConstants.CRLF + cseq + SipConstants.CRLF +
				contact + SipConstants.CRLF + contentLengthHead + SipConstants.CRLF;
		if (sipRing.length() > 0 && sender != null) {

			byte[] sipBytes = sipRing.getBytes();
			if (sipRing.length() > 0) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SENT\n" + sipRing);
				}
				currentSession.lastReply = new Date();
				for (int attemptCnt = 0; attemptCnt < SipConstants.MAX_SEND_ATTEMPTS; attemptCnt++) {
					int sendCnt = sender.sendMessage(remoteRinging, port, sipBytes, sipBytes.length);
					if (sipBytes.length == sendCnt) break;
				}
			}
		}
		return true;
	}

	public boolean resendInvite() {
		if (currentSession==null){
			return false;
		}
		if (currentSession.sessionActive == false) {
			return false;
		}

		// Rebuilt from the branch and cseq stored by makeCall, so the peer sees the same
		// transaction again. The other lines are reused from the session as makeCall left them.
		currentSession.viaLine = "Via: SIP/2.0/UDP " + localAddress+":"+localPort3 +
				";branch=" + currentSession.branch+";rport";
		currentSession.cseqLine = "CSeq: " + currentSession.cseq + " INVITE";

		currentSession.applyMode(SipConstants.MODE_INVITE);
		currentSession.transport = SipConstants.TRANSPORT_UDP;
		String asserted = "";
		currentSession.contentTypeLine   = "";
		String sdpMessage;
		if (currentSession.sdp!=null && currentSession.sdp.enabled){
			currentSession.contentTypeLine =  "Content-Type: application/SDP\r\n";
			sdpMessage=  currentSession.sdp.toSdpString();

			// Counts characters, so it equals the byte count only while the SDP text is
			// single-byte.
			currentSession.contentLengthLine = "Content-Length: " + sdpMessage.length();
		}
		else{
			currentSession.contentLengthLine = "Content-Length: 0";
			sdpMessage = "";
		}
		// The session keeps the line without a line ending. The local copy carries one so that it
		// can be placed directly in the message.
		if (currentSession.assertedName!=null && currentSession.assertedName.length()>0){
			currentSession.assertedLine = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">";
			asserted = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">" + SipConstants.CRLF;
		}
		else{
			currentSession.assertedLine = null;
		}
		// The extra line is included only when it is non-empty. Apart from that, the two branches
		// build the same message.
		if (currentSession.extraLine!=null && currentSession.extraLine.length()>0){
			// request, via, max-forwards, contact, from, to, call-id, cseq, allow, user-agent,
			// asserted identity, extra, content-type, content-length, body
			currentSession.outgoing =
					currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
							currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
							currentSession.fromLine + SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
							currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
							currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
							asserted + currentSession.extraLine + SipConstants.CRLF + currentSession.contentTypeLine +
							currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + sdpMessage;

			if( currentSession.outgoing.length() > 0 && sender != null )
			{

				byte[] sipBytes = currentSession.outgoing.getBytes();
				if( currentSession.outgoing.length() > 0 ) {
					if (SipConstants.LOG_ENABLED) {
						System.out.println("SEND\n" + currentSession.outgoing);
					}
					for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
						int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, sipBytes, sipBytes.length);
						if( sipBytes.length == sendResult ) break;
					}
					// Updated after the attempts whether or not any of them succeeded. sendCount
					// counts transmissions of this INVITE.
					currentSession.lastSent = new Date();
					currentSession.sendCount++;
				}
			}
		}
		else{

			// request, via, max-forwards, contact, from, to, call-id, cseq, allow, user-agent,
			// asserted identity, content-type, content-length, body
			currentSession.outgoing =
					currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
							currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
							currentSession.fromLine + SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
							currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
							currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
							asserted + currentSession.contentTypeLine +
							currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + sdpMessage;
			if( currentSession.outgoing.length() > 0 && sender != null )
			{

				byte[] sipBytes = currentSession.outgoing.getBytes();
				if( currentSession.outgoing.length() > 0 ) {
					if (SipConstants.LOG_ENABLED) {
						System.out.println("SEND\n" + currentSession.outgoing);
					}
					for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
						int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, sipBytes, sipBytes.length);
						if( sipBytes.length == sendResult ) break;
					}
					currentSession.lastSent = new Date();
					currentSession.sendCount++;
				}
			}
		}
		return true;
	}

	/**
	 * Returns false for a null or empty callee, a missing or inactive session, or a callee that
	 * gives no request URI. Otherwise it returns true, even if sender is null.
	 */
	public boolean makeCall( String  callee ) {
		String  callerSdp = null;
		String  asserted =  "";
		SipExpiresHeader uriSipParser = null;
		if (callee == null){
			return false;
		}
		if (callee.length()==0){
			return false;
		}
		if (currentSession==null){
			return false;
		}
		if (currentSession.sessionActive == false){
			return false;
		}
		// The session is reset and a CSeq is consumed before the callee URI is checked, so a
		// callee that yields no request URI still leaves the session reset and the counter
		// advanced.
		currentSession.reset();
		uriSipParser = new  SipExpiresHeader (callee);
		// the session takes the current sequence number, the shared counter moves on
		currentSession.cseq =  SipConstants.nextCseq++;
		// Wraps the shared counter, so sessions get values from 1 to 65556 (given a start of 1 or
		// more). For example, with nextCseq at 65556 the session takes 65556 and the counter
		// resets to 1.
		if( SipConstants.nextCseq > 65556 ) SipConstants.nextCseq = 1;

		if (uriSipParser.requestUri==null){
			return false;
		}
		if (uriSipParser.requestUri.length()==0){
			return false;
		}

		currentSession.requestLine = "INVITE " + uriSipParser.requestUri + " SIP/2.0";
		Date now     = new Date();
		// Each new call gets a fresh branch, and resendInvite reuses it.
		currentSession.branch = SipConstants.newBranch();

		currentSession.viaLine = "Via: SIP/2.0/UDP " + localAddress+":"+localPort3 +
				";branch=" + currentSession.branch+";rport";
		currentSession.maxForwardsLine = "Max-Forwards: 70";
		if (contactHost!=null && contactHost.length()>0 && contactPort>0){
			currentSession.contactLine = "Contact: <sip:" + userName + "@" + contactHost+
					":" + contactPort + ">";
		}
		else{
			currentSession.contactLine = "Contact: <sip:" + userName + "@" + currentSession.localHost+
					":" + currentSession.localPort + ">";
		}

		// The To header carries no tag, while From gets a fresh local tag for this call.
		currentSession.toLine = "To: \"" + currentSession.calleeName + "\"" + "<sip:" + currentSession.calleeName+
				"@"+currentSession.hostName+":"+currentSession.hostPort+">";

		currentSession.localTag = SipConstants.newTag();
		currentSession.fromLine = "From: \"" + currentSession.callerName + "\"" + "<sip:" + currentSession.callerName +
				"@" + currentSession.hostName + ":" + currentSession.hostPort + ">" + ";tag=" + currentSession.localTag;
		// The Call-ID joins a hash of viaHeader, a hash of a fixed string, the seconds field of
		// the current time (0 to 59) and a trailing dot.
		currentSession.callId = SipConstants.md5(viaHeader) + SipConstants.md5("1198602188") + now.getSeconds() + ".";
		currentSession.callIdLine = "Call-ID: " + currentSession.callId;
		currentSession.cseqLine = "CSeq: " + currentSession.cseq+ " INVITE";
		currentSession.allowLine = "Allow: INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, NOTIFY, MESSAGE, SUBSCRIBE, INFO";

		currentSession.userAgentLine = "User-Agent: SampleVendor SmartSip release 0100o";
		if (currentSession.assertedName!=null && currentSession.assertedName.length()>0){
			currentSession.assertedLine = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">";
			asserted = "P-Asserted-Identity: <sip:" + currentSession.assertedName + "@" +
					currentSession.localHost + ":" + currentSession.localPort+ ">" + SipConstants.CRLF;
		}
		else{
			currentSession.assertedLine = null;
		}

		// Media is prepared only when codecs are configured, and the count is passed on as the SDP
		// media format count.
		int codeCount = SipConstants.allocateRtpPort();

		if (codeCount>0){
			currentSession.createSdp();
		}


		if (currentSession.sdp!=null){
			if (currentSession.sdp.enabled){
				currentSession.sdp.addMedia(SipConstants.AUDIO_MEDIA_ID, codeCount);
				// the preferred codec is offered first
				if(SipConstants.PREFERRED_PAYLOAD == SipConstants.PAYLOAD_PCMU) {
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMU, "PCMU/8000");
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMA, "PCMA/8000");
				}
				else{
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMA, "PCMA/8000");
					currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, SipConstants.PAYLOAD_PCMU,"PCMU/8000");
				}
				// The event type comes after both audio codecs. Its fmtp range 0-15 is the DTMF
				// event set of the telephone-event format: digits, star, hash and A to D.
				currentSession.sdp.addRtpMap(SipConstants.AUDIO_MEDIA_ID, PacketHeader.typeCode, "telephone-event/8000");
				currentSession.sdp.addFmtp(SipConstants.AUDIO_MEDIA_ID, PacketHeader.typeCode, "0-15");
			}
		}

		currentSession.contentTypeLine = "";
		callerSdp = "";
		// Without an enabled SDP, the INVITE has no Content-Type and a Content-Length of 0.
		if (currentSession.sdp!=null && currentSession.sdp.enabled){
			currentSession.contentTypeLine = "Content-Type: application/SDP\r\n";
			callerSdp =  currentSession.sdp.toSdpString();
			currentSession.contentLengthLine = "Content-Length: " + callerSdp.length();
		}
		else{
			currentSession.contentLengthLine = "Content-Length: 0";
		}


		// Mode and transport are set before sending, in the same way resendInvite does.
		currentSession.applyMode(SipConstants.MODE_INVITE);
		currentSession.transport = SipConstants.TRANSPORT_UDP;
		currentSession.outgoing =
				currentSession.requestLine + SipConstants.CRLF + currentSession.viaLine + SipConstants.CRLF +
						currentSession.maxForwardsLine + SipConstants.CRLF + currentSession.contactLine + SipConstants.CRLF +
						currentSession.fromLine +  SipConstants.CRLF + currentSession.toLine + SipConstants.CRLF +
						currentSession.callIdLine + SipConstants.CRLF + currentSession.cseqLine + SipConstants.CRLF +
						currentSession.allowLine + SipConstants.CRLF + currentSession.userAgentLine + SipConstants.CRLF +
						asserted +
						currentSession.contentTypeLine +
						currentSession.contentLengthLine + SipConstants.BODY_SEPARATOR + callerSdp;


		if( currentSession.outgoing.length() > 0 && sender != null )
		{

			// This String.getBytes overload keeps only the low 8 bits of each char, so the array
			// length always equals the character count and matches the Content-Length below. The
			// other methods use the default charset instead.
			byte[] callerBodyBytes =null;
			int callerBodyLength =( currentSession.outgoing.length() );
			callerBodyBytes = new byte[callerBodyLength];
			currentSession.outgoing.getBytes(0, currentSession.outgoing.length(), callerBodyBytes, 0);
			if( currentSession.outgoing.length() > 0 ) {
				if (SipConstants.LOG_ENABLED) {
					System.out.println("SEND\n" + currentSession.outgoing);
				}
				for( int attemptCount = 0; attemptCount < SipConstants.MAX_SEND_ATTEMPTS; attemptCount++ ) {
					int sendResult = sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, callerBodyBytes, callerBodyLength);
					if( callerBodyLength == sendResult ) break;
				}
				// Stamped after the attempts even if none of them succeeded.
				currentSession.lastInvite = new Date();
				currentSession.sendCount++;
			}
		}
		return true;
	}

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
                SipUriParser uri = new SipUriParser(currentSession.routeUri);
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
            callId = SipConstants.md5(viaHeader) + SipConstants.md5("1198602188") + dateNow.getTime() + ".";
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
                callId = SipConstants.md5(viaHeader) + SipConstants.md5("1198602188") + dateNow.getTime() + ".";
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
            sdpreq = currentSession.sdp.toSdpString();
            currentSession.contentLengthHeader = "Content-Length: " + sdpreq.length();
        } else {
            currentSession.contentLengthHeader = "Content-Length: 0";
        }

        // Set the call state before sending
        currentSession.setState(SipConstants.stateCalling);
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
            int mediaPort = SipConstants.allocateRtpPort();
            if (mediaPort > 0) {
                currentSession.createSdp();
            }
            if (currentSession.localSdp != null && currentSession.localSdp.enabled) {
                currentSession.localSdp.addMedia(SipConstants.MEDIA_AUDIO, mediaPort);
                // The preferred codec is listed first, as offer order states preference; the other
                // G.711 variant follows as a fallback.
                if (SipConstants.preferredCodec == SipConstants.CODEC_PCMU) {
                    currentSession.localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMU, "PCMU/8000");
                    currentSession.localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMA, "PCMA/8000");
                } else {
                    currentSession.localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMA, "PCMA/8000");
                    currentSession.localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, SipConstants.CODEC_PCMU, "PCMU/8000");
                }
                // Adds RFC 4733 telephone-event on the audio line; 0-15 covers the DTMF events
                // 0-9, *, # and A-D.
                currentSession.localSdp.addRtpMap(SipConstants.MEDIA_AUDIO, PacketHeader.typeCode, "telephone-event/8000");
                currentSession.localSdp.addFmtp(SipConstants.MEDIA_AUDIO, PacketHeader.typeCode, "0-15");
            }
        }
        currentSession.contentTypeHeader = "";
        String sdpMediaPort = "";
        if (currentSession.localSdp != null && currentSession.localSdp.enabled) {
            // Content-Type carries its own CRLF so that, when empty, it adds no blank line before
            // Content-Length.
            currentSession.contentTypeHeader = "Content-Type: application/SDP\r\n";
            sdpMediaPort = currentSession.localSdp.toSdpString();
            currentSession.contentLengthHeader = "Content-Length: " + sdpMediaPort.length();
        } else {
            session = currentSession;
            session.contentLengthHeader = "Content-Length: 0";
        }
        // The session is marked calling and outgoing before anything is sent, and stays so if
        // sending fails.
        currentSession.setState(SipConstants.STATE_CALLING);
        currentSession.callType = SipConstants.CALL_TYPE_OUTGOING;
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
        } else if (CallSession.direction != SipConstants.DIR_INCOMING || CallSession.callStatus != SipConstants.STATE_INCOMING) {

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
            if (localSdp != null && localSdp.enabled && (builtSdp = localSdp.toSdpString()) != null && builtSdp.length() > 0) {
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
                    currentSession.setState(SipConstants.STATE_CONNECTED);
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
                    rtpThread.state.active = false;
                    rtpThread.interrupt();
                    rtpThread.closeUdp();
                    callActive = false;
                    if (moviePlayView != null) {
                        moviePlayView.closeMovie();
                    }
                }
            } else if (altPlayThread != null && altPlayThread.isAlive()) {
                altPlayThread.state.active = false;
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
            resetSession();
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

    /**
     * Builds and sends an INVITE to callCode. inCall is set before any check, so it stays true
     * even when this returns false. Returns false if there is no idle session, if not registered,
     * if prepareInvite fails or if the code is empty.
     */
    public boolean makeCall2(String callCode) {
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
                currentSession.reset();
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
        currentSession.callId = SipConstants.md5(this.viaHeader) + SipConstants.md5("1198602188") + timestamp.getSeconds() + ".";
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
        int allocatedPort = SipConstants.allocateRtpPort();
        if (allocatedPort > 0) {
            currentSession.createSdp();
        }
        if (currentSession.sdpSession != null && currentSession.sdpSession.active) {
            currentSession.sdpSession.addMedia(SipConstants.mediaPort, allocatedPort);
            // The preferred codec is listed first in the offer. The other G.711 law follows as a
            // fallback.
            if (SipConstants.preferredCodec == SipConstants.pcmuCodec) {
                currentSession.sdpSession.addRtpMap(SipConstants.mediaPort, SipConstants.pcmuCodec, "PCMU/8000");
                currentSession.sdpSession.addRtpMap(SipConstants.mediaPort, SipConstants.pcmaCodec, "PCMA/8000");
            } else {
                currentSession.sdpSession.addRtpMap(SipConstants.mediaPort, SipConstants.pcmaCodec, "PCMA/8000");
                currentSession.sdpSession.addRtpMap(SipConstants.mediaPort, SipConstants.pcmuCodec, "PCMU/8000");
            }
            // telephone-event with events 0-15 advertises the DTMF keys.
            currentSession.sdpSession.addRtpMap(SipConstants.mediaPort, PacketHeader.typeCode, "telephone-event/8000");
            currentSession.sdpSession.addFmtp(SipConstants.mediaPort, PacketHeader.typeCode, "0-15");
        }
        // The Content-Type value carries its own CRLF, unlike the other headers. It stays empty
        // when there is no SDP, so no blank line is added.
        currentSession.contentTypeHeader = "";
        String body = "";
        if (currentSession.sdpSession != null && currentSession.sdpSession.active) {
            currentSession.contentTypeHeader = "Content-Type: application/SDP" + "\r\n";
            body = currentSession.sdpSession.toSdpString();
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
            currentSession.reset();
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
        SmartHomeReceiver.homeActivity = null;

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
                if (!SipConstants.useTcpVideo) {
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
                } else if (SipConstants.useTcpVideo) {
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
            callController.init();
            callController.start();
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
                            currentSession.reset();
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

    /**
     * Handles BYE. A request ends an answered, connected or in-call session. A response ends a
     * session this side is already disconnecting.
     */
    public void handleCallEnded(String sipMessage, int type, String senderIp, int senderPort) {
        // Reads currentSession.inUse directly, so the static session must be set before any
        // message is dispatched here.
        if (type == SipConstants.REQUEST && currentSession.inUse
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
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = currentSession.callId) != null
                        && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
                    AudioPlayer rtpSession = callController;
                    if (rtpSession != null) {
                        // Audio is stopped before the BYE is answered, so no RTP goes out after
                        // the dialog is torn down.
                        rtpSession.stop();
                    }
                    HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                    if (toParser.found) {
                        Date currentTime = new Date();
                        if (currentSession.talkStartTime != null) {
                            int timeSeconds = (int) (currentTime.getTime() - currentSession.talkStartTime.getTime()) / 1000;
                        }
                        // The To tag is kept as byeTag before sendByeResponse runs, which may read
                        // it from the session.
                        currentSession.byeTag = toParser.getTag();
                        sendByeResponse(sipMessage, senderIp, senderPort);
                        currentSession.setState(SipConstants.CALLSTATE_DISCONNECTED);
                        currentSession.endTime = new Date();
                    }
                    try {
                        // A shutdown asked for during the call is raised to the global flag only
                        // now that the call is over. Clearing the request keeps it from being
                        // raised twice.
                        if (currentSession.shutdownRequested) {
                            SipConstants.shutdown = true;
                            currentSession.shutdownRequested = false;
                        }
                        setCallStatus("Remote Party require call terminated.", false);
                        onCallEnded("Remote Party require call terminated.", false, currentSession.lastStatusCode,
                                currentSession.direction, true, currentSession.callType);
                        // reset() runs after onCallEnded, because onCallEnded takes direction,
                        // lastStatusCode and callType from the live session.
                        currentSession.reset();
                    } catch (Exception ex) {
                    }
                } else {
                    System.out.println("Invalid call");
                }
            }
        } else if (type == SipConstants.RESPONSE && currentSession.inUse
                && CallSession.callState == SipConstants.CALLSTATE_DISCONNECTING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                String currentCallNumber;
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = currentSession.callId) != null
                        && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
                    HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                    if (toParser.found) {
                        currentSession.byeTag = toParser.getTag();
                        AudioPlayer rtpSession = callController;
                        if (rtpSession != null) {
                            rtpSession.stop();
                        }
                        if (currentSession.shutdownRequested) {
                            SipConstants.shutdown = true;
                            currentSession.shutdownRequested = false;
                        }
                        onCallEnded("Ready.", false, currentSession.lastStatusCode, currentSession.direction, true,
                                currentSession.callType);
                        currentSession.reset();
                    }
                    // Runs whether or not the response carried a To header.
                    try {
                        if (currentSession.shutdownRequested) {
                            SipConstants.shutdown = true;
                            currentSession.shutdownRequested = false;
                        }
                        setCallStatus("Ready.", true);
                        onCallEnded("Ready.", false, currentSession.lastStatusCode, currentSession.direction, true,
                                currentSession.callType);
                        currentSession.reset();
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
        if (type == SipConstants.REQUEST && currentSession.inUse
                && CallSession.callState == SipConstants.CALLSTATE_INCOMING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                if (callNumber != null && callNumber.length() > 0) {
                    String currentCallNumber = currentSession.callId;
                    if (currentCallNumber != null && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
                        setCallStatus("Call cancelled.", true);
                        // The local call is hung up before the CANCEL is answered, so ringing and
                        // UI stop first.
                        hangUp();
                        HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                        if (toParser.found) {
                            currentSession.cancelTag = toParser.getTag();
                            acceptRegistration(sipMessage, senderIp, senderPort);
                            currentSession.setState(SipConstants.CALLSTATE_CANCELLED);
                            CallSession session = currentSession;
                            SdpSession sdpHeader = session.remoteSdp;
                            if (sdpHeader != null && sdpHeader.valid) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = sdpHeader.audio;
                                    if (endpt != null && endpt.enabled) {
                                        SdpSession localSdp = session.localSdp;
                                        if (localSdp != null && localSdp.audio != null && rtpSession != null) {
                                            rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                            callController.start(currentSession.localSdp.audio.port);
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
        } else if (type == SipConstants.RESPONSE && currentSession.inUse
                && CallSession.callState == SipConstants.CALLSTATE_CANCELLING) {
            new SipResponse(sipMessage);
            HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
            if (callIdParser.found) {
                String callNumber = callIdParser.value;
                if (callNumber != null && callNumber.length() > 0) {
                    String currentCallNumber = currentSession.callId;
                    if (currentCallNumber != null && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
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
            CallSession session = currentSession;
            if (session != null) {
                if (session.inUse) {
                    HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
                    if (callIdParser.found) {
                        String callNumber = callIdParser.value;
                        if (callNumber != null && callNumber.length() > 0) {
                            String currentCallNumber = currentSession.callId;
                            // A request for the active call goes on only in forward mode, or in
                            // direct mode once in call. Otherwise it is dropped without a reply.
                            if (currentCallNumber != null && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
                                if (currentSession.mode == SipConstants.CALL_MODE_FORWARD) {
                                    handleSipMessage(sipMessage, type, senderIp, senderPort);
                                    return;
                                }
                                if (currentSession.mode == SipConstants.CALL_MODE_DIRECT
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
                                    ? !currentSession.prepareIncomingCall(this.userName, accountName, authRealm3, authNonce3,
                                            fromUser, senderIp, senderPort, serverDomain, localAddress, localPort3)
                                    : !currentSession.prepareIncomingCall(this.userName, accountName, authRealm3, authNonce3,
                                            fromUser, senderIp, senderPort, senderIp, localAddress, localPort3)) {
                                // 480 (Temporarily Unavailable) when the session could not be
                                // prepared.
                                sendResponseForMessage(sipMessage, 480, senderIp, senderPort);
                                return;
                            }
                            // State and direction are set before acceptInvite, which may depend on
                            // them while parsing the INVITE.
                            currentSession.setState(SipConstants.CALLSTATE_INCOMING);
                            currentSession.direction = SipConstants.DIRECTION_INCOMING;
                            if (true != currentSession.acceptInvite(sipMessage, senderIp, senderPort)) {
                                sendResponseForMessage(sipMessage, 480, senderIp, senderPort);
                                setCallStatus("Call rejected.", false);
                                return;
                            }
                            // Incoming call, first reply with 100 Trying
                            send100Trying(senderIp, senderPort);
                            setCallStatus("New call arrived.", false);
                            onCallMessage("New call arrived.", currentSession.remoteNumber);
                            SdpSession remoteSdp = currentSession.remoteSdp;
                            if (remoteSdp.valid && remoteSdp.video.enabled) {
                                Log.i("SDP", "++++ Video Sdp exist. port:" + currentSession.remoteSdp.video.port + "ip:"
                                        + currentSession.remoteSdp.video.address);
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
            CallSession session = currentSession;
            // Responses are processed only for an outgoing call in progress.
            if (session != null && session.inUse && session.direction == SipConstants.DIRECTION_OUTGOING) {
                HeaderParser callIdParser = new HeaderParser(sipMessage, SipConstants.HEADER_CALL_ID);
                if (!callIdParser.found) {
                    return;
                }
                String callNumber = callIdParser.value;
                String currentCallNumber;
                int match;
                if (callNumber != null && callNumber.length() > 0 && (currentCallNumber = currentSession.callId) != null
                        && callIdParser.getValue().compareTo(currentCallNumber) == 0) {
                    // A response matches while the call has no To tag yet, or when its To tag
                    // equals the call's.
                    if (currentSession.toTag == null || TextUtils.equals(new HeaderParser(sipMessage, SipConstants.HEADER_TO).getTag(), currentSession.toTag)) {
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
                    CallSession current = currentSession;
                    // The Contact address and host are kept so later in-dialog requests go to the
                    // address the remote gave.
                    current.contactAddress = contactParser.address;
                    current.contactHost = contactParser.getHost();
                } else if (sipMsg.valid && sipMsg.statusCode >= 300) {
                    sendAckForward(sipMessage, senderIp, senderPort);
                }
                HeaderParser toParser = new HeaderParser(sipMessage, SipConstants.HEADER_TO);
                if (match == 1) {
                    if (currentSession.mode == SipConstants.CALL_MODE_FORWARD) {
                        handleSipMessage(sipMessage, type, senderIp, senderPort);
                        return;
                    }
                    CallSession current = currentSession;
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
                        currentSession.setState(SipConstants.CALLSTATE_PROCEEDING);
                        currentSession.proceedingTime = new Date();
                        setCallStatus("Call proceeding.", false);
                    } else if (statusCode >= 180 && statusCode <= 183) {
                        setCallStatus("Call progressing.", false);
                        currentSession.setState(SipConstants.CALLSTATE_PROGRESSING);
                        currentSession.progressTime = new Date();
                        // An 18x with SDP starts early media. An 18x without SDP only sets the UI
                        // busy flag.
                        if (true == currentSession.parseSdp(sipMessage)) {
                            CallSession active = currentSession;
                            SdpSession localSdp = active.localSdp;
                            if (localSdp != null && localSdp.valid) {
                                active.startLocalMedia();
                            }
                            SdpSession remoteSdp = currentSession.remoteSdp;
                            if (remoteSdp != null && remoteSdp.valid) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = remoteSdp.audio;
                                    if (endpt != null && endpt.enabled && rtpSession != null) {
                                        rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                        SdpSession ownSdp = currentSession.localSdp;
                                        if (ownSdp != null) {
                                            MediaEndpoint localEndpt = ownSdp.audio;
                                            if (localEndpt != null) {
                                                AudioPlayer player = callController;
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
                    } else if (statusCode == 200 && TextUtils.equals(currentSession.toTag, toParser.getTag())
                            && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                            || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                            || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                        setCallStatus("Connected.", false);
                        currentSession.setState(SipConstants.CALLSTATE_CONNECTED);
                        currentSession.connectedTime = new Date();
                        // The call moves to IN_CALL and notifies only when the ACK step succeeds.
                        // Otherwise it stays CONNECTED.
                        if (sendAck(sipMessage)) {
                            currentSession.setState(SipConstants.CALLSTATE_IN_CALL);
                            notifyCallConnected();
                        }
                        if (true == currentSession.parseSdp(sipMessage)) {
                            CallSession active = currentSession;
                            SdpSession localSdp = active.localSdp;
                            if (localSdp != null && localSdp.valid) {
                                active.startLocalMedia();
                            }
                            SdpSession remoteSdp = currentSession.remoteSdp;
                            if (remoteSdp != null && remoteSdp.valid) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    MediaEndpoint endpt = remoteSdp.audio;
                                    if (endpt != null && endpt.enabled && rtpSession != null) {
                                        rtpSession.setRemoteEndpoint(endpt.payloadType, endpt.address, endpt.port);
                                        SdpSession ownSdp = currentSession.localSdp;
                                        if (ownSdp != null) {
                                            MediaEndpoint localEndpt = ownSdp.audio;
                                            if (localEndpt != null) {
                                                AudioPlayer player = callController;
                                                if (!player.started) {
                                                    player.start(localEndpt.port);
                                                    // Resume runs only when the player is started here,
                                                    // not after early media.
                                                    callController.start();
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
                            currentSession.setState(SipConstants.CALLSTATE_UNAUTHORIZED);
                            // The old authorization is cleared before the retry so it is not
                            // reused.
                            currentSession.authorization = "";
                            // The failed INVITE is acknowledged before the new INVITE is sent.
                            sendAck(sipMessage);
                            if (!sendInviteWithFallback(sipMessage)) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (currentSession.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        currentSession.shutdownRequested = false;
                                        System.out.println(">>>>>>>>>> shutdown set");
                                    }
                                    if (currentSession.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        currentSession.shutdownRequested = false;
                                    }
                                    onCallEnded("Call Unauthorized(401).", false, currentSession.lastStatusCode,
                                            currentSession.direction, false, currentSession.callType);
                                    currentSession.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode == 407 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                            setCallStatus("Call Unauthorized(407).", false);
                            currentSession.setState(SipConstants.CALLSTATE_UNAUTHORIZED);
                            currentSession.authorization = "";
                            sendAck(sipMessage);
                            if (!sendInvite(sipMessage)) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (currentSession.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        currentSession.shutdownRequested = false;
                                    }
                                    onCallEnded("Call Unauthorized(407).", false, currentSession.lastStatusCode,
                                            currentSession.direction, false, currentSession.callType);
                                    currentSession.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode == 302 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING)) {
                            setCallStatus("Call forwarded.", true);
                            currentSession.setState(SipConstants.CALLSTATE_FORWARDED);
                            sendAck3(toParser.getTag());
                            if (!makeCall(sipMessage)) {
                                AudioPlayer rtpSession = callController;
                                if (rtpSession != null) {
                                    rtpSession.stop();
                                }
                                try {
                                    if (currentSession.shutdownRequested) {
                                        SipConstants.shutdown = true;
                                        currentSession.shutdownRequested = false;
                                    }
                                    onCallEnded("Call forwarded.", false, currentSession.lastStatusCode,
                                            currentSession.direction, false, currentSession.callType);
                                    currentSession.reset();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (errorCode >= 300 && (CallSession.callState == SipConstants.CALLSTATE_CALLING
                                || CallSession.callState == SipConstants.CALLSTATE_PROCEEDING
                                || CallSession.callState == SipConstants.CALLSTATE_PROGRESSING
                                || CallSession.callState == SipConstants.CALLSTATE_UNAUTHORIZED
                                || CallSession.callState == SipConstants.CALLSTATE_CANCELLING)) {
                            setCallStatus("Call rejected by remoter.", true);
                            currentSession.setState(SipConstants.CALLSTATE_DISCONNECTED);
                            sendAck(sipMessage);
                            AudioPlayer rtpSession = callController;
                            if (rtpSession != null) {
                                rtpSession.stop();
                            }
                            try {
                                if (currentSession.shutdownRequested) {
                                    SipConstants.shutdown = true;
                                    currentSession.shutdownRequested = false;
                                }
                                onCallEnded("Call rejected by remoter.", false, currentSession.lastStatusCode,
                                        currentSession.direction, false, currentSession.callType);
                                currentSession.reset();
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
            // A result of 0 is PERMISSION_GRANTED. Every permission the start asks for is required:
            // the media ones from Android 13, the storage ones before it. If any one is missing,
            // the app returns to the main screen instead of connecting.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_VIDEO") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") == 0
                    : ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0
                    && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0)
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.statusBar));

        // The translucent status flag must be cleared for the colour set above to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        setContentView(LayoutRes.activitySmartHomeview);

        mediaEngine = new SaveConfigPrefs(getBaseContext());
        autoDialEnabled = true;
        startTime = new Date();
        appContext = this;
        callFragment = new CallFragment();
        instance = this;

        active = true;
        Log.e("homeview start","start");

        callbackHandler = new CallbackListener(this);

        callbackHandler.sendStatus("1", "T", "", "", "", "F");

        // Reset here because the field is static and would otherwise keep the previous screen's
        // mode.
        callMode = -1;

        hintText = (TextView) findViewById(ResourceIds.pageTitleText);


        LinearLayout parentLayout = (LinearLayout) findViewById(ResourceIds.topBarLayout);
        LinearLayout childLayout = (LinearLayout) findViewById(ResourceIds.homeviewBarLayout);
        avatarView = (ImageView) findViewById(ResourceIds.backButton);

        statusText = (TextView) findViewById(ResourceIds.titleText);


        if (getIntent().getExtras() != null) {

            pushType = AppUtils.nullToEmpty(getIntent().getStringExtra("pushType"));
            pushPassword = AppUtils.nullToEmpty(getIntent().getStringExtra("pushPw"));

            // Whenever any extras are present, the raw "pushType" extra must be present too: these
            // comparisons use it directly, not the null-safe copy in pushType. Upper and lower
            // case spellings map to the same title.
            if(getIntent().getStringExtra("pushType").equals("Door")){
                statusText.setText("현관") ;

            }else if(getIntent().getStringExtra("pushType").equals("door")){
                statusText.setText("현관") ;

            }else if(getIntent().getStringExtra("pushType").equals("Lobby")){
                statusText.setText("공동현관") ;

            }else if(getIntent().getStringExtra("pushType").equals("lobby")){
                statusText.setText("공동현관") ;

            }else{
                statusText.setText("홈뷰") ;


            }
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitWithReason("imgBack");

            }
        });


        setStatusTextColorBlack();

        // Swap the generic top bar for the home-view bar.
        parentLayout.setVisibility(View.GONE);
        childLayout.setVisibility(View.VISIBLE);

        viewPager = (NonSwipeableViewPager) findViewById(ResourceIds.viewPager);
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in a static field so code outside this activity can read the visible page.
                pagePosition = position;

                Log.e("position",pagePosition+"//");

                // Point callFragment at the page now shown, because the dialog handler later reads
                // its progressBar.
                callFragment = (CallFragment) ((HomePagerAdapter) viewPager.getAdapter()).getItem(position);

                if (position == 2) {
                    hintText.setText(StringRes.pageTitleThird);
                } else if (position == 1) {
                    hintText.setText(StringRes.pageTitleSecond);
                } else {
                    hintText.setText(StringRes.pageTitleFirst);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Before any page-change event fires, bind callFragment to page 0.
        callFragment = (CallFragment) ((HomePagerAdapter) viewPager.getAdapter()).getItem(0);

        // Message 0 closes the loading state and message 1 reports an error; any other value is
        // ignored. This handler replaces the static one on every creation.
        dialogHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Log.d("test", "[ =========== ACTION_APP_DIALOGCLOSE ============= ]");
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    AudioController.setReady(true);

                    // pendingClose is one-shot: it is cleared before recordVideo runs, so one
                    // close message starts at most one recording.
                    if (pendingClose) {
                        pendingClose = false;
                        recordVideo();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            boolean t = errorFlag;
                            // progressBar is read from the current fragment at run time because
                            // the visible page may have changed since the flag was set. Paging is
                            // locked once loading ends.
                            if (audioStarting) {
                                audioStarting = false;
                                progressBar = callFragment.progressBar;

                                if (progressBar != null) progressBar.setVisibility(View.GONE);

                                viewPager.setIsEnabled(false);
                            }
                        }
                    });

                } else if (msg.what == 1) {

                    // The bar is hidden only when errorFlag is set. audioStarting is cleared
                    // either way, so a later message 0 will not touch the bar or the pager again.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (errorFlag) {
                                progressBar = callFragment.progressBar;

                                if (progressBar != null) progressBar.setVisibility(View.GONE);
                            }

                            if (audioStarting) audioStarting = false;
                        }
                    });

                }
            }
        };

        retryHandler = new Handler();
        // Any message, whatever its what value, dismisses the progress dialog if it is showing.
        dismissHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        };

        timeoutTask = new Runnable() {
            public void run() {
            }
        };
        retryHandler.post(timeoutTask);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endCall();

        // Local data is closed only when no asserted identity was recorded, or when forceUpdate
        // demands it. endCall always runs first.
        if (assertedIdentityHeader == null || forceUpdate) {
            closeData();
            Log.e("onClose","onClose");
        }

        handlerBusy = false;

        Log.e("onDestroy","onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause so the dialog is not left attached to a window in the background. The
        // field is nulled so a later pause does not dismiss it twice.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only this request code is handled. Other results are ignored and do not start the
        // connect timeout.
        if (requestCode == 1234) {

            // An empty result array, as when the request is interrupted, counts as granted and
            // falls through to startConnectTimeout.
            if (grantResults.length > 0) {

                boolean allPermissionGranted = true;

                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) allPermissionGranted = false;
                }

                if (!allPermissionGranted) {

                    AlertDialog dialog = new AlertDialog.Builder(SmartHomeviewActivity.this).setMessage(StringRes.permissionDenied)
                            .setPositiveButton(StringRes.openSettings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent appDetailsIntent = null;

                                    try {
                                        // If building the app-details intent throws, the general
                                        // application settings screen opens instead.
                                        appDetailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        appDetailsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    }

                                    if (appDetailsIntent != null) startActivityForResult(appDetailsIntent, 7777);
                                }
                            })
                            .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishToMain();
                                }
                            }).setCancelable(false).create();

                    // The dialog cannot be cancelled, so the user must either open settings or
                    // leave through finishToMain. Returning here skips startConnectTimeout until
                    // permissions are granted.
                    dialog.show();

                    return;
                }

            }

            startConnectTimeout();
        }
    }



    @Override
    public void onResume() {

        super.onResume();
        // 이 함수는 백그라운드로 내려가서 비활성화 되었던 앱이 다시 포그라운드로 올라왔을때 호출 된다.



        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Volume keys were bound to the music stream above. A new LoadingDialog replaces the
        // previous one on every resume.
        alertDialog = new LoadingDialog(this);


    }


    /**
     * Periodic housekeeping. It refreshes the network type and local address, keeps registration
     * alive, and enforces per-state call timeouts. holdStartDate, lastRequestTime and cseqDate
     * must be non-null before the first call, because they are read outside any try block.
     */
    public void pollNetworkState() {

        Date now = new Date();
        // Calls that come within 500 ms of the last accepted pass return at once. That makes 500
        // ms the shortest step between passes.
        int diffInMSec = (int) (now.getTime() - holdStartDate.getTime());
        // The millisecond gap is cast to int before dividing, so 3999 ms gives 3 and the "> 3"
        // checks below need at least 4000 ms.
        int diffInSecReceive = (int) (now.getTime() - lastRequestTime.getTime()) / 1000;

        if (diffInMSec < 500) {
            return;
        }

        holdStartDate = new Date();

        // Network type and address are rechecked only after NETWORK_CHECK_INTERVAL whole seconds.
        // cseqDate is reset below once the check runs.
        int diff3 = (int) ((now.getTime() - cseqDate.getTime()) / 1000);

        if (diff3 > SipConstants.NETWORK_CHECK_INTERVAL) {

            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {

                switch (connectivityManager.getActiveNetworkInfo().getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {

                        SipConstants.isWimax = false;
                        SipConstants.isWifi = false;
                        SipConstants.isMobile = true;

                        SipConstants.connectionMode = SipConstants.DEFAULT_CONNECTION_MODE;

                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI: {

                        SipConstants.isWimax = false;
                        SipConstants.isWifi = true;
                        SipConstants.isMobile = false;

                        SipConstants.connectionMode = SipConstants.DEFAULT_CONNECTION_MODE;

                        break;
                    }
                    case ConnectivityManager.TYPE_WIMAX: {

                        SipConstants.isWimax = true;
                        SipConstants.isWifi = false;
                        SipConstants.isMobile = false;

                        SipConstants.connectionMode = SipConstants.DEFAULT_CONNECTION_MODE;

                        break;
                    }
                }
            }


            cseqDate = new Date();

            try {

                String ipv4Addr = SipConstants.getNetworkAddress();

                if (ipv4Addr != null && ipv4Addr.length() > 0) {

                    Log.i("Home","getIPV4 4444");

                    // The raw address is passed through resolveLocalAddress. Only a non-empty
                    // result marks the network valid.
                    String prevAddr = new String(ipv4Addr);
                    ipv4Addr = SipConstants.resolveAddress(prevAddr);

                    if (ipv4Addr != null && ipv4Addr.length() > 0) {

                        SipConstants.networkStatus = SipConstants.NETWORK_VALID;

                    }

                    // localAddress must be non-null here. If it is not, the exception is swallowed
                    // below and the address stays as it was.
                    if (ipv4Addr != null && ipv4Addr.length() > 0 && ipv4Addr.compareToIgnoreCase(localAddress) != 0) {
                        // There is a change in local address, need to send new contact address
                        // to server.
                        localAddress = new String(ipv4Addr);

                        if (SipConstants.checkPrivateAddress) {

                            if ((SipConstants.isWimax || SipConstants.isMobile) && SipConstants.isPrivateAddress(ipv4Addr) == false) {

                                // On a WiMAX or mobile network without a private address, reset the IP.
                                SipConstants.localIpAddress = "192.168.10.2";

                            } else {

                                SipConstants.localIpAddress = new String(ipv4Addr);

                            }

                        } else {

                            SipConstants.localIpAddress = new String(ipv4Addr);

                        }

                        // Order matters. The old contact host and port are saved into authNonce
                        // and sipMessage before being overwritten, so the unregister goes to the
                        // contact the server knows.
                        muted2 = true;
                        authNonce = contactHost;
                        sipMessage = contactPort;

                        contactHost = new String(localAddress);

                        contactPort = SipConstants.localPort;

                        try {

                            if (currentSession != null) {

                                currentSession.contactHost = contactHost;
                                currentSession.contactPort = contactPort;

                            }
                        } catch (Exception e){

                        }

                        // The session copy of the contact was updated above, so the old binding is
                        // dropped here and the state is set to UNREGISTERED for re-registration.
                        sendUnregister(authNonce, sipMessage);

                        networkState = SipConstants.UNREGISTERED;

                    } else if (ipv4Addr == null || ipv4Addr.length() == 0) {

                        // Set IP as local address.
                        localAddress = "127.0.0.1";
                        SipConstants.localIpAddress = "127.0.0.1";

                        System.out.println("Network Inferface is invalid.");
                        SipConstants.networkStatus = SipConstants.NETWORK_INVALID;

                    }

                } else if (ipv4Addr == null || ipv4Addr.length() == 0) {

                    // Set IP as local address.
                    localAddress = "127.0.0.1";
                    SipConstants.localIpAddress = "127.0.0.1";

                    System.out.println("Network Inferface is invalid.");
                    SipConstants.networkStatus = SipConstants.NETWORK_INVALID;

                }

            } catch (Exception e) {

            }
        }


        // Over TCP or TLS with no call in progress, the registration state is refreshed after any
        // full second. Otherwise it waits more than 3 seconds, which means at least 4000 ms.
        if (diffInSecReceive > 0) {

            try {

                if (SipConstants.useTcp || SipConstants.useTls) {

                    if (currentSession == null || currentSession.inCall) {

                        if (diffInSecReceive > 3) {

                            if (networkState == SipConstants.REGISTERED) updateCallState(true);
                            else updateCallState(false);

                            lastRequestTime = new Date();
                        }

                    } else {
                        if (networkState == SipConstants.REGISTERED) updateCallState(true);
                        else updateCallState(false);

                        lastRequestTime = new Date();
                    }

                } else if (diffInSecReceive > 3) {

                    if (networkState == SipConstants.REGISTERED) updateCallState(true);
                    else updateCallState(false);

                    lastRequestTime = new Date();
                }

            } catch (Exception e) {

            }
        }

        // With no active call, only the idle status text is updated and the method returns. The
        // call-state timeouts below run only while a call is active.
        if (currentSession != null && currentSession.inCall == true) {
        } else {
            try {
                if (networkState == SipConstants.REGISTERED) {

                    setCallStatus("Ready.", muted3);

                } else {

                    setCallStatus("Not registered.", muted3);

                }
                // muted3 is a one-shot flag. It is passed to setCallStatus once and then cleared,
                // so it affects a single status update.
                if (muted3) {
                    muted3 = false;
                }

            } catch (Exception e) {
            }

            return;
        }


        // Each elapsed value is whole seconds since its timestamp. A null timestamp leaves the
        // previous value in place.
        if (currentSession != null && currentSession.inCall) {

            if (currentSession != null && currentSession.inCall) {

                if (currentSession.tryingTime != null) {
                    currentSession.tryingElapsed = (int) (now.getTime() - currentSession.tryingTime.getTime()) / 1000;
                }

                if (currentSession.requestTime != null) {
                    currentSession.requestElapsed = (int) (now.getTime() - currentSession.requestTime.getTime()) / 1000;
                }

                if (currentSession.inviteTime != null) {
                    currentSession.inviteElapsed = (int) (now.getTime() - currentSession.inviteTime.getTime()) / 1000;
                }

                if (currentSession.ringingTime != null) {
                    currentSession.ringingElapsed = (int) (now.getTime() - currentSession.ringingTime.getTime()) / 1000;
                }

                if (currentSession.earlyMediaTime != null) {
                    currentSession.earlyMediaElapsed = (int) (now.getTime() - currentSession.earlyMediaTime.getTime()) / 1000;
                }

                if (currentSession.answerTime != null) {
                    currentSession.answerElapsed = (int) (now.getTime() - currentSession.answerTime.getTime()) / 1000;

                }

                if (currentSession.connectTime != null) {
                    currentSession.callElapsed = (int) (now.getTime() - currentSession.connectTime.getTime()) / 1000;

                }

                if (currentSession.terminateTime != null) {
                    currentSession.terminateElapsed = (int) (now.getTime() - currentSession.terminateTime.getTime()) / 1000;

                }

                if (currentSession.unregisterTime != null) {
                    currentSession.unregisterElapsed = (int) (now.getTime() - currentSession.unregisterTime.getTime()) / 1000;

                }

                if (currentSession.incomingTime != null) {
                    currentSession.incomingElapsed = (int) (now.getTime() - currentSession.incomingTime.getTime()) / 1000;

                }

                if (currentSession.cancelTime != null) {
                    currentSession.cancelElapsed = (int) (now.getTime() - currentSession.cancelTime.getTime()) / 1000;

                }

                // CallSession.state is static, so it is compared rather than any per-session
                // field.
                if (CallSession.state == SipConstants.STATE_TRYING) {

                    if (currentSession.tryingElapsed > SipConstants.TRYING_TIMEOUT) {

                        currentSession.tryingTimedOut();

                        setCallStatus("Ready.", true);

                    }

                } else if (CallSession.state == SipConstants.STATE_INVITING) {

                    // A pending retry resends the INVITE after more than 3 seconds. Without one,
                    // it is resent only after INVITE_TIMEOUT. Both paths clear the retry flag.
                    if (SipConstants.inviteRetryPending && currentSession.inviteElapsed > 3) {

                        resendInvite();

                        SipConstants.inviteRetryPending = false;

                    } else if (currentSession.inviteElapsed > SipConstants.INVITE_TIMEOUT) {

                        resendInvite();

                        SipConstants.inviteRetryPending = false;

                    }

                } else if (CallSession.state == SipConstants.STATE_RINGING) {

                    if (currentSession.ringingElapsed > SipConstants.RINGING_TIMEOUT) {

                        currentSession.ringingTimedOut();

                        if (callController != null) {
                            callController.stop();
                        }

                        sendCancel();

                    }

                } else if (CallSession.state == SipConstants.STATE_EARLY_MEDIA) {

                    if (currentSession.earlyMediaElapsed > SipConstants.EARLY_MEDIA_TIMEOUT) {

                        currentSession.earlyMediaTimedOut();

                        if (callController != null) {
                            callController.stop();
                        }
                        sendCancel();
                    }


                } else if (CallSession.state == SipConstants.STATE_ANSWERED) {

                    // Until it is acknowledged, the stored answer is resent on every even elapsed
                    // second, for example at 2, 4 and 6 s. Second 0 is skipped.
                    if (currentSession.answerElapsed > 0 && currentSession.answerElapsed % 2 == 0) {

                        if (currentSession.pendingResponse != null && currentSession.pendingResponse.length() > 0) {

                            byte[] messageBytes;

                            try {
                                messageBytes = currentSession.pendingResponse.getBytes();

                                if (currentSession.pendingResponse.length() > 0) {
                                    if (SipConstants.DEBUG) {
                                        System.out.println("SENT\n" + currentSession.pendingResponse);
                                    }

                                    sender.sendMessage(currentSession.remoteHost, currentSession.remotePort, messageBytes, messageBytes.length);
                                }
                            } catch (Exception e) {

                            }

                        }
                    }

                    // After ANSWER_TIMEOUT seconds with no progress, the player is stopped and a
                    // BYE ends the call.
                    if (currentSession.answerElapsed > SipConstants.ANSWER_TIMEOUT) {

                        currentSession.answerTimedOut();

                        if (callController != null) callController.stop();

                        sendBye();
                    }

                } else if (CallSession.state == SipConstants.STATE_CONNECTED) {

                    // It might need to send hello packet.

                    try {
                        // A hello packet is sent when the RTP thread has been silent for more than
                        // 3000 ms. This keeps the media path open.
                        if (!SipConstants.rtpKeepAliveDisabled) {

                            if (rtpThread != null && rtpThread.isAlive() == true) {

                                Date time = new Date();
                                int diffInMSec1 = (int) (time.getTime() - rtpThread.lastSent.getTime());

                                if (diffInMSec1 > 3000) {
                                    rtpThread.sendHello();
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // After 120 seconds of call, hang up once more than two seconds have passed
                        // since the player's detection time.
                        if (callController != null) {

                            // After 120 seconds of call time, the call is hung up once the
                            // player's detectTime is more than 2000 ms old. This check runs
                            // alongside CALL_TIMEOUT and can end the call first.
                            if (currentSession.callElapsed > 120) {

                                Date push_date = new Date();

                                int waitSec = (int) (push_date.getTime() - callController.detectTime.getTime());

                                //시간차이 2초넘으면 BYE 보낸다
                                if (waitSec > 2000) {
                                    if (callController != null) callController.stop();
                                    sendBye();
                                }

                            }

                        }

                    } catch (Exception e) {

                    }



                    // CALL_TIMEOUT is a hard limit on call length, counted from connectTime.
                    if (currentSession.callElapsed > SipConstants.CALL_TIMEOUT) {

                        currentSession.callTimedOut();

                        if (callController != null) {
                            callController.stop();
                        }

                        sendBye();

                    } else if (currentSession.lastTickTime != null) {
                        // This value is in seconds. It gates the duration update to at most one
                        // per second.
                        int diffInMSec1 = (int) (now.getTime() - currentSession.lastTickTime.getTime()) / 1000;
                        int callDurationSec = currentSession.callElapsed;
                        currentSession.callDuration = currentSession.callElapsed;
                        if (diffInMSec1 > 0) {
                            // Need to send event.
                            int hr = (int) (callDurationSec / 3600);
                            // Split into hours, minutes and seconds without zero padding, e.g.
                            // 3725 s gives "1:2:5".
                            callDurationSec -= (hr * 3600);
                            int mn = (int) (callDurationSec / 60);
                            callDurationSec -= (mn * 60);
                            int sc = (int) callDurationSec;



                            boolean b = false;


                            // b is true only on a whole minute with a non-zero minute part. 120 s
                            // gives "0:2:0" with b true, while 3600 s gives "1:0:0" with b false.
                            if (sc == 0 && mn > 0) {
                                b = true;

                            }

                            String text = hr + ":" + mn + ":" + sc;
                            notifyUiUpdate(0, text, b);


                            // The tick time is reset only after an update is sent, so a pass
                            // inside the same second sends nothing.
                            currentSession.lastTickTime = new Date();
                        }
                    }

                } else if (CallSession.state == SipConstants.STATE_TERMINATING) {

                    // Time it out.
                    if (currentSession.terminateElapsed > SipConstants.TERMINATE_TIMEOUT) {
                        currentSession.terminateTimedOut();

                    }

                } else if (CallSession.state == SipConstants.STATE_UNREGISTERING) {

                    if (currentSession.unregisterElapsed > SipConstants.UNREGISTER_TIMEOUT) {

                        currentSession.unregisterTimedOut();

                        // After the unregister timeout, the next pass is throttled again, and
                        // muted3 forces the idle status to be redrawn.
                        holdStartDate = new Date();
                        muted3 = true;
                    }


                } else if (CallSession.state == SipConstants.STATE_INCOMING) {

                    // While ringing in, the expiry timer is cancelled on every pass and the
                    // playback request is kept set.
                    pendingPlay = true;

                    if (expiryTimer != null) expiryTimer.cancel();
                    expiryTimer = null;

                    if (currentSession.incomingElapsed > SipConstants.INCOMING_TIMEOUT) {

                        currentSession.incomingTimedOut();

                        if (callController != null) {
                            callController.stop();
                        }

                        // An incoming call that is not answered within INCOMING_TIMEOUT is
                        // rejected with 408.
                        sendRejectResponse(408);
                    }

                } else if (CallSession.state == SipConstants.STATE_CANCELLING) {

                    if (currentSession.cancelElapsed > SipConstants.CANCEL_TIMEOUT) {

                        currentSession.cancelTimedOut();

                    }
                }

                // Once a call is active, the method ends after the state checks.
                return;
            } else {
                int previousState = currentSession.previousState;
                int connectedState = SipConstants.STATE_CONNECTED;
            }
        }
    }
	
	public void keepAlive() {
        try {
            if (active2)
            {
                ConnectionThread thread = sender;
                if(thread != null && thread.running)
                {
                    Date currDate = new Date();
                    // The cast to int happens before the division by 1000. For example, 65,400 ms
                    // since lastRegisterTime gives 65 seconds.
                    int elapseReg = (int)(currDate.getTime() - this.lastRegisterTime.getTime())/1000;
                    int elapseStartup = (int)(currDate.getTime() - SipConstants.startupTime.getTime())/1000;

                    // The stored fullRequest is sent only while elapseStartup is 1–9 whole seconds
                    // after startup. Setting NETWORK_WAITING first keeps later ticks from sending
                    // it again.
                    if(networkState == SipConstants.NETWORK_SENDING && (elapseStartup > 0 && elapseStartup < 10) && sender.running)
                    {
                        byte data2[] = fullRequest.getBytes();
                        if(fullRequest.length()>0){
                            if (SipConstants.DEBUG_LOG) System.out.println("SEND\n" + fullRequest);
                            networkState = SipConstants.NETWORK_WAITING;
                            // Retry until the whole request has been sent
                            for(int j=0;j<SipConstants.MAX_RETRIES;j++){
                                int sendLen = sender.sendMessage(this.serverHost, this.remotePort, data2, data2.length);
                                if(data2.length != sendLen){
                                    continue;
                                }else{
                                    break;
                                }
                            }
                            // lastRegisterTime is refreshed whether or not any attempt sent every
                            // byte.
                            this.lastRegisterTime = new Date();
                        }
                    }else if(isTimedOut() && (networkState != SipConstants.NETWORK_WAITING) && (networkState != SipConstants.NETWORK_RECEIVED) && (networkState != SipConstants.NETWORK_FAILED))
                    {
                        networkState = SipConstants.NETWORK_WAITING;
                        sendRegister();
                    }else if (elapseReg >= SipConstants.CALL_TIMEOUT_SECONDS && networkState == SipConstants.NETWORK_WAITING) {

                        networkState = SipConstants.NETWORK_WAITING;
                        sendRegister();
                    }

                    if(SipConstants.pushPending)
                    {
                        try
                        {
                            boolean reg = PushRegistrar.register(appContext, SipConstants.PUSH_SENDER_ID, this.userName);
                            if(reg)System.out.println(">>>>> GCM>>>>registered");
                            // expiresSeconds is set to 3 only when PushRegistrar.register returns
                            // without throwing, whatever its result.
                            this.expiresSeconds = 3;
                        }catch(Exception e){
                            System.out.println("doInBackground error:"+e.toString());
                        }
                        // The flag is cleared even when registration throws, so each pushPending
                        // request is attempted only once.
                        SipConstants.pushPending = false;
                    }
                }
            }
        }catch(Exception e){

        }
	}
	
	
	public void resetCallState(String reason, boolean preserveRing)
    {
        try{
            // Both branches clear the same five flags. Passing preserveRing=true only leaves the
            // ringtone state untouched.
            if(preserveRing==true)
            {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }
            else
            {
                setRingtoneActive(false);
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }


        }catch(Exception e){
            e.printStackTrace();
        }
    }

	public void handleSipMessage(String message, int messageType,  String remoteHost, int remotePort)
    {
        // Only an active session in STATE_INCOMING or STATE_ACCEPTING is routed through this
        // block, and the block always returns. Any other message falls through to the ACK handling
        // at the end.
        if(currentSession!=null && currentSession.active == true && (currentSession.state == SipConstants.STATE_INCOMING || currentSession.state == SipConstants.STATE_ACCEPTING)){
            if (messageType == SipConstants.TYPE_INVITE)
            {
                if(currentSession != null)
                {
                    if(currentSession.active)
                    {
                        HeaderParser fromH = new HeaderParser(message, SipConstants.FROM_HEADER);
                        if(fromH.valid)
                        {
                            String tag = fromH.tag;
                            if(tag != null && tag.length() > 0)
                            {
                                String sessionTag = currentSession.fromTag;
                                if(sessionTag != null && fromH.tag.compareTo(sessionTag) == 0)
                                {
                                    // A retransmitted INVITE with the same From tag arrives after
                                    // the first copy already moved the session to STATE_ACCEPTING.
                                    // It is dropped here so the call is not answered twice.
                                    if(currentSession.state == SipConstants.STATE_ACCEPTING)
                                        return;

                                    // If CallSession.callState is not STATE_IDLE, the INVITE is
                                    // dropped without any response.
                                    if(currentSession.state == SipConstants.STATE_INCOMING && CallSession.callState == SipConstants.STATE_IDLE)
                                    {
                                        // The state moves to STATE_ACCEPTING before processInvite
                                        // runs, so a retransmission arriving meanwhile hits the
                                        // early return above.
                                        currentSession.state = SipConstants.STATE_ACCEPTING;
                                        currentSession.setState(SipConstants.STATE_ALERTING);
                                        currentSession.nextAction = SipConstants.ACTION_RESPOND;
                                        if(true == currentSession.acceptInvite(message, remoteHost, remotePort))
                                        {
                                            // The reply order is 100 Trying, then the final
                                            // answer. If the OK cannot be sent, the peer gets 480
                                            // instead, so it is never left without a final
                                            // response.
                                            send100Trying(remoteHost, remotePort);
                                            if(!sendOkResponse())
                                            {
                                                sendResponseForMessage(message, 480, remoteHost, remotePort);
                                            }
                                            return;
                                        }
                                        sendResponseForMessage(message, 480, remoteHost, remotePort);
                                    }
                                    return;
                                }
                            }
                            // An empty or missing From tag, or one that differs from the session's
                            // fromTag, gets a 400 response.
                            System.out.println("Invalid call");
                        }
                        sendResponseForMessage(message, 400, remoteHost, remotePort);
                        return;
                    }
                    sendResponseForMessage(message, 400, remoteHost, remotePort);
                    return;
                }
                sendResponseForMessage(message, 400, remoteHost, remotePort);
                return;
            }

            if (messageType == SipConstants.TYPE_RESPONSE)
            {
                if(currentSession.active == true && (currentSession.nextAction == SipConstants.ACTION_AWAIT_RESPONSE))
                {
                    // Responses are acted on only while the session waits for one
                    // (ACTION_AWAIT_RESPONSE) and sits in STATE_ACCEPTING. In every other case
                    // they are ignored.
                    if(currentSession.state != SipConstants.STATE_ACCEPTING)
                        return;


                    SipResponse resp = new SipResponse(message);
                    HeaderParser fromH = new HeaderParser(message, SipConstants.FROM_HEADER);
                    boolean flag = false;
                    if(fromH.valid  == true){
                        if(( fromH.tag != null) && (fromH.tag.length()>0)){
                            String sessionTag = currentSession.fromTag;
                            if(sessionTag != null && fromH.tag.compareTo(sessionTag) == 0){

                                HeaderParser cs = new HeaderParser(message, SipConstants.CSEQ_HEADER);
                                // When the CSeq does not match the session, provisional responses
                                // (<200) are dropped silently. Final responses go to
                                // sendAckForward through the flag=false path.
                                if(cs.intValue() != currentSession.cseqValue){
                                    if(resp.statusCode < 200)
                                        return;
                                    flag = false;
                                }else{
                                    flag = true;
                                }
                            }else{
                                System.out.println("Invalid call");
                                flag = false;
                            }
                        }else{
                            System.out.println("Invalid call");
                            flag = false;
                        }
                    }else{
                        flag = false;
                    }

                    // The flag is true only when the From tag and the CSeq both match the current
                    // session.
                    if(flag == true){
                        HeaderParser contact = new HeaderParser(message, SipConstants.CONTACT_HEADER);
                        currentSession.remoteTagName = contact.value;
                        currentSession.toTag = contact.getTag();
                    }
                    HeaderParser cs2 = new HeaderParser(message, SipConstants.CSEQ_HEADER);
                    if(flag == true){
                        currentSession.remoteHost = remoteHost;
                        currentSession.remotePort = remotePort;
                        // Only final responses (>=200) with a parseable CSeq store the CSeq
                        // number.
                        if(resp.statusCode >= 200 && cs2.valid == true)currentSession.cseqValue = cs2.intValue();

                        // Only 100 and 180–183 change state among provisional codes. 101–179 and
                        // 184–199 only update the remote host and port.
                        if(resp.statusCode==100)
                        {
                            currentSession.setState(SipConstants.STATE_TRYING);
                            currentSession.provisionalAt = new Date();

                        }else if(resp.statusCode>=180 && resp.statusCode<=183){
                            currentSession.setState(SipConstants.STATE_RINGING);
                            currentSession.ringingAt = new Date();

                            // Media can start on a 180–183 response when it carries SDP, so audio
                            // may already be running before the 200.
                            if(true == currentSession.parseSdp(message)){
                                CallSession session = currentSession;
                                SdpSession localSdp = session.localSdp;
                                if((localSdp!=null) && (localSdp.ready == true))
                                {
                                    session.startLocalMedia();
                                }

                                SdpSession remoteSdp = currentSession.remoteSdp;
                                if((remoteSdp!=null) && (remoteSdp.ready == true))
                                {
                                    AudioPlayer controller = callController;
                                    if(controller!=null)
                                    {
                                        MediaEndpoint ep3 = remoteSdp.endpoint;
                                        if(ep3.active && controller!=null)
                                        {
                                            controller.startStream(ep3.host, ep3.port, ep3.payloadType);
                                            SdpSession localSdp2 = currentSession.localSdp;
                                            if(localSdp2!=null){
                                                MediaEndpoint ep2 = localSdp2.endpoint;
                                                if(ep2!=null){
                                                    AudioPlayer controller2 = callController;
                                                    // Playback starts only if it is not already running.
                                                    // Because of this check, a later 200 does not
                                                    // restart playback that was already begun here.
                                                    if(!controller2.playing)
                                                        controller2.startPlayback(ep2.payloadType);
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }
                        else if(resp.statusCode==200 && currentSession.cseqValue == cs2.intValue() && (  (CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){
                            currentSession.setState(SipConstants.STATE_ANSWERED);
                            currentSession.answeredAt = new Date();
                            if(sendAck(message)){
                                // After a successful ACK the session returns to STATE_INCOMING.
                                // This keeps it inside the routing gate at the top of this method.
                                currentSession.setState(SipConstants.STATE_IDLE);
                                currentSession.state = SipConstants.STATE_INCOMING;
                                notifyCallConnected();
                            }
                            // The SDP is applied even if the ACK could not be sent.
                            if(true == currentSession.parseSdp(message)){
                                CallSession session = currentSession;
                                SdpSession localSdp = session.localSdp;
                                if((localSdp!=null) && (localSdp.ready == true))
                                {
                                    session.startLocalMedia();
                                }

                                SdpSession remoteSdp = currentSession.remoteSdp;
                                if((remoteSdp!=null) && (remoteSdp.ready == true))
                                {
                                    AudioPlayer controller = callController;
                                    if(controller!=null)
                                    {
                                        MediaEndpoint ep3 = remoteSdp.endpoint;
                                        if(ep3!=null && ep3.active && controller!=null)
                                        {
                                            controller.startStream(ep3.host, ep3.port, ep3.payloadType);
                                            SdpSession localSdp2 = currentSession.localSdp;
                                            if(localSdp2!=null){
                                                MediaEndpoint ep2 = localSdp2.endpoint;
                                                if(ep2!=null){
                                                    AudioPlayer controller2 = callController;
                                                    if(!controller2.playing)
                                                    {
                                                        controller2.startPlayback(ep2.payloadType);
                                                        // Only the 200 path flushes the audio output after
                                                        // playback starts.
                                                        callController.audioOutput.flush();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else if(resp.statusCode==401 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)    || (CallSession.callState == SipConstants.STATE_RINGING)) ){


                            currentSession.setState(SipConstants.STATE_AUTH);
                            // The non-2xx final response is acknowledged before the new INVITE
                            // goes out. The 401 path resends through sendInviteWithFallback, and
                            // the 407 path through sendInvite.
                            sendAck(message);
                            if(!sendInviteWithFallback(message)){
                                if(callController!=null) callController.stop();
                                // When a resend fails on a session that was retrying,
                                // authRetryPending is raised and the session's retrying flag is
                                // cleared before the reset.
                                if(currentSession.retrying){
                                    SipConstants.authRetryPending = true;
                                    currentSession.retrying = false;
                                }
                                currentSession.reset();
                            }
                        }else if(resp.statusCode==407 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){


                            currentSession.setState(SipConstants.STATE_AUTH);
                            sendAck(message);
                            if(!sendInvite(message)){
                                if(callController!=null) callController.stop();
                                if(currentSession.retrying){
                                    SipConstants.authRetryPending = true;
                                    currentSession.retrying = false;
                                }
                                currentSession.reset();
                            }
                        }else if(resp.statusCode==302 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)) ){
                            currentSession.setState(SipConstants.STATE_FAILED);
                            sendAck(message);
                            if(callController!=null) callController.stop();
                            if(currentSession.retrying){
                                SipConstants.authRetryPending = true;
                                currentSession.retrying = false;
                            }
                            currentSession.reset();
                        }else if(resp.statusCode>=300 && ((CallSession.callState == SipConstants.STATE_CALLING)   || (CallSession.callState == SipConstants.STATE_TRYING)   || (CallSession.callState == SipConstants.STATE_RINGING)   || (CallSession.callState == SipConstants.STATE_AUTH)) ){

                            currentSession.setState(SipConstants.STATE_FAILED);
                            sendAck(message);
                            if(callController!=null) callController.stop();
                            if(currentSession.retrying){
                                SipConstants.authRetryPending = true;
                                currentSession.retrying = false;
                            }
                            currentSession.reset();
                        }
                    }else{
                        // Any response that fails the tag or CSeq match is passed to
                        // sendAckForward.
                        sendAckForward(message, remoteHost, remotePort);
                    }
                }
            }
            return;

        }

		if (messageType == SipConstants.TYPE_RESPONSE)
        {

            SipResponse resp = new SipResponse(message);
            // Outside the routing gate, only complete final error responses (>=300) are
            // acknowledged. Provisional and 2xx responses, and any requests, are ignored.
            if(resp.complete && resp.statusCode >= 300 )
            {
                sendAckForward(message, remoteHost, remotePort);
            }
        }
    }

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
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            SipConstants.reset();
            currentSession = null;
            sipEnabled = true;

            lastFrameTime = new Date();
            lastEventTime = new Date();
            holdStartDate = lastRequestTime = cseqDate = new Date();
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
            authRealm3    = authUser;
            authNonce3    = authKey;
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
                    if (SipConstants.checkPrivateAddress && (SipConstants.use4g || SipConstants.use3g) && !SipConstants.isPrivateAddress(SipConstants.localSdpAddress))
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
                    callId = SipConstants.md5(viaHeader) + SipConstants.md5("1198602188") + date.getSeconds() + ".";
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

                    lastRegisterTime = new Date();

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
                                if (SipConstants.checkPrivateAddress && (SipConstants.use4g || SipConstants.use3g) && !SipConstants.isPrivateAddress(newLocalAddress))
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
                    active2 = true;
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

    /**
     * Tones stop on the calling thread. Mic, flags and session are reset later on the UI thread,
     * so they may not be reset yet when this method returns.
     */
    public final void hangUp() {
        try {
            setRingtoneActive(false);
            setDialToneActive(false);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    AudioController.setMicActive(false);
                    SmartHomeviewActivity.this.resetFlagsExtended(false);
                    SmartHomeviewActivity.this.resetCallState("", false);
                    SmartHomeviewActivity.this.resetSession();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setStatusTextColorBlack(){
        // setSystemUiVisibility replaces all the flags at once, so this call also clears any other
        // system UI flag that was set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    public final void notifyCallConnected() {
        Log.e("homeview", "notifyCallConnected" + callMode);
        pendingClose = false;
        callReady = true;
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Widgets are taken from callFragment only when assertedIdentityHeader is null,
                // and callFragment must already be set at that point.
                if (assertedIdentityHeader == null) {
                    progressBar = callFragment.progressBar;
                    hangupButton = callFragment.startButton;
                    cameraImage = callFragment.imageView;
                    menuLayoutTop = callFragment.saveLayout;
                    menuLayoutMiddle = callFragment.voiceLayout;
                    bottomBar = callFragment.pushLayout;

                    if (cameraImage != null)
                        cameraImage.setVisibility(View.GONE);

                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    if (hangupButton != null)
                        hangupButton.setVisibility(View.GONE);
                }
            }
        }
        );
        try {
        runOnUiThread(new Runnable() {
            public void run() {
                AudioController.setRingCount(attemptCount);
                if (busy)
                    AudioController.playTone(true, 1500f);
                else AudioController.setRinging(true);
                resetFlags(true);
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // When called on the UI thread, runOnUiThread runs the block at once, so this false comes
        // after the true set above. From any other thread the order is not fixed.
        AudioController.setRinging(false);
        // Any earlier timeout is removed first, so at most one delayed pendingHangup is ever
        // queued. It fires after 60000 ms, which is 60 s.
        if (handler != null) {
            handler.removeCallbacks(pendingHangup);
            handler = null;
        }

        // The handler is bound to the main Looper, so this method may run on any thread, such as
        // the SIP receive thread.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(pendingHangup, (long) 60000);
    }


    public final void onCallEnded(final String text, final boolean idle, final int code, final int direction, final boolean reset, final int asserted) {
        try {
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            try {
                                setRingtoneActive(false);
                                setDialToneActive(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (expiryTimer != null) {
                                    expiryTimer.cancel();
                                    expiryTimer = null;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A direction of zero or less stops tones and the expiry timer, but
                            // leaves the session and flags as they are.
                            if (direction <= 0)
                                return;

                            // lastMessage is updated only for ended or rejected calls. Other
                            // directions keep the previous value.
                            if (direction == SipConstants.CALL_ENDED || direction == SipConstants.CALL_REJECTED) {
                                lastMessage = "code=" + code + ":direction=" + direction + ":conversation=" + reset + ":duration=" + asserted + ":key=" + audioCodec;
                            }

                            resetSession();

                            if (currentSession != null && currentSession.connected) {
                                holding = true;
                            }

                            if (idle)
                                authNonce2 = "";

                            AudioController.setRinging(true);

                            errorFlag = false;
                            // callReady was just set to true, so whether re-registration happens
                            // depends only on dialReady. When it does, it is posted 2000 ms later.
                            callReady = true;
                            if (callReady && dialReady) {
                                reconnecting = false;
                                if (mainHandler == null)
                                    mainHandler = new Handler();
                                mainHandler.postDelayed(pendingRegister, 2000);


                            }
                            // pendingClose is cleared before recordVideo, so recordVideo runs at
                            // most once per flag being set.
                            if (pendingClose) {
                                pendingClose = false;
                                recordVideo();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void onCallMessage(final String text, final String nonce) {
        if (speakerOn)
            return;

        if (muted)
            return;

        if (pendingPlay)
            return;

        // speakerOn is set before any work is done, so later calls return at once until something
        // else clears it.
        speakerOn = true;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // authNonce2 takes the new nonce before it is passed to resetCallState.
                    resetCallState(authNonce2 = nonce, true);
                    setRingtoneActive(false);
                    setDialToneActive(false);
                    try {
                        if (expiryTimer != null) {
                            expiryTimer.cancel();
                            expiryTimer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * The dial tone is switched on the UI thread, whatever thread calls this.
     */
    public final void setUiBusy(final boolean active) {
        try {
            runOnUiThread(
                    new Runnable() {
                        public void run() {
                            setDialToneActive(active);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public void exitWithReason(String reason) {
        Log.d(logTag, "onBackPressed " + reason);
        onBackPressed();
    }


    /**
     * Both branches clear the same five flags, so the argument does not change the result.
     */
    public void resetFlags(boolean isConnected) {
        try {
            if (isConnected) {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            } else {
                this.callAnswered = false;
                this.connected2 = false;
                this.mediaReady = false;
                this.onHold = false;
                this.audioActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only true also clears ringPending. Otherwise the same five flags as resetFlags are cleared.
     */
    public void resetFlagsExtended(boolean isConnected) {
        try {
            if (isConnected) {
                this.callAnswered = false;
                this.mediaReady = false;
                this.onHold = false;
                this.connected2 = false;
                this.audioActive = false;
                this.ringPending = false;
            } else {
                this.callAnswered = false;
                this.mediaReady = false;
                this.onHold = false;
                this.connected2 = false;
                this.audioActive = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



            /**
             * Reads length-prefixed fragments over TCP from the session's SDP endpoint and queues
             * them for decoding.
             */
            class VideoTcpThread extends Thread {
        StreamState state = new StreamState();
        public RtpDepacketizer depacketizer = new RtpDepacketizer(); //rtp depacketizer


        /**
         * Closing the socket also makes a blocked read in run throw, which ends the loop. Errors
         * from close are ignored.
         */
        public void closeTcp() {
            Log.d("CALL", "=================TcpClient closed!");
            try {
                if (state.tcpSocket != null) {
                    state.tcpSocket.close();
                    state.tcpSocket = null;
                }
                state.running = false;

            } catch (Exception e) {
            }
        }

        public void run() {
            Log.i("UI", ">>>> VideoTCPManager started");
            boolean valid;
            state.reset();
            state.running = true;
            state.active = true;

            // currentSession and its sdp endpoint must be set before this thread starts. A null
            // here throws outside any catch and ends the thread.
            state.host = currentSession.remoteSdp.video.host;
            state.port = currentSession.remoteSdp.video.port;
            //connect
            try {
                System.out.println("server connecting..." + state.host + "  " + state.port);
                // If the connect fails, tcpSocket stays null. The getInputStream call below then
                // throws, that exception is caught at the outer level, and the closing steps still
                // run.
                state.tcpSocket = new Socket(state.host, state.port);
                System.out.println("server connected");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // handlerBusy lets only one FrameDecodeThread run, whichever stream thread starts
            // first. This thread clears it on exit, so a later stream can start a new decoder.
            if (!handlerBusy) {
                handlerBusy = true;
                new FrameDecodeThread().start();
            }

            try {
                DataInputStream inputStream= new DataInputStream(state.tcpSocket.getInputStream());

                // Clearing altPlayThread or interrupting it stops the loop before the next
                // fragment.
                while (state.running && state.tcpSocket  != null && altPlayThread != null && !altPlayThread.isInterrupted()) {
                    try {
                        if (state.buffer == null || state.header == null)
                            break;
                        int socketLength = 0;
                        int fragmentLength = 0;

                        int  readLength = inputStream.read(state.header, 0, 2);
                        if (readLength == -1)
                            break;
                        if (readLength != 2)
                            continue;

                        // The assembly buffer and its length are static, so they are shared by
                        // every StreamState. They restart at zero for each fragment, so a fragment
                        // never continues an earlier one.
                        StreamState.assemblyLength = 0;
                        // Each fragment starts with a two-byte big-endian length. For example,
                        // header bytes 0x01 0x2C give 256 + 44 = 300 payload bytes.
                        fragmentLength = ((state.header[0] & 0xff) << 8) | (state.header[1] & 0xff);
                        if (fragmentLength <= 0)
                            continue;

                        // A fragment that fits neither buffer is read and thrown away. Without
                        // this, its payload bytes would be taken for the next length header and
                        // the stream would lose alignment.
                        if (fragmentLength > state.buffer.length || fragmentLength > StreamState.assembly.length) {
                            // fragment does not fit the buffers: drain it and wait for the next one
                            int toSkip = fragmentLength;
                            // The check for a non-empty buffer matters because a zero-length read
                            // returns 0, so toSkip would never go down and the loop would never
                            // end.
                            while (state.running && state.tcpSocket != null && toSkip > 0 && state.buffer.length > 0) {
                                int k = inputStream.read(state.buffer, 0, Math.min(toSkip, state.buffer.length));
                                if (k == -1) {
                                    state.running = false;
                                    break;
                                }
                                toSkip -= k;
                            }
                            continue;
                        }

                        int n = inputStream.read(state.buffer, 0, fragmentLength);
                        if(n == -1)
                            break;
                        System.arraycopy(state.buffer, 0, StreamState.assembly, StreamState.assemblyLength, n);
                        StreamState.assemblyLength += n;
                        int remaining = fragmentLength - n;
                        // A TCP read may return fewer bytes than asked for, so reading goes on
                        // until the whole fragment is collected, the stream ends or the thread is
                        // stopped.
                        while (state.running && state.tcpSocket != null && remaining > 0) {
                            int k = inputStream.read(state.buffer, 0, remaining);
                            if (k == -1) {
                                state.running = false;
                                break;
                            }
                            System.arraycopy(state.buffer, 0, StreamState.assembly, StreamState.assemblyLength, k);
                            StreamState.assemblyLength += k;
                            remaining -= k;
                        }

                        // The lengths differ only when the stream ended part-way through a
                        // fragment. Such a fragment is never passed on.
                        if (StreamState.assemblyLength != fragmentLength) //incomplete
                            continue;
                        //complete data

                        Date currentDate = new Date();

                        // validate the frame
                        valid = state.isValidFrame();

                        if (!valid)
                            continue;
                        if (state.payloadType != StreamState.expectedType)
                            continue;
                        if (state.mode == 1) {
                            if (currentSession != null && currentSession.connected)
                                currentSession.videoReady = true;
                        }

                        // The first 12 bytes of each fragment are not passed on. For example, a
                        // 300-byte fragment gives 288 bytes, and only results over 100 bytes reach
                        // the queue.
                        socketLength = StreamState.assemblyLength - 12;
                        if (socketLength > 100) {
                            try {
                                if (StreamState.packetPool != null && SmartHomeviewActivity.moviePlayView.playing) {
                                    VideoPacket videoPacket = new VideoPacket(StreamState.assembly, 12, socketLength);
                                    // Past poolLimit the whole pool is emptied, not only the
                                    // oldest packet. The loop runs over a snapshot of the size
                                    // taken before removal starts.
                                    if (StreamState.packetPool.size() > StreamState.poolLimit) {
                                        int poolLength = StreamState.packetPool.size();
                                        for (int y = 0; y < poolLength; y++) {
                                            StreamState.packetPool.remove();
                                        }
                                        System.out.println(">>>>> packet pool reset");
                                    }

                                    // put packet to queue.
                                    StreamState.enqueue(videoPacket);
                                    Thread.sleep(1);
                                }
                            } catch (Exception e) {

                            }
                        }

                        state.packetCount++;
                        try {
                            // Only the seconds field is compared, so this runs once for each
                            // change of the wall-clock second and then resets the count.
                            if (state.lastCheck.getSeconds() != currentDate.getSeconds()) {
                                retryCount2 = state.fps;
                                state.packetCount = 0;
                                state.lastCheck = new Date();
                            }
                        } catch (Exception e) {
                            Log.i("E", e.toString());
                        }
                    } catch (Exception e) {
                        System.err.println(e);
                        break;
                    }


                }
                inputStream.close();
                Log.i("UI", "Video TCP Thread terminated.");
                if (state.tcpSocket != null) {
                    state.tcpSocket.close();
                    state.tcpSocket = null;
                }
            } catch (Exception e) {
            }
            state.running = false;
            altPlayThread = null;
            state.active = false;
            handlerBusy = false;
        }
    }

    /**
     * Receives UDP datagrams on StreamState.videoPort, depacketizes them and queues complete
     * results for decoding.
     */
    class VideoRtpThread extends Thread {

        StreamState state = new StreamState();
        public Date lastSent = new Date();
        public RtpDepacketizer depacketizer = new RtpDepacketizer(); //rtp depacketizer


        /**
         * Sends the fixed hello datagram to the session's SDP endpoint. It returns the number of
         * bytes sent, which is 6 for this message, or 0 when the session, endpoint or socket is
         * not ready or the send fails.
         */
        public int sendHello() {
            int result = 0;

            try {
                if (currentSession == null || !currentSession.connected)
                    return 0;

                if (currentSession.remoteSdp == null) {
                    return 0;
                }

                if (!currentSession.remoteSdp.ready) {
                    return 0;
                }

                if (currentSession.remoteSdp.video == null || !currentSession.remoteSdp.ready || currentSession.remoteSdp.video.host.length() <= 0 || currentSession.remoteSdp.video.port <= 0) {
                    return 0;
                }
            } catch (Exception e) {
            }

            // running is set only once run has bound the socket, so a hello is never sent earlier.
            if (!state.running)
                return 0;


            String host = currentSession.remoteSdp.video.host;
            int port = currentSession.remoteSdp.video.port;

            // hello message
            byte[] hello = (new String("HOTBIT")).getBytes();
            int length = hello.length;

            if (host == null || host.length() <= 0)
                return result;

            if (length <= 0)
                return result;

            if (port <= 0)
                return result;

            if (state.udpSocket == null)
                return result;

            InetAddress hostAddr;
            try {
                hostAddr = InetAddress.getByName(host);
                if (hostAddr != null) {
                    DatagramPacket datagramPacket = new DatagramPacket(hello, hello.length, hostAddr, port);
                    state.udpSocket.send(datagramPacket);
                    lastSent = new Date();
                }
                result = length;
            } catch (NullPointerException e) {
                System.err.println(e);
            } catch (UnknownHostException e) {
                System.err.println(e);
            } catch (IOException e) {
                System.err.println(e);
            }

            return result;
        }

        /**
         * Closing the socket unblocks the receive in run. Errors from close are ignored.
         */
        public void closeUdp() {
            Log.d("CALL", "=================UdpClient closed!");

            try {
                if (state.udpSocket != null) {
                    state.udpSocket.close();
                    state.udpSocket = null;
                }

                state.running = false;

            } catch (Exception e) {
            }
        }

        public void run() {
            Log.i("UI", ">>>> VideoRtpmanager started");

            try {
                // sipPort is static, so binding the video port here also changes it for every
                // other user of the field.
                sipPort = StreamState.videoPort;
                Log.i("UI", ">>>> Video Port:" + sipPort);

                // If the port cannot be bound, or state.buffer is null, run returns before running
                // is set. sendHello then sends nothing.
                state.udpSocket = new DatagramSocket(sipPort);
                state.udpSocket.setReuseAddress(true);
                state.packet = new DatagramPacket(state.buffer, state.buffer.length);
            } catch (SocketException e) {
                System.err.println(e);
                return;
            } catch (NullPointerException e) {
                System.err.println(e);
                return;
            }

            state.reset();
            state.running = true;
            state.active = true;

            if (!handlerBusy) {
                handlerBusy = true;
                new FrameDecodeThread().start();
            }

            //main loop
            while (state.running && state.udpSocket != null && rtpThread != null && !rtpThread.isInterrupted()) {

                try {
                    if (state.buffer == null)
                        break;

                    if (state.packet == null)
                        break;

                    state.packet.setData(state.buffer);
                    state.packet.setLength(state.maxLength);
                    state.udpSocket.receive(state.packet);
                    state.markReceived();

                    int socketLength = 0;
                    int datagramLength = state.packet.getLength();


                    Log.i("VIDEO", "UDP data received. " + state.packet.getLength());

                    // The exact-length copy makes the depacketizer see only this datagram and not
                    // leftover bytes in the buffer.
                    byte[] fragmentData = new byte[datagramLength];
                    System.arraycopy(state.packet.getData(), 0, fragmentData, 0, state.packet.getLength());

                    RtpDepacketizer.DepacketResult ret = depacketizer.depacketize(fragmentData, datagramLength);

                    // Only SPS, PPS and END results go on to the queue. Any other result means
                    // more datagrams are needed before output is ready.
                    if( (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_SPS) ||
                            (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_PPS) ||
                            (ret == RtpDepacketizer.DepacketResult.RET_RFC3894_END))
                    {
                        // The depacketized output overwrites the received datagram in
                        // state.buffer, so the output must fit that buffer.
                        System.arraycopy(depacketizer.output, 0, state.buffer, 0, depacketizer.outputLength);
                        state.packet.setLength( depacketizer.outputLength );
                        Log.e("LOG",String.format("%d", depacketizer.outputLength));
                    }
                    else{
                        continue;
                    }
                    if (state.packet == null || state.packet.getLength() <= 0) {

                    } else {
                        // While callActive is false, frames are received and depacketized but
                        // dropped.
                        if (!callActive)
                            continue;

                        Date currentDate = new Date();

                        if (state.payloadType != StreamState.expectedType)
                            continue;

                        if (state.mode == 1) {
                            if (currentSession != null && currentSession.connected)
                                currentSession.videoReady = true;
                        }

                        socketLength = state.packet.getLength();

                        if (socketLength > 100) {
                            try {
                                if (StreamState.packetPool != null && SmartHomeviewActivity.moviePlayView.playing) {

                                    VideoPacket videoPacket = new VideoPacket(state.buffer, 0, socketLength);
                                    if (StreamState.packetPool.size() > StreamState.poolLimit) {
                                        int poolLength = StreamState.packetPool.size();
                                        for (int y = 0; y < poolLength; y++) {
                                            StreamState.packetPool.remove();
                                        }
                                    }
                                    // put packet to queue.
                                    StreamState.enqueue(videoPacket);
                                }
                            } catch (Exception e) {

                            }
                        }

                        state.packetCount++;
                        try {
                            if (state.lastCheck.getSeconds() != currentDate.getSeconds()) {
                                retryCount2 = rtpThread.state.packetCount;
                                state.packetCount = 0;
                                state.lastCheck = new Date();
                            }
                        } catch (Exception e) {
                            Log.i("E", e.toString());
                        }

                        // The output is cleared after use, so a later result cannot reuse a stale
                        // frame.
                        depacketizer.output = null;
                        depacketizer.outputLength = 0;
                    }
                } catch (SocketException e) {
                    System.err.println(e);
                    break;
                } catch (Exception e) {
                    System.err.println(e);
                    break;
                }
            }
            Log.i("UI", "RTP Thread terminated.");
            if (state.udpSocket != null) {
                state.udpSocket.close();
                state.udpSocket = null;
            }

            state.running = false;
            rtpThread = null;
            state.active = false;
        }
    }

    /**
     * Holds a target address and base port, both given at construction.
     */
    // Receives SIP datagrams and routes requests and responses to their handlers.
    class ConnectionThread extends Thread {

        protected int port = 5050;
        protected DatagramPacket packet;
        protected boolean bound = false;
        DatagramSocket socket;
        boolean running = false;
        InetAddress address;
        byte[] buffer;
        int basePort;

        public ConnectionThread(InetAddress saddr, int bport) {
            basePort = bport;
            address = saddr;
        }

        public int processMessage(DatagramPacket packet) {
            if (packet == null)
                return -1;
            int result = 0;
            try {
                byte[] addr = packet.getAddress().getAddress();
                if (addr == null || addr.length <= 0){
                    return -1;
                }
                String host = "";
                if (addr.length >= 4){
                    host = (addr[addr.length-4] >= 0? (int)addr[addr.length-4] : 255 + addr[addr.length-4] + 1) + "." +
                            (addr[addr.length-3] >= 0? (int)addr[addr.length-3] : 255 + addr[addr.length-3] + 1) + "." +
                            (addr[addr.length-2] >= 0? (int)addr[addr.length-2] : 255 + addr[addr.length-2] + 1) + "." +
                            (addr[addr.length-1] >= 0? (int)addr[addr.length-1] : 255 + addr[addr.length-1] + 1);
                }
                else{
                    return -1;
                }

                int length = packet.getLength();
                int offset = 0;
                int rport = packet.getPort();
                if (rport <= 0){
                    return -1;
                }

                String msg = new String(packet.getData(), 0, offset, length-offset);

                if (msg.length() <= 0){
                    return -1;
                }

                StringTokenizer tokenizer = new StringTokenizer(msg, "\n", true);
                String line = null;
                while (tokenizer.hasMoreTokens()){
                    line = tokenizer.nextToken();
                    Log.d("SIP", "Msg str : " + line);
                    if (line.length() > 0){
                        break;
                    }
                }
                result = 0;
                if (line.length() > 0){
                    msg.endsWith("\r\n");
                    if (line.startsWith("INVITE") && line.endsWith("SIP/2.0\r")){
                        inCall = true;
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.INVITE, host, rport);
                    }
                    else if (line.startsWith("BYE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.BYE, host, rport);
                    }
                    else if (line.startsWith("ACK") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.ACK, host, rport);
                    }
                    else if (line.startsWith("CANCEL") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.CANCEL, host, rport);
                    }
                    else if (line.startsWith("OPTIONS") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.OPTIONS, host, rport);
                    }
                    else if (line.startsWith("INFO") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.INFO, host, rport);
                    }
                    else if (line.startsWith("PRACK") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.PRACK, host, rport);
                    }
                    else if (line.startsWith("MESSAGE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.MESSAGE, host, rport);
                    }
                    else if (line.startsWith("SUBSCRIBE") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.SUBSCRIBE, host, rport);
                    }
                    else if (line.startsWith("REFER") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.REFER, host, rport);
                    }
                    else if (line.startsWith("NOTIFY") && line.endsWith("SIP/2.0\r")){
                        dispatch(msg, SipConstants.REQUEST_KIND, SipConstants.NOTIFY, host, rport);
                    }
                    else if (line.startsWith("REGISTER") && line.endsWith("SIP/2.0\r")){
                        processResponse(msg, SipConstants.REQUEST_KIND, SipConstants.REGISTER);
                    }
                    else if (line.startsWith("SIP/2.0") && line.endsWith("\r")){
                        int kind = SipConstants.RESPONSE_KIND;
                        int method = SipConstants.UNKNOWN_METHOD;

                        int index = -1;
                        index = msg.indexOf("CSeq: ");
                        int end = 0;
                        if (index >= 0) {
                            end = msg.indexOf(SipConstants.LINE_END, index);
                        }
                        String cseqLine;
                        if (end > 0) {
                            cseqLine = msg.substring(index, end);
                            StringTokenizer tokens = new StringTokenizer(
                                    cseqLine, " ", true);
                            int count = 0;
                            // The method name is the third non-blank token of the CSeq line
                            while (tokens.hasMoreTokens()) {
                                String token = tokens.nextToken();
                                if (token.length() > 0) {
                                    if (token.compareTo(" ") == 0) {
                                    } else {
                                        count++;
                                        if (count == 3) {
                                            if (token.compareTo("REGISTER") == 0)
                                                method = SipConstants.REGISTER;
                                            else if (token.compareTo("INVITE") == 0)
                                                method = SipConstants.INVITE;
                                            else if (token.compareTo("CANCEL") == 0)
                                                method = SipConstants.CANCEL;
                                            else if (token.compareTo("BYE") == 0)
                                                method = SipConstants.BYE;
                                            else if (token.compareTo("INFO") == 0)
                                                method = SipConstants.INFO;
                                            else if (token.compareTo("OPTIONS") == 0)
                                                method = SipConstants.OPTIONS;
                                            else if (token.compareTo("ACK") == 0)
                                                method = SipConstants.ACK;
                                            else if (token.compareTo("REFER") == 0)
                                                method = SipConstants.REFER;
                                            else if (token.compareTo("NOTIFY") == 0)
                                                method = SipConstants.NOTIFY;
                                            else if (token.compareTo("MESSAGE") == 0)
                                                method = SipConstants.MESSAGE;
                                            else if (token.compareTo("SUBSCRIBE") == 0)
                                                method = SipConstants.SUBSCRIBE;
                                            else if (token.compareTo("PRACK") == 0)
                                                method = SipConstants.PRACK;

                                            break;
                                        }
                                    }
                                }
                            }
                            if (method == SipConstants.REGISTER) {
                                //register 응답 코드
                                processResponse(msg, kind, method);
                            }
                            else if (method != SipConstants.UNKNOWN_METHOD) {
                                dispatch(msg, kind, method, host, rport);
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }

            return result;
        }

        public int sendMessage(String host, int rport, byte[] data, int length){
            if (host == null || host.length() == 0)
                return 0;
            if (rport <= 0)
                return 0;
            if (length <= 0)
                return 0;
            int result = 0;
            try{
                InetAddress address = InetAddress.getByName(host);
                if (address == null)
                    return 0;
                DatagramPacket packet = new DatagramPacket(data, length, address, rport);
                socket.send(packet);
                result = length;
                SipConstants.socketOpened = true;

            }catch (UnknownHostException e) {
                System.err.println(e);
                result = 0; SipConstants.errorCount++;
            } catch (SocketException e) {
                System.out.println("Cause:  " + e.getCause());
                System.out.println("Reason: " + e.getMessage());
                if (e.getMessage().indexOf("ENETUNREACH") >= 0 || e.getMessage().indexOf("Network is unreachable") >= 0){
                    SipConstants.connectionState = SipConstants.NETWORK_UNREACHABLE;
                }
                result = 0;
                System.err.println(e);
                // Reopen the socket after a socket failure
                try{
                    socket = new DatagramSocket(port);
                } catch (Exception e2) {
                    System.err.println(e2);
                }
                SipConstants.errorCount++;
            } catch (IOException e) {
                System.err.println(e);
                result = 0; SipConstants.errorCount++;
            } catch (Exception e) {
                System.err.println(e);
                result = 0;
            }
            return result;
        }

        // Handles the server's answers to REGISTER requests.
        public int processResponse(String msg, int kind, int method){
            int status = 0;
            SipResponse response = null;

            if(msg == null || msg.length() <= 0)
                return status;
            if(SipConstants.DEBUG){
                System.out.println("<<< \n" + msg);
            }
            if(kind == SipConstants.RESPONSE_KIND && method == SipConstants.REGISTER){
                response = new SipResponse(msg);

                if(response.valid){
                    if(response.statusCode == 200){
                        callRunning = 0;
                        authenticated = false;
                        if(networkState == SipConstants.STATE_REGISTERING
                                || networkState == SipConstants.STATE_AUTHENTICATING
                                || networkState == SipConstants.STATE_CONTACT_CHANGED){
                            String fsrc, fport;
                            fsrc = userName + "@" + localAddress;
                            fport = String.valueOf(localPort3);
                            String src = "sip:" + fsrc + ":" + fport;
                            Log.i("HomeTest", "requestUri1111 : " + src);
                            if(contactHost != null && contactHost.length() > 0 && contactPort > 0){
                                if(muted2){
                                    src = "sip:" + userName + "@" + authNonce + ":" + sipMessage;
                                }
                                else{
                                    src = "sip:" + userName + "@" + contactHost + ":" + contactPort;
                                }
                            }
                            Log.i("HomeTest", "requestUri2222 : " + src);
                            SipExpiresHeader expires = null;
                            expires = new SipExpiresHeader(msg, src);
                            if(!expires.valid) // alternate method of processing the Expires header as necessary
                                expires = new SipExpiresHeader(msg);
                            if(expires.valid && expires.value != 0 && networkState != SipConstants.STATE_CONTACT_CHANGED){
                                if(expires.value > 0){
                                    expiresSeconds = expires.getSeconds();
                                    System.out.println("++++++ expiresSeconds:" + expiresSeconds);
                                }
                                else if(expires.value < 0){
                                    HeaderParser exp = new HeaderParser(msg,SipConstants.EXPIRES_HEADER);
                                    if(exp.found){
                                        if(exp.getValue() != null && exp.getValue().length() > 0){
                                            expiresSeconds = Integer.parseInt(exp.getValue().trim());
                                        }
                                    }
                                }
                                if(expiresSeconds > 0){
                                    lastRegisterTime = new Date();
                                    networkState = SipConstants.STATE_REGISTERED;
                                    try {
                                        if (currentSession == null || !currentSession.stopped)  //등록완료 되었을때
                                            setCallStatus("Ready.", false);
                                    } catch (Exception e){
                                    }

                                    SipContactHeader contact = new SipContactHeader(msg);
                                    if(contact.valid && contact.hasPort && contact.port > 0 && contact.host.length() > 0) {
                                        if (contactHost != null &&
                                                contactHost.length() != 0 &&
                                                contactPort > 0 &&
                                                contactHost.compareToIgnoreCase(contact.host) == 0 &&
                                                contactPort == contact.port) {
                                            return status;
                                        }

                                        // Remember the previous contact so it can be unregistered
                                        muted2 = true;
                                        authNonce = contactHost;
                                        sipMessage = contactPort;

                                        contactHost = new String(contact.host);
                                        contactPort = contact.parsePort();

                                        networkState = SipConstants.STATE_CONTACT_CHANGED;
                                        sendUnregister(authNonce, sipMessage);
                                    }
                                    return status;
                                }
                                if(expiresSeconds == 0){
                                    lastRegisterTime = new Date();
                                    networkState = SipConstants.STATE_STOPPED;
                                    try {
                                        if (!currentSession.stopped)
                                            setCallStatus("Service Off mode", false);
                                    } catch (Exception e) {}
                                }
                                return status;
                            }
                            if(muted2){
                                muted2 = false;
                                networkState = SipConstants.STATE_REGISTERING;
                                sendRegister();
                            }
                            else{
                                networkState = SipConstants.STATE_STOPPED;
                            }
                        }
                    }
                    else if(response.statusCode == 407){
                        if(callRunning > 3){
                            networkState = SipConstants.STATE_ERROR;
                            callRunning = 0;
                            try {
                                if (!currentSession.stopped) {
                                    setCallStatus("Server 인증 실패하였습니다.", false);
                                }
                            } catch (Exception e) { }
                            return status;
                        }

                        try {
                            if (!currentSession.stopped) {
                                setCallStatus("Regist Unauthorized.", false);
                            }
                        } catch (Exception e) { }
                        String authName;
                        String authTo;
                        String nonce;
                        String entityBody = authNonce3;

                        networkState = SipConstants.STATE_CHALLENGED;
                        authorization = "";

                        HeaderParser hpProxy = new HeaderParser(msg, SipConstants.PROXY_AUTHENTICATE);
                        if(hpProxy.found){
                            SipAuthChallenge chal = new SipAuthChallenge(hpProxy.text, SipConstants.PROXY_AUTHENTICATE);
                            if(chal.valid && chal.realm.length() > 0 && chal.nonce.length() > 0){
                                authName = chal.qop;
                                authTo = "sip:" + serverDomain + ":" + remotePort;
                                nonce = chal.nonce;
                                authorization = buildProxyAuthorization(authName, authRealm3, chal.realm, entityBody, authTo, nonce, SipConstants.REGISTER);
                                callRunning ++;
                                networkState = SipConstants.STATE_AUTHENTICATING;
                                if(authorization != null && authorization.length() > 0){
                                    sendRegister();
                                }
                            }
                        }
                    }
                    else if(response.statusCode == 401){
                        if(callRunning > 3){
                            networkState = SipConstants.STATE_ERROR;
                            callRunning = 0;
                            try {
                                if (!currentSession.stopped) {
                                    setCallStatus("Server 인증 실패하였습니다.", false);
                                }
                            } catch (Exception e) { }
                            return status;
                        }
                        networkState = SipConstants.STATE_CHALLENGED;

                        try {
                            if (!currentSession.stopped){
                                setCallStatus("Regist Unauthorized.", false);
                            }
                        } catch (Exception e){}

                        String authName;
                        String authTo;
                        String nonce;
                        String entityBody = authNonce3;
                        authorization = "";
                        authName = "";
                        authTo = "";
                        nonce = "";
                        HeaderParser hpWWW = new HeaderParser(msg, SipConstants.WWW_AUTHENTICATE);
                        if(!hpWWW.found)
                            hpWWW = new HeaderParser(msg, SipConstants.WWW_AUTHENTICATE_ALT);
                        if(hpWWW.found){
                            SipAuthChallenge chal = new SipAuthChallenge(hpWWW.text, SipConstants.WWW_AUTHENTICATE);
                            if(!chal.valid)
                                chal = new SipAuthChallenge(hpWWW.text, SipConstants.WWW_AUTHENTICATE_ALT);
                            if(chal.valid && chal.realm.length() > 0 && chal.nonce.length() > 0){
                                authName = chal.qop;
                                authTo = "sip:" + serverDomain + ":" + remotePort;
                                nonce = chal.nonce;
                                authorization = buildAuthorization(authName, authRealm3, chal.realm, entityBody, authTo, nonce, SipConstants.REGISTER);
                                callRunning ++;
                                networkState = SipConstants.STATE_AUTHENTICATING;
                                if(authorization != null && authorization.length() > 0){
                                    sendRegister();
                                }
                            }
                        }
                    }
                    else if(response.statusCode == 403){
                        expiresSeconds = 7;
                        networkState = SipConstants.STATE_STOPPED;
                    }
                    else if(response.statusCode == 423){
                        HeaderParser exp = new HeaderParser(msg,SipConstants.MIN_EXPIRES_HEADER);
                        if(exp.found){
                            expiresSeconds = Integer.parseInt(exp.getValue());
                        }
                        networkState = SipConstants.STATE_STOPPED;
                        sendRegister();
                    }
                    else if(response.statusCode >= 400){
                        networkState = SipConstants.STATE_ERROR;
                    }
                }
                return status;
            }
            return -1;
        }

        /**
         * Routes one received message by method. It always returns 0. NOTIFY and SUBSCRIBE get a
         * 200 only when they are requests. PRACK, UPDATE and unknown methods are dropped without a
         * reply.
         */
        public int dispatch(String message, int type, int cmd, String remoteAddr, int remotePort) {

            if (SipConstants.DEBUG) System.out.println("<<< (" + remoteAddr + ":" + remotePort + ")\n" + message);

            if (cmd == SipConstants.INVITE) {      handleIncomingMessage(message, type, remoteAddr, remotePort);       }

            else if (cmd == SipConstants.ACK) { onMessageReceived(message, type, remoteAddr, remotePort); }

            else if (cmd == SipConstants.NOTIFY) {
                if (type == SipConstants.REQUEST_KIND) sendErrorResponse(message, remoteAddr, remotePort, 200);
            }


            else if (cmd == SipConstants.INFO) {

                if (type == SipConstants.REQUEST_KIND) {
                    // An INFO is answered only while the session is active and in the idle state.
                    // currentSession must already be set here because it is read without a null
                    // check.
                    if ((currentSession.active) && (CallSession.state == SipConstants.STATE_IDLE)) {
                        SipResponse response = new SipResponse(message);
                        HeaderParser cParser = new HeaderParser(message, SipConstants.PARSE_MODE);
                        if (cParser.valid) {
                            String user1 = cParser.user;
                            String value1 = currentSession.remoteUser;
                            if ((value1 != null) && (user1 != null)) {
                                // The user must be non-empty and match remoteUser exactly, case
                                // included. Otherwise "Invalid call" is logged and nothing is
                                // sent.
                                if ((value1.length() > 0) && (user1.length() > 0)
                                        && (cParser.user.compareTo(currentSession.remoteUser) == 0)) {
                                    handleInfo(message, remoteAddr, remotePort, 200);
                                    return 0;
                                }
                            }
                            System.out.println("Invalid call");
                        }
                    }
                }
            }

            else if (cmd == SipConstants.CANCEL) { handleCancelRequest(message, type, remoteAddr, remotePort);    }

            else if (cmd == SipConstants.BYE) {   handleCallEnded(message, type, remoteAddr, remotePort);  }

            else if (cmd == SipConstants.PRACK) { }  // ignore
            else if (cmd == SipConstants.UPDATE) { } // ignore

            else if (cmd == SipConstants.SUBSCRIBE) { if (type == SipConstants.REQUEST_KIND) sendStatusResponse(message, remoteAddr, remotePort, 200); }

            else { } // Do nothing




            return 0;
        }






       /**
        * Binds the signalling socket, then receives datagrams until an error or timeout. If
        * basePort is outside the checked range, no socket is opened and the receive loop never
        * runs.
        */
       @Override
        public void  run(){

            try {
                if((basePort > 0) && (basePort <= 65556)) {
                    port = basePort;
                    // try consecutive ports starting at basePort until one binds
                    for(int ii=0;ii<SipConstants.MAX_PORT_TRIES;ii++)  {
                        socket=null;
                        // Tries ports one after another, e.g. basePort 5060 tries 5060, 5061, and
                        // so on, up to MAX_PORT_TRIES ports. A failed bind is ignored so the next
                        // port can be tried.
                        port=basePort+ii;
                        System.out.println("+++++  try SIP Signal socket create  on "+port);
                        try {      socket=new DatagramSocket(port);
                            System.out.println("+++++  try SIP Signal socket create success  on "+port);
                            bound=true;
                            localPort3=port;
                            break;
                        }
                        catch(Exception ef){ }
                    }
                   // Every port failed to bind, so the thread ends before the receive loop, with
                   // bound left false.
                   if(socket==null) {

                        System.out.println("!!! SOCKET CREATION ERROR.");
                        bound  = false;
                        return;
                    }

                    socket.setReuseAddress(true);
                }
                buffer = new byte[SipConstants.BUFFER_SIZE];
            }

            catch (SocketException ex) { System.err.println(ex);  SipConstants.errorCount++; }
            catch (Exception ex) {  System.out.println("SipSignalReceiver construct exception occurred."); }

            // If setup threw before buffer was allocated, this throws NullPointerException and the
            // thread ends.
            try{ packet = new DatagramPacket(buffer, buffer.length);  }
            catch (NullPointerException e) { System.err.println(e); SipConstants.errorCount++;  return; }

            running = true;

            while( running && ((socket!=null) && (packet!=null) )  ) {
                try{
                    // receive() shrinks the packet length to the last datagram's size. Resetting
                    // it to the full buffer before each call keeps a longer later message from
                    // being cut short.
                    packet.setLength(SipConstants.BUFFER_SIZE);
                    packet.setData(buffer);
                    // This blocks until a datagram arrives. Setting running to false takes effect
                    // only after the next datagram or an exception.
                    socket.receive(packet);
                    // A parse failure is only logged, and the loop keeps receiving.
                    if(processMessage(packet) != 0 ) {
                        if(SipConstants.DEBUG) System.out.println("SIP MESSAGE PARSER ERROR");
                        Thread.yield();
                    }
                    // This is set for every datagram received, including ones that failed to
                    // parse.
                    SipConstants.packetReceived = true;
                }
                catch (SocketTimeoutException ex1) { break; }
                catch (IOException ex1) { SipConstants.errorCount++; break; }
                catch (Exception e) { break;       }
            }
            // The socket is closed and cleared on every exit from the loop so the port is
            // released. An exception from close() is ignored.
            try {  socket.close(); socket = null;  }
            catch( Exception ee )  { }
            if(SipConstants.DEBUG) System.out.println("###### Signal Thread terminated.");

        }
    }

    // 페이지는 하나만 사용한다
    public class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * Each position's fragment is created once and then reused, so repeated getItem calls
         * return the same instance.
         */
        CallFragment page0, page1, page2;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch(pos) {
                case 0:
                    if(page0 == null ) page0 = CallFragment.newInstance(pos); // 화면에 클래스를 새걸로 넣는다
                    return page0;
                case 1:
                    if(page1 == null ) page1 = CallFragment.newInstance(pos); // 화면에 클래스를 새걸로 넣는다
                    return page1;
                case 2:
                    if(page2 == null ) page2 = CallFragment.newInstance(pos); // 화면에 클래스를 새걸로 넣는다
                    return page2;
                default:
                    if(page0 == null ) page0 = CallFragment.newInstance(pos); // 화면에 클래스를 새걸로 넣는다
                    return page0;
            }
        }

        @Override
        public int getCount() {
            // Reports a single page, so position 0 is the one normally shown. The other cases
            // still cache one fragment per position.
            return 1;
        }
    }

    public static class CallFragment extends Fragment {
        SmartHomeviewActivity activity;
        private String TAG = "PlaceholderFragment";
        ProgressBar progressBar = null;
        Button startButton = null;
        Button stopButton = null;

        ImageView imageView = null;
        MoviePlayView moviePlayView = null;
        Button recordButton = null;
        Button cameraButton = null;

        RelativeLayout rootLayout = null;
        LinearLayout saveLayout = null;
        LinearLayout voiceLayout = null;
        LinearLayout pushLayout = null;

        public static CallFragment newInstance(int sectionNumber) {

            CallFragment fragment = new CallFragment();
            Bundle args = new Bundle();
            // The section number is stored under SECTION_NUMBER in the argument bundle.
            args.putInt(SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(LayoutRes.fragment_callview, container, false);
            // The activity comes from the static appContext, not from the fragment's host.
            // appContext must already hold this activity before the view is created, or the cast
            // or the calls below fail.
            activity = (SmartHomeviewActivity) appContext;


            recordButton = (Button)rootView.findViewById(ResourceIds.recordButton);
            cameraButton = (Button)rootView.findViewById(ResourceIds.cameraButton);

            rootLayout = (RelativeLayout)rootView.findViewById(ResourceIds.rootLayout);
            progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progress);

            startButton = (Button)rootView.findViewById(ResourceIds.startButton);
            stopButton = (Button)rootView.findViewById(ResourceIds.stopButton);
            imageView = (ImageView)rootView.findViewById(ResourceIds.image_view);
            moviePlayView = (MoviePlayView)rootView.findViewById(ResourceIds.moviePlayView);
            saveLayout = (LinearLayout)rootView.findViewById(ResourceIds.saveLayout);
            voiceLayout = (LinearLayout)rootView.findViewById(ResourceIds.soundLayout);
            pushLayout = (LinearLayout)rootView.findViewById(ResourceIds.pushLayout);

            recordButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);

            // The push layout stays visible only when there is no status label and a non-empty
            // "pushPw" extra is present. Every other case hides it.
            if (activity.hasStatusLabel()) {
                pushLayout.setVisibility(View.GONE);
            } else {
                if(activity.getIntent().hasExtra("pushPw")){
                    if(activity.getIntent().getStringExtra("pushPw").length() == 0)
                        pushLayout.setVisibility(View.GONE);
                }else{
                    pushLayout.setVisibility(View.GONE);
                }
            }

            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            /****
             * 푸쉬버튼
             */
            pushLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // A dialog is built only when none exists, so repeated touches never open
                        // a second one.
                        if(activity.dialog == null) {
                            activity.dialog = new MessageDialog(activity, LayoutRes.push_layout,
                                    getString(StringRes.pushPasswordTitle),
                                    activity.getIntent().getStringExtra("pushPw") + " 을 입력해주세요.",
                                    "취소", "확인",
                                    activity.confirmListener, activity.cancelListener);
                            activity.dialog.show();
                        }
                    }
                    return true;
                }
            });

            /****
             * 음성버튼
             */
            voiceLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {

                    // Push-to-talk: pressing passes false to setMute. Releasing or cancelling
                    // passes true again.
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        arg0.setBackgroundResource(DrawableIds.down_bottom_background);

                        // Voice handling acts only while a session exists and the call is in
                        // TALK_STATE. Outside that, the touch only changes the background.
                        if(currentSession != null && CallSession.callState == SipConstants.TALK_STATE) {
                            Log.i(TAG, "VOICE SEND");
                            // 외장 카메라 보는 중일때는 음성 통화 기능을 사용할 수 없도록 막음
                            if(callMode == 4){
                                Toast.makeText(activity, "외장 카메라 보기 중에는 음성통화 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            }


                            if(activity.busy){
                                Toast.makeText(activity, "자동 통화 전환 기능 사용 중에는 음성송출 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                Log.i(TAG,"nowCallMode : " + (int) callMode + " 0x04 : 4");
                                if(callMode != 4) {
                                    activity.cameraOn = false;
                                    AudioController.setMute(activity.cameraOn);
                                }

                            }
                        }

                    } else if(arg1.getAction() == MotionEvent.ACTION_UP) {
                        Log.i(TAG, "ACTION_UP");
                        voiceLayout.setBackgroundResource(DrawableIds.up_bottom_background);
                        if(currentSession != null && CallSession.callState == SipConstants.TALK_STATE) {

                            // 외장 카메라 보는 중일때는 음성 통화 기능을 사용할 수 없도록 막음
                            if(callMode == 4){
                                Toast.makeText(activity, "외장 카메라 보기 중에는 음성통화 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            if(activity.busy){
                                Toast.makeText(activity, "자동 통화 전환 기능 사용 중에는 음성송출 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                if(callMode != 4) {
                                    activity.cameraOn = true;
                                    AudioController.setMute(activity.cameraOn);
                                }
                            }
                        }

                    } else if(arg1.getAction() == MotionEvent.ACTION_CANCEL){
                        Log.i(TAG, "ACTION_CANCEL");
                        voiceLayout.setBackgroundResource(DrawableIds.up_bottom_background);
                        if(currentSession != null && CallSession.callState == SipConstants.TALK_STATE) {
                            // 외장 카메라 보는 중일때는 음성 통화 기능을 사용할 수 없도록 막음
                            if(callMode == 4){
                                Toast.makeText(activity, "외장 카메라 보기 중에는 음성통화 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            if(activity.busy){
                                Toast.makeText(activity, "자동 통화 전환 기능 사용 중에는 음성송출 기능을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
                                return false;
                            } else {
                                if(callMode != 4) {
                                    activity.cameraOn = true;
                                    AudioController.setMute(activity.cameraOn);
                                }
                            }
                        }

                    }
                    // Consumes every event of the gesture so that the up and cancel events keep
                    // arriving here.
                    return true;
                }
            });

            /****
             * 시작버튼 동작방식
             */
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    autoDial = true;
                    // active is static, so initSip runs once, on the first start press, until
                    // something sets active back to true.
                    if(active) {
                        activity.initSip();
                        active = false;
                    }

                    if(currentSession != null) {
                        // Starting is refused while already in TALK_STATE and while no session
                        // exists yet. Each case shows its own message.
                        if (CallSession.callState != SipConstants.TALK_STATE) {

                            // The pager is enabled and the start button swapped for the progress
                            // bar before the mode change is sent.
                            activity.viewPager.setIsEnabled(true);
                            imageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            startButton.setVisibility(View.GONE);

                            // connectionState 0 sends second byte 2 and 1 sends 8. Any other
                            // value, including negatives, sends 4. The first byte is always 12.
                            if (connectionState == 0) {
                                activity.changeCallMode((byte) 12, (byte) 2);
                            } else if (connectionState == 1) {
                                activity.changeCallMode((byte) 12, (byte) 8);
                            } else {
                                activity.changeCallMode((byte) 12, (byte) 4);
                            }
                        } else {
                            Toast.makeText(activity, "홈뷰 중입니다.\n홈뷰 종료 후 제어를 시작해 주십시오.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "통화 준비 중입니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            /**
             * 필요한 권한이 없으면 요청하고, 모두 있으면 연결을 시작한다.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] PERMISSIONS = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO
                };

                List<String> needPermissionList = new ArrayList<>();
                for(String permission : PERMISSIONS) {
                    // Only permissions whose result is not PERMISSION_GRANTED are collected, so
                    // the request asks just for the missing ones.
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        needPermissionList.add(permission);
                    }
                }
                // With anything missing, a request goes out under code 1234 and the connect
                // timeout is not started here. It starts immediately only when all permissions are
                // already granted.
                if(needPermissionList.size() > 0) {
                    ActivityCompat.requestPermissions(activity, needPermissionList.toArray(new String[needPermissionList.size()]), 1234);
                } else {
                    Log.i(TAG, "request check");
                    activity.startConnectTimeout();
                }
            } else {
                String[] PERMISSIONS = {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                List<String> needPermissionList = new ArrayList<>();
                for(String permission : PERMISSIONS) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        needPermissionList.add(permission);
                    }
                }
                if(needPermissionList.size() > 0) {
                    ActivityCompat.requestPermissions(activity, needPermissionList.toArray(new String[needPermissionList.size()]), 1234);
                } else {
                    Log.i(TAG, "request check");
                    activity.startConnectTimeout();
                }
            }

            /****
             * 종료버튼 동작방식
             */
            stopButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stop ends the call only in TALK_STATE. autoDial is cleared first so the
                    // ended call is marked as user-stopped before endCall runs.
                    if(currentSession != null && CallSession.callState == SipConstants.TALK_STATE) {
                        autoDial = false;
                        activity.endCall();
                        progressBar.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }

                    // If recording is in progress, stopping also finishes it. pushing is cleared
                    // before recordVideo runs, and the button label is reset.
                    if(pushing) {
                        recordButton.setText("녹화하기");
                        pushing = false;
                        activity.recordVideo();
                        stopButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            /**
             * 종료버튼 보여주는 시간방식
             */
            moviePlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentSession != null && CallSession.callState == SipConstants.TALK_STATE) {
                        // The stop button appears only when both buttons are hidden. Because it is
                        // then visible, taps within the 2 s window don't schedule another hide.
                        if(startButton.getVisibility() == View.GONE && stopButton.getVisibility() == View.GONE) {
                            stopButton.setVisibility(View.VISIBLE);

                            // The no-argument Handler binds to the calling thread's looper, here
                            // the UI thread, so the delayed hide touches the view on that thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopButton.setVisibility(View.GONE);
                                }
                            }, 2000);
                        }
                    }
                }
            });

            /***
             * 동영상 녹화
             */
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(currentSession != null) {
                        if(CallSession.callState == SipConstants.TALK_STATE) {
                            // First tap only sets pushing and the pressed background. The second
                            // tap tries to save.
                            if(!pushing) {
                                v.setBackgroundResource(DrawableIds.down_top_background);

                                pushing = true;
                            } else {
                                v.setBackgroundResource(DrawableIds.up_top_background);

                                // While registered is true, the save is refused and pushing stays
                                // true, so the next tap tries again.
                                if (activity.registered) {
                                    Toast.makeText(activity, "영상 저장 중 입니다. 저장 완료 후, 녹화를 시작해 주십시오.", Toast.LENGTH_SHORT).show();
                                } else {
                                    // In call mode 16 nothing is saved and pushing stays true.
                                    if (callMode == 16) {
                                        Toast.makeText(activity, "경비 통화는 저장되지 않습니다.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(appContext, "영상이 저장되었습니다.", Toast.LENGTH_SHORT).show();
                                        // A save runs recordVideo and then clears pushing, so the
                                        // next tap starts a new recording.
                                        activity.recordVideo();
                                        pushing = false;
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(activity, "통화 중일 경우에만 영상 저장이 가능합니다.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "통화 중일 경우에만 영상 저장이 가능합니다.", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        }
    }


	/**
	 * Timer task that drives the SIP session: it raises incoming calls, alternates keep-alive and
	 * session work, and re-detects the network and local address.
	 */
	class StatusPollTask extends TimerTask
	{

		@Override
		public void run()
		{
			if(callTimer == null)
			{
				return;
			}
			try
			{
				// A pending incoming call is announced only once: the flag is cleared here and the
				// session is marked as ringing.
				if(currentSession != null && currentSession.active && currentSession.incomingPending && CallSession.state == SipConstants.STATE_ACTIVE)
				{
					setCallStatus("New call arrived.", false);
					onCallMessage("New call arrived.", currentSession.caller);
					currentSession.incomingPending = false;
					currentSession.ringing = true;
				}
			} catch(Exception e1)
			{

			}

			try
			{
				// While the network is ready, each tick runs one phase and returns, so the address
				// probing further down runs only when the network is not ready.
				if(SipConstants.networkStatus == SipConstants.STATUS_READY)
				{
					if(pollPhase == 0)
					{
						if(SipConstants.keepAliveNeeded)
						{
							keepAlive();
						} else
						{
							networkState = SipConstants.STATE_IDLE;
						}
					} else if(pollPhase == 1)
					{
						if(currentSession != null && currentSession.active && currentSession.hangupRequested)
						{
							terminateCall();
							currentSession.setReady(false);
						} else if(currentSession != null && currentSession.active && currentSession.mediaPending)
						{
							SdpSession localSdp = currentSession.localSdp;
							SdpSession remoteSdp = currentSession.remoteSdp;
							if(localSdp != null && localSdp.connected)
							{
								AudioPlayer controller = callController;
								if(controller != null)
								{
									MediaEndpoint audioEndpoint = localSdp.audioEndpoint;
									if(audioEndpoint != null && audioEndpoint.ready && remoteSdp != null)
									{
										if(remoteSdp.audioEndpoint != null)
										{
											if(controller != null)
											{
												controller.start(audioEndpoint.address, audioEndpoint.payloadType, audioEndpoint.port);
												callController.connect(currentSession.remoteSdp.audioEndpoint.port);
											}
										}
									}
								}
							}
							currentSession.mediaPending = false;
							currentSession.setReady(true);
						} else if(currentSession != null && currentSession.dialPending && networkState == SipConstants.STATE_REGISTERED)
						{
							sendInvite3(currentSession.dialNumber);
							currentSession.dialPending = false;
						} else if(currentSession != null && currentSession.holdRequested)
						{
							if(CallSession.state == SipConstants.STATE_HOLD)
							{
								toggleHold();
							}
							currentSession.holdRequested = false;
						} else
						{
							if(autoDialEnabled || forceUpdate)
							{
								pollNetworkState();
							}
						}
					}
					// alternate between the keep-alive phase and the session phase on each tick
					if(pollPhase == 0)
					{
						pollPhase = 1;
					} else
					{
						pollPhase = 0;
					}
					return;
				}
			} catch(Exception e5)
			{
				return;
			}

			try
			{
				if(SipConstants.networkStatus == SipConstants.STATUS_UNREACHABLE)
				{
					setCallStatus("NETWORK UNREACHABLE.", true);
				} else
				{
					if(SipConstants.networkStatus == SipConstants.STATUS_NOT_READY)
					{
						setCallStatus("NETWORK not ready.", true);
					}
				}
			} catch(Exception e5)
			{

			}

			try
			{
				// Status messages are shown for both unreachable and not-ready states, but the
				// interface is re-probed only when not ready.
				if(SipConstants.networkStatus != SipConstants.STATUS_NOT_READY)
				{
					return;
				}
				if(connectivityManager != null)
				{
					if(connectivityManager.getActiveNetworkInfo() != null)
					{
						// Each known type sets exactly one of the three flags; any other type
						// leaves the previous flags unchanged.
						switch(connectivityManager.getActiveNetworkInfo().getType())
						{
							case ConnectivityManager.TYPE_MOBILE:
								SipConstants.isWimax = false;
								SipConstants.isWifi = false;
								SipConstants.isMobile = true;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
							case ConnectivityManager.TYPE_WIMAX:
								SipConstants.isWimax = true;
								SipConstants.isWifi = false;
								SipConstants.isMobile = false;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
							case ConnectivityManager.TYPE_WIFI:
								SipConstants.isWimax = false;
								SipConstants.isWifi = true;
								SipConstants.isMobile = false;
								SipConstants.currentNetwork = SipConstants.NETWORK_NONE;
								break;
						}
					}
				}
				cseqDate = new Date();
			} catch(Exception e5)
			{
				return;
			}
			try
			{
				String newAddress = SipConstants.getNetworkAddress();
				if(newAddress != null && newAddress.length() > 0)
				{
					Log.i("Home", "getIPV4 3333");
					String localAddress3 = SipConstants.resolveAddress(newAddress);
					if(localAddress3 != null && localAddress3.length() > 0)
					{
						SipConstants.networkStatus = SipConstants.STATUS_READY;
					}
					// The address and the SDP address are rewritten only when the detected address
					// differs from the current one.
					if(localAddress3 != null && localAddress3.length() > 0 && localAddress3.compareToIgnoreCase(localAddress) != 0)
					{
						localAddress = new String(localAddress3);
						// On mobile or WiMAX with a public address and the fixed-address option
						// on, SDP advertises the fixed address instead of the interface address.
						if(SipConstants.checkPrivateAddress &&(SipConstants.isWimax || SipConstants.isMobile) && !SipConstants.isPrivateAddress(localAddress3))
						{
							SipConstants.sdpAddress = "192.168.10.2";
						} else
						{
							SipConstants.sdpAddress = new String(localAddress3);
						}

						// An existing contact host and port are kept across address changes; they
						// are filled only when unset or not positive.
						if(contactHost == null
								|| contactHost.length() == 0
								|| contactPort <= 0)
						{
							contactHost = new String(localAddress);
							contactPort = SipConstants.DEFAULT_PORT;
						}
					} else
					{
						// With no usable address, loopback is used and the status drops back to
						// not ready, so the next tick probes again.
						if(localAddress3 == null || localAddress3.length() == 0)
						{
							localAddress = "127.0.0.1";
							SipConstants.sdpAddress = "127.0.0.1";
							SipConstants.networkStatus = SipConstants.STATUS_NOT_READY;
						}
					}
				} else
				{
					if(newAddress == null || newAddress.length() == 0)
					{
						localAddress = "127.0.0.1";
						SipConstants.sdpAddress = "127.0.0.1";
						SipConstants.networkStatus = SipConstants.STATUS_NOT_READY;
					}
				}
			} catch(Exception e2)
			{

			}

		}
	}

	/**
	 * Timer task that applies pending hold, mute and play changes once they are older than 100 ms,
	 * and starts or stops the video receiver.
	 */
	class StateCheckTask extends TimerTask
	{

		@Override
		public void run()
		{
			Date now = new Date();
			// lastEventTime must be set before this task is scheduled; this line is outside the
			// try.
			long elapsedTime = now.getTime() - lastEventTime.getTime();
			try
			{
				// Each block below waits until more than 100 ms have passed since lastEventTime.
				if(holding
						&& (int) elapsedTime > 100
						&& callReady
						&& currentSession.active)
				{
					holding = false;
					resetFlagsExtended(false);
					authNonce2 = "";
					currentSession.setReady(true);
					if(callActive)
					{
						try
						{
							// Only the receiver that matches the current transport is stopped. It
							// is stopped before resetSession, and each step has its own try so
							// resetSession still runs if the stop throws.
							if(SipConstants.useTcpVideo == false
									&& rtpThread != null
									&& rtpThread.isAlive()
									&& rtpThread != null)
							{
								rtpThread.state.running = false;
								rtpThread.interrupt();
								rtpThread.closeUdp();
								callActive = false;
								moviePlayView.closeMovie();
							} else if(SipConstants.useTcpVideo
									&& altPlayThread != null
									&& altPlayThread.isAlive()
									&& altPlayThread != null)
							{
								altPlayThread.state.running = false;
								altPlayThread.interrupt();
								altPlayThread.closeTcp();
								callActive = false;
								moviePlayView.closeMovie();
							}
						} catch(Exception e1)
						{	e1.printStackTrace();
						}
						try
						{
							resetSession();
						} catch(Exception e1)
						{	e1.printStackTrace();
						}
					}
				}
				if(muted
						&&(int) elapsedTime > 100
						&& callReady
						&& currentSession.active
						&& CallSession.state == SipConstants.STATE_ACTIVE)
				{
					muted = false;
					setRingtoneActive(false);
					setDialToneActive(false);
					// Hands audio start-up to the phase 1 step of StatusPollTask.
					currentSession.mediaPending = true;
				}
				if(pendingPlay
						&&(int) elapsedTime > 100
						&& callReady)
				{
					pendingPlay = false;
					conferenceActive = true;
					setDialToneActive(false);
					setRingtoneActive(false);
					AudioController.retryAttempt(attemptCount);
					// A video receiver starts only when the local video endpoint is connected,
					// ready and has a positive port.
					if(SipConstants.useTcpVideo == false
							&& currentSession != null && currentSession.active
							&& currentSession.localSdp != null && currentSession.localSdp.connected
							&& currentSession.localSdp.videoEndpoint != null
							&& currentSession.localSdp.videoEndpoint.ready
							&& currentSession.localSdp.videoEndpoint.port > 0)
					{
						// start a new receiver only when none is running
						if(rtpThread != null && rtpThread.isAlive())
						{
						} else
						{
							rtpThread = new VideoRtpThread();
							rtpThread.start();
							StreamState.idle = false;
							callActive = true;
							moviePlayView = callFragment.moviePlayView;
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									if(moviePlayView.playing == false)
									{
										moviePlayView.startPlayback();
									} else
									{
										moviePlayView.drawFrame();
									}
								}
							});
						}
					} else if(SipConstants.useTcpVideo
							&& currentSession != null
							&& currentSession.active)
					{
						if(currentSession.localSdp != null
								&& currentSession.localSdp.connected
								&& currentSession.localSdp.videoEndpoint != null
								&& currentSession.localSdp.videoEndpoint.ready
								&& currentSession.localSdp.videoEndpoint.port > 0)
						{
							if(altPlayThread != null && altPlayThread.isAlive())
							{
							} else
							{
								altPlayThread = new VideoTcpThread();
								altPlayThread.start();
								StreamState.idle = false;
								callActive = true;
								moviePlayView = callFragment.moviePlayView;
								Log.i("TEST", "codec mode2222");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if(moviePlayView.playing == false)
										{
											moviePlayView.startPlayback();
										} else
										{
											moviePlayView.drawFrame();
										}
									}
								});
							}
						}
					}
				}
				// conferenceActive was just set above, so in the same tick, with the session
				// active, this queues a dial using authNonce2 as the number.
				if((conferenceActive || pendingPlay)
						&&(int) elapsedTime > 100
						&& callReady
						&& currentSession.active
						&& CallSession.state == SipConstants.STATE_ACTIVE)
				{
					conferenceActive = false;
					setDialToneActive(false);
					setRingtoneActive(false);
					currentSession.dialPending = true;
					currentSession.dialNumber = new String(authNonce2);
				}
				// lastFrameTime is refreshed on every tick while a session is active and not
				// ended.
				if(currentSession != null
						&& currentSession.active
						&& CallSession.state != SipConstants.STATE_ENDED)
				{
					lastFrameTime = new Date();
				}
			} catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Posts the auth code and type to the auth endpoint and shows the reply in a dialog; params[0]
	 * is the auth code and params[1] the type.
	 */
	public class AuthRequestTask extends AsyncTask<String, String, String>
	{
		String url = "";
		String response = "";
		Context context;

		public AuthRequestTask(Context c)
		{
			context = c;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params)
		{
			url = ApiUrls.getOpenDoorUrl();

			JsonBody json = new JsonBody();
				json.put("Access_Token", AppConfig.accessToken);
				json.put("Complex", AppConfig.complex);
				json.put("Refresh_Token", AppConfig.refreshToken);
				json.put("Auth_Code", params[0]);
				json.put("Type", params[1]);

			try
			{
				response = AppUtils2.postJson(0, url, json, "");
			} catch(IOException e)
			{
				e.printStackTrace();
				// A null result is shown as a server connection error.
				return null;
			}

			return response;
		}

		protected void showResult(String result)
		{
			String errorCode;

			if(result != null)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(result);

					errorCode = AppUtils2.getJsonValue(jsonObj, ApiUrls.errorCodeKey);
					if(errorCode.equals(ApiUrls.resultCodeSuccess))
					{
							// A dialog is created only when none exists, so at most one is open at
							// a time; success and error replies both show the server's message
							// text.
							if(instance.dialog == null)
							{
								instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", AppUtils2.getJsonValue(jsonObj, ApiUrls.errorNameKey), instance.clickListener);
								instance.dialog.show();
							}
					}
					else
					{
						if(instance.dialog == null)
						{
							instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", AppUtils2.getJsonValue(jsonObj, ApiUrls.errorNameKey), instance.clickListener);
							instance.dialog.show();
						}
					}
				} catch(JSONException e)
				{
					e.printStackTrace();

					if(instance.dialog == null)
					{
						instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "문열림", e.getMessage(), instance.clickListener);
						instance.dialog.show();
					}
				}
			} else
			{
				if(instance.dialog == null)
				{
					instance.dialog = new MessageDialog(context, LayoutRes.dialogLayout, "Server Error", "Server Connection Error", instance.clickListener);
					instance.dialog.show();
				}
			}

		}

		@Override
		protected void onPostExecute(String result)
		{
			showResult(result);
		}
	}

	/**
	 * Runs while handlerBusy is set. It takes one packet per pass, decodes it to a bitmap and
	 * hands it to the movie view, then sleeps 1 ms. One decoder and picture serve the whole stream.
	 */
	public class FrameDecodeThread extends Thread
	{

		@Override
		public void run()
		{
			// The decoder keeps the stream's SPS, PPS and reference frames from packet to packet.
			H264Decoder decoder99 = new H264Decoder();
			// The output picture is sized from the static video size, 640 by 480
			// by default, in YUV 4:2:0.
			Picture pic23 = Picture.create(videoWidth, videoHeight, ColorSpace.YUV420);
			while(handlerBusy)
			{
				if(callActive
						&& StreamState.packetQueue.size() > 0)
				{
					Bitmap bmp = null;

					VideoPacket packet = (VideoPacket) StreamState.packetQueue.poll();
					// The queue may be empty by the time poll runs even after the size check, so a
					// null packet is skipped.
					if(packet != null)
					{
						if(packet.valid
								&& packet.size > 0)
						{
							ByteBuffer inBuf = ByteBuffer.wrap(packet.data);
							byte[][] outBuf = pic23.getData();
							Picture buf3 = decoder99.decodeFrame(inBuf, outBuf);
                            bmp = BitmapConverter.toBitmap(buf3);
							if(bmp != null)
							{
								moviePlayView.queueFrame(bmp);
							}
							if(pushing)
							{
								moviePlayView.frames.add(inBuf);
							}
						}
					}
				}
				try
				{
					sleep(1);
				} catch(Exception e1)
				{

				}

			}

		}

	}
}
