package com.kd.One.sip;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import callback.CallbackListener;
import dialog.ConfirmDialog;
import dialog.MessageDialog;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import res.RawRes;
import app.resources.StringRes;
import app.network.AppUtils2;
import app.network.SaveConfigPrefs;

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
    public static CallManager currentSession = null;
    public static LinearLayout menuLayoutTop = null;
    public static LinearLayout menuLayoutMiddle = null;
    public static LinearLayout bottomBar = null;
    public static boolean active = true;
    public static boolean autoDialEnabled = true;
    public static String pushType = "";
    public static String pushPassword = "";

    private CallbackListener callbackListener;
    private Handler handler;
    Handler viewHandler;
    Handler statusHandler;
    Runnable statusRunnable;
    private TextView statusText;
    public Handler messageHandler;
    public ImageView avatarView;
    private Handler serviceHandler;
    private SaveConfigPrefs configPrefs;
    private MessageDialog dialog;
    private ConfirmDialog confirmDialog;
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
    private StreamThread streamThread = null;
    private MonitorThread monitorThread = null;
    public int callCount = 0;
    Date startDate = new Date();
    public int timeCount = 0;
    private Handler uiHandler3 = new Handler();
    private Handler mainHandler = new Handler();
    private boolean closing = false;

    public final String authUser = "bss_smartinfo";
    public final String localHostName = "bss_id";
    public final String authId = "bss_authid";
    public final String remoteTarget = "bss_cid";
    public final String localHost = "bss_serverip";
    public final String localPort = "bss_serverdomain";
    public final String displayName = "bss_serverport";
    public final String assertedUser = "bss_callee";
    public final String sipDomain = "bss_direction";
    public final String invitePrefix = "bss_partnername";
    public final String fromTag = "bss_partneruri";
    public final String remoteTag = "bss_dialerkey";

    public final int localPort2 = 0;
    public final int routeHeader = 1;
    public final int stateRetry = 2;

    public CheckThread checkThread = null;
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

    String connectionState = "";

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
                if (MessageDialog.DEFAULT_PUSH_PW.equals(getIntent().getStringExtra("pushPw"))) {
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
        AppUtils2.showMessage(this, getLayoutInflater(), StringRes.EXIT_MESSAGE);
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

}
