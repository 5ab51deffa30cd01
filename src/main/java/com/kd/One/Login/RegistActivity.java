/*
 * Runs the sign-up form: seven inputs are watched as the user types, an ID duplicate check is sent
 * to the server, and submitting sends a join request. Each text watcher copies its field into a
 * string field (userId, password, name, birth and the phone parts), updates the status texts and
 * repaints the submit button; sendRequest sends these copies, not the views. The idChecked flag is
 * cleared on every ID edit and set only by a duplicate-check reply saying the ID is free, and
 * validateForm will not submit until it is set. onResponse handles both server replies by suffix,
 * and the confirm button of the join-complete popup stores the credentials in HomeNetPrefs and
 * moves on to CertifyActivity. Agreement flags come from the launching intent and become service
 * items in the join request.
 */
package com.kd.One.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.kd.One.Views.CustomEditTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.CodecUtil;
import app.network.HomeNetPrefs;
import app.network.JoinRequest;
import app.network.Logger;
import app.network.ResponseListener;
import app.network.ServiceItem;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.LoadingDialog;
import dialog.MessageDialog;

/**
 * 회원가입
 */
public class RegistActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {
    /**
     * Log tag, also passed to both NetworkCall requests this screen starts.
     */
    private String TAG = "RegistActivity";

    /**
     * Preferences wrapper that supplies the "complex" value sent with both requests, and that
     * receives the user's ID, password and flags after a join.
     */
    private HomeNetPrefs presenter;
    //작업 처리중 표시하는 창
    private LoadingDialog loadingDialog;
    //alert dialog
    private MessageDialog popupDialog;

    private ImageView backButton;
    private CustomEditTextView idInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText nameInput;
    private EditText birthInput;
    private EditText phoneMiddleInput;
    private EditText phoneLastInput;
    private TextView idStatusText;
    private TextView passwordStatusText;
    private TextView confirmStatusText;
    private Button checkIdButton;
    private Button submitButton;

    /**
     * Cleared by the ID watcher on every keystroke and set only when a duplicate-check reply says
     * the current ID does not overlap; validateForm blocks submission while it is false.
     */
    private boolean idChecked = false;
    /**
     * The trimmed ID sent with the latest duplicate-check request.
     */
    private String checkingId = "";
    /**
     * Shared by the ID, password and confirm watchers; each one reassigns it before use, so it
     * carries nothing from one call to the next.
     */
    private Matcher matcher;
    /**
     * Five to twenty ASCII letters or digits, with no spaces or other characters.
     */
    private String idPattern = "^[A-Za-z0-9]{5,20}$";

    /**
     * Requires at least one digit, one of the listed special characters, one lowercase and one
     * uppercase letter, with a total length of 10 to 20; for example "Abcdefgh1!" (10 chars)
     * passes, while "abcdefgh1!" fails because it has no uppercase letter.
     */
    private String passwordPattern = "^(?=.*\\d)(?=.*[.,<>?/'\"~*&(){}|_`:;!@#$%^*+=\u318d<>\\[\\]\\\\-])(?=.*[a-z])(?=.*[A-Z]).{10,20}$";
    private String hangulPattern = "^(?=.*[ㄱ-ㅎ-가-힣]).{0,20}";
    /**
     * Copies of the field texts, refreshed by the text watchers and read by sendRequest;
     * sendRequest may zero-pad the phone parts in place.
     */
    private String userId = "";
    private String password = "";
    private String birth = "";
    private String name = "";
    private String phoneMiddle = "";
    private String phoneLast = "";


    //동의 가져오기
    boolean serviceAgreed = false;
    /**
     * Agreement flags read from the launching intent in onCreate; each true flag adds one
     * ServiceItem to the join request.
     */
    boolean personalInfoAgreed = false;
    boolean yearCheckAgreed = false;
    boolean dormancyAgreed = false;
    //-----------------------------------------------------------------------
    // 유틸
    //-----------------------------------------------------------------------
    private void setIdChecked(boolean checked) {
        idChecked = checked;
    }

