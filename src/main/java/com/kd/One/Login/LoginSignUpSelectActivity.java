/*
 * Start screen that offers new complex registration, new-user sign-up, login and a read-only terms
 * view. When it is opened without a startFlag extra, or with startFlag true, and both a decrypted
 * ID and password are saved, it forwards straight to LoginActivity and finishes. LoginActivity's
 * back handler passes false to stop this redirect.
 */
package com.kd.One.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.AppUtils2;
import app.network.ApiUrls;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

public class LoginSignUpSelectActivity extends BaseActivity2 implements View.OnClickListener {

    private HomeNetPrefs prefs;
    private String tag = "LoginSignUpSelectActivity";
    private ImageView newComplexButton;
    private Button newUserButton;
    private Button loginButton;
    private TextView termsText;

    @Override
    protected void onCreate(Bundle savedInstanceStare) {
        super.onCreate(savedInstanceStare);
        setContentView(LayoutRes.login_sign_up_select_layout);
        prefs = new HomeNetPrefs(this);
        initViews();


        // The extra defaults to true, so a plain launch carries out the saved-credentials
        // redirect.
        if (getIntent().getBooleanExtra("startFlag", true)) {
            if (!TextUtils.isEmpty(prefs.getDecrypted("userId")) && !TextUtils.isEmpty(prefs.getDecrypted("userPw"))) {
                // 저장된 아이디와 비밀번호가 있으면 LoginActivity로 이동
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }


    }

    void initViews() {
        newComplexButton = findViewById(ResourceIds.btnNewComplex);
        newUserButton = findViewById(ResourceIds.btnNewUser);
        loginButton = findViewById(ResourceIds.btnSelectLogin);
        termsText = findViewById(ResourceIds.tvTerms);

        // 이벤트
        newComplexButton.setOnClickListener(this);
        newUserButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        termsText.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btnNewComplex) {
            Intent intent = new Intent(this, NewComplexActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishes after opening complex registration, so Back does not return to this screen.
            finish();
        } else if (id == ResourceIds.btnNewUser) {
            // Removes the pending marker LoginActivity stores for the input-error code, then opens
            // the agreement screen with EXTRA_BYPASS_SAVED set; this screen stays open underneath.
            prefs.remove(ApiUrls.resultCodeInputError);
            Intent intent = new Intent(this, AgreeCheckActivity.class);
            intent.putExtra(AppUtils2.EXTRA_BYPASS_SAVED, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (id == ResourceIds.btnSelectLogin) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == ResourceIds.tvTerms) {
            // Opens the agreement screen on its first tab in read-only mode, with the date type
            // extra; this screen stays open.
            Intent intent = new Intent(this, AgreeActivity.class);
            intent.putExtra(AppUtils2.EXTRA_TYPE, AppUtils2.FLAG_TAB1);
            intent.putExtra(AppUtils2.extraDateType, AppUtils2.dateTypeValue);
            intent.putExtra(AppUtils2.EXTRA_READ_ONLY, true);
            startActivity(intent);
        }
    }
}
