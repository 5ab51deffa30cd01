/*
 * Lets a user set a new password in two fields, checks it as they type, and sends it to the server
 * only when the first field meets the password pattern and both fields are equal. pwValidState is
 * the gate shared by the two text watchers and the submit handler. A successful change shows a
 * dialog, and its confirm handler either sends the agreement flags received at launch (with auto
 * login enabled) or returns to the login screen. A successful agreement reply then clears the
 * login and also returns to LoginActivity. All error paths share one dialog field.
 */
package com.kd.One.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import dialog.MessageDialog;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.CodecUtil;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.network.SaveConfigPrefs;
import app.network.ServiceItem;
import app.network.ServiceRequest;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class NewPwChangeActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {

    // UI
    private ImageView backButton;
    private EditText pwInput, pwConfirmInput;
    private Button submitButton;
    private TextView pwStatusText, pwConfirmStatusText;
    private LinearLayout hideKeyboardLayout;

    // objects
    private HomeNetPrefs sessionStore;
    /**
     * Passed to every NetworkCall this screen starts.
     */
    private String logTag = "NewPwChaneActivity";
    /**
     * The single dialog this screen holds. Each show path creates it only when it is null, and
     * both click listeners null it after dismissing, so a reply that arrives while a dialog is
     * open shows nothing.
     */
    private MessageDialog loadingDialog;
    /**
     * 1 means submit may send the change: the typed password matches the pattern and equals the
     * confirmation. Any edit that breaks either condition sets it back to 0.
     */
    private int pwValidState = 0;

    // reg
    private Matcher pwMatcher;
    /**
     * Requires at least one digit, one symbol from the bracketed set, one lowercase and one
     * uppercase ASCII letter, and 10 to 20 characters in total. Example: "Abcdefgh1!" (10
     * characters) matches, while "abcdefgh1!" fails for lack of an uppercase letter.
     */
    private String pwPattern = "^(?=.*\\d)(?=.*[.,<>?/'\"~*&(){}|_`:;!@#$%^*+=\u318d<>\\[\\]\\\\-])(?=.*[a-z])(?=.*[A-Z]).{10,20}$";
    /**
     * Latest text of each field, kept so that each watcher can compare against the other field
     * without reading the view.
     */
    private String pwText = "";
    private String pwConfirmText = "";

    // 사용자 약관동의
    boolean registServiceAgreed = false;
    /**
     * These agreement flags are read from the launch intent in onCreate, and each true one adds an
     * item to the agreement request.
     */
    boolean personalInfoAgreed = false;
    boolean checkYearFlag = false;
    boolean dormancyFlag = false;

    /**
     * Dispatches on requestCode. A null result shows the network error dialog whatever the code,
     * unparsable JSON does the same, and a parsed reply for any other code is ignored.
     */
    @Override
    public void onResponse(String requestCode, String result) {

        // 응답이 왔을때 처리
        if (result != null) {
            try {

                JSONObject resultJson = new JSONObject(result);

                // 비밀번호 변경 응답 처리
                if (requestCode.equals(ApiUrls.pwChangeResetCode)) {

                    // 성공시
                    if (AppUtils2.getJsonValue(resultJson, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        // 자동로그인이 아닌 경우만 로그아웃해야 한다
                        if (!sessionStore.getString(AppUtils2.autoLoginKey).equals(AppUtils2.autoLoginEnabled)) {
                            // Without auto login the login is cleared at once. With auto login,
                            // clearLogin waits for the agreement reply, after the agreement
                            // request has read complex and userId from the store.
                            sessionStore.clearLogin();
                        }
                        new SaveConfigPrefs(getBaseContext()).clear2();

                        // 안내 메시지
                        if (loadingDialog == null) {
                            // confirmListener picks the next step once the user acknowledges the
                            // success message.
                            loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.pw_change_done_title), getString(StringRes.pw_change_done_message), confirmListener);
                            loadingDialog.show();
                        }

                    } else {
                        // 비밀번호 변경 실패 시
                        if (loadingDialog == null) {
                            // The server's error name from the reply is used as the dialog
                            // message.
                            loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.pw_change_fail_title), AppUtils2.getJsonValue(resultJson, ApiUrls.errorNameKey), dismissListener);
                            loadingDialog.show();
                        }
                    }
                }

                // 약관동의 응답 처리
                else if(requestCode.equals(ApiUrls.provisionAgree2Code)) {

                    if (AppUtils2.getJsonValue(resultJson, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        // 자동로그인 정보 삭제 (자동 로그인 해제)
                        sessionStore.remove(AppUtils2.autoLoginKey);

                        // The auto login key and the login are both cleared here, so this path
                        // also ends logged out.
                        sessionStore.clearLogin();

                        // 로그인 화면으로 이동
                        Intent intent = new Intent(this, LoginActivity.class);
                        // If LoginActivity is already in the task, the activities above it are
                        // cleared rather than a new copy being stacked on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish(); //현재 액티비티 종료
                        
                    } else {
                        if (loadingDialog == null) {
                            loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.pw_change_fail_title), AppUtils2.getJsonValue(resultJson, ApiUrls.errorNameKey), dismissListener);
                            loadingDialog.show();
                        }
                    }
                }
            } catch (JSONException e) {
                if (loadingDialog == null) {
                    loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.pw_change_fail_title), getString(StringRes.network_error_message), dismissListener);
                    loadingDialog.show();
                }
            }
        } else {
            if (loadingDialog == null) {
                loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.pw_change_fail_title), getString(StringRes.network_error_message), dismissListener);
                loadingDialog.show();
            }
        }
    }

    /**
     * Must run after setContentView so the view lookups succeed; onCreate calls it in that order.
     */
    void initViews() {
        backButton = findViewById(ResourceIds.new_pw_back);
        pwInput = findViewById(ResourceIds.new_pw_input);
        pwConfirmInput = findViewById(ResourceIds.new_pw_confirm_input);
        submitButton = findViewById(ResourceIds.new_pw_submit);
        pwStatusText = findViewById(ResourceIds.new_pw_status);
        pwConfirmStatusText = findViewById(ResourceIds.new_pw_confirm_status);
        hideKeyboardLayout = findViewById(ResourceIds.new_pw_layout);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Tapping the background hides the soft keyboard for both fields.
        hideKeyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pwInput.getWindowToken(), 0);    // 레이아웃 클릭시 바로 키보드 숨김
                imm.hideSoftInputFromWindow(pwConfirmInput.getWindowToken(), 0);    // 레이아웃 클릭시 바로 키보드 숨김
            }
        });
        // 비밀번호 입력 레이아웃
        pwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pattern is compiled again on every keystroke. The match result sets the
                // status line, and together with pwConfirmText it sets pwValidState.
                pwMatcher = Pattern.compile(pwPattern).matcher(s.toString());
                pwText = s.toString();
                if (pwMatcher.matches()) {
                    // Example: typing "Abcdefgh1!" while the confirmation already holds the same
                    // text gives state 1. If the confirmation is still empty, the status reads
                    // valid but the state stays 0 and the button stays inactive.
                    if (pwText.equals(pwConfirmText)) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.button_active));
                        pwValidState = 1;
                        pwStatusText.setText(getString(StringRes.pw_valid_message));
                        pwStatusText.setTextColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.text_ok));
                    } else {
                        pwStatusText.setText(getString(StringRes.pw_valid_message));
                        pwStatusText.setTextColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.text_ok));
                        pwValidState = 0;
                        submitButton.setBackgroundColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.button_inactive));
                    }
                } else {
                    pwValidState = 0;
                    pwStatusText.setText(getString(StringRes.pw_invalid_message));
                    pwStatusText.setTextColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.text_error));
                    // 비밀번호 변경 불가능 하도록 처리해야 한다
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.button_inactive));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 비밀번호 확인 레이아웃
        pwConfirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                pwConfirmText = s.toString();
                // Typing the confirmation last can also switch state to 1, but only when pwText
                // matches the pattern.
                if (pwText.equals(pwConfirmText)) {
                    // Example: pwText "abc" with confirmation "abc" shows the match message but
                    // leaves the state at 0 and the button inactive.
                    boolean pwPatternOk = Pattern.compile(pwPattern).matcher(pwText).matches();
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewPwChangeActivity.this, pwPatternOk ? ColorRes.button_active : ColorRes.button_inactive));
                    pwValidState = pwPatternOk ? 1 : 0;
                    pwConfirmStatusText.setText(getString(StringRes.pw_match_message));
                    pwConfirmStatusText.setTextColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.text_ok));
                } else {
                    // 비밀번호 변경 불가능 하도록 처리해야 한다
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.button_inactive));
                    // The mismatch message and state 0 apply whatever the first field holds.
                    pwConfirmStatusText.setText(getString(StringRes.pw_mismatch_message));
                    pwConfirmStatusText.setTextColor(ContextCompat.getColor(NewPwChangeActivity.this, ColorRes.text_error));
                    pwValidState = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * path is passed to NetworkCall and comes back as requestCode in onResponse, which chooses the
     * branch there.
     */
    void requestAction(String path) {
        if (path.equals(ApiUrls.pwChangeResetCode)) {
            // Only the encoded form of pwText is sent, along with the stored complex and the
            // decrypted user ID.
            String encryPassword = CodecUtil.encode(pwText);
            new ApiUrls.NetworkCall(this, this, logTag, path).execute(sessionStore.getString("complex"), sessionStore.getDecrypted("userId"), encryPassword);
        } else if (path.equals(ApiUrls.provisionAgree2Code)) {
            // 약관 동의 요청파라미터 설정
            ServiceRequest itemList = new ServiceRequest();

            itemList.setComplex(sessionStore.getString("complex"));
            itemList.setUserId(sessionStore.getDecrypted("userId"));

            // Each true flag adds one item with a fixed code; with no flag set, no item is added.
            if (registServiceAgreed) {
                itemList.getItems().add(new ServiceItem("1"));
            }

            if (personalInfoAgreed) {
                itemList.getItems().add(new ServiceItem("3"));
            }

            if (checkYearFlag) {
                itemList.getItems().add(new ServiceItem("4"));
            }

            if (dormancyFlag) {
                itemList.getItems().add(new ServiceItem("5"));
            }

            // 약관 동의 호출
            Gson gson = new Gson();
            // Gson turns the whole request object into one JSON string, which is the only
            // argument.
            new ApiUrls.NetworkCall(this, this, logTag, path).execute(gson.toJson(itemList));

        }

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResourceIds.new_pw_back) {
            onBackPressed();
        }

        // 비밀번호 변경
        else if (id == ResourceIds.new_pw_submit) {
            // The button is never disabled, only recoloured, so taps while the state is 0 are
            // silently ignored here.
            if (pwValidState == 1) {
                // 비밀번호 변경 요청
                requestAction(ApiUrls.pwChangeResetCode);
            }
        }
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is nulled before any next step so that a later reply can show a new
            // dialog.
            loadingDialog.dismiss();
            loadingDialog = null;

            // 자동로그인 상태에서만 약관 동의 요청
            if (sessionStore.getString(AppUtils2.autoLoginKey)
                    .equals(AppUtils2.autoLoginEnabled)) {
                // 약관 동의 요청
                requestAction(ApiUrls.provisionAgree2Code);
            } else {
                // 로그인 화면으로 이동
                Intent intent = new Intent(NewPwChangeActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish(); //현재 액티비티 종료
            }
        }
    };

    /**
     * Used for every failure dialog; it only closes the dialog and leaves the screen open.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_pw_change);

        // Must exist before any click or reply, because both read it.
        sessionStore = new HomeNetPrefs(this);

        // 사용자 약관동의 전달인자
        registServiceAgreed = getIntent().getBooleanExtra("mRegistChbService", false);
        // Missing extras default to false, which leaves that agreement item out of the request.
        personalInfoAgreed = getIntent().getBooleanExtra("mRegistChbPersonalInfo", false);
        checkYearFlag = getIntent().getBooleanExtra("ch_check_year", false);
        dormancyFlag = getIntent().getBooleanExtra("ch_dormancy", false);

        initViews();
    }

}
