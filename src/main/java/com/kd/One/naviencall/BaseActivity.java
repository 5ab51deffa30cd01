/*
 * Gives every derived screen shared dialog, toast and call-signaling behavior. onCreate fetches
 * the process-wide signaling client, sends a login only from HomeMainActivity or when forced, and
 * registers the activity as a call message listener, which onDestroy removes. An incoming invite
 * opens NavienCallHomeViewActivity in callee mode. requestInviteCall sends an invite with Base64
 * JSON caller metadata and, on success, opens the same screen in caller mode and finishes. Error
 * codes ending in 103 stop the client and force a new login. A static pending message set by one
 * screen is shown by the next screen to resume.
 */
package com.kd.One.naviencall;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.network.Analytics;
import app.network.AppConfig;
import app.network.BaseActivity2;
import network.NavienCallUtils;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.naviencall.model.datachannel.Caller;
import com.torlara.naviencall.sdk.CallMessageListener;
import com.torlara.naviencall.sdk.INavienCallSignalClient;
import com.torlara.naviencall.sdk.InternalErrorListener;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import dialog.LoadingDialog;
import dialog.MessageDialog;

public class BaseActivity extends BaseActivity2 implements CallMessageListener, InternalErrorListener {
    public static final String TAG = "NavienCall.BaseActivity";
    /**
     * The Gson instance is static, so all activities share one converter, and GSON() recreates it
     * if it is ever null.
     */
    private static Gson gson = new Gson();
    private LoadingDialog progressDialog;
    /**
     * Shared client obtained from NavienCallApplication; it stays null until loginNavienCall runs
     * with call support enabled in AppConfig.
     */
    private INavienCallSignalClient signalingClient;
    /**
     * At most one alert is held at a time, because showAlertDialog dismisses the previous one
     * before assigning a new one.
     */
    private MessageDialog mAlertDialog = null;
    /**
     * Static, so a message set while one activity is in front survives until any subclass resumes
     * and shows it.
     */
    private static String confirmAlertMessage = null;

    private void loginNavienCall() {
        loginNavienCall(false);
    }

