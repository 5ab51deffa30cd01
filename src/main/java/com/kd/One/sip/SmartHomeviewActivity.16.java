package com.kd.One.sip;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.a_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;
import dialogs.MessageDialog;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import support.Controller;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartHomeviewActivity extends AppCompatActivity {
    /**
     * These statics are shared by the activity and its fragments. They outlive any one instance
     * for the life of the process.
     */
    public static byte callMode;
    public static String SECTION_NUMBER = "section_number";
    public static int connectionState;
    public static Context appContext;
    public static boolean pushing = false;
    public static CallSession currentSession = null;
    /**
     * Reset to false by the first start press.
     */
    public static boolean active = true;
    /**
     * Set by a start press and cleared by a stop press during a call.
     */
    public static boolean autoDial = true;
    private Controller controller;
    private MessageDialog dialog;
    private boolean busy;
    private String TAG = "SmartHomeviewActivity";
    private NonSwipeableViewPager viewPager = null;
    public Button mainButton = null;
    public ProgressBar progressBar = null;
    public Button auxButton = null;
    private WorkerThread workerThread = null;
    private boolean registered = false;
    public final String screenName;
    public String primaryText;
    public String secondaryText;
    public String titleText;
    public String messageText;
    public String statusText;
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
    public int state;
    String extraText;
    String noteText;
    String infoText;
    boolean started;
    boolean stopped;
    Date startDate;
    private boolean cameraOn;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    // 페이지는 하나만 사용한다
    public class HomePagerAdapter extends r_2 {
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
            fragment.t1(args);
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
                                    N(StringRes.pushPasswordTitle),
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
                    // active is static, so onWakeup runs once, on the first start press, until
                    // something sets active back to true.
                    if(active) {
                        activity.onWakeup();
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
                    if (a_2.a(activity, permission) != PackageManager.PERMISSION_GRANTED) {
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
                    if (a_2.a(activity, permission) != PackageManager.PERMISSION_GRANTED) {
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
}
