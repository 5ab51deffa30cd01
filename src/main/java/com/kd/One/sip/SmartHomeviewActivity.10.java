package com.kd.One.sip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.callback.CallbackListener;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.network.AppUtils;
import app.network.SaveConfigPrefs;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import java.util.Date;
import java.util.Timer;

/**
 * Home-view call screen that drives one SIP session from the UI. Much of its state is static
 * (instance, appContext, currentSession, pushType, callMode), so other code shares it and it
 * outlives one activity object; onCreate overwrites it on every creation.
 */
public class SmartHomeviewActivity extends AppCompatActivity {
    private String logTag = "SmartHomeviewActivity";

    private NonSwipeableViewPager viewPager = null;

    public int sipMessage;
    private String assertedIdentityHeader;
    public int contactPort;
    public int localPort3;
    public int expiresSeconds;

    public String cseqHeader;
    public int cseq;

    public String fromHeader;
    public String fromTag2;

    public String requestLine;
    public String callId;
    public String callIdHeader;
    public String toHeader;

    public String contactHeader;
    public String contactHost;

    public String allowHeader;

    public String serverDomain;
    public String serverHost;
    public int remotePort;

    public String userAgentHeader;
    public String authorization;

    public String contentLengthHeader;
    public String expiresHeader;

    public String accountName;
    public String userName;
    public String authRealm;
    public String authRealm2;
    public String authRealm3;
    public String authNonce;
    public String authNonce3;
    public String localAddress;
    public ConnectionThread sender;
    private SaveConfigPrefs mediaEngine;

    public AudioPlayer callController;
    public AudioPlayer remoteAudioPlayer;
    public boolean sipEnabled;
    public int callRunning;

    private CallbackListener callbackHandler;

    public int networkState;
    private boolean registered = false;

    public boolean forceUpdate;

    ConnectivityManager connectivityManager;
    Date cseqDate;
    Date startTime = new Date();
    Date lastRequestTime;
    Date holdStartDate;

    boolean muted3;
    boolean muted;

    public int cseqCounter;

    String displayNumber;

    String connectionState;
    boolean onHold;

    public boolean muted2;
    boolean callBusy;

    private Handler uiHandler2;

    Handler retryHandler;
    Handler dismissHandler;
    Runnable timeoutTask;

    boolean callActive2;
    private Messenger messengerIn , messenger;

    String inviteText;
    String byeText;

    private int localSdpAddress;
    private Runnable pendingRegister;
    protected MediaPlayer mediaPlayer;
    boolean holding;
    boolean conferenceActive;

    private MessageDialog dialog;
    private ProgressDialog progressDialog;

    String cameraLabel;

    Activity activity;
    private Runnable pendingTask;

    String serverShortName;

    public static byte callMode;

    public static SmartHomeviewActivity instance ;
    public static Context appContext ;
    private static Handler dialogHandler = new Handler();
    public static boolean pendingClose = false;

    public static CallSession currentSession = null;
    public static boolean active = true;
    public static boolean autoDialEnabled = true;

    private TextView hintText = null;
    private TextView statusText;
    public ImageView avatarView;

    public static int pagePosition;
    public static String pushType = "";
    public static String pushPassword  = "";


    public Button callButton = null;

    public Button hangupButton = null;
    public Button hangupButton2 = null;


    public ProgressBar progressBar = null;
    public ImageView cameraImage = null;
    public ImageView avatarView2 = null;

    public CallFragment callFragment ;

    public Button muteButton = null;
    public Button speakerButton = null;

    private VideoRtpThread rtpThread = null;
    private WorkerThread workerThread = null;
    private Handler mainHandler = new Handler();

    Timer keepAliveTimer;
    Timer expiryTimer;
    String accountStatus;

    Vibrator vibrator;

    public final int invalidState;

    boolean dialing;
    boolean pendingPlay;

    Date lastFrameTime;
    Date lastEventTime;

    String contactDigest;

    boolean isRegister;

    public final String authUser;

    boolean speakerOn;

    private boolean errorFlag;
    private boolean audioStarting;
    private LoadingDialog alertDialog;
    private boolean handlerBusy;
    private View.OnClickListener clickListener;


    /**
     * Pager adapter that holds one lazily created CallFragment per page.
     */
    public class HomePagerAdapter extends androidx.fragment.app.r_2 {
        CallFragment firstPage;
        CallFragment page1;
        CallFragment page2;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int e() {
            return 1;
        }

        /**
         * Each position from 0 to 2 builds its fragment once and caches it, so repeat calls return
         * the same instance and callFragment stays in step with what the pager shows.
         */
        @Override
        public Fragment q(int position) {

            switch (position) {
                case 0:
                    if (firstPage == null) {
                        firstPage = CallFragment.newInstance(position);
                    }
                    return firstPage;
                case 1:
                    if (page1 == null) {
                        page1 = CallFragment.newInstance(position);
                    }
                    return page1;

                case 2:
                    if (page2 == null) {
                        page2 = CallFragment.newInstance(position);
                    }
                    return page2;

                default:
                    break;
            }

            // Any position outside 0 to 2 falls back to the cached first page rather than
            // returning null.
            if (firstPage == null) {
                firstPage = CallFragment.newInstance(position);
            }
            return firstPage;
        }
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

        viewPager.b(new androidx.viewpager.widget.b_2.i_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void c(int position) {
                // Kept in a static field so code outside this activity can read the visible page.
                pagePosition = position;

                Log.e("position",pagePosition+"//");

                // Point callFragment at the page now shown, because the dialog handler later reads
                // its progressBar.
                callFragment = (CallFragment) ((HomePagerAdapter) viewPager.getAdapter()).q(position);

                if (position == 2) {
                    hintText.setText(StringRes.pageTitleThird);
                } else if (position == 1) {
                    hintText.setText(StringRes.pageTitleSecond);
                } else {
                    hintText.setText(StringRes.pageTitleFirst);
                }

            }

            @Override
            public void b(int state) {

            }
        });


        // Before any page-change event fires, bind callFragment to page 0.
        callFragment = (CallFragment) ((HomePagerAdapter) viewPager.getAdapter()).q(0);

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

                String ipv4Addr = SipConstants.getIpv4Address();

                if (ipv4Addr != null && ipv4Addr.length() > 0) {

                    Log.i("Home","getIPV4 4444");

                    // The raw address is passed through resolveLocalAddress. Only a non-empty
                    // result marks the network valid.
                    String prevAddr = new String(ipv4Addr);
                    ipv4Addr = SipConstants.resolveLocalAddress(prevAddr);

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
                                int diffInMSec1 = (int) (time.getTime() - rtpThread.lastSendTime.getTime());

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

}