    public void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, null);
    }

    public void showErrorDialog(String message) {
        showAlertDialog("Error", message);
    }

    public void showToast(int resourceId) {
        // Posted to the UI thread so that SDK callbacks running on other threads can call it.
        runOnUiThread(() -> {
            Toast.makeText(BaseActivity.this, resourceId, Toast.LENGTH_SHORT).show();
        });
    }

    private void loginNavienCall(boolean force) {
        if (AppConfig.isNavienCall()) {
            Logger.logDebugTagged(TAG, "loginNavienCall " + this.getClass().getName());
            signalingClient = NavienCallApplication.getNavienCallSignalingClient(this);
            // Other screens only fetch the client and attach as listener; the login request is
            // sent from HomeMainActivity, or when force is true, as from reloginNavienCall.
            if (this instanceof HomeMainActivity || (force)) {
                String username = new HomeNetPrefs(BaseActivity.this)
                        .getDecrypted("userId");
                // The decrypted user id and both AppConfig unit fields must be non-empty;
                // otherwise a formatted login failure dialog is shown instead.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(AppConfig.dong) || TextUtils.isEmpty(AppConfig.ho)) {
                    showErrorDialog(String.format(getString(StringRes.requestFailedFormat), "login"));
                } else {
                    // The password is built as dong@ho, so dong "101" and ho "1203" give
                    // "101@1203".
                    requestLoginNavienCall(username.trim(), String.format("%s@%s", AppConfig.dong, AppConfig.ho).trim());
                }
            }
            // Registration happens even when no login was requested, so any screen receives
            // invites from a client that is already logged in.
            if (signalingClient != null) {
                signalingClient.addCallMessageListener(this);
            }
        }
    }


    public void showAlertDialog(final String title, final String message, final View.OnClickListener listener) {
        // A dialog cannot be shown on a finishing or destroyed window, so the request is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String title1 = title;
        if (TextUtils.isEmpty(title)) {
            title1 = "Error";
        }
        // An empty message shows nothing, while an empty title falls back to "Error".
        if (TextUtils.isEmpty(message)) {
            return;
        }
        hideAlertDialog();
        mAlertDialog = new MessageDialog(BaseActivity.this, LayoutRes.alertDialog, title1, message, listener);
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps a late dismiss of a replaced dialog from clearing the
                // dialog now held in mAlertDialog.
                if (mAlertDialog == dialog) {
                    hideAlertDialog();
                }
            }
        });
        mAlertDialog.show();
    }

    public void showErrorDialog(String message, View.OnClickListener listener) {
        showAlertDialog("Error", message, listener);
    }

    public void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            runOnUiThread(() -> {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void requestLoginNavienCall(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(BaseActivity.this, "requestLogin userinfo is invalid", Toast.LENGTH_SHORT).show();
            return;
        }
        // Nothing is sent when the client is absent or already reports a login.
        if (signalingClient != null && !signalingClient.isLogin()) {
            signalingClient.requestLogin(username, password, true, new INavienCallSignalClient.ResultCallback() {
                @Override
                public void onSucceeded() {
                    Logger.logErrorTagged(TAG, TAG + " requestLogin success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The error callback moves to the UI thread before it touches dialogs.
                    BaseActivity.this.runOnUiThread(() -> {
                        String message = getString(StringRes.loginFailedMessage);
                        showErrorDialog(message);
                        Logger.logErrorTagged(TAG, TAG + " requestLogin error:" + message);
                        Analytics.logNavienCallErrorEvent(BaseActivity.this, "error", "login_" + errorCode);
                    });
                }
            });
        }
    }

    public Gson GSON() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public boolean checkLoginNavienCall() {
        return (signalingClient != null) && signalingClient.isLogin();
    }

    protected void dispatchReloginNavienCall(int errorCode) {
        // Only codes whose last three digits are 103 trigger a relogin: 2103 % 1000 is 103, so it
        // does, while 104 and 0 do not. A negative code such as -103 gives -103 in Java and does
        // not.
        if ((errorCode != 0) && (((errorCode % 1000) == 103))) {
            // The client is stopped first; reloginNavienCall then sends a login only if the client
            // reports it is not logged in.
            endNavienCallState();
            reloginNavienCall(true);
        }
    }

    protected void endNavienCallState() {
        NavienCallApplication.stopNavienCallSignalClient();
    }

    public String getConfirmAlertMessage() {
        return confirmAlertMessage;
    }

    public INavienCallSignalClient getNavienCallClient() {
        return signalingClient;
    }

    public void hideAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    protected void hideLoadingProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onCallError(int i, String s) {
        Log.e(TAG, "onCallError, code:" + i + ", message:" + s);
    }

    @Override
    public void onCancelled(String s) {
    }

    @Override
    public void onConnectionLostMqtt() {
        Log.e(TAG, "Mqtt connection lost!");
        showToast(StringRes.mqttConnectionLost);
        Analytics.logNavienCallErrorEvent(this, "error", "lost_mqtt");
        endNavienCallState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideAlertDialog();
        loginNavienCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideAlertDialog();
        hideLoadingProgressDialog();
        if (signalingClient != null) {
            // Detaching matters because the client is a process-wide singleton and would otherwise
            // keep calling back into this destroyed activity.
            signalingClient.removeCallMessageListener(BaseActivity.this);
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onInternalError(int i, String s) {
        Log.e(TAG, "onInternalError, code:" + i + ", message:" + s);
    }

    @Override
    public void onInvited(String calleeId, String callType, String metadata) {
        Logger.logDebugTagged(TAG, "onInvited::" + calleeId + "(" + callType + ") metadata:" + metadata);
        Intent intent = new Intent(BaseActivity.this, NavienCallHomeViewActivity.class);
        intent.putExtra("mode", "callee");
        intent.putExtra("callee", calleeId);
        intent.putExtra("callType", callType);
        intent.putExtra("metadata", metadata);
        // NEW_TASK lets the call screen start from a callback context, and CLEAR_TOP removes
        // activities stacked above an existing call screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onJoined(String where) {

    }

    @Override
    public void onLeft(String where) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onNotResponded(String calleeId) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRejected(String calleeId) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared message is cleared right after it is shown, so only the first screen to
        // resume displays it.
        if (!TextUtils.isEmpty(getConfirmAlertMessage())) {
            showAlertDialog(getString(StringRes.errorTitle), getConfirmAlertMessage());
            setConfirmAlertMessage(null);
        }
    }

    @Override
    public void onStaleClient() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void reloginNavienCall(boolean force) {
        Log.d("NavienCall", "reloginNavienCall :" + ((signalingClient == null) || !signalingClient.isLogin()));
        if ((signalingClient == null) || !signalingClient.isLogin()) {
            loginNavienCall(force);
        }
    }

    public void requestInviteCall(final String calleeId) {
        // When the client is missing or not logged in, the request is ignored without any message.
        if ((signalingClient != null) && signalingClient.isLogin()) {
            if (!TextUtils.isEmpty(AppConfig.dong) && !TextUtils.isEmpty(AppConfig.ho)) {
                Logger.logDebugTagged(TAG, "requestInviteCall::calleeId:" + calleeId);
                Caller caller = new Caller(signalingClient.getUsername(), AppConfig.dong,
                        AppConfig.ho, "");
                // The Caller object becomes JSON, then UTF-8 bytes, then single-line Base64
                // (NO_WRAP adds no line breaks); the same string is passed on to the call screen.
                String metadata = Base64.encodeToString(GSON().toJson(caller).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                if (TextUtils.isEmpty(metadata)) {
                    showErrorDialog(String.format(getString(StringRes.requestFailedFormat), "invitecall"));
                    return;
                }
                // The loading dialog replaces any earlier one, and both result callbacks close it.
                showLoadingProgressDialog(getString(StringRes.inviteCallingMessage));
                signalingClient.sendInviteMessage(calleeId, metadata, new INavienCallSignalClient.ResultCallback() {
                    @Override
                    public void onSucceeded() {
                        Logger.logErrorTagged(TAG, TAG + " requestInviteCall success");
                        BaseActivity.this.hideLoadingProgressDialog();
                        Intent intent = new Intent(BaseActivity.this, NavienCallHomeViewActivity.class);
                        intent.putExtra("mode", "caller");
                        intent.putExtra("callee", calleeId);
                        intent.putExtra("callType", "PHONE_CALL");
                        intent.putExtra("metadata", metadata);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so leaving the call
                        // screen does not return here.
                        BaseActivity.this.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        BaseActivity.this.runOnUiThread(() -> {
                            BaseActivity.this.hideLoadingProgressDialog();
                            Analytics.logNavienCallErrorEvent(BaseActivity.this, "invite", "call_" + errorCode);
                            // The error text comes from NavienCallUtils by code; an empty result
                            // shows no dialog, but analytics, logging and the relogin check still
                            // run.
                            final String message = NavienCallUtils.getErrorMessage(BaseActivity.this, errorCode);
                            if (!TextUtils.isEmpty(message)) {
                                showAlertDialog(getString(StringRes.errorTitle), message);
                            }
                            Logger.logErrorTagged(TAG, "requestInviteCall::onError:" + errorCode + ", message:" + errorMessage);
                            BaseActivity.this.dispatchReloginNavienCall(errorCode);
                        });
                    }
                });
            } else {
                showErrorDialog(String.format(getString(StringRes.requestFailedFormat), "invite"));
            }

        }
    }

    public void setConfirmAlertMessage(String message) {
        BaseActivity.confirmAlertMessage = message;
    }

    protected void showLoadingProgressDialog(String message) {
        // Any open loading dialog is dismissed first, so progressDialog tracks a single dialog.
        hideLoadingProgressDialog();
        // Empty text falls back to the default loading string.
        if (TextUtils.isEmpty(message)) {
            message = getString(StringRes.loadingMessage);
        }
        progressDialog = new LoadingDialog(BaseActivity.this);
        progressDialog.show(message);
    }
}
