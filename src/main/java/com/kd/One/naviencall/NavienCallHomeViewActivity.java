/*
 * Runs the home-view call screen: remote video, a title for the caller type, and call, open-door
 * and record buttons driven by JSON data-channel messages from the other side.
 * dispatchDataChannelMessage parses each message with Gson and MessageInterfaceAdapter.
 * READY_TO_COMM stores the answer-call and door data and sets the title and button visibility.
 * ANSWER_CALL starts the call timer and unmutes audio. OPEN_DOOR_RESULT shows a popup whose button
 * finishes the activity. Button handlers read that stored state and send DataChannelMessage
 * objects back through sendData, while the call button's tag holds the answered flag and a
 * one-thread scheduler drives the on-screen call time.
 */
package com.kd.One.naviencall;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kd.One.naviencall.model.datachannel.DataChannelMessage;
import com.kd.One.naviencall.model.datachannel.DataChannelMessage.MessageType;
import com.kd.One.naviencall.model.datachannel.DataChannelMessage.callSourceType;
import com.kd.One.naviencall.model.datachannel.MessageInterfaceAdapter;
import com.kd.One.naviencall.model.datachannel.data.AllowTypeAdditionalDataAnswerCall;
import com.kd.One.naviencall.model.datachannel.data.AllowTypeAdditionalDataOpenDoor;
import com.kd.One.naviencall.model.datachannel.data.AnswerCallData;
import com.kd.One.naviencall.model.datachannel.data.OpenDoorData;
import com.kd.One.naviencall.model.datachannel.data.OpenDoorResultData;
import com.kd.One.naviencall.model.datachannel.data.ReadyToCommData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.SurfaceViewRenderer;

