/*
 * Runs the home screen: four bottom-bar entries swap fragments in one container, and a voice
 * button lets speech control devices by their device codes. A voice tap loads the command
 * database, shows a guide, or starts a SpeechRecognizer whose live text appears in a bottom sheet.
 * The final text is stripped of spaces and matched in VoiceDB. The match becomes a queue of
 * Request objects: only the head is sent, and each successful onResponse removes it, checks the
 * reply and sends the next. The final success or any error clears the queue, shows a popup or
 * toast, and closes the voice session.
 */
package com.kd.One.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.home.HomeFragment;
import app.home.HomeFragment2;
import app.home.MyPageFragment;
import app.home.UsageChartFragment;
import app.network.Analytics;
import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import com.kd.One.Login.IntroActivity;
import com.kd.One.Main.voice.CmdMapToRequest;
import com.kd.One.Main.voice.Request;
import com.kd.One.Main.voice.RequestControl;
import com.kd.One.Main.voice.RequestControlAll;
import com.kd.One.Main.voice.VoiceInterface;
import com.kd.One.Main.voice.db.VoiceDB;
import com.kd.One.Main.voice.db.entities.VoiceCmd;
import com.kd.One.Main.voice.json.JsonCmdMap;
import com.kd.One.Main.voice.json.VoiceCmdMap;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import dialog.MessageDialog;

/**
 * Hosts the four bottom tabs and runs voice control. Recognized speech is looked up in VoiceDB and
 * turned into a queue of network requests. The queue is then driven one response at a time through
 * onResponse.
 */
public class HomeMainActivity extends BaseActivity implements View.OnClickListener, ResponseListener, VoiceInterface {
    /**
     * Bottom-bar tap targets; createTabFragment makes the shown tab's entry unclickable so tapping
     * it again does not rebuild the same fragment.
     */
    private LinearLayout navHome;
    private LinearLayout navVoice;
    private LinearLayout navDevice;
    private LinearLayout navMore;
    private ImageView iconHome;
    private ImageView iconVoice;
    private ImageView iconDevice;
    private ImageView iconMore;
    /**
     * Created lazily in startVoiceRecognition and set back to null by releaseVoiceRecognizer, so a
     * new recognizer is built for each session.
     */
    private SpeechRecognizer speechRecognizer;

    /**
     * Non-null while a voice session's sheet is open; startVoiceRecognition uses this to decide
     * between starting and closing a session.
     */
    private MessageBottomSheet voiceFragment;

