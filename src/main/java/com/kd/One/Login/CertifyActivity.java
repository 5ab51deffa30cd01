/*
 * Runs the four-character verification step between login or sign-up and the rest of the app. On
 * start it asks the server to issue a code, collects one character per input field, and on confirm
 * sends the joined code for checking. Every network reply comes back through onResponse, which
 * branches on the request code. A passed check leads to sign-up completion, the password-change
 * screen or a login request, and login can chain into a renewal notice or a version check before
 * the home screen. The single popupDialog field is shared by all those branches, so at most one
 * message popup is open at a time.
 */
package com.kd.One.Login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.kd.One.Main.HomeMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;

/**
 * Acts both as the click listener for the back, resend and confirm views and as the callback
 * target for every request it starts, passing itself twice to ApiUrls.NetworkCall.
 */
public class CertifyActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {

    /**
     * Source of the stored complex, user id, password and certificate sent with requests, and the
     * store where login status and certification state are written back.
     */
    private HomeNetPrefs prefs;
    private LoadingDialog dialogHelper;
    /**
     * Holds the popup on screen, or null. Each branch that shows a popup first checks that it is
     * null, and hideCustomPopup resets it, so a second message is dropped while one is open.
     */
    private MessageDialog popupDialog;

    private ImageView backButton;
    private TextView statusText;
    private EditText codeField1;
    private EditText codeField2;
    private EditText codeField3;
    private EditText codeField4;
    private TextView resetText;
    private Button confirmButton;

    /**
     * Passed to every NetworkCall alongside the request code.
     */
    private String tag = "CertifyActivity";
    /**
     * Joined from the four digit strings when confirm is pressed, sent with the check request, and
     * saved through setCertify once the check passes.
     */
    private String code = "";
    /**
     * Each holds the single character last accepted from its field, or is empty; the watchers and
     * clearCodeFields are the only writers.
     */
    private String digit1 = "";
    private String digit2 = "";
    private String digit3 = "";
    private String digit4 = "";