import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.Logger;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NavienCallHomeViewActivity extends NavienCallActivity {
    private final String TAG = NavienCallHomeViewActivity.class.getSimpleName();
    private SurfaceViewRenderer remoteView;
    private ProgressBar loadingProgress;
    private TextView titleTv;

    private View openDoorBt;
    private View callBt;
    private View btLayout;
    private View guardView;
    private View recordVideoBt;

    private TextView callTimeTv;
    private OpenDoorData openDoorData;
    private AnswerCallData answerCallData;
    /**
     * Single-thread executor for the call timer; stopCallTimer shuts it down and replaces it with
     * a fresh one, which is why the field is reassigned rather than final.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Non-null only while a timer is scheduled; stopCallTimer checks it to decide whether the
     * scheduler must be replaced.
     */
    private java.util.TimerTask callTimerTask;
    /**
     * Elapsed call seconds, reset by startCallTimer and shown then incremented on the UI thread
     * once per tick.
     */
    private int callTimeSeconds = 0;
    private MessageDialog customPopup;

    /**
     * Request code that onRequestPermissionsResult matches to handle the permission dialog started
     * by check().
     */
    private static final int MY_PERMISSION_REQUEST = 1234;
    /**
     * Buttons count as enabled only once the title has text, which updateDoorType sets on
     * READY_TO_COMM and onNewCallState clears; with no title view the check passes.
     */
    private boolean checkEnableBt() {
        if(titleTv != null) {
            return !TextUtils.isEmpty(titleTv.getText());
        }
        return true;
    }

    /**
     * Picks the permission set for the running API level (media read permissions from Android 13,
     * legacy storage permissions before), keeps only those not yet granted and requests them
     * together; when all are granted no dialog appears.
     */
    private void check() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
            };
        } else {
            permissions = new String[] {
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

        List<String> permissionToRequest = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED)
                permissionToRequest.add(permission);
        }
        if (permissionToRequest.size() > 0)
            ActivityCompat.requestPermissions(this, permissionToRequest.toArray(new String[permissionToRequest.size()]), MY_PERMISSION_REQUEST);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusTextColorBlack();

        setContentView(LayoutRes.activityHomeView);
        findViewById(ResourceIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleTv = findViewById(ResourceIds.titleText);

        remoteView = findViewById(ResourceIds.remoteView);
        guardView = findViewById(ResourceIds.guardView);
        callTimeTv = findViewById(ResourceIds.callTimeText);

        // The guard view starts hidden; this overload only toggles visibility and never touches
        // the timer.
        showGuardView(false);
        loadingProgress = findViewById(ResourceIds.loadingProgress);

        btLayout = findViewById(ResourceIds.buttonLayout);
        // The button row stays invisible until updateDoorType shows it after READY_TO_COMM.
        btLayout.setVisibility(View.INVISIBLE);

        recordVideoBt = findViewById(ResourceIds.recordVideoButton);
        recordVideoBt.setTag(false);
        recordVideoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkEnableBt()) return;
                // Alpha below 1 marks recording as unavailable; it is dimmed to 0.3 unless
                // AppConfig.notUseWallpad, both here and in updateRecordVideoBt.
                if(recordVideoBt.getAlpha() < 1.0f) {
                    AppUtils2.showFeatureUnavailable(NavienCallHomeViewActivity.this);
                    return;
                }
                if(inCallState()) {
                    if(inRecordingVideo()) {
                        stopRecordVideo();
                    } else {
                        // The recording is keyed by the open-door indexer, falling back to 1 when
                        // no door data is stored, which is the case for every non-lobby call.
                        int indexer = getOpenDoorData() == null ? 1 : getOpenDoorData().getIndexer();
                        startRecordVideo(String.valueOf(indexer));
                    }
                } else {
                    showToast(StringRes.notInCallMessage);
                }
            }
        });
        if(!AppConfig.notUseWallpad)
            recordVideoBt.setAlpha(0.3f);

        callBt = findViewById(ResourceIds.callButton);
        callBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkEnableBt()) return;
                if(callBt == null) return;
                if(inCallState()) {
                    // The tag holds the answered flag written by changeCallState, and a missing
                    // tag counts as unanswered. Pressing on an answered call leaves the call;
                    // pressing on an unanswered one sends ANSWER_CALL and, when the guard view is
                    // visible, arms the 180-second auto-leave.
                    boolean answered = callBt.getTag() == null ? false : (boolean) callBt.getTag();
                    changeCallState(!answered);
                    if (answered) {
                        onBackPressed();
                    } else {
                        sendData(new DataChannelMessage(MessageType.ANSWER_CALL, new AnswerCallData()));
                        leaveCallAfterGuardCallTime();
                    }
                }
            }
        });
        // Start unanswered, which through changeCallState also mutes audio.
        changeCallState(false);

        openDoorBt = findViewById(ResourceIds.openDoorButton);
        openDoorBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkEnableBt()) return;
                // Opening the door needs stored door data, which only a lobby READY_TO_COMM
                // provides.
                if(inCallState() && getOpenDoorData() != null) {
                    requestOpenDoor();
                } else {
                    showToast(StringRes.notInCallMessage);
                }
            }
        });

        hideCustomPopup();
        // Runs after the views are set up; a denial finishes the activity in
        // onRequestPermissionsResult.
        check();
    }

    @Override
    protected void onRemoteViewInit() {
        // The spinner covers the video view from init until onRemoteViewFirstFrameRendered hides
        // it.
        if(loadingProgress != null)
            loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRemoteViewFirstFrameRendered() {
        if(loadingProgress != null)
            loadingProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onNewCallState() {
        // Resets per-call state for a new call: a muted, unanswered call button, no stored answer
        // or door data, an empty title (which makes checkEnableBt block every button) and a hidden
        // open-door button.
        super.onNewCallState();
        changeCallState(false);
        setOpenDoorData(null);
        setAnswerCallData(null);
        if(titleTv != null) titleTv.setText("");
        if(openDoorBt != null) openDoorBt.setVisibility(View.GONE);
    }

    private void requestOpenDoor() {
        // Sends the stored door data back as the OPEN_DOOR payload.
        sendData(new DataChannelMessage(MessageType.OPEN_DOOR, getOpenDoorData()));
    }
    @Override
    public void dispatchDataChannelMessage(String strObj) {
        super.dispatchDataChannelMessage(strObj);

        try {
            // The casts in the switch depend on MessageInterfaceAdapter turning the data field
            // into the concrete payload class for each message type.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(DataChannelMessage.class, new MessageInterfaceAdapter());


            Gson gson = gsonBuilder.create();

            DataChannelMessage msg = gson.fromJson(strObj, DataChannelMessage.class);
            // A null message or a null type is ignored without logging.
            if(msg == null || msg.getType() == null) {
                return;
            }

            Logger.logErrorTagged(TAG, "dispatchDataChannelMessage msg:" + msg);
            Logger.logErrorTagged(TAG, "dispatchDataChannelMessage type:" + msg.getType());
            switch (msg.getType()) {
                case READY_TO_COMM: {
                    // ANSWER_CALL's extra data carries the caller target. If that entry is
                    // missing, answerCallData is null, getTarget throws, and the catch below only
                    // logs it.
                    AllowTypeAdditionalDataAnswerCall answerCallData = (AllowTypeAdditionalDataAnswerCall)((ReadyToCommData)msg.getData()).getTypAdditionalData(MessageType.ANSWER_CALL);
                    setAnswerCallData(answerCallData);

                    if (answerCallData.getTarget() == callSourceType.LOBBY) {
                        // Door data is stored only for lobby calls, so the open-door button works
                        // only then.
                        AllowTypeAdditionalDataOpenDoor doorData = (AllowTypeAdditionalDataOpenDoor)((ReadyToCommData)msg.getData()).getTypAdditionalData(MessageType.OPEN_DOOR);
                        setOpenDoorData(doorData);
                    }

                    // A null target falls back to DOOR for the title and buttons.
                    callSourceType target = answerCallData.getTarget() != null ? answerCallData.getTarget() : callSourceType.DOOR;
                    if (target != null) {
                        updateDoorType(target);
                        updateRecordVideoBt(target);

                        // Guard calls show the guard view without starting the timer and, in
                        // caller mode, play the calling sound until ANSWER_CALL stops it.
                        if(target == callSourceType.GUARD) {
                            dispatchConnectedCallGuard();
                            showGuardView(true);
                            if(isCallerMode())
                                startPlayCallingSound();
                        } else {
                            showGuardView(false);
                        }
                    }
                    break;
                }
                case ANSWER_CALL: {
                    // The other side answered: show the guard view with the timer running (which
                    // also stops the calling sound), arm the 180 s auto-leave, switch audio to
                    // communication mode and mark the call answered, which unmutes audio.
                    showGuardView(true, true);
                    leaveCallAfterGuardCallTime();
                    setModeInCommunication();
                    changeCallState(true);
                    break;
                }
                case OPEN_DOOR: {
                    break;
                }
                case OPEN_DOOR_RESULT: {
                    OpenDoorResultData data = (OpenDoorResultData) msg.getData();

                    // Only a successful open leaves the call here; in both cases the popup's
                    // button dismisses it and finishes the activity.
                    if(data.getResult())
                        leaveCallNotFinish();

                    showCustomPopup(getString(StringRes.openDoorResultTitle),
                            data.getResult() ? getString(StringRes.openDoorSuccessMessage) : getString(StringRes.openDoorFailMessage),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideCustomPopup();
                                    finish("");
                                }
                            });
                    break;
                }
                default:
                    Logger.logErrorTagged(TAG,"Unknown message "+msg.getType());
            }
        } catch (Exception e) {
            // Any parse or cast failure, including a payload of the wrong class, is only logged,
            // so one bad message does not stop later dispatches.
            Logger.logErrorTagged(TAG, e.getMessage());
        }


    }

    private void leaveCallAfterGuardCallTime() {
        if(guardView == null) return;
        // Auto-leave is scheduled only while the guard view is visible, after 180000 ms (3
        // minutes); otherwise nothing is scheduled.
        if(guardView.getVisibility() == View.VISIBLE) {
            leaveCallAfter(180000L);
            return;
        }
    }

    private void showGuardView(boolean visible) {
        showGuardView(visible, false);
    }

    private void showGuardView(boolean visible, boolean processTimer) {
        if(guardView == null || callTimeTv == null) return;
        guardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The call time is shown only in caller mode. With processTimer the display resets to
        // 00:00, the per-second timer starts and the calling sound stops.
        callTimeTv.setVisibility(visible && isCallerMode() ? View.VISIBLE : View.GONE);
        if(visible && processTimer) {
            setCallTime(0, 0);
            startCallTimer();
            stopPlayCallingSound();
        }
    }

    private void setCallTime(int minutes, int seconds) {
        if(callTimeTv != null)
            callTimeTv.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
    }
    private void startCallTimer() {
        // Cancels any running timer first so two timers never tick at once.
        stopCallTimer();
        callTimeSeconds = 0;
        callTimerTask = new java.util.TimerTask() {
            @Override
            public void run() {
                // The first tick runs at delay 0 and shows 00:00; each later tick shows the next
                // second (00:01, 00:02, …), because the count is incremented only after it is
                // displayed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int minutes = callTimeSeconds / 60;
                        int seconds = callTimeSeconds % 60;

                        setCallTime(minutes, seconds);
                        callTimeSeconds++;
                    }
                });
            }
        };

        // A fixed delay of 1 second starts timing after each run ends, so ticks can drift slightly
        // behind wall-clock time.
        scheduler.scheduleWithFixedDelay(callTimerTask,0, 1, TimeUnit.SECONDS);
    }
    private void stopCallTimer() {
        if(callTimerTask != null) {
            // The scheduled future is not kept, so shutting the executor down is how the task gets
            // cancelled; a new executor is created for the next startCallTimer.
            scheduler.shutdownNow();
            scheduler = Executors.newScheduledThreadPool(1);
            callTimerTask = null;
        }
    }
    private void changeCallState(boolean answer) {
        changeCallState(answer, false);
    }
    /**
     * Stores the answered flag in the call button's tag and swaps its drawable. Unless focused is
     * true, audio is muted while unanswered and unmuted once answered; onStart passes true to set
     * the look without changing mute.
     */
    private void changeCallState(boolean answer, boolean focused) {
        if(callBt == null) return;

        callBt.setTag(answer);
        callBt.setBackgroundResource(answer ? DrawableIds.callBtOn : DrawableIds.callBtOff);
        if(!focused)
            setAudioMute(!answer);
    }
    private void setAnswerCallData(AnswerCallData data) {
        answerCallData = data;
    }
    private AnswerCallData getAnswerCallData() {
        return answerCallData;
    }
    private void setOpenDoorData(OpenDoorData data) {
        openDoorData = data;
    }
    private OpenDoorData getOpenDoorData() {
        return openDoorData;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup, stops the timer thread and releases the renderer, nulling it so
        // getRemoteView returns null afterwards.
        super.onDestroy();
        hideCustomPopup();
        stopCallTimer();

        if(remoteView != null) {
            remoteView.release();
            remoteView = null;
        }
    }

    @Override
    protected void hideAllDialog() {
        super.hideAllDialog();
        hideCustomPopup();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // In caller mode the screen skips waiting for the first frame: the spinner is hidden, the
        // guard view shown and the button marked answered, with mute left unchanged.
        if(isCallerMode()) {
            onRemoteViewFirstFrameRendered();
            showGuardView(true);
            changeCallState(isCallerMode(), true);
        }
    }


    @Override
    public SurfaceViewRenderer getRemoteView() {
        return remoteView;
    }

    private void hideCustomPopup() {
        if(customPopup != null) {
            customPopup.dismiss();
            customPopup = null;
        }
    }
    private void showCustomPopup(String title, String message, View.OnClickListener onClick) {
        // Dismisses any earlier popup first, so at most one popup shows at a time.
        hideCustomPopup();
        if(customPopup == null) {
            customPopup = new MessageDialog(NavienCallHomeViewActivity.this, LayoutRes.customPopupLayout, title, message, onClick);
            customPopup.show();
        }
    }

    @Override
    public void onBackPressed() {
        Logger.logErrorTagged(TAG, "leaveCall onBackPressed");

        // Back leaves the call instead of the default back handling.
        leaveCall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {
                // Only the first result is checked. If it is not granted, or the results are
                // empty, a toast is shown and the activity finishes with that message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "request");
                } else {
                    String msg = "권한 사용에 동의하지 않아 통화를 종료합니다.";
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    finish(msg);
                }
            }
        }
    }
    protected void setStatusTextColorBlack() {
        // Asks for dark status-bar icons on a light background; this call replaces any other
        // system UI flags set on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void updateDoorType(callSourceType type) {
        if(titleTv != null) {
            // DOOR, GUARD and LOBBY each get their own title, other values get otherTitle, and
            // null keeps doorTitle. Setting any title also enables the buttons through
            // checkEnableBt.
            int resTitle = StringRes.doorTitle;
            if(type != null) {
                switch (type) {
                    case DOOR:
                        resTitle = StringRes.doorTitle;
                        break;
                    case GUARD:
                        resTitle = StringRes.guardTitle;
                        break;
                    case LOBBY:
                        resTitle = StringRes.lobbyTitle;
                        break;
                    default:
                        resTitle = StringRes.otherTitle;
                }
            }
            titleTv.setText(resTitle);
        }

        if(openDoorBt != null) {
            // The open-door button shows only for lobby calls, and the button row becomes visible
            // once a caller type is known.
            openDoorBt.setVisibility(type == callSourceType.LOBBY ? View.VISIBLE : View.GONE);
        }

        if(btLayout != null) {
            btLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateRecordVideoBt(callSourceType type) {
        if(recordVideoBt != null) {
            // Guard calls hide recording, and the dimming rule is the same one used in onCreate.
            recordVideoBt.setVisibility(type == callSourceType.GUARD ? View.GONE : View.VISIBLE);
            recordVideoBt.setAlpha(AppConfig.notUseWallpad ? 1.0f : 0.3f);
        }
    }
    @Override
    public boolean startRecordVideo(String indexer) {
        boolean result = super.startRecordVideo(indexer);
        // The button switches to its recording look only when the superclass reports that
        // recording started.
        if(result) {

            if(recordVideoBt != null) {
                recordVideoBt.setBackgroundResource(DrawableIds.recordVideoBtOn);
            }
        }
        return result;
    }

    @Override
    public void stopRecordVideo() {
        super.stopRecordVideo();
        // The button returns to the idle look after every stop, whatever the superclass did.
        if(recordVideoBt != null) {
            recordVideoBt.setBackgroundResource(DrawableIds.recordVideoBtOff);
        }
    }
}