    /**
     * Request code handed to ActivityCompat.requestPermissions so the user's answer can be told
     * apart from other permission requests.
     */
    public final int REQUEST_PERMISSIONS = 1234;
    /**
     * FIFO of Request objects for the current voice command; index 0 is the request in flight, and
     * onResponse pops it only after a success reply.
     */
    private ArrayList pendingRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.homeMain);

        HomeNetPrefs prefs = new HomeNetPrefs(this);
        String id = prefs.getDecrypted("userId");
        // A session needs both a public IP and a stored user id; the session key is the two joined
        // by an underscore, e.g. IP P and id U give "P_U".
        if (AppConfig.publicIp != null && !TextUtils.isEmpty(id)) {
            AppUtils.setSession(this, AppConfig.publicIp + "_" + id);
        } else {
            // 세션이 없다면 로그인으로 이동
            Intent intent = new Intent(this, IntroActivity.class);
            // Clearing the task removes this screen from the back stack, so Back from the intro
            // screen cannot return to a home screen without a session.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(intent);
        }

        initViews();

        // An active call widens the permission set to phone, camera and media access; otherwise
        // only audio and, on newer systems, notifications are asked for.
        requestPermissions(AppConfig.hasActiveCall());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        HomeNetPrefs prefs = new HomeNetPrefs(this);
        // Commands are synced at startup only in this mode; otherwise onClickVoice starts the sync
        // when the stored command version is 0 or less.
        if (prefs.isNotUseWallpad()) {
            syncVoiceCommands();
        }
    }

    /**
     * Appends to the tail; enqueueCommand adds requests in the order they must be sent.
     */
    private void addRequest(Request request) {
        pendingRequests.add(request);
    }

    private void requestPermissions(boolean isCall) {
        String[] permissions;

        if (isCall) {
            // From API 33 the media read permissions and POST_NOTIFICATIONS are requested; older
            // systems get the external storage pair instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.RECORD_AUDIO,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                };
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.POST_NOTIFICATIONS,
                        Manifest.permission.RECORD_AUDIO,
                };
            } else {
                permissions = new String[]{
                        Manifest.permission.RECORD_AUDIO,
                };
            }
        }

        List<String> needPermissions = new ArrayList<>();
        if (permissions.length > 0) {
            // Only permissions not yet granted are kept, so an already granted set produces no
            // system prompt.
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(perm);
                }
            }
        }

        // The answer arrives under REQUEST_PERMISSIONS; startVoiceRecognition checks RECORD_AUDIO
        // again before listening, so a denial here is caught there.
        if (needPermissions.size() > 0) {
            Log.i("HomeMainActivity", "권한체크 안되어있을 시");
            Log.i("HomeMainActivity", "최초 실행의 경우");
            ActivityCompat.requestPermissions(
                    this,
                    needPermissions.toArray(new String[needPermissions.size()]),
                    REQUEST_PERMISSIONS);
        }
    }

    /**
     * Gate for startVoiceRecognition; when false the settings dialog is shown instead of
     * listening.
     */
    private boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from showResult2, so every finished or failed command leaves the queue empty before
     * the next voice command.
     */
    private void clearRequests() {
        pendingRequests.clear();
    }

    /**
     * Each device code queues a list fetch before its control request, because onResponse
     * checks the list response against the ids of the following RequestControl. "1901" checks the
     * security mode, sends the setting, then checks the mode again; "1902" is a single elevator
     * call. An unknown code queues nothing, so executeRequest gets null and reports an invalid
     * request.
     */
    private void enqueueCommand(CmdMapToRequest command) {
        String Device = command.getDevice();
        // Each case queues in send order; nothing in the switch sends, the single executeRequest
        // call below does.
        switch (Device) {
            case "1401":
                addRequest(new Request(command.getDevice(), ApiUrls.lightCallListCode));
                // checkCommandControlAll picks the all-devices request, which carries a group and
                // status but no sub id; otherwise the single-device request names group and sub
                // id.
                addRequest(
                        command.checkCommandControlAll()
                                ? new RequestControlAll(
                                command.getDevice(),
                                ApiUrls.lightAllPowerControlCode,
                                command.getGroupIdStr(),
                                command.getStatus())
                                : new RequestControl(
                                command.getDevice(),
                                ApiUrls.lightPowerControlCode,
                                command.getGroupIdStr(),
                                command.getSubIdStr(),
                                command.getStatus()));
                break;
            case "1402":
                Request gasCallListReq = new Request(command.getDevice(), ApiUrls.gasCallListCode);
                addRequest(gasCallListReq);

                Request requestControl =
                        command.checkCommandControlAll()
                                ? new RequestControlAll(
                                command.getDevice(),
                                ApiUrls.gasAllControlCode,
                                command.getGroupIdStr(),
                                command.getStatus())
                                : new RequestControl(
                                command.getDevice(),
                                ApiUrls.gasControlCode,
                                command.getGroupIdStr(),
                                command.getSubIdStr(),
                                command.getStatus());
                // The extra travels with the control request and is passed by executeRequest as
                // the last argument of the network call.
                requestControl.setExtra("GasValveStatus");
                addRequest(requestControl);
                break;
            case "140B":
                addRequest(new Request(command.getDevice(), ApiUrls.ventilatorCallListCode));
                addRequest(
                        command.checkCommandControlAll()
                                ? new RequestControlAll(
                                command.getDevice(),
                                ApiUrls.ventilatorAllPowerControlCode,
                                command.getGroupIdStr(),
                                command.getStatus())
                                : new RequestControl(
                                command.getDevice(),
                                ApiUrls.ventilatorPowerControlCode,
                                command.getGroupIdStr(),
                                command.getSubIdStr(),
                                command.getStatus()));
                break;
            case "140C":
                addRequest(new Request(command.getDevice(), ApiUrls.heatCallListCode));
                addRequest(
                        command.checkCommandControlAll()
                                ? new RequestControlAll(
                                command.getDevice(),
                                ApiUrls.heatAllPowerControlCode,
                                command.getGroupIdStr(),
                                command.getStatus())
                                : new RequestControl(
                                command.getDevice(),
                                ApiUrls.heatPowerControlCode,
                                command.getGroupIdStr(),
                                command.getSubIdStr(),
                                command.getStatus()));
                break;
            case "1901":
                // The mode is read first because onResponse stops the chain with a maintenance
                // error when Secure_Mode is not "0", so the setting is only sent after that check
                // passes.
                addRequest(new Request(command.getDevice(), ApiUrls.networkSecurityModeCode));
                addRequest(new Request(command.getDevice(), ApiUrls.networkSecuritySettingCode));
                addRequest(new Request(command.getDevice(), ApiUrls.networkSecurityModeCode));
                break;
            case "1902":
                // A single request: its success reply finds the queue empty and ends the command
                // at once.
                addRequest(new Request(command.getDevice(), ApiUrls.networkElevatorCallCode));
                break;
        }

        // Only the head is sent here; the remaining requests follow from onResponse.
        executeRequest(peekRequest());
    }

    /**
     * Sends one queued request; onResponse calls it again for the next one, so requests are never
     * sent in parallel.
     */
    private void executeRequest(Request request) {
        // Reached when enqueueCommand matched no device code, or the queue was otherwise empty.
        if (request == null) {
            showErrorCode("AAAA", "a_err_v_invalid_req", getString(StringRes.invalidRequest));
            return;
        }

        // Built per request from its type code; the request's type is what later arrives as the
        // first argument of onResponse and is compared with the ApiUrls codes there.
        ApiUrls.NetworkCall networkCall =
                new ApiUrls.NetworkCall(this, this, "voice", request.getType());

        // The argument shape follows the request class: single control sends group, sub id and
        // status; all-control sends group and status; a plain Request sends nothing.
        if (request instanceof RequestControl) {
            RequestControl requestControl = (RequestControl) request;
            // The extra is read from the queue head, which is the same object as request in both
            // callers: enqueueCommand passes the head, and onResponse passes the new head after
            // removing the finished request.
            if (TextUtils.isEmpty(peekRequest().getExtra())) {
                networkCall.execute(
                        requestControl.getGroupId(),
                        requestControl.getSubId(),
                        requestControl.getStatus());
            } else {
                networkCall.execute(
                        requestControl.getGroupId(),
                        requestControl.getSubId(),
                        requestControl.getStatus(),
                        requestControl.getExtra());
            }
        } else if (request instanceof RequestControlAll) {
            RequestControlAll requestControlAll = (RequestControlAll) request;
            if (TextUtils.isEmpty(peekRequest().getExtra())) {
                networkCall.execute(requestControlAll.getGroupId(), requestControlAll.getStatus());
            } else {
                networkCall.execute(
                        requestControlAll.getGroupId(),
                        requestControlAll.getStatus(),
                        requestControlAll.getExtra());
            }
        } else {
            networkCall.execute();
        }
    }

    /**
     * Looks up the recognized text and either queues the matched command or reports why it could
     * not be matched.
     */
    private void processVoiceText(String text) {

        if (!TextUtils.isEmpty(text)) {
            // \p{Z} removes every Unicode separator, so "거실 불 켜" becomes "거실불켜" before the lookup;
            // the stored phrases are matched in this space-free form.
            String command = text.replaceAll("\\p{Z}", "");

            VoiceDB.getVoiceCommand(
                    this,
                    command,
                    new VoiceDB.OnVoiceResultListener() {
                        @Override
                        public void onSuccess(List objList) {
                            String message = getString(StringRes.voiceFallbackMessage);
                            String errCode;
                            // When several rows match, a toast warns the user and the first row is
                            // used anyway.
                            if (objList != null && objList.size() > 0) {
                                if (objList.size() > 1) {
                                    Toast.makeText(
                                                    HomeMainActivity.this, getString(StringRes.multipleMatches), Toast.LENGTH_SHORT)
                                            .show();
                                }
                                VoiceCmd voiceCmd = (VoiceCmd) objList.get(0);

                                // Devices AppConfig does not support are rejected with their own
                                // message and error code, without sending anything.
                                if (AppConfig.isSupportedDevice(voiceCmd.getDevice())) {
                                    CmdMapToRequest matched = voiceCmd.toCmdMapToRequest();
                                    Logger.logDebugTagged(
                                            "VOICE",
                                            "요청, 입력:" + text + " >>> " + matched.toString());

                                    // Queues and sends the first request; the rest of the command
                                    // continues in onResponse.
                                    enqueueCommand(matched);

                                    // 정상
                                    updateVoiceFragment(correctVoiceText(matched.getDevice(), text));
                                    // Returning here skips the shared error path below.
                                    return;
                                } else {
                                    message = getString(StringRes.deviceNotSupported);
                                    errCode = "err_v_not_supported";
                                }
                            } else {
                                errCode = "err_v_not_match";
                            }

                            // 오류
                            Logger.logDebugTagged(
                                    "VOICE", "요청, 입력:" + text + ", " + message);
                            // In debug builds the raw recognized text is put above the message to
                            // show what failed to match.
                            message = (AppUtils2.isDebug() ? (text + "\n") : "") + message;

                            // The 2000 ms delay keeps the sheet open for two seconds after the
                            // popup before stopVoiceRecognition(true) closes it.
                            showErrorWithDelay("AAAA", errCode, message, 2000);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 음성명령어 DB 오류
                            Logger.logErrorTagged(
                                    "VOICE", "getVoiceCommand error:" + e.getMessage());
                            showError(e);

                            // showError already put up the exception popup; passing a null message
                            // here records the failure, clears the queue and closes the session
                            // without a second popup.
                            showErrorCode("AAAA", "a_err_v_db_get", null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // Empty recognized text is reported without querying the database.
            showErrorCode("AAAA", "a_err_v_empty", null);
        }
    }

    /**
     * Ends the voice session now or after a delay; a zero or negative delay closes it at once,
     * 2000 closes it two seconds later.
     */
    private void scheduleHide(long delayMillis) {
        if (delayMillis > 0L) {
            // Posted on the main looper so the sheet is dismissed on the UI thread wherever the
            // call came from.
            new Handler(Looper.getMainLooper())
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    stopVoiceRecognition(true);
                                }
                            },
                            delayMillis);
        } else {
            stopVoiceRecognition(true);
        }
    }

    /**
     * Builds the fragment for a tab index 0 to 3 and updates which bar entries can be clicked.
     */
    private Fragment createTabFragment(int position) {
        // Any index outside 0 to 3 returns null and leaves the clickable states unchanged.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                navHome.setClickable(false);
                navVoice.setClickable(true);
                navDevice.setClickable(true);
                navMore.setClickable(true);
                break;
            case 1:
                fragment = new UsageChartFragment();
                navHome.setClickable(true);
                navVoice.setClickable(false);
                navDevice.setClickable(true);
                navMore.setClickable(true);
                break;
            case 2:
                fragment = new HomeFragment2();
                navHome.setClickable(true);
                navVoice.setClickable(true);
                navDevice.setClickable(false);
                navMore.setClickable(true);
                break;
            case 3:
                fragment = new MyPageFragment();
                navHome.setClickable(true);
                navVoice.setClickable(true);
                navDevice.setClickable(true);
                navMore.setClickable(false);
                break;
        }
        return fragment;
    }

    /**
     * Returns the head without removing it; null means nothing is pending, which executeRequest
     * reports as an invalid request and onResponse treats as the last reply.
     */
    private Request peekRequest() {
        return pendingRequests.size() > 0 ? (Request) pendingRequests.get(0) : null;
    }

    // 자주 잘못 인식되는 단어를 기기별로 보정
    private String correctVoiceText(String device, String text) {
        if (TextUtils.isEmpty(device) || TextUtils.isEmpty(text)) {
            return null;
        } else {
            switch(device) {
                case "1401":
                    if(text.contains("풀")) {
                        text = text.replace("풀","불");
                    }
                    if(text.contains("커")) {
                        text = text.replace("커","켜");
                    } else if(text.contains("거")) {
                        text = text.replace("거","꺼");
                    }
                    break;
                case "1402":
                    if(text.contains("까스")) {
                        text = text.replace("까스","가스");
                    } else if(text.contains("카스")) {
                        text = text.replace("카스","가스");
                    }
                    if(text.contains("코")) {
                        text = text.replace("코","꺼");
                    } else if(text.contains("거")) {
                        text = text.replace("거","꺼");
                    } else if(text.contains("타도")) {
                        text = text.replace("타도","닫아");
                    }
                    break;
                case "140B":
                    if(text.contains("커")) {
                        text = text.replace("커","켜");
                    } else if(text.contains("거")) {
                        text = text.replace("거","꺼");
                    }
                    break;
                case "140C":
                    if(text.contains("남방")) {
                        text = text.replace("남방","난방");
                    }
                    if(text.contains("커")) {
                        text = text.replace("커","켜");
                    } else if(text.contains("거")) {
                        text = text.replace("거","꺼");
                    }
                    break;
                case "1901":
                    if(text.contains("방법")) {
                        text = text.replace("방법","방범");
                    } else if(text.contains("방금")) {
                        text = text.replace("방금","방범");
                    } else if(text.contains("방검")) {
                        text = text.replace("방검","방범");
                    }
                    break;
            }
        }
        return text;
    }

    /**
     * The fragment currently in the tab container; onResponse uses it to pass security-mode
     * replies to HomeFragment.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(ResourceIds.homeContainer);
    }

    private void onPopupClose(View v) {
        hideCustomPopup();
    }

    /**
     * The field is set to null after dismissing so later checks see no popup; showResult2 calls
     * this before showing a new popup.
     */
    private void hideCustomPopup() {
        if (this.popupDialog != null && this.popupDialog.isShowing()) {
            this.popupDialog.dismiss();
        }

        this.popupDialog = null;
    }

    /**
     * Stores the current time only as a flag: onClickVoice skips the guide whenever the stored
     * value is above 0.
     */
    private void onGuideConfirm(LinearLayout dialogView, AlertDialog dialog, View v) {
        CheckBox checkBox = dialogView.findViewById(ResourceIds.checkSkipGuide);
        if (checkBox.isChecked()) {
            HomeNetPrefs prefs = new HomeNetPrefs(this);
            prefs.putLong("skipVoiceGuide", System.currentTimeMillis());
        }
        dialog.dismiss();

        // Recognition starts from the guide's confirm button because the guide dialog cannot be
        // dismissed any other way.
        startVoiceRecognition();
    }

    /**
     * Dismiss listener of the voice sheet; closing the sheet by hand stops listening and releases
     * the recognizer.
     */
    private void onVoiceDismissed() {
        stopVoiceRecognition(true);
        this.voiceFragment = null;
    }

    /**
     * The popup currently tracked; showPopup replaces it and hideCustomPopup clears it.
     */
    private MessageDialog popupDialog;

    /**
     * Flattens the bundled command map into one VoiceCmd row per phrase for insertion into
     * VoiceDB; a null map gives an empty list, which VoiceDeleteAllCallback treats as nothing to
     * insert.
     */
    final List toVoiceCmdList(VoiceCmdMap vcm) {
        List list = new ArrayList<>();
        if (vcm == null) {
            return list;
        }
        Map cmdMap = new HashMap();
        Iterator<JsonCmdMap> it = vcm.getMaps().iterator();
        while (it.hasNext()) {
            HashMap hashMap = it.next().convertToCommand();
            if (hashMap != null && hashMap.size() > 0) {
                // putAll keeps one entry per phrase key, so a phrase that appears in two maps
                // keeps the later map's command.
                cmdMap.putAll(hashMap);
            }
        }
        // Debug builds log each phrase with its device, group, sub id and control before the rows
        // are built.
        if (AppUtils2.isDebug()) {
            Logger.logDebugTagged("VOICE", cmdMap.size() + " [ =======================================================================================================");
            int i = 0;
            for (Map.Entry entry : (Set<Map.Entry>) cmdMap.entrySet()) {
                CmdMapToRequest cmdMapToRequest = (CmdMapToRequest) entry.getValue();
                String str = (String) entry.getKey();
                i++;
                Logger.logDebugTagged("VOICE", i + " " + str + " >>> " + cmdMapToRequest.getDevice() + " | group:" + cmdMapToRequest.getGroupId() + " | sub:" + cmdMapToRequest.getSubId() + " cmd:" + cmdMapToRequest.getControl());
            }
            Logger.logDebugTagged("VOICE", "======================================================================================================= ]");
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) cmdMap.entrySet()) {
            CmdMapToRequest cmdMapToRequest2 = (CmdMapToRequest) entry2.getValue();
            // Each row copies the phrase and the device, group, sub id and control of its command,
            // the fields CmdMapToRequest is later rebuilt from.
            list.add(new VoiceCmd((String) entry2.getKey(), cmdMapToRequest2.getDevice(), cmdMapToRequest2.getGroupId(), cmdMapToRequest2.getSubId(), cmdMapToRequest2.getControl()));
        }
        return list;
    }

    /**
     * Package-visible so the VoiceDB callbacks can report errors; an empty or null message shows
     * nothing.
     */
    final void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            showPopup(message);
        }
    }

    /**
     * A null throwable shows nothing; otherwise its message goes through showMessage, so a
     * throwable without a message also shows nothing.
     */
    final void showError(Throwable e) {
        if (e != null) {
            showMessage(e.getMessage());
        }
    }

    /**
     * The close button routes through onPopupClose, which dismisses and forgets the dialog.
     */
    private void showPopup(String message) {
        this.popupDialog =
                new MessageDialog(
                        this,
                        LayoutRes.customPopup,
                        getString(StringRes.popupTitle),
                        message,
                        v -> onPopupClose(v));
        this.popupDialog.show();
    }

    /**
     * Offers to open this app's system settings page so the user can grant the microphone
     * permission.
     */
    private void showPermissionDialog() {
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = null;
                        // If building the app-details intent throws, the general application list
                        // settings screen is opened instead.
                        try {
                            intent =
                                    new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:" + getPackageName()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.permissionTitle);
        builder.setMessage(StringRes.permissionMessage)
                .setPositiveButton(StringRes.settingsButton, listener)
                .setNegativeButton(
                        StringRes.cancelButton,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .setCancelable(false);
        builder.create().show();
    }

    /**
     * Closes the voice session immediately, with no hide delay.
     */
    private void showResultMessage(
            boolean success, String message, String cmd, String errCode) {
        showResult2(success, message, cmd, errCode, 0);
    }

    /**
     * Shared end of every voice command, success or failure: shows the message if any, empties the
     * queue and closes the session after hideTimeMillis.
     */
    private void showResult2(
            boolean success, String message, String cmd, String errCode, int hideTimeMillis) {
        // Dialogs are only shown while the activity is still alive, and an empty message skips the
        // popup while the cleanup below still runs.
        if (!this.isFinishing() && !this.isDestroyed() && !TextUtils.isEmpty(message)) {
            Logger.logDebugTagged("VOICE", "showResult(" + success + "), " + message);

            hideCustomPopup();
            showPopup(message);
        }

        // Runs even when no popup was shown, so an abandoned chain of requests never continues.
        clearRequests();

        scheduleHide((long) hideTimeMillis);
    }

    private void showErrorCode(String cmd, String errCode, String message) {
        showErrorWithDelay(cmd, errCode, message, 0);
    }

    /**
     * Logs the failure with its command and error code to Analytics, then ends the session like
     * any other result.
     */
    private void showErrorWithDelay(
            String cmd, String errCode, String message, int delayMillis) {
        Analytics.logVoiceFail(this, cmd, errCode);

        showResult2(false, message, cmd, errCode, delayMillis);
    }

    /**
     * Pops the head after a success reply; an empty queue is left as is.
     */
    private void removeFirstRequest() {
        if (pendingRequests.size() > 0) {
            pendingRequests.remove(0);
        }
    }

    /**
     * Shows the usage guide before the first voice session; its confirm button then starts
     * recognition.
     */
    private void showVoiceGuide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout dialogView = (LinearLayout) ((LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.voiceGuideDialog, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Neither an outside tap nor Back closes it, so the confirm button is the only exit.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();

        TextView textGuide = dialogView.findViewById(ResourceIds.textGuide);

        String text = getString(StringRes.voiceGuideText);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // The end offset adds 15, the length of the phrase "아래 예시와 같이 말해보세요" counted in
        // characters, so exactly that phrase is bold.
        sb.setSpan(
                new StyleSpan(Typeface.BOLD),
                text.indexOf("아래 예시와 같이 말해보세요"),
                text.indexOf("아래 예시와 같이 말해보세요") + 15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textGuide.setText(sb);

        dialogView
                .findViewById(ResourceIds.btnGuideConfirm)
                .setOnClickListener(
                        v -> onGuideConfirm(dialogView, alertDialog, v));
    }

    /**
     * Records the success with Analytics, then ends the session; with a null message no popup
     * appears, only the cleanup.
     */
    private void showDeviceSuccess(String device, String message) {
        Analytics.logVoiceSuccess(this, device);

        showResultMessage(true, message, device, null);
    }

    /**
     * Starts a voice session, or closes one if a sheet is still open.
     */
    private void startVoiceRecognition() {
        // Without the microphone permission the settings dialog is shown and nothing else happens.
        if (!hasRecordAudioPermission()) {
            showPermissionDialog();
            return;
        }

        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            Toast.makeText(this, getString(StringRes.speechUnavailable), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any leftover recognizer is destroyed first; a sheet that is still open then makes this
        // tap end the session instead of starting another.
        releaseVoiceRecognizer();
        if (this.speechRecognizer != null || this.voiceFragment != null) {
            stopVoiceRecognition(true);
            return;
        }

        Log.d("VOICE", "startVoiceRecognizer");

        Analytics.logVoiceCall(this);

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        // Recognition is asked for Korean, the language the stored phrases and correctVoiceText
        // use.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        // Partial results feed the sheet title while the user is still speaking.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        // onResults accepts exactly one candidate, so only one is requested.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        if (this.speechRecognizer == null) {
            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            // The shared listener drives the sheet text and hands the final text to
            // processVoiceText.
            this.speechRecognizer.setRecognitionListener(this.recognitionListener);
        }
        this.speechRecognizer.startListening(intent);

        if (this.voiceFragment == null) {
            this.voiceFragment = new MessageBottomSheet();
            this.voiceFragment.setStyle(0, StyleRes.bottomSheetStyle);
            // Setting the dismiss listener here ties a hand-closed sheet to onVoiceDismissed,
            // which releases the recognizer.
            this.voiceFragment.setDismissListener(this::onVoiceDismissed);
        }
        this.voiceFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Called when speech ends; passing false stops the microphone but keeps the sheet and
     * recognizer so onResults can still arrive and be shown.
     */
    private void onSpeechEnd() {
        stopVoiceRecognition(false);
    }

    /**
     * With dismiss false only listening stops; with true the sheet is closed, forgotten and the
     * recognizer released.
     */
    private void stopVoiceRecognition(boolean dismiss) {
        SpeechRecognizer speechRecognizer = this.speechRecognizer;
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }

        if (dismiss) {
            MessageBottomSheet voiceFragment = this.voiceFragment;
            // Dismisses only a visible sheet but clears the field either way, so the next start
            // builds a new sheet.
            if (voiceFragment != null && voiceFragment.isVisible()) {
                this.voiceFragment.dismiss();
            }
            this.voiceFragment = null;
            releaseVoiceRecognizer();
        }
    }

    /**
     * cancel and destroy free the recognizer; exceptions are only logged so callers carry on, and
     * the field is nulled so the next session creates a fresh one.
     */
    private void releaseVoiceRecognizer() {
        Log.d("VOICE", "releaseVoiceRecognizer " + (this.speechRecognizer != null));
        try {
            if (this.speechRecognizer != null) {
                this.speechRecognizer.cancel();
                this.speechRecognizer.destroy();
                this.speechRecognizer = null;
            }
        } catch (Exception e) {
            Log.e("VOICE", "releaseVoiceRecognizer, " + e.getMessage());
        }
    }

    /**
     * Puts the fragment for position into the tab container.
     */
    public void showTab(boolean replace, int position) {
        Fragment fragment = createTabFragment(position);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (replace) {
            // When replace is true the fragment is added rather than replaced; initViews uses this
            // for the first tab shown.
            fragmentTransaction.add(ResourceIds.homeContainer, fragment);
        } else {
            // A home tab reached from the bottom bar is told to run its pending call check.
            if (position == 0 && fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setPendingCallCheck(true);
            }
            fragmentTransaction.replace(ResourceIds.homeContainer, fragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Receives each voice network reply: s is the request's code, s2 its JSON body. A success pops
     * the head and either finishes the command or validates the reply before sending the next
     * request.
     */
    @Override
    public void onResponse(String s, String s2) {
        if (AppUtils2.isDebug()) {
            Logger.logDebugTagged("VOICE", "Code:" + s + ", Result:" + s2);
        }

        Request request = peekRequest();
        // cmd is taken before the head is removed, so success and error messages name the device
        // of the request that just answered.
        String cmd = request != null ? request.getDevice() : "AAAA";
        if (!TextUtils.isEmpty(s2)) {
            try {
                JSONObject object = new JSONObject(s2);
                String code = AppUtils2.getJsonString(object, ApiUrls.errorCodeKey);
                String message = AppUtils2.getJsonString(object, ApiUrls.errorNameKey);
                // Only a reply whose error code equals the success code advances the queue.
                if (TextUtils.equals(code, ApiUrls.resultCodeSuccess)) {
                    removeFirstRequest();

                    Request nextRequest = peekRequest();
                    // A security-mode reply is also handed to HomeFragment when it is the visible
                    // tab, with the same code and body.
                    if (TextUtils.equals(s, ApiUrls.networkSecurityModeCode)) {
                        Fragment fragment = getCurrentFragment();
                        if (fragment instanceof HomeFragment) {
                            ((HomeFragment) fragment).onResponse(s, s2);
                        }
                    }

                    // No request left means the whole command succeeded.
                    if (nextRequest == null) {
                        if (TextUtils.equals(cmd, "1901")) {    // 방범
                            showDeviceSuccess(cmd, getString(StringRes.deviceSuccess1901));
                        } else if (TextUtils.equals(cmd, "1902")) { // 호출
                            showDeviceSuccess(cmd, getString(StringRes.deviceSuccess1902));
                        } else {
                            // The four device codes get the standard success toast, other codes a
                            // toast naming the code; the null message below then skips the popup.
                            switch (cmd) {
                                case "1401":
                                case "140B":
                                case "140C":
                                case "1402":
                                    AppUtils2.showSuccessToast(this, getLayoutInflater());
                                    break;
                                default:
                                    AppUtils2.showCustomToast(this, getLayoutInflater(), cmd + " 제어 성공하였습니다.");
                                    break;
                            }

                            showDeviceSuccess(cmd, null);
                        }
                    } else {
                        // Cleared so that only the checks below can stop the chain with an error.
                        message = null;

                        // After a list reply the next control request is checked against the
                        // devices the list returned.
                        if (!TextUtils.isEmpty(s) && s.contains("_CALL_LIST")) {
                            JSONArray jsonArray = null;
                            if (object.has("Resources")) {
                                jsonArray = object.getJSONArray("Resources");
                            }
                            Set keySet = new HashSet<>();
                            // Each device becomes the key Group_Id followed by Sub_Id, e.g. group
                            // "1" and sub "2" give "12"; the same key is built from the control
                            // request below.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject device = jsonArray.getJSONObject(i);
                                String groupId = AppUtils2.getJsonString(device, "Group_Id");
                                String subId = AppUtils2.getJsonString(device, "Sub_Id");
                                if (!keySet.contains(groupId + subId)) {
                                    keySet.add(groupId + subId);
                                }
                            }
                            // An empty or missing Resources list fails for any next request; a
                            // single-device control also fails when its group and sub id are not
                            // in the list, while an all-devices control passes on a non-empty
                            // list.
                            if (keySet.size() <= 0) {
                                // 일치하는 기기 없음
                                message = getString(StringRes.noMatchingDevice);
                                code = "err_v_not_match_device";
                            } else if (nextRequest instanceof RequestControl
                                    && !keySet.contains(
                                    ((RequestControl) nextRequest).getGroupId()
                                            + ((RequestControl) nextRequest).getSubId())) {
                                // 일치하는 기기 아님
                                message = getString(StringRes.noMatchingDevice);
                                code = "err_v_not_match_device";
                            }
                        } else if (TextUtils.equals(
                                s,
                                ApiUrls.networkSecurityModeCode)) { // 보안모드 상태확인
                            JSONArray jsonArray = null;
                            if (object.has("Resources")) {
                                jsonArray = object.getJSONArray("Resources");
                            }
                            // Only the first resource's Secure_Mode is read; no resources gives
                            // null.
                            String isMode =
                                    jsonArray != null && jsonArray.length() > 0
                                            ? AppUtils2.getJsonString(
                                            jsonArray.getJSONObject(0), "Secure_Mode")
                                            : null;
                            // Any value other than "0", including null, stops the chain with a
                            // maintenance error. For "1901" this runs after the first mode read,
                            // before the setting is sent; the final mode read finds no next
                            // request and goes to the success path unchecked.
                            if (!TextUtils.equals(isMode, "0")) {
                                // 점검중
                                message = getString(StringRes.maintenanceMessage);
                                code = "err_v_maintain";
                            }
                        }

                        // An error ends the command through showErrorCode; otherwise the next
                        // request is sent and this method runs again on its reply.
                        if (!TextUtils.isEmpty(message)) {
                            showErrorCode(cmd, code, message);
                        } else {
                            executeRequest(nextRequest);
                        }
                    }
                } else {
                    // A failure without a usable code gets the generic empty-response message;
                    // otherwise the server's own code and error name are reported.
                    if (TextUtils.isEmpty(code)
                            || TextUtils.equals(code, "AAAA")) {
                        showErrorCode(
                                cmd, "a_err_v_res_empty", getString(StringRes.emptyResponse));
                    } else {
                        showErrorCode(cmd, code, message);
                    }
                }
            } catch (Exception e) {
                // Parse errors and any other exception end the command with the exception's
                // message under the exception prefix.
                showErrorCode(
                        cmd,
                        "a_err_v_res_exception ",
                        getString(StringRes.exceptionPrefix) + "\n" + e.getMessage());
            }
        } else {
            // An empty body counts as a failure for the request at the head.
            showErrorCode(cmd, "a_err_v_res_empty", getString(StringRes.emptyResponse));
        }
    }

    /**
     * Each bar entry recolors the labels, swaps the four icons to show the selection and replaces
     * the tab fragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.navHome) {
            selectTab(navHome);
            deselectTab(navVoice);
            deselectTab(navDevice);
            deselectTab(navMore);

            iconHome.setImageResource(DrawableIds.homeSelected);
            iconVoice.setImageResource(DrawableIds.voiceNormal);
            iconDevice.setImageResource(DrawableIds.deviceNormal);
            iconMore.setImageResource(DrawableIds.moreNormal);
            showTab(false, 0);
        } else if (id == ResourceIds.navVoice) {
            // This entry opens tab 1 only when notUseWallpad is set or not all resources are
            // configured; otherwise a toast appears and the current tab stays.
            if (AppConfig.notUseWallpad || !AppConfig.isAllResourcesSet()) {
                selectTab(navVoice);
                deselectTab(navHome);
                deselectTab(navDevice);
                deselectTab(navMore);

                iconHome.setImageResource(DrawableIds.homeNormal);
                iconVoice.setImageResource(DrawableIds.voiceSelected);
                iconDevice.setImageResource(DrawableIds.deviceNormal);
                iconMore.setImageResource(DrawableIds.moreNormal);
                showTab(false, 1);
            } else {
                Toast.makeText(this, StringRes.restrictedMode, Toast.LENGTH_SHORT).show();
            }
        } else if (id == ResourceIds.navDevice) {
            selectTab(navDevice);
            deselectTab(navVoice);
            deselectTab(navHome);
            deselectTab(navMore);

            iconHome.setImageResource(DrawableIds.homeNormal);
            iconVoice.setImageResource(DrawableIds.voiceNormal);
            iconDevice.setImageResource(DrawableIds.deviceSelected);
            iconMore.setImageResource(DrawableIds.moreNormal);
            showTab(false, 2);
        } else if (id == ResourceIds.navMore) {
            selectTab(navMore);
            deselectTab(navVoice);
            deselectTab(navDevice);
            deselectTab(navHome);

            iconHome.setImageResource(DrawableIds.homeNormal);
            iconVoice.setImageResource(DrawableIds.voiceNormal);
            iconDevice.setImageResource(DrawableIds.deviceNormal);
            iconMore.setImageResource(DrawableIds.moreSelected);
            showTab(false, 3);
        }
    }

    /**
     * Entry point of the voice button; the stored command version decides whether voice can be
     * used yet.
     */
    @Override
    public void onClickVoice() {
        HomeNetPrefs prefs = new HomeNetPrefs(this);

        // A version of 0 or less means the command database is not ready: VoiceCountCallback
        // writes 0 before a reload and VoiceInsertCallback writes the real version after the
        // insert, so this tap starts a sync and shows a loading toast instead.
        if (prefs.getInt("voiceCmdVersion") <= 0) {
            syncVoiceCommands();

            Toast.makeText(this, getString(StringRes.voiceLoading), Toast.LENGTH_SHORT).show();
        } else if (prefs.getLong("skipVoiceGuide") > 0) {
            startVoiceRecognition();
        } else {
            showVoiceGuide();
        }
    }

    /**
     * Only TextView children are recolored; the icons are set separately by onClick.
     */
    void selectTab(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(ContextCompat.getColor(this, ColorRes.selectedTab));
            }
        }
    }

    void deselectTab(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View v = linearLayout.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(ContextCompat.getColor(this, ColorRes.unselectedTab));
            }
        }
    }

    /**
     * Binds the bar views, routes their taps to onClick and adds the home tab as the first
     * fragment.
     */
    void initViews() {
        navHome = findViewById(ResourceIds.navHome);
        navVoice = findViewById(ResourceIds.navVoice);
        navDevice = findViewById(ResourceIds.navDevice);
        navMore = findViewById(ResourceIds.navMore);

        iconHome = findViewById(ResourceIds.iconHome);
        iconVoice = findViewById(ResourceIds.iconVoice);
        iconDevice = findViewById(ResourceIds.iconDevice);
        iconMore  = findViewById(ResourceIds.iconMore);

        navHome.setOnClickListener(this);
        navVoice.setOnClickListener(this);
        navDevice.setOnClickListener(this);
        navMore.setOnClickListener(this);

        showTab(true, 0);
    }

    /**
     * Starts the sync chain: the row count goes to VoiceCountCallback, which may delete all rows,
     * then VoiceDeleteAllCallback inserts, then VoiceInsertCallback stores the version.
     */
    private void syncVoiceCommands() {
        HomeNetPrefs prefs = new HomeNetPrefs(this);
        VoiceDB.getCount(this, new VoiceCountCallback(this, prefs));
    }

    /**
     * Shared by every SpeechRecognizer this activity creates; it turns recognizer events into
     * sheet text, errors or a lookup.
     */
    private final RecognitionListener recognitionListener =
            new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    Logger.logDebugTagged(
                            "VOICE",
                            "RecognitionListener.onReadyForSpeech " + params.toString());

                    // The sheet title shows the recognizer's state until partial results replace
                    // it.
                    updateVoiceFragment("이제 말씀하세요!");
                }

                @Override
                public void onBeginningOfSpeech() {
                    Logger.logDebugTagged("VOICE", "RecognitionListener.onBeginningOfSpeech ");

                    updateVoiceFragment("잘 듣고 있어요!");
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onEndOfSpeech() {
                    Logger.logDebugTagged("VOICE", "RecognitionListener.onEndOfSpeech");

                    // Stops listening but keeps the sheet open for the coming onResults.
                    onSpeechEnd();
                }

                @Override
                public void onError(int error) {
                    String errorMessage = "";
                    switch (error) {
                        case SpeechRecognizer.ERROR_AUDIO:
                            errorMessage = "오디오 에러";
                            break;
                        case SpeechRecognizer.ERROR_CLIENT:
                            errorMessage = "클라이언트 에러";
                            break;
                        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                            errorMessage = "퍼미션 없음";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK:
                            errorMessage = "네트워크 에러";
                            break;
                        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                            errorMessage = "네트웍 타임아웃";
                            break;
                        case SpeechRecognizer.ERROR_NO_MATCH:
                            errorMessage = "찾을 수 없음";
                            break;
                        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                            errorMessage = "RECOGNIZER 가 바쁨";
                            break;
                        case SpeechRecognizer.ERROR_SERVER:
                            errorMessage = "서버가 이상함";
                            break;
                        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                            errorMessage = "말하는 시간초과";
                            break;
                        default:
                            errorMessage = "알 수 없는 오류임";
                            break;
                    }

                    Log.e("VOICE", "RecognitionListener.onError:" + error + "  :" + errorMessage);
                    // ERROR_CLIENT ends the session silently; other errors are recorded with the
                    // error number in the code, e.g. ERROR_NO_MATCH (7) gives "a_err_v_lib_7". The
                    // Korean text is only logged.
                    if (error != SpeechRecognizer.ERROR_CLIENT) {
                        showErrorCode("AAAA", "a_err_v_lib_" + error, null);
                    }

                    // Every recognizer error closes the sheet and releases the recognizer.
                    stopVoiceRecognition(true);
                }

                @Override
                public void onResults(Bundle result) {
                    Logger.logDebugTagged("VOICE", "RecognitionListener.onResults:" + result);

                    List<String> results = result.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    int resSize = results.size();
                    if (resSize > 0) {
                        // More than one candidate is treated as an error, since only one was asked
                        // for in startVoiceRecognition.
                        if (resSize > 1) {
                            showErrorCode("AAAA", "a_err_v_lib_res_exceed", "음성인식 결과가 초과");
                        } else {
                            String recognized = results.get(0);
                            // The sheet shows the raw text first; processVoiceText replaces it
                            // with the corrected text on a match.
                            updateVoiceFragment(recognized);

                            processVoiceText(recognized);

                            Logger.logDebugTagged(
                                    "VOICE",
                                    "RecognitionListener.onResults result:" + results.get(0));
                        }
                    } else {
                        showErrorCode(
                                "AAAA", "a_err_v_lib_res_empty", "음성인식 결과가 유효하지 않음");
                    }
                }

                @Override
                public void onPartialResults(Bundle result) {
                    Logger.logDebugTagged("VOICE", "RecognitionListener.onPartialResults");
                    ArrayList<String> results =
                            result.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // Partial results can be null or empty between updates; those are skipped.
                    if (results != null && results.size() > 0) {
                        String result1 = results.get(0);
                        Logger.logDebugTagged("VOICE", "onPartialResults >>> " + result1);
                        updateVoiceFragment(result1);
                    }
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                    Logger.logDebugTagged("VOICE", "RecognitionListener.onEvent");
                }
            };

    /**
     * Does nothing once the session has closed, so late recognizer callbacks are harmless.
     */
    private void updateVoiceFragment(String msg) {
        if (this.voiceFragment != null) {
            this.voiceFragment.setTitle(msg);
        }
    }
}
