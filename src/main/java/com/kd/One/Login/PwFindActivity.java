/*
 * Takes a user ID, asks the server whether that ID exists for the stored complex, and on a
 * positive reply stores the ID and opens CertifyActivity with pwChange set. Submit sends the
 * request only when the field is non-empty. requestAction records the sent ID in checkingId, and
 * onResponse acts only while the field still equals it, so a reply for an ID the user has since
 * edited is dropped. Unknown IDs and failures share one dialog field, which is created only when
 * it is empty and is cleared on dismiss.
 */
package com.kd.One.Login;

import android.content.Intent;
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

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.MessageDialog;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class PwFindActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {

    // UI
    private ImageView backButton;
    private EditText idInput;
    private Button submitButton;
    private LinearLayout hideKeyboardLayout;

    // objects
    private HomeNetPrefs sessionStore;
    private String logTag = "PwFindActivity";
    private MessageDialog loadingDialog;
    /**
     * Latest field text, null until the first edit; TextUtils.isEmpty in onClick treats null as
     * empty.
     */
    private String inputText;
    /**
     * The ID sent with the latest overlap check.
     */
    private String checkingId;

    /**
     * Only responses to the ID overlap check are handled, and only while the field still holds the
     * ID that was checked; any other response is ignored.
     */
    @Override
    public void onResponse(String requestCode, String result) {

        // 아이디 중복 체크 응답 처리
        if (requestCode.equals(ApiUrls.idOverlapCheckCode) && TextUtils.equals(inputText, checkingId)) {

            // 응답이 왔을때 처리
            if (result != null) {
                try {

                    JSONObject resultJson = new JSONObject(result);

                    // 성공시 결과 처리
                    if (AppUtils2.getJsonValue(resultJson, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        // 데이터 추출
                        JSONArray resultArray = new JSONArray();
                        // A success reply without Resources leaves the array empty.
                        // getJSONObject(0) then throws JSONException, which leads to the network
                        // error dialog.
                        if (resultJson.has("Resources")) {
                            resultArray = resultJson.getJSONArray("Resources");
                        }

                        // 아이디 중복 여부 확인
                        if (AppUtils2.getJsonValue(resultArray.getJSONObject(0), "Overlaps").equals("true")) {

                            // 중복 아이디가 있음 > 본인 인증 페이지로 이동
                            // 중복된 아이디 sessionStore에 저장(본인인증때 사용)
                            sessionStore.setUserId(inputText);

                            // 本人認証
                            Intent intent = new Intent(this, CertifyActivity.class);
                            // finish is not called, so this screen stays below CertifyActivity in
                            // the back stack.
                            intent.putExtra("pwChange", true);
                            startActivity(intent);

                        } else {
                            // 중복 아이디가 없음 > 존재하지 않는 아이디 입니다 표시
                            if (loadingDialog == null) {
                                loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.id_not_found_title), getString(StringRes.id_not_found_message), dismissListener);
                                loadingDialog.show();
                            }
                        }
                    } else {
                        // 중복아이디 체크 실패
                        if (loadingDialog == null) {
                            // The server's error name from the reply is used as the dialog
                            // message.
                            loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.id_check_fail_title), AppUtils2.getJsonValue(resultJson, ApiUrls.errorNameKey), dismissListener);
                            loadingDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    // The stack trace is printed and the user still gets the network error dialog.
                    e.printStackTrace();
                    if (loadingDialog == null) {
                        loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.id_check_fail_title), getString(StringRes.network_error_message), dismissListener);
                        loadingDialog.show();
                    }
                }
            } else {
                if (loadingDialog == null) {
                    loadingDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.id_check_fail_title), getString(StringRes.network_error_message), dismissListener);
                    loadingDialog.show();
                }
            }
        }
    }

    void initViews() {

        backButton = findViewById(ResourceIds.pw_find_back);
        idInput = findViewById(ResourceIds.pw_find_id_input);
        submitButton = findViewById(ResourceIds.pw_find_submit);
        hideKeyboardLayout = findViewById(ResourceIds.pw_find_layout);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        hideKeyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(idInput.getWindowToken(), 0);    // 레이아웃 클릭시 바로 키보드 숨김
            }
        });

        // 아이디 입력 레이아웃
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored on every change so that onClick and requestAction read the current value.
                // The button colour below is only a hint and does not disable the button.
                inputText = s.toString();
                // 입력 값 유무에 따른 버튼색
                if (s.toString().length() > 0) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(PwFindActivity.this, ColorRes.button_active));
                } else {
                    submitButton.setBackgroundColor(ContextCompat.getColor(PwFindActivity.this, ColorRes.button_inactive));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    void requestAction(String path) {
        if (path.equals(ApiUrls.idOverlapCheckCode)) {
            // Recorded before sending. A second submit overwrites it, so replies are handled only
            // while the field equals the most recently sent ID.
            checkingId = inputText;
            new ApiUrls.NetworkCall(this, this, logTag, path).execute(sessionStore.getString("complex"), inputText);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ResourceIds.pw_find_back) {
            onBackPressed();
        } else if (id == ResourceIds.pw_find_submit) { // 제출버튼
            // Guards against null or empty text, because the button itself is never disabled.
            if (!TextUtils.isEmpty(inputText)) {

                // 아이디 중복 체크 요청
                requestAction(ApiUrls.idOverlapCheckCode);
            }
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is nulled so that the next failure or not-found reply can show a new
            // dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pw_find);

        // Must be created before initViews, and it is read by both requestAction and onResponse.
        sessionStore = new HomeNetPrefs(this);

        initViews();

    }

}
