/*
 * Lets a signed-in user change their password, display name and, when enabled, a four-character
 * lobby password, and offers logout and account withdrawal. onCreate fills the form from
 * HomeNetPrefs and AppConfig, wires text watchers that keep the passwordMatched flag and the
 * confirm button's tint current, and asks the server for the stored lobby password. Every server
 * call goes through requestUserInfo or loadLobbyPassword with ApiUrls.NetworkCall, and each result
 * arrives in onResponse keyed by action code. Logout and withdrawal first show a confirm dialog
 * whose confirm listener picks the request from dialogAction, while the profile change is sent
 * directly once onClick's checks pass. One dialog field holds any open message dialog and a new
 * one is created only while it is null.
 */
package com.kd.One.MyPage;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.kd.One.Main.MainApplication;
import com.kd.One.Views.CustomScrollView;
import com.kd.One.naviencall.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils;
import app.network.AppUtils2;
import app.network.CodecUtil;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewUserInfoChangeActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String logTag = "NewUserInfoChangeActivity";
    private ImageView backButton;
    private TextView userIdText;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private EditText phoneNumberEdit;
    private EditText nameEdit;
    private TextView phonePrefixLabel;
    private TextView phoneSuffixLabel;
    private Button confirmButton;
    private TextView option1Text;
    private TextView option2Text;
    /**
     * Set to one of the actionOption values; submitActionListener reads it to choose which request
     * to send when a confirm dialog is accepted.
     */
    private int dialogAction;
    /**
     * Holds the name field's latest text: it starts from AppConfig.smartPhone, the name watcher
     * overwrites it on every change, and it is the name the change request sends and the value
     * saved to AppConfig.smartPhone on success.
     */
    private String originalName = "";
    private MessageDialog dialog;
    private CustomScrollView scrollView;
    private TextView passwordStatusText;
    private TextView confirmPasswordStatusText;
    private LoadingDialog progressDialog;
    private HomeNetPrefs settingsHelper;
    private EditText lobbyPasswordEdit;
    /**
     * Copied from the new-password field on every keystroke; sent with the change request and
     * stored through setUserPw only after the server reports success.
     */
    private String newPassword = "";

    // 비밀번호 규칙: 숫자, 특수문자, 영문 소문자, 영문 대문자를 모두 포함한 10~20자
    private String passwordRegex = "^(?=.*\\d)(?=.*[.,<>?/'\"~*&(){}|_`:;!@#$%^*+=\u318d<>\\[\\]\\\\-])(?=.*[a-z])(?=.*[A-Z]).{10,20}$";
    // RegEx 비밀번호검증
    private Matcher passwordMatcher;
    /**
     * 1 only when the new password satisfies passwordRegex and equals the confirm field, 0
     * otherwise; both password watchers recompute it. For example "Abcdefgh1!" in both fields
     * gives 1, while "abcdefgh1!" lacks an upper-case letter and gives 0.
     */
    private int passwordMatched = 0;
    // 확인 대화상자에서 실행할 동작
    private int actionOption1 = 1;
    private int actionOption2 = 2;
    private int actionOption3 = 3;
    /**
     * Shared by the logout and withdrawal confirm dialogs; any dialogAction other than 1 or 2
     * falls through to the profile change request.
     */
    private View.OnClickListener submitActionListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewUserInfoChangeActivity.this.dialog.dismiss();
            NewUserInfoChangeActivity.this.dialog = null;

            if (NewUserInfoChangeActivity.this.dialogAction == actionOption1) {
                //로그아웃
                NewUserInfoChangeActivity.this.requestUserInfo(ApiUrls.userInfoLogoutCode);
            } else if (NewUserInfoChangeActivity.this.dialogAction == actionOption2) {
                //회원탈퇴
                NewUserInfoChangeActivity.this.requestUserInfo(ApiUrls.userInfoDeleteCode);
            } else {
                //회원정보변경
                NewUserInfoChangeActivity.this.requestUserInfo(ApiUrls.userInfoChangeCode);

            }
        }
    };
    /**
     * Closes the dialog and keeps the user on the form; clearing the field lets the null checks
     * open the next dialog.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewUserInfoChangeActivity.this.dialog.dismiss();
            NewUserInfoChangeActivity.this.dialog = null;
        }
    };
    private View.OnClickListener finishListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewUserInfoChangeActivity.this.dialog.dismiss();
            NewUserInfoChangeActivity.this.dialog = null;
            NewUserInfoChangeActivity.this.onBackPressed();
        }
    };
    /**
     * Used for access-denied results; closing the dialog hands the activity to
     * MainApplication.logout.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewUserInfoChangeActivity.this.dialog.dismiss();
            NewUserInfoChangeActivity.this.dialog = null;
            MainApplication.logout(NewUserInfoChangeActivity.this);
        }
    };

    /**
     * getVisibility() != 0 compares with View.VISIBLE: a hidden lobby field always passes and a
     * visible one needs exactly four characters, so "1234" passes and "123" fails. A missing field
     * fails.
     */
    private boolean isLobbyPasswordValid() {
        return this.lobbyPasswordEdit != null && (this.lobbyPasswordEdit.getVisibility() != 0 || this.lobbyPasswordEdit.length() == 4);
    }

    // 버튼 활성화용 이름 입력 체크
    private boolean isNameFilled() {
        return this.nameEdit != null && this.nameEdit.getText().length() > 0;
    }
    // 버튼 활성화용 비밀번호 체크
    private boolean isPasswordMatched() {
        return this.passwordMatched == 1;
    }

    /**
     * Called after a successful profile change so nothing can be edited or tapped during the delay
     * before finish.
     */
    private void disableInputs() {
        if (this.newPasswordEdit != null) {
            this.newPasswordEdit.setEnabled(false);
        }
        if (this.confirmPasswordEdit != null) {
            this.confirmPasswordEdit.setEnabled(false);
        }
        if (this.phoneNumberEdit != null) {
            this.phoneNumberEdit.setEnabled(false);
        }
        if (this.nameEdit != null) {
            this.nameEdit.setEnabled(false);
        }
        if (this.lobbyPasswordEdit != null) {
            this.lobbyPasswordEdit.setEnabled(false);
        }
        if (this.confirmButton != null) {
            this.confirmButton.setEnabled(false);
        }
        if (this.option2Text != null) {
            this.option2Text.setEnabled(false);
        }
        if (this.option1Text != null) {
            this.option1Text.setEnabled(false);
        }
    }

    private void updateSubmitButton(boolean passwordOk, boolean nameOk, boolean lobbyPasswordOk) {
        // Any failing check picks the disabled colour. Only the tint changes and setEnabled is not
        // called here, so onClick repeats the checks before sending.
        int colorRes = (!passwordOk || !nameOk || !lobbyPasswordOk) ? ColorRes.buttonDisabled : ColorRes.buttonEnabled;
        AppUtils2.setBackgroundTint(this.confirmButton, ContextCompat.getColorStateList(this, colorRes));
    }

    void loadLobbyPassword() {
        // Reads the decrypted stored login password; an empty value stops with a toast and no
        // request, otherwise it is sent as the only parameter of the userInfoCode request, whose
        // answer fills the lobby field in onResponse.
        String userPw = this.settingsHelper.getDecrypted("userPw");
        if (TextUtils.isEmpty(userPw)) {
            Toast.makeText(this, "User password is invalid", Toast.LENGTH_SHORT).show();
        } else {
            new ApiUrls.NetworkCall(this, this, this.logTag, ApiUrls.userInfoCode).execute(new String[]{userPw});
        }
    }

    @Override
    public void onResponse(String actionCode, String responseBody) {
        if (responseBody != null) {
            try {
                JSONObject response = new JSONObject(responseBody);
                // The success code is checked before the action code, so every non-success result,
                // whatever the action, goes to the branch at the end of this if.
                if (AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    if (actionCode.equals(ApiUrls.userInfoCode)) {
                        String lobbyPw = AppUtils2.getJsonString(response, "User_Lobby_Pw");
                        // An empty lobby value leaves the field as is. setText fires the lobby
                        // watcher, which refreshes the button tint.
                        if (this.lobbyPasswordEdit != null && !TextUtils.isEmpty(lobbyPw)) {
                            this.lobbyPasswordEdit.setText(lobbyPw);
                        }
                    } else {
                        if (actionCode.equals(ApiUrls.userInfoLogoutCode)) {
                            //로그아웃이 성공하면

                            this.settingsHelper.clearLogin();
                            // Stored login and certification data are cleared, then
                            // AppUtils.clearSession runs, all before MainApplication.logout is
                            // called.
                            this.settingsHelper.clearCertify(ApiUrls.userInfoLogoutCode);
                            AppUtils.clearSession(this);

                            MainApplication.logout(this);
                        }else if (actionCode.equals(ApiUrls.userInfoDeleteCode)) {

                            //회원탈퇴가 성공하면
                            MainApplication.signOut(this);
                        }else if (actionCode.equals(ApiUrls.userInfoChangeCode)) {

                            //회원정보변경이 성공하면.
                            if (AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                                // Only now is the new password saved through setUserPw, and the
                                // latest name text becomes AppConfig.smartPhone, which initViews
                                // reads to fill the name field next time.
                                this.settingsHelper.setUserPw(this.newPassword);
                                AppConfig.smartPhone = this.originalName;
                                disableInputs();

                                AppUtils2.showCustomToast(this, getLayoutInflater(), StringRes.userInfoChanged);
                                // finish runs one second later on the main thread, leaving the
                                // toast on screen while disableInputs keeps the form locked.
                                new Handler(getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                //회원정보변경에 실패했을때
                                if (AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                                    if (this.dialog == null) {
                                        this.dialog = new MessageDialog(this, LayoutRes.messageDialog,getString(StringRes.accessDeniedTitle),
                                                AppUtils2.getJsonString(response, ApiUrls.errorNameKey), logoutListener);
                                        this.dialog.show();
                                    }
                                } else{
                                    if (this.dialog == null) {
                                        this.dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.userInfoTitle),
                                                AppUtils2.getJsonString(response, ApiUrls.errorNameKey), dismissListener);
                                        this.dialog.show();
                                    }
                                }
                            }
                        }
                    }
                } else if (this.dialog == null) {
                    // Any non-success code shows the server's error name. Access denied on the
                    // profile change logs the user out; other codes keep the user on the screen.
                    boolean accessDenied = actionCode.equals(ApiUrls.userInfoChangeCode)
                            && AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied);
                    this.dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(accessDenied ? StringRes.accessDeniedTitle : StringRes.userInfoTitle),
                            AppUtils2.getJsonString(response, ApiUrls.errorNameKey), accessDenied ? logoutListener : dismissListener);
                    this.dialog.show();
                }
            } catch (JSONException exception) {
                // A malformed body is only printed; no dialog appears and the form stays as it
                // was.
                exception.printStackTrace();
            }
        } else if (this.dialog == null) {
            // A null body means the call failed; the network-error dialog keeps the user on the
            // form.
            this.dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.userInfoTitle), getString(StringRes.networkError), dismissListener);
            this.dialog.show();
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.userInfoBackButton) {
            onBackPressed();
        } else if (viewId == ResourceIds.userInfoConfirmButton) {
                // 전체 다 입력이 되었는지 판별
                if (this.newPasswordEdit.getText().length() == 0 || this.confirmPasswordEdit.getText().length() == 0
                || this.nameEdit.getText().length() == 0 || !isLobbyPasswordValid()) {
                    if (this.dialog == null) {
                        this.dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.userInfoTitle), getString(StringRes.userInfoEmptyField), dismissListener);
                        this.dialog.show();
                    }
                } else {
                    // The password rule and the match are not re-checked here; they come only from
                    // passwordMatched, which the watchers keep current.
                    boolean passwordMatched = this.passwordMatched != 0;
                    if (passwordMatched) {
                        // dialogAction becomes 3 but no confirm dialog opens; the change request
                        // is sent at once.
                        this.dialogAction = actionOption3;
                        requestUserInfo(ApiUrls.userInfoChangeCode);

                    } else if (this.dialog == null) {
                        this.dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.userInfoTitle), getString(StringRes.userInfoPasswordInvalid), dismissListener);
                        this.dialog.show();
                    }

                }
        } else if (viewId == ResourceIds.logoutText) {
            //로그아웃
            this.dialogAction = actionOption1;
            if (this.dialog == null) {
                this.dialog = new MessageDialog(this, LayoutRes.confirmDialog, getString(StringRes.logout), getString(StringRes.logoutMessage),
                        getString(StringRes.cancel), getString(StringRes.logout), this.dismissListener, this.submitActionListener);
                this.dialog.show();
            }
        } else if (viewId == ResourceIds.withdrawText) {
            this.dialogAction = actionOption2;
            //회원탈퇴
            if (this.dialog == null) {
                this.dialog = new MessageDialog(this, LayoutRes.confirmDialog, getString(StringRes.withdraw), getString(StringRes.withdrawMessage),
                        getString(StringRes.cancel), getString(StringRes.withdrawConfirm), this.dismissListener, this.submitActionListener);
                this.dialog.show();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewUserInfoChange);
        AppUtils2.setupActivity(this);
        this.settingsHelper = new HomeNetPrefs(this);
        this.progressDialog = new LoadingDialog(this);
        initViews();
        loadLobbyPassword();
    }

    void initViews() {
        this.scrollView = findViewById(ResourceIds.userInfoScrollView);
        this.backButton = findViewById(ResourceIds.userInfoBackButton);
        this.userIdText = findViewById(ResourceIds.userIdText);
        this.newPasswordEdit = findViewById(ResourceIds.newPasswordEdit);
        this.confirmPasswordEdit = findViewById(ResourceIds.confirmPasswordEdit);
        this.phoneNumberEdit = findViewById(ResourceIds.phoneNumberEdit);
        this.nameEdit = findViewById(ResourceIds.nameEdit);
        this.phonePrefixLabel = findViewById(ResourceIds.phonePrefixLabel);
        this.phoneSuffixLabel = findViewById(ResourceIds.phoneSuffixLabel);
        this.confirmButton = findViewById(ResourceIds.userInfoConfirmButton);
        this.option1Text = findViewById(ResourceIds.logoutText);
        this.option2Text = findViewById(ResourceIds.withdrawText);
        this.passwordStatusText = findViewById(ResourceIds.passwordStatusText);
        this.confirmPasswordStatusText = findViewById(ResourceIds.confirmPasswordStatusText);
        // The lobby field and its label are shown only when the stored complexFlag is "1"; when
        // hidden, isLobbyPasswordValid always passes.
        boolean complexPasswordEnabled = TextUtils.equals(this.settingsHelper.getString("complexFlag"), "1");
        this.lobbyPasswordEdit = findViewById(ResourceIds.lobbyPasswordEdit);
        findViewById(ResourceIds.lobbyPasswordLabel).setVisibility(complexPasswordEnabled ? View.VISIBLE : View.GONE);
        this.lobbyPasswordEdit.setVisibility(complexPasswordEnabled ? View.VISIBLE : View.GONE);
        this.backButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.option1Text.setOnClickListener(this);
        this.option2Text.setOnClickListener(this);

        // The user ID is shown from decrypted preferences; the phone field is filled from
        // AppConfig.userNm and disabled so it cannot be edited.
        this.userIdText.setText(this.settingsHelper.getDecrypted("userId"));
        this.nameEdit.setText(AppConfig.smartPhone);
        this.phoneNumberEdit.setText(AppConfig.userNm);
        this.phoneNumberEdit.setEnabled(false);
        String dong = AppConfig.dong;
        // A value starting with '0' keeps characters 1 to 3, so "0105" becomes "105"; an empty
        // value or one not starting with '0' is shown unchanged. substring(1, 4) needs at least
        // four characters.
        if (!(TextUtils.isEmpty(dong) || dong.charAt(0) != '0')) {
            dong = dong.substring(1, 4);
        }
        String ho = AppConfig.ho;
        if (!(TextUtils.isEmpty(ho) || ho.charAt(0) != '0')) {
            ho = ho.substring(1, 4);
        }
        // The dong value goes to phoneSuffixLabel and the ho value to phonePrefixLabel, each
        // followed by its suffix string.
        this.phoneSuffixLabel.setText(dong + getString(StringRes.dongSuffix));
        this.phonePrefixLabel.setText(ho + getString(StringRes.hoSuffix));
        this.scrollView.setEditText(this.newPasswordEdit);
        this.newPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            //비밀번호 영역에 텍스트변경시 발생
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                NewUserInfoChangeActivity newUserInfoChangeActivity = NewUserInfoChangeActivity.this;
                // The pattern is compiled on every keystroke and matched against the whole text;
                // newPassword is updated whatever the outcome.
                newUserInfoChangeActivity.passwordMatcher = Pattern.compile(newUserInfoChangeActivity.passwordRegex).matcher(charSequence.toString());
                NewUserInfoChangeActivity.this.newPassword = charSequence.toString();

                if (passwordMatcher.matches()) {
                    //비밀번호 조건이 만족하면

                    if (NewUserInfoChangeActivity.this.newPasswordEdit.getText().toString().equals(NewUserInfoChangeActivity.this.confirmPasswordEdit.getText().toString())) {
                        NewUserInfoChangeActivity.this.passwordMatched = 1;
                        passwordStatusText.setText(getString(StringRes.passwordRuleOk));
                        passwordStatusText.setTextColor(getResources().getColor(ColorRes.statusOk));
                        newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
                    } else {
                        //비밀번호 조건이 만족하지만 비밀번호 확인과 불일치하는경우
                        passwordStatusText.setText(getString(StringRes.passwordRuleOk));
                        passwordStatusText.setTextColor(getResources().getColor(ColorRes.statusOk));
                        NewUserInfoChangeActivity.this.passwordMatched = 0;
                        newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
                    }
                } else {
                    //비밀번호 조건 조차 안되는 경우

                    NewUserInfoChangeActivity.this.passwordMatched = 0;
                    passwordStatusText.setText(getString(StringRes.passwordRuleError));
                    passwordStatusText.setTextColor(getResources().getColor(ColorRes.statusError));
                    newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
                }
            }
        });
        this.confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            //비밀번호 확인 영역에 텍스트 변경시
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // The status shows equality of the two fields; the flag also needs the password rule.
                if (NewUserInfoChangeActivity.this.newPasswordEdit.getText().toString().equals(NewUserInfoChangeActivity.this.confirmPasswordEdit.getText().toString())) {
                    //입력이 두번다 일치하면

                    NewUserInfoChangeActivity.this.passwordMatched = Pattern.compile(NewUserInfoChangeActivity.this.passwordRegex).matcher(NewUserInfoChangeActivity.this.newPasswordEdit.getText().toString()).matches() ? 1 : 0;
                    confirmPasswordStatusText.setText(getString(StringRes.passwordConfirmOk));
                    confirmPasswordStatusText.setTextColor(getResources().getColor(ColorRes.statusOk));
                    NewUserInfoChangeActivity newUserInfoChangeActivity = NewUserInfoChangeActivity.this;
                    newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
                } else {
                    //입력이 서로 다르면
                    confirmPasswordStatusText.setText(getString(StringRes.passwordConfirmError));
                    confirmPasswordStatusText.setTextColor(getResources().getColor(ColorRes.statusError));
                    NewUserInfoChangeActivity.this.passwordMatched = 0;
                    NewUserInfoChangeActivity newUserInfoChangeActivity = NewUserInfoChangeActivity.this;
                    newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
                }

            }
        });
        this.lobbyPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                NewUserInfoChangeActivity newUserInfoChangeActivity = NewUserInfoChangeActivity.this;
                // The lobby field does not change passwordMatched; it only refreshes the tint
                // through the four-character check.
                newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
            }
        });
        // Set here because the name watcher is added below, after nameEdit.setText ran earlier
        // without firing it; from now on the watcher keeps this in step with the field.
        this.originalName = AppConfig.smartPhone;
        this.nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                NewUserInfoChangeActivity.this.originalName = charSequence.toString();
                NewUserInfoChangeActivity newUserInfoChangeActivity = NewUserInfoChangeActivity.this;
                newUserInfoChangeActivity.updateSubmitButton(newUserInfoChangeActivity.isPasswordMatched(), newUserInfoChangeActivity.isNameFilled(), newUserInfoChangeActivity.isLobbyPasswordValid());
            }
        });

    }

    /**
     * Logout and withdrawal send no parameters; the change request sends the encoded new password,
     * the name text and the lobby field text, in that order, and passes the lobby text even when
     * the field is hidden. An unrecognised code sends nothing.
     */
    void requestUserInfo(String actionCode) {
        if (actionCode.equals(ApiUrls.userInfoLogoutCode)) {
            //로그아웃
            new ApiUrls.NetworkCall(this, this, this.logTag, actionCode).execute(new String[0]);
        } else if (actionCode.equals(ApiUrls.userInfoDeleteCode)) {
            //회원탈퇴
            new ApiUrls.NetworkCall(this, this, this.logTag, actionCode).execute(new String[0]);
        } else if (actionCode.equals(ApiUrls.userInfoChangeCode)) {
            //회원정보변경
            String[] paramsArray = new String[]{CodecUtil.encode(this.newPassword), this.originalName, this.lobbyPasswordEdit.getText().toString()};
            new ApiUrls.NetworkCall(this, this, this.logTag, actionCode).execute(paramsArray);
        }
    }
}
