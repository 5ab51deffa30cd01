/*
 * Decides where the app goes at launch. For a stored, logged-in session it sends the login and
 * version-check requests before opening the home screen. onCreate creates both preference stores
 * and calls routeByState, which either forwards to another screen or starts the login request
 * through requestByType; onResponse then handles each reply by its request id, and a successful
 * login chains into the version check. The renewal notice screen is opened for a result with
 * request code 200, and onActivityResult turns its outcome into the agreement screen, an
 * old-account deletion request or a new routing pass. The one commonDialog field keeps at most one
 * dialog on screen.
 */
package com.kd.One.Login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.kd.One.Main.HomeMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.LayoutRes;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.DebugLog;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.network.SaveConfigPrefs;

import dialog.MessageDialog;

public class IntroActivity extends Activity implements ResponseListener {
    /**
     * Tag passed to every NetworkCall this screen creates.
     */
    private String logTag = "IntroActivity";

    /**
     * Session store for the decrypted user id and password, the "complex" value, loginStatus and
     * the certify state. routeByState and requestByType read it, and onResponse writes to it.
     */
    private HomeNetPrefs sessionPrefs;
    /**
     * Store for SAVE_ID, SAVE_PW and SAVE_CERTIFY. When both id and password are non-empty,
     * routeByState copies them into sessionPrefs.
     */
    private SaveConfigPrefs saveDataStore;
    /**
     * Null while no dialog is shown. Every show site checks for null first, so a reply that
     * arrives while a dialog is open shows nothing. Each click listener sets it back to null so
     * the next error can show.
     */
    private MessageDialog commonDialog;

    /**
     * Confirm action of the generic error dialogs: it restarts at NewComplexActivity and closes
     * this screen.
     */
    private View.OnClickListener complexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(IntroActivity.this, NewComplexActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Cancel action of the update dialog: it opens this app's store page and then finishes,
     * whichever URI was used.
     */
    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            try {
                // If no installed app handles the market scheme, startActivity throws
                // ActivityNotFoundException and the web page URI below is used instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            finish();
        }
    };

