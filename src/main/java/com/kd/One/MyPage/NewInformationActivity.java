/*
 * Shows a static information screen whose only wired control is the back button, which returns
 * through onBackPressed.
 */
package com.kd.One.MyPage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.kd.One.naviencall.BaseActivity;

import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

public class NewInformationActivity extends BaseActivity implements View.OnClickListener {

    private String logTag = "NewInformationActivity";
    private ImageView backButton;

    public void onClick(View view) {
        if (view.getId() == ResourceIds.infoBackButton) {
            onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewInformation);
        AppUtils2.setupActivity(this);
        // initViews runs after setContentView because findViewById needs the inflated layout to
        // find the back button.
        initViews();
    }

    void initViews() {
        backButton = findViewById(ResourceIds.infoBackButton);
        backButton.setOnClickListener(this);
    }
}