    /**
     * Enables or disables checkIdButton and tints it to match; it leaves the submit button alone.
     * It is passed true when the typed ID matches idPattern or a check reports the ID as taken. It
     * is passed false for an invalid ID or once an ID is confirmed free, so the same ID cannot be
     * checked again until it is edited.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (null != checkIdButton) {
            checkIdButton.setEnabled(enabled);
            AppUtils2.setBackgroundTint(checkIdButton,
                    ContextCompat.getColorStateList(this, enabled ? ColorRes.activeBackground
                            : ColorRes.inactiveBackground));
        }
    }
    /**
     * Dismisses any open popup and always clears the reference, so the next showPopup or
     * createPopupDialog starts from nothing.
     */
    private void hideCustomPopup() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
        popupDialog = null;
    }
    private View.OnClickListener dismissListener = (View v) -> {
        hideCustomPopup();
    };

    /**
     * Confirm action of the join-complete popup: saves the ID and the password field copy (not the
     * encoded form that was sent) to preferences, sets the notUseWallpad flag, opens
     * CertifyActivity with joinUser set to true, then leaves this screen.
     */
    private View.OnClickListener joinListener = (View v) -> {
        hideCustomPopup();
        presenter.setNotUseWallpad(true);
        presenter.setUserId(userId);
        presenter.setUserPw(password);
        Intent i = new Intent(RegistActivity.this, CertifyActivity.class);
        i.putExtra("joinUser", true);
        startActivity(i);
        // Runs after startActivity so this form closes once the next screen has been launched.
        onBackPressed();
    };

    /**
     * Checks run in a fixed order and only the first failure is shown. The order is: empty fields,
     * then phone part lengths (at most four), then ID length, then password length and rule, then
     * password match, then the duplicate-check flag. Only when all pass is the join request sent.
     */
    private void validateForm() {

        if (idInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (passwordInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (passwordConfirmInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (nameInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (birthInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (phoneMiddleInput.getText().length() == 0) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgEmptyField),
                    dismissListener);
        } else if (phoneLastInput.getText().length() == 0) {
            // An empty last phone part gets its own message, unlike the other empty fields.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPhoneLastEmpty),
                    dismissListener);
        } else if (phoneMiddleInput.getText().length() > 4) {
            // Only lengths over four are rejected; shorter parts pass here and sendRequest later
            // zero-pads them to four digits.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPhoneMiddleTooLong),
                    dismissListener);
        } else if (phoneLastInput.getText().length() > 4) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPhoneLastTooLong),
                    dismissListener);
        } else if (idInput.getText().toString().length() > 20 ||
                idInput.getText().toString().length() < 5) {
            // Only the length is tested at this point; the character rule belongs to the ID
            // watcher.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgIdInvalid),
                    dismissListener);
        } else if (passwordInput.getText().toString().length() > 20 ) {
            // Only the upper bound is tested here; a password under 10 characters fails the
            // pattern test that follows.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPasswordTooLong),
                    dismissListener);
        } else if (!Pattern.compile(passwordPattern).matcher(passwordInput.getText().toString()).matches()) {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPasswordInvalid),
                    dismissListener);
        } else if (!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
            // Compares the live field texts, not the stored password copy.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgPasswordMismatch),
                    dismissListener);
        } else if (!idChecked) {
            // Tested last, so a missing duplicate check is reported only once every other rule
            // passes.
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgIdNotChecked),
                    dismissListener);
        } else {
            // Every check has passed; sendRequest pads the phone parts and builds the join request
            // from the stored copies.
            sendRequest(ApiUrls.registerJoin2Code);
        }

    }

    /**
     * Replaces any open popup with a new MessageDialog; hideCustomPopup always nulls the reference
     * first, so the null test that follows always passes.
     */
    public void showPopup(String title, String message, View.OnClickListener confirmListener) {
        hideCustomPopup();
        if (popupDialog == null) {
            popupDialog = new MessageDialog(this,
                    LayoutRes.popupLayout,
                    title,
                    message,
                    confirmListener);
            popupDialog.show();
        }
    }

    /**
     * Handles both server replies, told apart by suffix. A null result shows the no-response
     * popup, and unparsable JSON shows the parser's message. Join replies branch on the error
     * code: success, the sub-error code, or any other code, whose error name is shown.
     * Duplicate-check replies are applied only while the checked ID still equals the current
     * trimmed ID.
     */
    @Override
    public void onResponse(String suffix, String result) {
        if (result != null) {
            JSONObject jObject;
            // Starts empty, so a success reply without "Resources" makes getJSONObject(0) throw;
            // the catch below turns that into a popup.
            JSONArray jArray = new JSONArray();
            try {
                Logger.logDebug("result : " + result);
                jObject = new JSONObject(result);
                String mString = AppUtils2.getJsonString(jObject, ApiUrls.errorCodeKey);

                if (TextUtils.equals(suffix, ApiUrls.registerJoin2Code)) {

                    if (TextUtils.equals(mString, ApiUrls.resultCodeSuccess)) {
                        showPopup(getString(StringRes.popupTitle),
                                getString(StringRes.msgJoinComplete),
                                joinListener);
                    } else if (TextUtils.equals(mString, ApiUrls.resultCodeSubError)) {
                        // Sub-error reply: AppUtils2 builds the popup, and its confirm clears the
                        // saved login, resets notUseWallpad and restarts the task at
                        // LoginSignUpSelectActivity.
                        hideCustomPopup();
                        if (null == popupDialog) {
                            popupDialog = AppUtils2.createPopupDialog(this,
                                    ApiUrls.resultCodeSubError,
                                    (View v) -> {
                                        hideCustomPopup();
                                        presenter.clearLogin();
                                        presenter.setNotUseWallpad(false);
                                        Intent i = new Intent(this,
                                                LoginSignUpSelectActivity.class);
                                        // NEW_TASK combined with CLEAR_TASK removes the existing
                                        // activities, so back cannot return to this form.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                    });
                        }
                    } else {
                        // Any other code shows the server's error-name text.
                        showPopup(getString(StringRes.popupTitle),
                                AppUtils2.getJsonString(jObject, ApiUrls.errorNameKey),
                                dismissListener);
                    }

                } else if (TextUtils.equals(suffix, ApiUrls.idOverlapCheckCode)
                        && TextUtils.equals(userId.trim(), checkingId)) {

                    // The second condition above drops replies for an ID the user has since
                    // edited; for example, a check sent for "alpha1" while the field now holds
                    // "alpha12" leaves checkingId different, so the reply is ignored.
                    if (TextUtils.equals(mString, ApiUrls.resultCodeSuccess)) {
                        if (jObject.has("Resources")) {
                            jArray = jObject.getJSONArray("Resources");
                        }

                        // Only the first resource is read, and its "Overlaps" value is compared as
                        // the string "false".
                        String overlap = AppUtils2.getJsonString(jArray.getJSONObject(0), "Overlaps");

                        if (overlap.equals("false")) {

                            // Free ID: mark it checked and disable the check button until the ID
                            // changes.
                            setIdChecked(true);
                            setSubmitEnabled(false);
                            idStatusText.setText(getString(StringRes.msgIdAvailable));
                            idStatusText.setTextColor(getResources().getColor(ColorRes.validText));
                        } else {
                            // Taken ID: it stays unchecked and the check button is re-enabled so
                            // another ID can be tried.
                            setIdChecked(false);
                            setSubmitEnabled(true);
                            idStatusText.setText(getString(StringRes.msgIdUnavailable));
                            idStatusText.setTextColor(getResources().getColor(ColorRes.errorText));
                        }

                    } else {
                        // A non-success code is treated the same as a taken ID.
                        setIdChecked(false);
                        setSubmitEnabled(true);
                        idStatusText.setText(getString(StringRes.msgIdUnavailable));
                        idStatusText.setTextColor(getResources().getColor(ColorRes.errorText));
                    }

                }

            } catch (JSONException e) {
                // Parse errors and the missing-resource case end up here, and the exception
                // message is shown unchanged.
                showPopup(getString(StringRes.popupTitle),
                        e.getMessage(),
                        dismissListener);
            }
        } else {
            showPopup(getString(StringRes.popupTitle),
                    getString(StringRes.msgNoResponse),
                    dismissListener);
        }
    }

    /**
     * Binds the views and click handlers, turns checkIdButton off until a valid ID is typed, and
     * attaches one watcher per field. Each watcher paints submitButton active only when all seven
     * fields are non-empty. Only its colour changes, so the button stays clickable and
     * validateForm does the real gating.
     */
    void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        idInput = findViewById(ResourceIds.idInput);
        passwordInput = findViewById(ResourceIds.passwordInput);
        passwordConfirmInput = findViewById(ResourceIds.passwordConfirmInput);
        nameInput = findViewById(ResourceIds.nameInput);
        birthInput = findViewById(ResourceIds.birthInput);
        phoneMiddleInput = findViewById(ResourceIds.phoneMiddleInput);
        phoneLastInput = findViewById(ResourceIds.phoneLastInput);

        idStatusText = findViewById(ResourceIds.idStatusText);
        passwordStatusText = findViewById(ResourceIds.passwordStatusText);
        confirmStatusText = findViewById(ResourceIds.confirmStatusText);
        checkIdButton = findViewById(ResourceIds.checkIdButton);
        submitButton = findViewById(ResourceIds.submitButton);


        backButton.setOnClickListener(this);
        checkIdButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The check button starts off; the ID watcher turns it on once the text matches idPattern.
        setSubmitEnabled(false);

        TextWatcher textWatcher1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit cancels the result of an earlier duplicate check.
                setIdChecked(false);
                // Stored untrimmed; spaces are rejected just below, and sendRequest trims the
                // value before sending.
                userId = s.toString();
                matcher = Pattern.compile(idPattern).matcher(userId);
                // Length and spaces are tested before the pattern, so short input gets the invalid
                // message here; for example "abcd" (4 chars) lands in this branch.
                if (userId.length() < 5 || userId.length() > 20 || userId.contains(" ")) {
                    setSubmitEnabled(false);
                    idStatusText.setText(getString(StringRes.msgIdInvalid));
                    idStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.errorText));
                    submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                } else {
                    idStatusText.setText("");
                    // A value of the right length that holds a disallowed character, such as "-",
                    // falls to the else branch.
                    if (matcher.matches()) {
                        setSubmitEnabled(true);
                        if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                                nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                                phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                                || idInput.getText().length() == 0) {
                            submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                        } else {
                            submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.activeBackground));
                        }
                    } else {
                        setSubmitEnabled(false);
                        idStatusText.setText(getString(StringRes.msgIdInvalid));
                        idStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.errorText));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        idInput.setUseClearBt(false);
        idInput.addTextChangedListener(textWatcher1);

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password itself is stored even when it fails the pattern. validateForm then
                // blocks it on length, pattern and mismatch.
                matcher = Pattern.compile(passwordPattern).matcher(s.toString());
                password = s.toString();
                if (!matcher.matches()) {
                    passwordStatusText.setText(getString(StringRes.msgPasswordInvalid));
                    passwordStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.errorText));
                    if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                            nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                            phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                            || idInput.getText().length() == 0) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                    } else {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.activeBackground));
                    }
                } else {
                    passwordStatusText.setText(getString(StringRes.msgPasswordValid));
                    passwordStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.validText));
                    // Only a match updates confirmStatusText here; when the two texts differ, that
                    // text is left unchanged.
                    if (s.toString().equals(passwordConfirmInput.getText().toString())) {
                        confirmStatusText.setText(getString(StringRes.msgPasswordConfirmMatch));
                        confirmStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.validText));
                    }
                    if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                            nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                            phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                            || idInput.getText().length() == 0) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                    } else {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.activeBackground));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        passwordInput.addTextChangedListener(textWatcher2);

        TextWatcher textWatcher3 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm text that fails the password pattern is reported as a mismatch even when
                // it equals the password, for example when both fields hold "abc".
                matcher = Pattern.compile(passwordPattern).matcher(s.toString());
                if (!matcher.matches()) {
                    confirmStatusText.setText(getString(StringRes.msgPasswordConfirmMismatch));
                    confirmStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.errorText));
                    if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                            nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                            phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                            || idInput.getText().length() == 0) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                    } else {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.activeBackground));
                    }
                } else {
                    // The pattern has passed, so the message now depends only on equality with the
                    // current password.
                    if (s.toString().equals(passwordInput.getText().toString())) {
                        confirmStatusText.setText(getString(StringRes.msgPasswordConfirmMatch));
                        confirmStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.validText));
                    } else {
                        confirmStatusText.setText(getString(StringRes.msgPasswordConfirmMismatch));
                        confirmStatusText.setTextColor(ContextCompat.getColor(RegistActivity.this, ColorRes.errorText));
                    }
                    if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                            nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                            phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                            || idInput.getText().length() == 0) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.inactiveBackground));
                    } else {
                        submitButton.setBackgroundColor(ContextCompat.getColor(RegistActivity.this, ColorRes.activeBackground));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        passwordConfirmInput.addTextChangedListener(textWatcher3);

        TextWatcher textWatcher4 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept raw; sendRequest may zero-pad it to four digits.
                phoneMiddle = s.toString();
                if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                        nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                        phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                        || idInput.getText().length() == 0) {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.inactiveBackground));
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.activeBackground));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneMiddleInput.addTextChangedListener(textWatcher4);

        TextWatcher textWatcher5 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept raw; sendRequest may zero-pad it to four digits.
                phoneLast = s.toString();
                if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                        nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                        phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                        || idInput.getText().length() == 0) {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.inactiveBackground));
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.activeBackground));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        phoneLastInput.addTextChangedListener(textWatcher5);

        TextWatcher textWatcher6 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copied for sendRequest, which trims it before sending.
                name = s.toString();
                if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                        nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                        phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                        || idInput.getText().length() == 0) {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.inactiveBackground));
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.activeBackground));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        nameInput.addTextChangedListener(textWatcher6);

        TextWatcher textWatcher7 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copied for sendRequest, which trims it before sending.
                birth = s.toString();
                if (passwordInput.getText().length() == 0 || passwordConfirmInput.getText().length() == 0 ||
                        nameInput.getText().length() == 0 || birthInput.getText().length() == 0 ||
                        phoneMiddleInput.getText().length() == 0 || phoneLastInput.getText().length() == 0
                        || idInput.getText().length() == 0) {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.inactiveBackground));
                } else {
                    submitButton.setBackgroundColor(getResources().getColor(ColorRes.activeBackground));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        birthInput.addTextChangedListener(textWatcher7);

    }

    /**
     * Builds and sends one of two calls, chosen by suffix. Any non-empty phone part shorter than
     * four digits is first left-padded with zeros, so "12" becomes "0012", while empty parts stay
     * empty. The padding overwrites the stored fields, which the phone watchers refresh on the
     * next edit. The join call sends JoinRequest as a JSON body; the duplicate check sends the
     * complex code and the trimmed ID.
     */
    void sendRequest(String suffix) {

        if (phoneMiddle.length() < 4 && phoneMiddle.length() != 0) {
            while (phoneMiddle.length() < 4) {
                phoneMiddle = "0" + phoneMiddle;
            }
        }
        if (phoneLast.length() < 4 && phoneLast.length() != 0) {
            while (phoneLast.length() < 4) {
                phoneLast = "0" + phoneLast;
            }
        }
        if (suffix.equals(ApiUrls.registerJoin2Code)) {
            JoinRequest joinRequest = new JoinRequest();

            joinRequest.setComplexCode(presenter.getString("complex"));
            joinRequest.setUserId(userId.trim());
            // The password is trimmed and passed through CodecUtil.encode before sending; the
            // confirm field is never sent.
            joinRequest.setPassword(CodecUtil.encode(password.trim()));
            joinRequest.setName(name.trim());
            joinRequest.setBirth(birth.trim());
            joinRequest.setPhoneMiddle(phoneMiddle.trim());
            joinRequest.setPhoneLast(phoneLast.trim());

            // Each true agreement flag adds one ServiceItem with its own fixed code, and false
            // flags add nothing.
            if (personalInfoAgreed) {
                joinRequest.getServiceItems().add(new ServiceItem("3"));
            }
            if (serviceAgreed) {
                joinRequest.getServiceItems().add(new ServiceItem("1"));
            }
            if (yearCheckAgreed) {
                joinRequest.getServiceItems().add(new ServiceItem("4"));
            }
            if (dormancyAgreed) {
                joinRequest.getServiceItems().add(new ServiceItem("5"));
            }
            new ApiUrls.NetworkCall(this, this, TAG, suffix)
                    .execute(new Gson()
                            .toJson(joinRequest));
        } else if (suffix.equals(ApiUrls.idOverlapCheckCode)) {
            // Remembered so that onResponse can ignore a reply for an ID that has since changed.
            checkingId = userId.trim();
            new ApiUrls.NetworkCall(this, this, TAG, suffix)
                    .execute(presenter.getString("complex"),
                            userId.trim());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.backButton) {
            onBackPressed();
        } else if (id == ResourceIds.checkIdButton) {
            // Only the length is tested here; the ID watcher disables this button when the ID
            // fails the pattern.
            if (userId.length() < 5 || userId.length() > 20) {
                idStatusText.setText(getString(StringRes.msgIdInvalid));
                idStatusText.setTextColor(getResources().getColor(ColorRes.errorText));
            } else {
                sendRequest(ApiUrls.idOverlapCheckCode);
            }
        } else if (id == ResourceIds.submitButton) {
            validateForm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityRegist);
        loadingDialog = new LoadingDialog(this);
        // Created before initViews, so the presenter is ready before any request can be sent.
        presenter = new HomeNetPrefs(this);

        // Each agreement extra defaults to false when the launching intent leaves it out.
        serviceAgreed = getIntent().getBooleanExtra("mRegistChbService", false);
        personalInfoAgreed = getIntent().getBooleanExtra("mRegistChbPersonalInfo", false);
        yearCheckAgreed = getIntent().getBooleanExtra("ch_check_year", false);
        dormancyAgreed = getIntent().getBooleanExtra("ch_dormancy", false);


        initViews();
    }
}