    /**
     * Confirm action of the update dialog: it skips the update and goes home with the same extras
     * as the normal path, but without the 500 ms delay.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(IntroActivity.this, HomeMainActivity.class);
            // Notification extras take precedence. A plain "message" extra is forwarded only when
            // the launch did not come from a notification.
            if (AppUtils2.isFromNotification(getIntent())) {
                AppUtils2.copyNotificationExtras(getIntent(), intent);
            } else if (getIntent().hasExtra("message")) {
                intent.putExtra("message", getIntent().getStringExtra("message"));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        }
    };

    /**
     * Confirm action of the input-error dialog after login. It opens AgreeCheckActivity.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(IntroActivity.this, AgreeCheckActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Confirm action for the retry and command-error login codes. It opens CertifyActivity.
     */
    private View.OnClickListener certifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(IntroActivity.this, CertifyActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * A null response means the request failed and gets the generic error dialog. A JSONException
     * is printed and gets the same generic error dialog.
     */
    @Override
    public void onResponse(String id, String response) {
        if (response != null) {
            try {
                // The raw reply is logged before it is parsed, so replies that fail to parse are
                // logged too.
                Logger.logError(response);
                final JSONObject obj = new JSONObject(response);
                // On a success code the first "Resources" entry is read. If the array is missing,
                // getJSONArray throws and the reply falls to the generic error dialog in the catch
                // below.
                if (id.equals(ApiUrls.versionCheckCode)) {
                    JSONObject singleResult = null;
                    JSONArray arrayResult = null;
                    if (AppUtils2.getJsonString(obj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        arrayResult = obj.getJSONArray("Resources");
                        singleResult = arrayResult.getJSONObject(0);
                        // When an update is required, the dialog offers home or the store, and the
                        // return keeps this screen open until the user picks one.
                        if (AppConfig.isUpdateRequired(singleResult)) {
                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout_with_cancel,
                                        getString(StringRes.noticeTitle),
                                        getString(StringRes.noticeMessage),
                                        getString(StringRes.noticeConfirmText),
                                        getString(StringRes.noticeCancelText),
                                        homeClickListener,
                                        marketClickListener);
                                commonDialog.show();
                            }
                            return;
                        }

                        // When the launch came from a notification, the home screen is started 500
                        // ms later on the main looper. Otherwise goHome runs right away.
                        boolean needsDelay = false;
                        final Intent intent = new Intent(IntroActivity.this, HomeMainActivity.class);
                        if (AppUtils2.isFromNotification(getIntent())) {
                            AppUtils2.copyNotificationExtras(getIntent(), intent);
                            needsDelay = true;
                        } else
                            if (getIntent().hasExtra("message"))
                                intent.putExtra("message", getIntent().getStringExtra("message"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Runnable goHome = new Runnable() {
                            @Override
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        };

                        if (needsDelay)
                            new Handler(Looper.getMainLooper()).postDelayed(goHome, 500);
                        else
                            goHome.run();
                    } else {
                        // A non-success version check shows the server's error name text, and
                        // confirming it restarts at complex selection.
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.errorTitle),
                                    AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                    complexClickListener);
                            commonDialog.show();
                        }
                    }

                    return;
                } else if (id.equals(ApiUrls.loginProcessCode)) {
                    DebugLog.log("LOGIN PRCS : " + obj.toString());
                    JSONObject singleResult = null;
                    JSONArray arrayResult = null;
                    String result = AppUtils2.getJsonString(obj, ApiUrls.errorCodeKey);

                    // The code is accepted or rejected by AppUtils2.isLoginSuccess together with
                    // sessionPrefs, not by a plain comparison here.
                    if (AppUtils2.isLoginSuccess(result, sessionPrefs)) {
                        arrayResult = obj.getJSONArray("Resources");
                        singleResult = arrayResult.getJSONObject(0);
                        Gson gson = new Gson();
                        // The call info and guard info are both read from the first resource entry
                        // with one shared Gson instance.
                        AppConfig.loadCallInfo(gson, singleResult);
                        AppConfig.setGuardInfo(this, gson, singleResult);

                        // "Info" may be absent, in which case null is passed to getJsonString.
                        JSONObject info = singleResult.has("Info") ? singleResult.getJSONObject("Info") : null;
                        String user_renewal = AppUtils2.getJsonString(info, "User_Renewal");

                        // A renewal value of "N" marks certification as required, stores
                        // Clear_Code for a later deletion request and opens the renewal notice for
                        // request code 200. Account info is not loaded on this path.
                        if (user_renewal.equals("N")) {
                            sessionPrefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);
                            AppConfig.clearCode = AppUtils2.getJsonString(singleResult.has("Info") ? singleResult.getJSONObject("Info") : null, "Clear_Code");
                            startActivityForResult(new Intent(IntroActivity.this, RenewalNoticeActivity.class), 200);
                        } else {
                            // If loading the account info fails, the method returns without a
                            // dialog or navigation, so this screen stays as it is.
                            boolean loadSuccess = AppConfig.loadAccountInfo(IntroActivity.this, obj, sessionPrefs);

                            if (!loadSuccess) {
                                return;
                            }

                            // The version-check reply comes back through the versionCheckCode
                            // branch above, which does the final navigation.
                            requestByType(ApiUrls.versionCheckCode);
                        }
                    } else {
                        if (TextUtils.equals(result, ApiUrls.resultCodeInputError)) {
                            // The pending value is stored under a key equal to the result code
                            // itself.
                            sessionPrefs.putString(ApiUrls.resultCodeInputError, AppUtils2.PROVISION_PENDING);
                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                        getString(StringRes.warningTitle),
                                        AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                        getString(StringRes.confirmText),
                                        agreeClickListener);
                                commonDialog.show();
                            }
                        } else if (TextUtils.equals(result, ApiUrls.resultCodeRetry) || TextUtils.equals(result, ApiUrls.resultCodeCommandError)) {
                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                        getString(StringRes.errorTitle),
                                        AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                        getString(StringRes.confirmText),
                                        certifyClickListener);
                                commonDialog.show();
                            }
                        } else if (TextUtils.equals(result, ApiUrls.resultCodeUnknown)) {
                            sessionPrefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);
                            if (obj.has("Resources")) {
                                singleResult = obj.getJSONArray("Resources").getJSONObject(0);
                                JSONObject info = singleResult.has("Info") ? singleResult.getJSONObject("Info") : null;
                                AppConfig.clearCode = AppUtils2.getJsonString(info, "Clear_Code");
                            }
                            startActivityForResult(new Intent(IntroActivity.this, RenewalNoticeActivity.class), 200);
                        } else {
                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                        getString(StringRes.errorTitle),
                                        AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                        complexClickListener);
                                commonDialog.show();
                            }
                        }
                    }
                    return;
                } else if (id.equals(ApiUrls.userInfoDeleteOldCode)) {
                    try {
                        if (AppUtils2.getJsonString(obj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                            sessionPrefs.clearLogin();
                            sessionPrefs.clearCertify(ApiUrls.userInfoDeleteOldCode);
                            AppUtils.clearSession(this);
                            startActivity(new Intent(IntroActivity.this, NewComplexActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // Parse failures, including a success reply that lacks "Resources", end in the
                // generic error dialog.
                e.printStackTrace();
                if (commonDialog == null) {
                    commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                            getString(StringRes.errorTitle),
                            getString(StringRes.errorMessage),
                            complexClickListener);
                    commonDialog.show();
                }
            }
        } else {
            // A null response means the request failed.
            if (commonDialog == null) {
                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                        getString(StringRes.errorTitle),
                        getString(StringRes.errorMessage),
                        complexClickListener);
                commonDialog.show();
            }
        }
    }

    /**
     * switch and start some api by the Type
     */
    void requestByType(String type) {
        // Each type sends its own argument list. The version check sends the complex. The login
        // sends the decrypted id, the password, the complex and the decrypted certify value. The
        // deletion sends AppConfig.clearCode, so it relies on a login reply having set that value.
        // Any other type sends nothing.
        if (type.equals(ApiUrls.versionCheckCode))
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(sessionPrefs.getString("complex"));
        else if (type.equals(ApiUrls.loginProcessCode))
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(sessionPrefs.getDecrypted("userId"), sessionPrefs.getDecrypted("userPw")
                    , sessionPrefs.getString("complex"), sessionPrefs.getDecrypted("appCertify"));
        else if (type.equals(ApiUrls.userInfoDeleteOldCode))
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(AppConfig.clearCode);
    }

    //Route by state
    public void routeByState() {
        // Until the permission notice flag equals 1, every launch goes to PermissionNoticeActivity
        // first and skips all login logic.
        if (sessionPrefs.getInt("SAVE_DATA_PERMISSION_NOTICE_FLAG") != 1) {
            startActivity(new Intent(this, PermissionNoticeActivity.class));
            finish();
        } else {
            // The session is cleared on every routing pass, including the one that runs after the
            // renewal notice returns another result.
            AppUtils.clearSession(this);

            String savedId = saveDataStore.getString("SAVE_ID");
            String savedPw = saveDataStore.getString("SAVE_PW");

            // Saved credentials are used only when both the id and the password are non-empty.
            // They are copied into the session, and complex selection is opened with dumpFlag set.
            if (!savedId.isEmpty() && !savedPw.isEmpty()) {
                sessionPrefs.setUserId(savedId);
                sessionPrefs.setUserPw(savedPw);
                sessionPrefs.setCertify(saveDataStore.getString("SAVE_CERTIFY"), "intro");

                Intent intent = new Intent(this, NewComplexActivity.class);
                intent.putExtra("dumpFlag", true);
                startActivity(intent);
                finish();
            } else {
                boolean isIdLogged, isPwLogged, loginStatus, hasComplex;

                loginStatus = sessionPrefs.getInt("loginStatus") == 1;
                isIdLogged = !TextUtils.isEmpty(sessionPrefs.getDecrypted("userId"));
                isPwLogged = !TextUtils.isEmpty(sessionPrefs.getDecrypted("userPw"));
                hasComplex = !TextUtils.isEmpty(sessionPrefs.getString("complex"));

                // The branches are checked in order. Example: a stored id and password with
                // loginStatus 1 start an automatic login while this screen stays open. The same
                // pair with loginStatus 0 opens LoginActivity. Only a complex also opens
                // LoginActivity, and nothing at all opens NewComplexActivity.
                if (isIdLogged && isPwLogged && loginStatus) {
                    requestByType(ApiUrls.loginProcessCode);
                } else if (isIdLogged && isPwLogged) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else if (hasComplex) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, NewComplexActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is the renewal notice. RESULT_OK is -1, so a result of 1 is a distinct
        // outcome that requests the old-account deletion. Any other result, such as
        // RESULT_CANCELED (0), runs routeByState again.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(IntroActivity.this, AgreeCheckActivity.class));
                finish();
            } else if (resultCode == 1) {
                requestByType(ApiUrls.userInfoDeleteOldCode);
            } else {
                routeByState();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is inflated without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes.intro_layout);
        // Both stores must exist before routeByState, which reads from both.
        saveDataStore = new SaveConfigPrefs(getBaseContext());
        sessionPrefs = new HomeNetPrefs(this);
        routeByState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
