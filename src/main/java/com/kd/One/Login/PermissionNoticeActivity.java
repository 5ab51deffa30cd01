/*
 * Shows a permission notice, records in HomeNetPrefs that it was shown, and sends the user on to
 * IntroActivity from either the confirm view or the back key.
 */
package com.kd.One.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

public class PermissionNoticeActivity extends BaseActivity2 {

    @Override
    public void onBackPressed() {
        // The default back handling still runs first, then IntroActivity is started, so both exits
        // lead to the same screen.
        super.onBackPressed();
        startActivity(new Intent(PermissionNoticeActivity.this, IntroActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_permission_notice);

        View vConfirm = findViewById(ResourceIds.permission_confirm);

        vConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 확인 누르면 다음 인트로로 이동해야 한다
                startActivity(new Intent(PermissionNoticeActivity.this, IntroActivity.class));
                finish();
            }
        });

        HomeNetPrefs session = new HomeNetPrefs(this);
        // The flag is written on every creation, before the user confirms anything.
        session.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);

    }
}
