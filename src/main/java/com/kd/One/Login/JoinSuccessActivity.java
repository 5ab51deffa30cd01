/*
 * Screen shown after joining. Its button sends a login request with the stored credentials, and a
 * successful login chains into the version check, which opens the home screen. Control runs from
 * onClick to requestByType, then to the login branch of onResponse, back to requestByType for the
 * version check, and to the version branch that navigates. Each login result code maps to a
 * dialog, and the commonDialog field is guarded by a null check so at most one dialog is open.
 * After starting the next screen, this screen leaves through onBackPressed, and dismiss-only
 * dialogs leave the button ready to retry.
 */
package com.kd.One.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import dialog.MessageDialog;

public class JoinSuccessActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private String logTag = "JoinSuccessActivity";
    /**
     * Set in bindViews, and this activity handles its clicks.
     */
    private Button joinButton;
    /**
     * Supplies the credentials and complex for both requests and receives loginStatus and the
     * certify state.
     */
    private HomeNetPrefs sessionPrefs;

    /**
     * Null while no dialog is shown. Each listener sets it back to null after dismissing so the
     * next reply can show a dialog.
     */
    private MessageDialog commonDialog;

    /**
     * Cancel action of the update dialog. Unlike the intro screen's version, it does not finish,
     * so this screen stays below the store page.
     */
    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // Used when the market scheme has no handler and startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    /**
     * Confirm action of the update dialog: it skips the update, starts home in a new cleared task
     * and then closes this screen.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(JoinSuccessActivity.this, HomeMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            onBackPressed();
        }
    };

    /**
     * Closes the dialog only, so the user can press the button again.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
        }
    };

    /**
     * Used by the command-error and retry dialogs. It opens CertifyActivity.
     */
    private View.OnClickListener certifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(JoinSuccessActivity.this, CertifyActivity.class);
            startActivity(intent);
            onBackPressed();
        }
    };

    /**
     * Used by the renewal, unknown-code and input-error dialogs. It opens AgreeCheckActivity.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            commonDialog.dismiss();
            commonDialog = null;
            Intent intent = new Intent(JoinSuccessActivity.this, AgreeCheckActivity.class);
            startActivity(intent);
            onBackPressed();
        }
    };

    @Override
    public void onClick(View view) {

        // Only the join button's id starts the login request. Clicks from any other view do
        // nothing.
        if (view.getId() == ResourceIds.joinGoHomeButton) {
            requestByType(ApiUrls.loginProcessCode);
        }
    }

    @Override
    public void onResponse(String id, String response) {
        // A null response and a JSONException show the generic error.
        if (id.equals(ApiUrls.loginProcessCode)) {
            if (response != null) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    String result = AppUtils2.getJsonString(obj, ApiUrls.errorCodeKey);
                    if (AppUtils2.isLoginSuccess(result, sessionPrefs)) {
                        // Account info is loaded before anything else, even on the renewal path.
                        // If loading fails, the method returns with no dialog.
                        if (!AppConfig.loadAccountInfo(this, obj, sessionPrefs)) {
                            return;
                        }

                        // With loginStatus set to 1, the intro screen's routeByState logs in
                        // automatically at the next launch if an id and password are stored.
                        sessionPrefs.putInt("loginStatus", 1);

                        JSONObject singleResult = null;
                        JSONArray arrayResult = null;
                        // If "Resources" is missing, getJSONArray throws and the generic error
                        // dialog in the catch below is shown.
                        arrayResult = obj.getJSONArray("Resources");
                        singleResult = arrayResult.getJSONObject(0);
                        AppConfig.loadCallInfo(GSON(), singleResult);
                        AppConfig.setGuardInfo(JoinSuccessActivity.this, GSON(), singleResult);

                        JSONObject info = singleResult.has("Info") ? singleResult.getJSONObject("Info") : null;
                        String user_renewal = AppUtils2.getJsonString(info, "User_Renewal");


                        // A renewal value of "N" marks certification as required and shows the
                        // renewal dialog, whose confirm opens the agreement screen. Unlike the
                        // intro screen, this path stores no clear code and opens no notice screen.
                        if (user_renewal.equals("N")) {
                            sessionPrefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);

                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                        getString(StringRes.renewalTitle),
                                        getString(StringRes.renewalMessage),
                                        getString(StringRes.renewalConfirmText),
                                        agreeClickListener);
                                commonDialog.show();
                            }
                        } else {
                            requestByType(ApiUrls.versionCheckCode);
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeUnknown)) {
                        sessionPrefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.renewalTitle),
                                    getString(StringRes.renewalMessage),
                                    getString(StringRes.renewalConfirmText),
                                    agreeClickListener);
                            commonDialog.show();
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeInputError)) {
                        // The pending value is stored under a key equal to the result code itself.
                        sessionPrefs.putString(ApiUrls.resultCodeInputError, AppUtils2.PROVISION_PENDING);
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.warningTitle),
                                    AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                    getString(StringRes.confirmText),
                                    agreeClickListener);
                            commonDialog.show();
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeServerError)) {
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.alertTitle),
                                    AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                    dismissClickListener);
                            commonDialog.show();
                        }

                    } else if (TextUtils.equals(result, ApiUrls.resultCodeUserError)) {
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.alertTitle),
                                    AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                    dismissClickListener);
                            commonDialog.show();
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeGroupError)) {
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.alertTitle),
                                    AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                    dismissClickListener);
                            commonDialog.show();
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeCommandError)) {
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.alertTitle),
                                    getString(StringRes.alertMessage),
                                    certifyClickListener);
                            commonDialog.show();
                        }
                    } else if (TextUtils.equals(result, ApiUrls.resultCodeRetry)) {
                        if (commonDialog == null) {
                            commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                    getString(StringRes.alertTitle),
                                    getString(StringRes.alertMessage),
                                    certifyClickListener);
                            commonDialog.show();
                        }
                    } else {
                        // Any other code shows the server's message only when it is non-empty.
                        // Otherwise nothing is shown, and the button is still there.
                        if (!TextUtils.isEmpty(AppUtils2.getJsonString(obj, ApiUrls.errorNameKey))) {
                            if (commonDialog == null) {
                                commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                        getString(StringRes.alertTitle),
                                        AppUtils2.getJsonString(obj, ApiUrls.errorNameKey),
                                        dismissClickListener);
                                commonDialog.show();
                            }
                        }
                    }
                    return;
                } catch (JSONException e) {
                    if (commonDialog == null) {
                        commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                                getString(StringRes.errorTitle),
                                getString(StringRes.errorMessage),
                                dismissClickListener);
                        commonDialog.show();
                    }
                }
            } else {
                if (commonDialog == null) {
                    commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                            getString(StringRes.errorTitle),
                            getString(StringRes.errorMessage),
                            dismissClickListener);
                    commonDialog.show();
                }
            }
        } else if (id.equals(ApiUrls.versionCheckCode)) {
            if (response != null) {
                try {
                    final JSONObject obj = new JSONObject(response);
                    if (AppUtils2.getJsonString(obj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        JSONObject singleResult = null;
                        JSONArray arrayResult = null;
                        // "Resources" is optional here. When the array or its first entry is
                        // missing, singleResult is null when passed to isUpdateRequired.
                        if (obj.has("Resources")) arrayResult = obj.getJSONArray("Resources");
                        singleResult = arrayResult != null ? arrayResult.optJSONObject(0) : null;

                        // When an update is required, the dialog offers to skip to home or to open
                        // the store.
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
                        } else {
                            Intent intent = new Intent(JoinSuccessActivity.this, HomeMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            onBackPressed();
                        }
                    } else {
                        // A non-success version check still opens home, whereas the intro screen
                        // shows an error dialog in this case.
                        Intent intent = new Intent(JoinSuccessActivity.this, HomeMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        onBackPressed();
                    }
                } catch (JSONException e) {
                    // an unparsable response is ignored
                }
            } else {
                // A null version-check response shows the generic error with a dismiss-only
                // button, and the user stays here.
                if (commonDialog == null) {
                    commonDialog = new MessageDialog(this, LayoutRes.dialog_layout,
                            getString(StringRes.errorTitle),
                            getString(StringRes.errorMessage),
                            dismissClickListener);
                    commonDialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.join_success_layout);

        // Must be set before the button can be clicked, because requestByType reads from it.
        sessionPrefs = new HomeNetPrefs(this);

        bindViews();
    }

    void bindViews() {
        joinButton = (Button) findViewById(ResourceIds.joinGoHomeButton);
        joinButton.setOnClickListener(this);
    }

    /**
     * switch and start some api by the Type
     */
    void requestByType(String type) {
        // Same argument lists as the intro screen, for the version check and login only. Any other
        // type sends nothing.
        if (type.equals(ApiUrls.versionCheckCode))
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(sessionPrefs.getString("complex"));
        else if (type.equals(ApiUrls.loginProcessCode))
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(sessionPrefs.getDecrypted("userId"), sessionPrefs.getDecrypted("userPw")
                    , sessionPrefs.getString("complex"), sessionPrefs.getDecrypted("appCertify"));

    }
}