    /**
     * Read from the launching intent in onCreate and forwarded unchanged to NewPwChangeActivity
     * when a passed check leads to a password change.
     */
    boolean registChbService = false;
    boolean registChbPersonalInfo = false;
    boolean checkYear = false;
    boolean dormancy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityCertify);

        dialogHelper = new LoadingDialog(this);
        prefs = new HomeNetPrefs(this);
        // A missing extra defaults to false.
        registChbService = getIntent().getBooleanExtra("mRegistChbService", false);
        registChbPersonalInfo = getIntent().getBooleanExtra("mRegistChbPersonalInfo", false);
        checkYear = getIntent().getBooleanExtra("ch_check_year", false);
        dormancy = getIntent().getBooleanExtra("ch_dormancy", false);

        bindViews();
        // The code is requested as soon as the screen opens, so the user receives one without
        // pressing anything; the resend link repeats this same request.
        requestService(ApiUrls.certificationCallCode);
    }

    /**
     * Must run after setContentView in onCreate, since every lookup here searches the layout set
     * there.
     */
    void bindViews() {
        backButton = (ImageView) findViewById(ResourceIds.btnBack);
        statusText = (TextView) findViewById(ResourceIds.txtCertifyStatus);
        codeField1 = (EditText) findViewById(ResourceIds.editCode1);
        codeField2 = (EditText) findViewById(ResourceIds.editCode2);
        codeField3 = (EditText) findViewById(ResourceIds.editCode3);
        codeField4 = (EditText) findViewById(ResourceIds.editCode4);
        resetText = (TextView) findViewById(ResourceIds.txtResend);
        confirmButton = (Button) findViewById(ResourceIds.btnConfirm);

        backButton.setOnClickListener(this);
        resetText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Confirm starts disabled and is turned on only by a watcher that finds all four digit
        // strings holding one character.
        confirmButton.setEnabled(false);

        // AllCaps upper-cases letters as they are typed, so an entry of a is stored as A in the
        // digit string and in the code sent.
        InputFilter[] filters = { new InputFilter.AllCaps() };
        codeField1.setFilters(filters);
        codeField2.setFilters(filters);
        codeField3.setFilters(filters);
        codeField4.setFilters(filters);

        // Each field gets its own watcher bound to that field, which the watcher uses to tell
        // which digit string to update and where to move focus.
        codeField1.addTextChangedListener(new CodeTextWatcher(codeField1));
        codeField2.addTextChangedListener(new CodeTextWatcher(codeField2));
        codeField3.addTextChangedListener(new CodeTextWatcher(codeField3));
        codeField4.addTextChangedListener(new CodeTextWatcher(codeField4));
    }

    /**
     * Builds the arguments per request code: issuing sends complex and user id, the check adds the
     * joined code, the version check sends only complex, login sends the decrypted id, password
     * and certificate plus complex, and the delete request sends AppConfig.clearCode. A request
     * code not listed here sends nothing.
     */
    void requestService(String requestCode) {
        if (requestCode.equals(ApiUrls.certificationCallCode)) {
            new ApiUrls.NetworkCall(this, this,
                    tag, requestCode).execute(
                    prefs.getString("complex"),
                    prefs.getDecrypted("userId")
            );
        } else if (requestCode.equals(ApiUrls.certificationCheckCode)) {
            new ApiUrls.NetworkCall(this, this,
                    tag, requestCode).execute(
                    prefs.getString("complex"),
                    prefs.getDecrypted("userId"),
                    code
            );
        } else if (requestCode.equals(ApiUrls.versionCheckCode)) {
            new ApiUrls.NetworkCall(this, this,
                    tag, requestCode).execute(prefs.getString("complex"));
        } else if (requestCode.equals(ApiUrls.loginProcessCode)) {
            new ApiUrls.NetworkCall(this, this,
                    tag, requestCode).execute(
                    prefs.getDecrypted("userId"),
                    prefs.getDecrypted("userPw"),
                    prefs.getString("complex"),
                    prefs.getDecrypted("appCertify")
            );
        } else if (requestCode.equals(ApiUrls.userInfoDeleteOldCode)) {
            // AppConfig.clearCode is written from the Clear_Code field in the login-reply branches
            // of onResponse that open RenewalNoticeActivity.
            new ApiUrls.NetworkCall(this, this,
                    tag, requestCode).execute(AppConfig.clearCode);
        }
    }

    /**
     * 앱 내 A액티비티(버튼을 누를 액티비티)에서 B액티비티에서의 응답값을 받아올때 사용하는 메소드
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is the one used when onResponse opens RenewalNoticeActivity. RESULT_OK
        // opens AgreeCheckActivity; a result of 1 asks the server to delete the old user data, and
        // a success reply to that clears stored login and session.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(CertifyActivity.this, AgreeCheckActivity.class));
                } else if (resultCode == 1) {
                    requestService(ApiUrls.userInfoDeleteOldCode);
                    break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or from btnBack, returns to LoginActivity; CLEAR_TOP removes screens
        // above an existing LoginActivity in the task, and this screen is finished.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == ResourceIds.btnBack) {
            onBackPressed();
        } else if (viewId == ResourceIds.txtResend) {
            // The resend link clears the entered characters before asking for a new code.
            restart();
        } else if (viewId == ResourceIds.btnConfirm) {
            // Confirm is enabled only with all four digit strings filled, so for entries A, B, 1
            // and C the code sent is AB1C.
            code = digit1 + digit2 + digit3 + digit4;
            requestService(ApiUrls.certificationCheckCode);
        }
    }

    @Override
    public void onResponse(String requestCode, String response) {
        // Stays null unless a successful login reply carries Info in its first resource.
        JSONObject resultData = null;
        // The login reply is handled entirely in this first block, which returns at its end; every
        // other request code falls through to the shared parsing below after a null check.
        if (requestCode.equals(ApiUrls.loginProcessCode)) {
            // A null login response hides the loading dialog and shows the network-error notice.
            if (response == null) {
                dialogHelper.hideLoading();
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.popupOneButton,
                            getString(StringRes.noticeTitle),
                            getString(StringRes.networkErrorMessage),
                            dismissListener
                    );
                    popupDialog.show();
                }
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(response);
                String errorCode = AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey);

                if (AppUtils2.isResultOk(errorCode, prefs)) {
                    // loginStatus is set to 1 before the renewal test, so it is stored on both
                    // branches below.
                    prefs.putInt("loginStatus", 1);

                    JSONArray resources = jsonObj.getJSONArray("Resources");

                    // Only the first entry of Resources is read; an empty array makes
                    // getJSONObject throw JSONException, which ends in the network-error notice.
                    JSONObject resource = resources.getJSONObject(0);
                    Gson userData = new Gson();
                    AppConfig.loadCallInfo(userData, resource);
                    AppConfig.setGuardInfo(this, userData, resource);

                    if (resource.has("Info")) resultData = resource.getJSONObject("Info");

                    // User_Renewal equal to N sets the certify state to required, keeps Clear_Code
                    // in AppConfig for a later delete request, and opens RenewalNoticeActivity for
                    // result 200. Any other value saves the account data and moves on to the
                    // version check.
                    if (AppUtils2.getJsonString(resultData, "User_Renewal").equals("N")) {
                        prefs.putString(
                                AppUtils2.KEY_CERTIFY_STATE,
                                AppUtils2.CERTIFY_STATE_REQUIRED
                        );

                        // Reads Clear_Code from the resource's Info object when present, otherwise
                        // from resultData, which on this path was assigned by the same Info test
                        // above.
                        String infoData = AppUtils2.getJsonString(
                                resource.has("Info") ? resource.getJSONObject("Info") : resultData,
                                "Clear_Code"
                        );

                        AppConfig.clearCode = infoData;

                        Intent intent = new Intent(this, RenewalNoticeActivity.class);
                        startActivityForResult(intent, 200);
                    } else {
                        Boolean userDataSaved = AppConfig.loadAccountInfo(this, jsonObj, prefs);
                        // When the account data is not saved, the method stops here without the
                        // version check.
                        if (!userDataSaved) return;

                        requestService(ApiUrls.versionCheckCode);
                    }
                } else if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeUnknown)) {
                    // resultCodeUnknown takes the renewal route too: the certify state is set to
                    // required, Clear_Code is copied only when Resources is present, and
                    // RenewalNoticeActivity is opened for result 200.
                    prefs.putString(
                            AppUtils2.KEY_CERTIFY_STATE,
                            AppUtils2.CERTIFY_STATE_REQUIRED
                    );

                    if (jsonObj.has("Resources")) {
                        JSONArray resources = jsonObj.getJSONArray("Resources");
                        JSONObject resource = resources.getJSONObject(0);

                        String infoData = AppUtils2.getJsonString(
                                resource.has("Info") ? resource.getJSONObject("Info") : resultData,
                                "Clear_Code"
                        );

                        AppConfig.clearCode = infoData;
                    }

                    Intent intent = new Intent(this, RenewalNoticeActivity.class);
                    startActivityForResult(intent, 200);
                } else if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeInputError)) {
                    // An input-error reply records PROVISION_PENDING under the
                    // resultCodeInputError key and shows the server's error name with an agree
                    // button, whose listener opens AgreeCheckActivity and finishes this screen.
                    prefs.putString(
                            ApiUrls.resultCodeInputError,
                            AppUtils2.PROVISION_PENDING
                    );

                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.popupOneButton,
                                getString(StringRes.agreeTitle),
                                AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey),
                                getString(StringRes.agreeButton),
                                agreeListener
                        );
                        popupDialog.show();
                    }
                } else {
                    // Any other error code shows the server's error name as a notice that only
                    // dismisses.
                    dialogHelper.hideLoading();
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.popupOneButton,
                                getString(StringRes.noticeTitle),
                                AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey),
                                dismissListener
                        );
                        popupDialog.show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, a missing Resources array or a missing first entry in the login
                // reply all end in the network-error notice.
                dialogHelper.hideLoading();
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.popupOneButton,
                            getString(StringRes.noticeTitle),
                            getString(StringRes.networkErrorMessage),
                            dismissListener
                    );
                    popupDialog.show();
                }
            }
            return;
        } else {
            if (response == null) {
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.popupOneButton,
                            getString(StringRes.noticeTitle),
                            getString(StringRes.networkErrorMessage),
                            dismissListener
                    );
                    popupDialog.show();
                }
                return;
            }
        }

        JSONObject jsonObj;
        String resultStatus;

        try {
            jsonObj = new JSONObject(response);
            resultStatus = AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey);

            if (requestCode.equals(ApiUrls.certificationCallCode)) {
                // An issue reply with any code other than success or timeout shows the server's
                // message with exitListener, which closes the screen. Timeout only reveals the
                // status text; success changes nothing on screen.
                if (!TextUtils.equals(resultStatus, ApiUrls.resultCodeSuccess) &&
                        !TextUtils.equals(resultStatus, ApiUrls.resultCodeTimeout)) {
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.popupOneButton,
                                getString(StringRes.noticeTitle),
                                AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey),
                                exitListener
                        );
                        popupDialog.show();
                    }
                } else if (TextUtils.equals(resultStatus, ApiUrls.resultCodeTimeout)) {
                    if (statusText != null) statusText.setVisibility(View.VISIBLE);
                }
            } else if (requestCode.equals(ApiUrls.certificationCheckCode)) {
                // For sign-up a passed check is saved at once and goes to JoinSuccessActivity;
                // otherwise the server message is shown first, and confirmListener saves the code
                // and takes the next step.
                if (TextUtils.equals(resultStatus, ApiUrls.resultCodeSuccess)) {
                    // The joinUser extra is tested only for presence, not for its value.
                    if (getIntent().hasExtra("joinUser")) {
                        // The stored certificate is removed before setCertify writes the new code,
                        // tagged joinUser here and with the check request code in confirmListener.
                        prefs.remove("appCertify");
                        prefs.setCertify(
                                code,
                                "joinUser"
                        );

                        goToJoinSuccess();
                    } else {
                        if (popupDialog == null) {
                            popupDialog = new MessageDialog(
                                    this,
                                    LayoutRes.popupOneButton,
                                    getString(StringRes.noticeTitle),
                                    AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey),
                                    confirmListener
                            );
                            popupDialog.show();
                        }
                    }
                } else {
                    // A failed check offers two buttons: the first closes the popup and empties
                    // the fields for another try, and the second goes through resetListener to
                    // request a fresh code.
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.popupTwoButton,
                                getString(StringRes.noticeTitle),
                                getString(StringRes.certifyFailMessage),
                                getString(StringRes.reenterButton),
                                getString(StringRes.resendButton),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideCustomPopup();
                                        clearCodeFields();
                                    }
                                },
                                resetListener
                        );
                        popupDialog.show();
                    }
                }
            } else if (requestCode.equals(ApiUrls.versionCheckCode)) {
                // The version check sends the user home in every case except a success reply whose
                // first resource needs an update. That case offers a later button, which also goes
                // home, and an update button, which opens the store listing.
                if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    JSONArray resources = jsonObj.getJSONArray("Resources");
                    JSONObject data = resources.getJSONObject(0);

                    Boolean versionFlag = AppConfig.isUpdateRequired(data);

                    if (versionFlag) {
                        if (popupDialog == null) {
                            popupDialog = new MessageDialog(
                                    this,
                                    LayoutRes.popupTwoButton,
                                    getString(StringRes.updateTitle),
                                    getString(StringRes.updateMessage),
                                    getString(StringRes.laterButton),
                                    getString(StringRes.updateButton),
                                    homeListener,
                                    marketListener
                            );
                            popupDialog.show();
                        }
                    } else {
                        // NEW_TASK with CLEAR_TASK starts the home screen in a fresh task,
                        // removing this screen and any below it from the back stack.
                        prefs.putInt("loginStatus", 1);
                        Intent intent = new Intent(this, HomeMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A non-success version reply is not shown as an error; login continues home
                    // as when no update is needed.
                    prefs.putInt("loginStatus", 1);
                    Intent intent = new Intent(this, HomeMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            } else if (requestCode.equals(ApiUrls.userInfoDeleteOldCode)) {
                try {
                    // Only a success reply clears stored login, the certification under the delete
                    // request code and the session, then finishes; other replies leave the screen
                    // as it is.
                    if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        prefs.clearLogin();
                        prefs.clearCertify(ApiUrls.userInfoDeleteOldCode);

                        AppUtils.clearSession(this);
                        CertifyActivity.this.runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                        finish();
                    }
                } catch (Exception e) {
                    // Nothing to do
                }
            }
        } catch (JSONException | NumberFormatException e) {
            // A parse failure during the version check still sends the user home, so that reply
            // cannot stop the login; any other request gets the network-error notice.
            if (requestCode.equals(ApiUrls.versionCheckCode)) {
                prefs.putInt("loginStatus", 1);
                Intent intent = new Intent(this, HomeMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if (popupDialog == null) {
                popupDialog = new MessageDialog(
                        this,
                        LayoutRes.popupOneButton,
                        getString(StringRes.noticeTitle),
                        getString(StringRes.networkErrorMessage),
                        dismissListener
                );
                popupDialog.show();
            }
        }
    }

    private void clearCodeFields() {
        // Digit strings are reset before the fields, so every watcher fired by setText("") already
        // sees all four empty and disables confirm; focus ends on the first field.
        digit4 = "";
        digit3 = "";
        digit2 = "";
        digit1 = "";

        codeField1.setText("");
        codeField2.setText("");
        codeField3.setText("");
        codeField4.setText("");
        codeField1.requestFocus();
    }

    /**
     * Shared by the resend link and the failed-check popup: empties the entry, shows the resent
     * toast and asks for a new code.
     */
    private void restart() {
        clearCodeFields();
        AppUtils2.showCustomToast(
                this,
                getLayoutInflater(),
                StringRes.certifyResentMessage
        );

        requestService(ApiUrls.certificationCallCode);
    }

    /**
     * Used only for a failed code-issue reply; pressing its button closes the popup and finishes
     * this screen.
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
            CertifyActivity.this.finish();
        }
    };

    private View.OnClickListener marketListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
            String appPackageName = getPackageName();

            // Tries the store app's market scheme first; if no activity handles it,
            // ActivityNotFoundException falls back to the store web page for the same package
            // name.
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)
                ));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                ));
            }
        }
    };

    /**
     * The later button of the update popup: login proceeds home exactly as when no update is
     * needed.
     */
    private View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();

            prefs.putInt("loginStatus", 1);
            Intent intent = new Intent(CertifyActivity.this, HomeMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Runs after a passed check when the launching intent lacks joinUser. It saves the code and
     * then picks the next step from the intent's extras, testing pwChange before joinUser, with a
     * login request as the default.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupDialog.dismiss();
            // The field is cleared here so the login reply that may follow can open its own popup.
            popupDialog = null;

            prefs.remove("appCertify");
            prefs.setCertify(
                    code,
                    ApiUrls.certificationCheckCode
            );

            if (getIntent().hasExtra("pwChange")) {
                Intent intent = new Intent(CertifyActivity.this, NewPwChangeActivity.class);
                intent.putExtra("mRegistChbService", registChbService);
                intent.putExtra("mRegistChbPersonalInfo", registChbPersonalInfo);
                intent.putExtra("ch_check_year", checkYear);
                intent.putExtra("ch_dormancy", dormancy);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (getIntent().hasExtra("joinUser")) {
                goToJoinSuccess();
            } else {
                // The login reply continues in onResponse under loginProcessCode.
                requestService(ApiUrls.loginProcessCode);
            }
        }
    };

    private View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
            restart();
        }
    };

    /**
     * Closes the popup and leaves the screen as it is, so the user can retry.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
        }
    };

    /**
     * Opened only from the input-error login reply.
     */
    private View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();

            Intent intent = new Intent(CertifyActivity.this, AgreeCheckActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Works with no popup open; resetting to null lets the next reply show a new popup.
     */
    private void hideCustomPopup() {
        if (popupDialog != null) popupDialog.dismiss();
        popupDialog = null;
    }

    /**
     * CLEAR_TOP removes screens above an existing JoinSuccessActivity in the task; this screen is
     * finished either way.
     */
    private void goToJoinSuccess() {
        Intent intent = new Intent(CertifyActivity.this, JoinSuccessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * One instance per input field; view identifies which field fired, since all four share this
     * class.
     */
    public class CodeTextWatcher implements TextWatcher {
        private View view;

        private CodeTextWatcher(View view) {
            this.view = view;
        }

        /**
         * A digit string takes its field's text when the field holds exactly one character and is
         * cleared when the field is emptied; clearCodeFields resets all the digits.
         * The confirm button's state is worked out from the four digit strings, not from the field
         * texts.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * One character stores the digit and moves focus to the next field; an empty field clears
         * the digit and, except for the first field, moves focus back. Text of two or more
         * characters leaves the digit unchanged. Each branch then re-tests all four digits to set
         * confirm.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            int viewId = view.getId();
            if (viewId == ResourceIds.editCode1) {
                if (text.length() == 1) {
                    digit1 = text;
                    codeField2.requestFocus();
                } else if (text.length() == 0) {
                    digit1 = "";
                }

                if (digit1.length() == 1 &&
                    digit2.length() == 1 &&
                    digit3.length() == 1 &&
                    digit4.length() == 1) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorEnabled
                            )
                    );
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorDisabled
                            )
                    );
                }
            } else if (viewId == ResourceIds.editCode2) {
                if (text.length() == 1) {
                    digit2 = text;
                    codeField3.requestFocus();
                } else if (text.length() == 0) {
                    digit2 = "";
                    // Emptying the second field, as a backspace does, sends focus back to the
                    // first.
                    codeField1.requestFocus();
                }

                if (digit1.length() == 1 &&
                        digit2.length() == 1 &&
                        digit3.length() == 1 &&
                        digit4.length() == 1) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorEnabled
                            )
                    );
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorDisabled
                            )
                    );
                }
            } else if (viewId == ResourceIds.editCode3) {
                if (text.length() == 1) {
                    digit3 = text;
                    codeField4.requestFocus();
                } else if (text.length() == 0) {
                    digit3 = "";
                    codeField2.requestFocus();
                }

                if (digit1.length() == 1 &&
                        digit2.length() == 1 &&
                        digit3.length() == 1 &&
                        digit4.length() == 1) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorEnabled
                            )
                    );
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorDisabled
                            )
                    );
                }
            } else if (viewId == ResourceIds.editCode4) {
                // The last field moves focus nowhere after a character.
                if (text.length() == 1) {
                    digit4 = text;
                } else if (text.length() == 0) {
                    digit4 = "";
                    codeField3.requestFocus();
                }

                // Example: with A, B and C stored and D typed into the fourth field, all four
                // lengths are 1 and confirm turns on with the enabled colour; emptying any field
                // turns it off again.
                if (digit1.length() == 1 &&
                        digit2.length() == 1 &&
                        digit3.length() == 1 &&
                        digit4.length() == 1) {
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorEnabled
                            )
                    );
                } else {
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundColor(
                            ContextCompat.getColor(
                                    CertifyActivity.this,
                                    ColorRes.colorDisabled
                            )
                    );
                }
            }
        }

        /**
         * Tints each field from its digit string, using the disabled colour when empty and the
         * filled colour otherwise. onTextChanged runs before afterTextChanged for the same edit,
         * so the digit of the field being edited still holds its previous value here.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (digit1.length() == 0) {
                AppUtils2.setBackgroundTint(
                    codeField1,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorDisabled
                    )
                );
            } else {
                AppUtils2.setBackgroundTint(
                    codeField1,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorFilled
                    )
                );
            }

            if (digit2.length() == 0) {
                AppUtils2.setBackgroundTint(
                    codeField2,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorDisabled
                    )
                );
            } else {
                AppUtils2.setBackgroundTint(
                    codeField2,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorFilled
                    )
                );
            }

            if (digit3.length() == 0) {
                AppUtils2.setBackgroundTint(
                    codeField3,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorDisabled
                    )
                );
            } else {
                AppUtils2.setBackgroundTint(
                    codeField3,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorFilled
                    )
                );
            }

            if (digit4.length() == 0) {
                AppUtils2.setBackgroundTint(
                    codeField4,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorDisabled
                    )
                );
            } else {
                AppUtils2.setBackgroundTint(
                    codeField4,
                    ContextCompat.getColorStateList(
                            CertifyActivity.this,
                            ColorRes.colorFilled
                    )
                );
            }
        }
    }
}
