/*
 * Drives the sign-in screen. Two text watchers allow the login button only when both fields hold
 * text, and a click sends the ID and password to the server. onResponse then branches on the
 * returned error code: it saves credentials, opens the renewal, agreement or certification
 * screens, or shows a message popup. A successful login chains a second request, the version
 * check, which either opens the home screen or offers an update. popupDialog is the one shared
 * dialog slot, and every path that creates a popup first calls hideCustomPopup, so at most one
 * dialog from this class is open at a time.
 */
package com.kd.One.Login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.kd.One.Main.HomeMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.AppConfig;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.CodecUtil;
import app.network.DebugLog;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {

    /**
     * Passed to every NetworkCall created in requestAction.
     */
    private String tag = "LoginActivity";
    private HomeNetPrefs prefs;
    private LinearLayout rootLayout;
    private ImageView backButton;
    private EditText idEditText;
    private EditText pwEditText;
    private TextView idFindText;
    private TextView pwFindText;
    private Button loginButton;
    /**
     * Set to 0 or 1 by the ID and password watchers; the login button is enabled only while both
     * are 1.
     */
    private int idFilled = 0;
    private int pwFilled = 0;

    /**
     * Single dialog slot shared by every popup this screen shows; null whenever no popup is held.
     */
    private MessageDialog popupDialog;

    /**
     * Dismisses the held dialog if it is visible and always nulls the field, so the null check
     * that callers make right after this always passes.
     */
    private void hideCustomPopup() {
        if(popupDialog != null) {
            if(popupDialog.isShowing()) popupDialog.dismiss();
        }
        popupDialog = null;
    }

    /**
     * Notice popup whose single button only closes it.
     */
    private void showMessage(String msg) {
        showPopup(msg, dismissListener);
    }

    /**
     * Replaces any current popup with a single-button notice titled with the notice string;
     * rightClickListener decides what the button does.
     */
    private void showPopup(String msg, View.OnClickListener rightClickListener) {
        hideCustomPopup();
        if(popupDialog == null) {
            popupDialog = new MessageDialog(this, LayoutRes.popup_single_layout, getString(StringRes.popup_title_notice), msg, rightClickListener);
            popupDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.login_layout);
        // prefs must exist before any click, since requestAction and onResponse both read it.
        prefs = new HomeNetPrefs(this);
        initViews();
    }

    @Override
    public void onResponse(String url, String result) {

        // Response to the login request. The branch taken depends on the error code, and most
        // branches end with return so nothing after them runs.
        if(url.equals(ApiUrls.loginProcessCode)) {
            if (result != null) {
                try {
                    Logger.logError(result);
                    JSONObject jsonObj = new JSONObject(result);
                    DebugLog.log("LOGIN PRCS : " + jsonObj.toString());
                    // Read once here; most of the comparisons below use this value.
                    String errorCode = AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey);

                    // Success path: the credentials are stored before Resources is read, so they
                    // stay saved even if parsing fails further down.
                    if (AppUtils2.isResultSuccess(errorCode, prefs)) {

                        // 로그인 정보 저장
                        prefs.setUserId(idEditText.getText().toString());
                        // The password is rewritten only when the typed text differs from the
                        // decrypted stored one, so an autofilled password leaves the saved entry
                        // as it is.
                        if (!pwEditText.getText().toString().equals(prefs.getDecrypted("userPw"))) prefs.setUserPw(pwEditText.getText().toString());
                        prefs.putInt("loginStatus", 1);

                        // Only the first Resources element is read; a missing or empty array
                        // throws JSONException and ends in the network error message below.
                        JSONArray resources = jsonObj.getJSONArray("Resources");
                        JSONObject resourceObj = resources.getJSONObject(0);

                        Gson parser = new Gson();
                        AppConfig.loadCallInfo(parser, resourceObj);
                        AppConfig.setGuardInfo(this, parser, resourceObj);

                        JSONObject infoObj = resourceObj.has("Info") ? resourceObj.getJSONObject("Info") : null;
                        String userRenewal = AppUtils2.getJsonString(infoObj, "User_Renewal");
                        // "N" means renewal is needed. The certify state is set to required,
                        // Clear_Code is kept in AppConfig for a later delete request, and the
                        // renewal screen is started for request code 200; the return skips the
                        // version check.
                        if (userRenewal.equals("N")) {
                            prefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);
                            AppConfig.clearCode = AppUtils2.getJsonString(resourceObj.has("Info") ? resourceObj.getJSONObject("Info") : infoObj, "Clear_Code");
                            Intent renewalIntent = new Intent(this, RenewalNoticeActivity.class);
                            startActivityForResult(renewalIntent, 200); // 결과는 onActivityResult에서 처리

                            return;
                        } else {

                            // When loadAccountInfo returns false, the flow stops here and no
                            // version check is sent.
                            if (!AppConfig.loadAccountInfo(this, jsonObj, prefs)) {
                                return;
                            }
                            // Chains the second request; its reply comes back to onResponse under
                            // versionCheckCode.
                            requestAction(ApiUrls.versionCheckCode);
                        }
                    } else if(TextUtils.equals(errorCode, ApiUrls.resultCodeUnknown)) {
                        // The unknown code also leads to the renewal screen, but unlike success it
                        // stores only the ID: no password and no loginStatus. Resources is
                        // optional here.
                        prefs.putString(AppUtils2.KEY_CERTIFY_STATE, AppUtils2.CERTIFY_STATE_REQUIRED);
                        prefs.setUserId(idEditText.getText().toString());

                        // 응답에 Resources가 있으면 Clear_Code 값 저장
                        if (jsonObj.has("Resources")) {
                            JSONArray resources = jsonObj.getJSONArray("Resources");
                            JSONObject resObj = resources.getJSONObject(0);
                            JSONObject infoObj = resObj.has("Info") ? resObj.getJSONObject("Info") : null;
                            AppConfig.clearCode = AppUtils2.getJsonString(resObj.has("Info") ? resObj.getJSONObject("Info") : infoObj, "Clear_Code");
                        }

                        Intent renewalIntent = new Intent(this, RenewalNoticeActivity.class);
                        startActivityForResult(renewalIntent, 200); // 결과는 onActivityResult에서 처리
                        return;

                    } else if(TextUtils.equals(errorCode, ApiUrls.resultCodeInputError)) {
                        // For an input error the credentials and login status are saved as on
                        // success. A pending marker is stored under the input-error code key;
                        // LoginSignUpSelectActivity removes this key when a new user signs up.
                        prefs.setUserId(idEditText.getText().toString());
                        if (!pwEditText.getText().toString().equals(prefs.getDecrypted("userPw"))) prefs.setUserPw(pwEditText.getText().toString());
                        prefs.putInt("loginStatus", 1);
                        prefs.putString(ApiUrls.resultCodeInputError, AppUtils2.PROVISION_PENDING);

                        hideCustomPopup();

                        if(popupDialog == null) {
                            // Titled popup showing the server's error name; its button opens
                            // AgreeCheckActivity through agreeClickListener.
                            popupDialog = new MessageDialog(this, LayoutRes.popup_single_layout, getString(StringRes.input_error_title), AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey), getString(StringRes.input_error_button), agreeClickListener);
                            popupDialog.show();
                        }

                        return;

                    } else if(AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeCommandError)
                            || AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeRetry)) {
                        // 인증 화면 이동 전 아이디와 비밀번호 저장
                        prefs.setUserId(idEditText.getText().toString());
                        if (!pwEditText.getText().toString().equals(prefs.getDecrypted("userPw"))) prefs.setUserPw(pwEditText.getText().toString());

                        // Covers the command-error and retry codes. The credentials are saved
                        // above before the popup; its button opens CertifyActivity and finishes
                        // this screen.
                        showPopup(AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey), certifyClickListener);
                        return;
                    } else if(TextUtils.equals(errorCode, ApiUrls.resultCodeServerError)) {
                        // A server error shows the text the server sent under the error-name key.
                        showMessage(AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey));
                        return;
                    } else if(TextUtils.equals(errorCode, ApiUrls.resultCodeUserError) || TextUtils.equals(errorCode, ApiUrls.resultCodeGroupError) || TextUtils.equals(errorCode, ApiUrls.resultCodeDeviceError)) {
                        // User, group and device errors all show the same local input-check
                        // message instead of the server text.
                        showMessage(getString(StringRes.login_input_check_message));
                        return;
                    } else if(TextUtils.equals(errorCode, ApiUrls.resultCodeTimeout)) {
                        hideCustomPopup();
                        if(popupDialog == null) {
                            // The popup for the timeout code comes from AppUtils2; its button only
                            // clears the slot.
                            popupDialog = AppUtils2.createPopupDialog(this, ApiUrls.resultCodeTimeout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideCustomPopup();
                                }
                            });
                        }

                        return;
                    } else {
                        // Any other code shows the server's error name only when it is non-empty;
                        // otherwise the response passes silently.
                        if(!TextUtils.isEmpty(AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey))) {
                            showMessage(AppUtils2.getJsonString(jsonObj, ApiUrls.errorNameKey));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A response that cannot be read shows the network error message.
                    e.printStackTrace();
                    showMessage(getString(StringRes.network_error_message));
                }
            } else {
                // A null result, for example when the request failed, gets the same network error
                // message as an unreadable body.
                showMessage(getString(StringRes.network_error_message));
            }

        } else if (url.equals(ApiUrls.versionCheckCode)) {
            // Version check reply. Any non-success code still goes to the home screen, so a failed
            // check does not block entry.
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        JSONArray resources = jsonObj.has("Resources") ? jsonObj.getJSONArray("Resources") : null;
                        // resource is null when Resources is absent and is passed as is to
                        // isUpdateRequired.
                        JSONObject resource = resources != null ? (JSONObject) resources.get(0) : null;

                        if (!AppConfig.isUpdateRequired(resource)) {
                            Intent intent = new Intent(this, HomeMainActivity.class);
                            // CLEAR_TASK together with CLEAR_TOP empties the task, so Back from
                            // home cannot return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            hideCustomPopup();
                            if(popupDialog == null) {
                                // Two-button popup: "later" continues to home through
                                // homeClickListener, and "now" opens the store listing through
                                // marketClickListener.
                                popupDialog = new MessageDialog(this, LayoutRes.popup_double_layout, getString(StringRes.update_title), getString(StringRes.update_message), getString(StringRes.update_later), getString(StringRes.update_now), homeClickListener, marketClickListener);
                                popupDialog.show();
                            }
                        }
                    } else {
                        Intent intent = new Intent(this, HomeMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }


                } catch (JSONException e) {
                }
            } else {
                showMessage(getString(StringRes.network_error_message));
            }
        } else if(url.equals(ApiUrls.userInfoDeleteOldCode)) {
            // Reply to the delete-old-login request sent from onActivityResult. On success the
            // stored login, certify data and session are cleared.
            if(result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if (AppUtils2.getJsonString(jsonObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        // 아이디와 비밀번호 reset
                        prefs.clearLogin();
                        prefs.clearCertify(ApiUrls.userInfoDeleteOldCode);

                        // 세션 초기화
                        AppUtils.clearSession(this);

                        // The fields are blanked on the UI thread. Emptying them fires the
                        // watchers, which set both flags to 0 and disable the login button.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                idEditText.setText("");
                                pwEditText.setText("");
                            }
                        });
                    }
                }  catch(Exception e) {
                    // Failures are only logged; the fields and stored data stay as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens this package's store listing through the market scheme, and falls back to the https
     * page when no activity handles that scheme.
     */
    private View.OnClickListener marketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();

            String _packageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + _packageName)));
            }
        }
    };

    /**
     * Goes to the home screen with the task cleared, the same way a login with no update needed
     * does.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();

            Intent intent = new Intent(LoginActivity.this, HomeMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
        }
    };


    /**
     * Finishes this screen after opening certification, so Back from there does not return to
     * login.
     */
    private View.OnClickListener certifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
            Intent intent = new Intent(LoginActivity.this, CertifyActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Does not finish, so Back from the agreement screen returns to this login screen.
     */
    private View.OnClickListener agreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
            Intent intent = new Intent(LoginActivity.this, AgreeCheckActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideCustomPopup();
        }
    };


    /**
     * Binds views and listeners, then autofills the saved credentials. It must run after
     * setContentView, which it relies on for findViewById.
     */
    void initViews() {
        rootLayout = findViewById(ResourceIds.mainLayoutLogin);
        backButton = findViewById(ResourceIds.btnLoginBack);

        idEditText = findViewById(ResourceIds.edtUserId);
        pwEditText = findViewById(ResourceIds.edtPw);

        idFindText = findViewById(ResourceIds.tvFindId);
        pwFindText = findViewById(ResourceIds.tvFindPw);

        loginButton = findViewById(ResourceIds.btnLogin);

        // 이벤트
        backButton.setOnClickListener(this);
        idFindText.setOnClickListener(this);
        pwFindText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 로그인 버튼 미활성화
        loginButton.setEnabled(false);

        // Tapping empty space hides the soft keyboard for both fields.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(idEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(pwEditText.getWindowToken(), 0);
            }
        });

        // Example: typing "a" into the ID field while the password is empty sets idFilled to 1 and
        // pwFilled stays 0, so the button stays disabled. Then typing "b" as the password makes
        // the password watcher see both flags at 1 and enable the button. Clearing either field
        // sets its flag to 0 and disables the button.
        idEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 아이디 칸에 데이터가 있으면 1, 없으면 0
                if(s.toString().length() == 0) {
                    idFilled = 0;
                    // 로그인 버튼 비활성화
                    AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_disabled));
                    loginButton.setEnabled(false);
                }  else {
                    idFilled = 1;
                    if(idFilled == 1 && pwFilled == 1) {
                        // 로그인 버튼 활성화
                        AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_enabled));
                        loginButton.setEnabled(true);
                    } else {
                        AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_disabled));
                        loginButton.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirrors the ID watcher for the password flag; the two watchers together keep the button
        // state in step with both fields.
        pwEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 비밀번호 칸에 데이터가 있으면 1, 없으면 0
                if(s.toString().length() == 0) {
                    pwFilled = 0;
                    // 로그인 버튼 비활성화
                    AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_disabled));
                    loginButton.setEnabled(false);
                }  else {
                    pwFilled = 1;
                    if(idFilled == 1 && pwFilled == 1) {
                        // 로그인 버튼 활성화
                        AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_enabled));
                        loginButton.setEnabled(true);
                    } else {
                        AppUtils2.setBackgroundTint(loginButton, ContextCompat.getColorStateList(LoginActivity.this, ColorRes.login_button_disabled));
                        loginButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 마지막 로그인 아이디와 비밀번호 자동 입력
        HomeNetPrefs defaultPrefs = new HomeNetPrefs(this);
        // The saved values are filled in last, after the watchers are attached, so setText fires
        // them and the button becomes enabled when both an ID and a password were saved.
        String _userId = defaultPrefs.getDecrypted("userId");
        idEditText.setText(_userId);
        pwEditText.setText(defaultPrefs.getDecrypted("userPw"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code used for both renewal launches. RESULT_OK opens the agreement
        // screen; result 1 sends the delete request with the Clear_Code stored in AppConfig.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) { // AgreeCheckActivity 이동
                Intent intent = new Intent(this, AgreeCheckActivity.class);
                startActivity(intent);

            } else if (resultCode == 1) { // 기존 로그인 정보 삭제 요청
                requestAction(ApiUrls.userInfoDeleteOldCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Besides the default back handling, it reopens the selection screen with startFlag false,
        // so that screen does not redirect straight back here because of saved credentials.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginSignUpSelectActivity.class);
        intent.putExtra("startFlag", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Back, find-ID, find-password and login clicks are dispatched by view id; the find
        // screens leave this one open.
        int id = v.getId();
        if (id == ResourceIds.btnLoginBack) {
            onBackPressed();
        } else if (id == ResourceIds.tvFindId) {
            // 아이디 찾기
            startActivity(new Intent(LoginActivity.this, NewIdFindActivity.class));
        } else if (id == ResourceIds.tvFindPw) {
            // 비밀번호 찾기
            startActivity(new Intent(LoginActivity.this, PwFindActivity.class));
        } else if (id == ResourceIds.btnLogin) {
            // 서버에 로그인 데이터 전송 및 확인
            requestAction(ApiUrls.loginProcessCode);
        }

    }

    /**
     * Every request uses this activity as its ResponseListener, and onResponse branches on the
     * same type strings. The arguments depend on the type: the version check sends the stored
     * complex value; login sends the ID, password, complex and stored appCertify; the delete
     * request sends AppConfig.clearCode.
     */
    void requestAction(String type) {
        if (type.equals(ApiUrls.versionCheckCode)) {
            new ApiUrls.NetworkCall(this, this, tag, type).execute(prefs.getString("complex"));
        } else if (type.equals(ApiUrls.loginProcessCode)) {
            String _user = idEditText.getText().toString();
            String _pw = pwEditText.getText().toString();
            // A password equal to the decrypted stored value is sent unchanged; any other typed
            // password is passed through CodecUtil.encode first.
            String encodedPw = _pw.equals(prefs.getDecrypted("userPw")) ? _pw : CodecUtil.encode(_pw);

            // Both values are checked again here, since a click can only arrive with the button
            // enabled but empty input must still not be sent.
            if (TextUtils.isEmpty(_user) || TextUtils.isEmpty(encodedPw)) {
                Toast.makeText(this, StringRes.login_input_check_message, Toast.LENGTH_SHORT).show();
            } else {
                new ApiUrls.NetworkCall(this, this, tag, type).execute(_user, encodedPw, prefs.getString("complex"), prefs.getDecrypted("appCertify"));
            }
        } else if(type.equals(ApiUrls.userInfoDeleteOldCode)) {
            new ApiUrls.NetworkCall(this, this, tag, type).execute(AppConfig.clearCode);
        }
    }
}
