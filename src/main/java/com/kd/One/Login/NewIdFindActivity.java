/*
 * Asks the server for a user's ID from two typed values plus the complex code saved earlier in
 * `HomeNetPrefs`, and shows the result in a dialog. Two text watchers keep the submit button
 * enabled only while both fields are non-empty. `onClick` then sends the request, and `onResponse`
 * shows either the found ID, with a path back to login, or an error. A single `dialog` field keeps
 * at most one message dialog open; the dismiss listeners reset it.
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

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

/**
 * 아이디 찾기 엑티비티
 */

public class NewIdFindActivity extends BaseActivity2 implements View.OnClickListener,
        ResponseListener {

    private LinearLayout rootLayout;
    private ImageView backButton;
    private EditText firstEdit;
    private EditText secondEdit;
    private Button submitButton;

    private MessageDialog dialog;

    private HomeNetPrefs storage;

    private String TAG = "NewIdFindActivity";

    /**
     * Mirrors of the two input fields, kept current by the watchers. Each watcher needs the other
     * field's latest text to decide the button state.
     */
    private String secondText = "";
    private String firstText = "";

    /**
     * On success it shows the first resource's `User_Id` after a fixed prefix, and the dialog's
     * button leads to login. A server error shows the server's message. A parse failure or null
     * response shows the generic network error.
     */
    @Override
    public void onResponse(String apiName, String response) {

        //ID 찾기
        if (apiName.equals(ApiUrls.fineIdProcessCode)) {
            if (response != null) { //정상 수신
                try {
                    JSONObject jResult_Object = new JSONObject(response);

                    if (AppUtils2.getJsonString(jResult_Object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        JSONArray resources_array = new JSONArray();

                        if (jResult_Object.has("Resources")) {
                            resources_array = jResult_Object
                                    .getJSONArray("Resources");
                        }

                        // If `Resources` is absent or empty, `getJSONObject(0)` throws
                        // `JSONException`, so the user sees the network-error dialog rather than
                        // an empty result.
                        JSONObject resource_object = resources_array
                                .getJSONObject(0);

                        // Skipped when a dialog is already showing, so repeated responses never
                        // stack dialogs.
                        if (dialog == null) {

                            dialog = new MessageDialog(NewIdFindActivity.this, LayoutRes.messageDialog, getString(StringRes.idFindTitle), getString(StringRes.idFindResult) + AppUtils2.getJsonString(resource_object, "User_Id"), goToLoginListener);
                            dialog.show();
                        }

                    } else {

                        if (dialog == null) {
                            dialog = new MessageDialog(NewIdFindActivity.this, LayoutRes.messageDialog, getString(StringRes.idFindTitle), AppUtils2.getJsonString(jResult_Object, ApiUrls.errorNameKey), dismissListener);
                            dialog.show();
                        }
                    }

                } catch (JSONException e) {
                    if (dialog == null) {
                        dialog = new MessageDialog(NewIdFindActivity.this, LayoutRes.messageDialog, getString(StringRes.idFindTitle), getString(StringRes.networkError), dismissListener);
                        dialog.show();
                    }
                }
            } else {
                if (dialog == null) {
                    dialog = new MessageDialog(NewIdFindActivity.this, LayoutRes.messageDialog, getString(StringRes.idFindTitle), getString(StringRes.networkError), dismissListener);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Binds the views, starts with submit disabled, and installs the watchers that enable submit
     * only when both fields have text.
     */
    void initViews() {
        rootLayout = findViewById(ResourceIds.idFindRootLayout);
        backButton = findViewById(ResourceIds.idFindBackButton);
        firstEdit = findViewById(ResourceIds.idFindFirstEdit);
        secondEdit = findViewById(ResourceIds.idFindSecondEdit);
        submitButton = findViewById(ResourceIds.idFindSubmitButton);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        //처음 비활성화
        submitButton.setEnabled(false);

        // A tap anywhere on the root layout hides the soft keyboard for either input field.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(firstEdit.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(secondEdit.getWindowToken(), 0);
            }
        });


        firstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The field is updated before the check, so the state always reflects this field's
                // new text together with the other field's last text.
                firstText = s.toString();

                // Empty to non-empty in both fields turns the button active and enabled; clearing
                // either one disables it again.
                if (s.toString().length() > 0 && secondText.length() > 0) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewIdFindActivity.this, ColorRes.active));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewIdFindActivity.this, ColorRes.inactive));
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secondEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The same rule as the first watcher, with the roles of the two fields swapped.
                secondText = s.toString();

                if (s.toString().length() > 0 && firstText.length() > 0) {
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewIdFindActivity.this, ColorRes.active));
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setBackgroundColor(ContextCompat.getColor(NewIdFindActivity.this, ColorRes.inactive));
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.idFindBackButton) {
            onBackPressed();

        } else if (id == ResourceIds.idFindSubmitButton) {
            // Submit can only be clicked once both fields are non-empty, and `requestIdFind`
            // checks this again before sending.
            requestIdFind(ApiUrls.fineIdProcessCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewIdFind);
        storage = new HomeNetPrefs(this);
        initViews();

    }

    /**
     * Sends the saved complex code and both texts, in that order, to the ID-find call. It does
     * nothing for other API names or when either text is empty. The reply returns through
     * `onResponse`.
     */
    void requestIdFind(String apiName) {
        if (apiName.equals(ApiUrls.fineIdProcessCode)) {
            if (!TextUtils.isEmpty(firstText) && !TextUtils.isEmpty(secondText) ) {
                ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, TAG, apiName);
                networkCall.execute(storage.getString("complex"), firstText, secondText);
            }
        }
    }

    //다이얼로그 버튼 이벤트
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nulling the field lets a later response open a new dialog.
            dialog.dismiss();
            dialog = null;
        }
    };

    //다이얼로그 버튼 이벤트
    private View.OnClickListener goToLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;

            // With `CLEAR_TOP`, if a `LoginActivity` already exists in the task, the activities
            // above it, this one included, are removed rather than a copy being stacked on top.
            Intent intent = new Intent(NewIdFindActivity.this, LoginActivity.class);
            //LoginActivity 위에 쌓인 액티비티 제거
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    };
}
