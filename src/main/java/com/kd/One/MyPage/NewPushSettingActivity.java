/*
 * Loads the user's push notification preferences from the server, shows them as five switches and
 * sends them back when the save button is pressed. onCreate builds the views, hides rows whose
 * AppConfig feature flag is not enabled, dims some rows through dimChildren, then starts a fetch
 * with requestPushSettings. Both the fetch and the save report to onResponse, which tells them
 * apart by request code and either fills the switches or confirms the save. A single dialog field
 * holds any open message dialog; every dialog here is created only while that field is null, and
 * both dialog listeners dismiss it and clear it again.
 */
package com.kd.One.MyPage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NewPushSettingActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String logTag = "NewPushSettingActivity";
    private HomeNetPrefs settingsHelper;
    private ImageView backButton;
    private Switch emergencyPushSwitch;
    private Switch deliveryPushSwitch;
    private Switch carInoutPushSwitch;
    private Switch sipPushSwitch;
    private Switch parkLocationPushSwitch;
    private Button saveButton;
    private LinearLayout carInoutLayout;
    private LinearLayout emergencyLayout;
    private LinearLayout sipLayout;
    private LinearLayout parkLocationLayout;
    private LinearLayout deliveryLayout;
    private MessageDialog dialog;
    /**
     * Installed by dimChildren on dimmed rows, so tapping one shows the feature-unavailable notice
     * instead of toggling anything.
     */
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AppUtils2.showFeatureUnavailable(NewPushSettingActivity.this);
        }
    };
    /**
     * Used for the save confirmation, server errors and network failures, so closing any of those
     * dialogs also leaves the screen; nulling the field first keeps the null checks in onResponse
     * consistent.
     */
    private View.OnClickListener backDialogListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewPushSettingActivity.this.dialog.dismiss();
            NewPushSettingActivity.this.dialog = null;
            NewPushSettingActivity.this.onBackPressed();
        }
    };
    /**
     * Used only for the access-denied result; closing that dialog hands the activity to
     * MainApplication.logout.
     */
    private View.OnClickListener mainPageDialogListener = new View.OnClickListener() {
        public void onClick(View view) {
            NewPushSettingActivity.this.dialog.dismiss();
            NewPushSettingActivity.this.dialog = null;
            MainApplication.logout(NewPushSettingActivity.this);
        }
    };

    // 비활성 항목: 스위치를 숨기고 흐리게 표시한 뒤 클릭 리스너를 교체한다
    private void dimChildren(ViewGroup viewGroup) {
        View child;
        if (viewGroup != null) {
            // Clearing the tag drops the Boolean.TRUE that initViews put on every row, so dimmed
            // rows end with a null tag while the other rows keep TRUE.
            viewGroup.setTag(null);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof Switch) {
                    // INVISIBLE keeps the switch's space in the row; onResponse reads this
                    // visibility and forces an invisible switch off.
                    child.setVisibility(View.INVISIBLE);
                } else if (child instanceof ImageView) {
                    // An ImageView that carries a tag is made visible instead of dimmed; untagged
                    // images are drawn at half opacity like every other non-switch child.
                    if (child.getTag() != null) {
                        child.setVisibility(View.VISIBLE);
                    } else {
                        child.setAlpha(0.5f);
                    }
                } else {
                    child.setAlpha(0.5f);
                }
            }
            viewGroup.setOnClickListener(settingsClickListener);
        }
    }

    @Override
    public void onResponse(String requestType, String responseBody) {
        String resultCode;
        JSONObject jsonResponse;
        // A null body is treated as a network failure and handled in the final else.
        if (responseBody != null) {
            try {
                jsonResponse = new JSONObject(responseBody);
                resultCode = AppUtils2.getJsonString(jsonResponse, ApiUrls.errorCodeKey);
                // The result code is compared before the request type, so any non-success code
                // shows an error dialog whether it came from the fetch or the save.
                if (TextUtils.equals(resultCode, ApiUrls.resultCodeSuccess)) {
                    if (TextUtils.equals(requestType, ApiUrls.pushListCallCode)) {
                        JSONArray jsonResources;
                        if (jsonResponse.has("Resources")) {
                            jsonResources = jsonResponse.getJSONArray("Resources");
                        } else {
                            jsonResources = new JSONArray();
                        }

                        // Only the first element is read; when the response has no Resources key
                        // the array is empty, getJSONObject(0) throws JSONException and the catch
                        // shows the network-error dialog.
                        JSONObject jsonResource = jsonResources.getJSONObject(0);

                        // A switch counts as on only when its own visibility is VISIBLE and the
                        // field equals "Y", so a row passed through dimChildren always shows off
                        // and a value such as "y" also gives off. A row hidden by GONE on its
                        // layout still has a visible switch and takes the server value.
                        final boolean emergencyPushOn = emergencyPushSwitch.getVisibility() == View.VISIBLE && AppUtils2.getJsonString(jsonResource, "Emergency_Push").equals("Y");
                        emergencyPushSwitch.setChecked(emergencyPushOn);
                        // jumpDrawablesToCurrentState skips the toggle animation so the loaded
                        // state appears at once.
                        emergencyPushSwitch.jumpDrawablesToCurrentState();

                        final boolean deliveryPushOn = deliveryPushSwitch.getVisibility() == View.VISIBLE && AppUtils2.getJsonString(jsonResource, "Delivery_Push").equals("Y");
                        deliveryPushSwitch.setChecked(deliveryPushOn);
                        deliveryPushSwitch.jumpDrawablesToCurrentState();

                        final boolean carInoutPushOn = carInoutPushSwitch.getVisibility() == View.VISIBLE && AppUtils2.getJsonString(jsonResource, "Car_Inout_Push").equals("Y");
                        carInoutPushSwitch.setChecked(carInoutPushOn);
                        carInoutPushSwitch.jumpDrawablesToCurrentState();

                        final boolean sipPushOn = sipPushSwitch.getVisibility() == View.VISIBLE && AppUtils2.getJsonString(jsonResource, "Sip_Push").equals("Y");
                        sipPushSwitch.setChecked(sipPushOn);
                        sipPushSwitch.jumpDrawablesToCurrentState();

                        final boolean parkLocationPushOn = parkLocationPushSwitch.getVisibility() == View.VISIBLE && AppUtils2.getJsonString(jsonResource, "Park_Location_Push").equals("Y");
                        parkLocationPushSwitch.setChecked(parkLocationPushOn);
                        parkLocationPushSwitch.jumpDrawablesToCurrentState();


                    } else if (TextUtils.equals(requestType, ApiUrls.pushListUpdateCode)) {
                        // After a successful save the confirmation uses backDialogListener, so
                        // dismissing it also leaves the screen.
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.pushSettingTitle), getString(StringRes.pushSettingSaved), backDialogListener);
                            dialog.show();
                        }
                    }
                } else if (TextUtils.equals(resultCode, ApiUrls.resultCodeAccessDenied)) {
                    if (dialog == null) {
                        // The message text comes from the server's error name field rather than a
                        // local string.
                        dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.accessDeniedTitle), AppUtils2.getJsonString(jsonResponse, ApiUrls.errorNameKey), mainPageDialogListener);
                        dialog.show();
                    }
                } else if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.pushSettingTitle), AppUtils2.getJsonString(jsonResponse, ApiUrls.errorNameKey), backDialogListener);
                    dialog.show();
                }
            } catch (JSONException jsonException) {
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.pushSettingTitle), getString(StringRes.networkError), backDialogListener);
                    dialog.show();
                }
            }
        } else {
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.messageDialog, getString(StringRes.pushSettingTitle), getString(StringRes.networkError), backDialogListener);
                dialog.show();
            }
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceIds.pushBackButton) {
            onBackPressed();
        } else if (viewId == ResourceIds.pushSaveButton) {
            // save button click
            requestPushSettings(ApiUrls.pushListUpdateCode);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewPushSetting);
        AppUtils2.setupActivity(this);
        settingsHelper = new HomeNetPrefs(this);
        initViews();
        // The fetch starts only after initViews, because onResponse writes into the switch fields
        // that initViews assigns.
        requestPushSettings(ApiUrls.pushListCallCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.pushBackButton);
        emergencyPushSwitch = (Switch) findViewById(ResourceIds.emergencyPushSwitch);
        deliveryPushSwitch = (Switch) findViewById(ResourceIds.deliveryPushSwitch);
        carInoutPushSwitch = (Switch) findViewById(ResourceIds.carInoutPushSwitch);
        sipPushSwitch = (Switch) findViewById(ResourceIds.sipPushSwitch);
        parkLocationPushSwitch = (Switch) findViewById(ResourceIds.parkLocationPushSwitch);
        saveButton = findViewById(ResourceIds.pushSaveButton);
        carInoutLayout = findViewById(ResourceIds.carInoutLayout);
        emergencyLayout = findViewById(ResourceIds.emergencyLayout);
        sipLayout = findViewById(ResourceIds.sipLayout);
        parkLocationLayout = findViewById(ResourceIds.parkLocationLayout);
        deliveryLayout = findViewById(ResourceIds.deliveryLayout);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Each feature row is removed with GONE unless its AppConfig flag equals
        // AppUtils2.enabledValue; the call row depends on AppConfig.hasActiveCall instead.
        if (!TextUtils.equals(AppConfig.parkLocation, AppUtils2.enabledValue)) {
            parkLocationLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.equals(AppConfig.emergency, AppUtils2.enabledValue)) {
            emergencyLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.equals(AppConfig.parcel, AppUtils2.enabledValue)) {
            deliveryLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.equals(AppConfig.parking, AppUtils2.enabledValue)) {
            carInoutLayout.setVisibility(View.GONE);
        }
        if (!AppConfig.hasActiveCall()) {
            sipLayout.setVisibility(View.GONE);
        }
        // Every row is tagged TRUE first; dimChildren then clears the tag on the rows it dims.
        carInoutLayout.setTag(Boolean.TRUE);
        emergencyLayout.setTag(Boolean.TRUE);
        sipLayout.setTag(Boolean.TRUE);
        parkLocationLayout.setTag(Boolean.TRUE);
        deliveryLayout.setTag(Boolean.TRUE);
        // When notUseWallpad is false, the car, emergency, park-location and delivery rows are
        // dimmed; the call row is left active.
        if (!AppConfig.notUseWallpad) {
            dimChildren(carInoutLayout);
            dimChildren(emergencyLayout);
            dimChildren(parkLocationLayout);
            dimChildren(deliveryLayout);
            dimChildren(emergencyLayout);
        }
    }

    /**
     * Sends one of two requests through ApiUrls.NetworkCall with this activity as the response
     * listener: the fetch code carries no parameters and the update code carries one Y/N flag per
     * switch. Any other code sends nothing.
     */
    void requestPushSettings(String requestType) {
        String emergencyPush;
        String carInoutPush;
        String sipPush;
        String parkLocationPush;
        ApiUrls.NetworkCall networkCall;
        String deliveryPush;
        if (TextUtils.equals(requestType, ApiUrls.pushListCallCode)) {
            networkCall = new ApiUrls.NetworkCall(this, this, logTag, requestType);
            networkCall.execute(new String[]{});
        } else if (TextUtils.equals(requestType, ApiUrls.pushListUpdateCode)) {
            // Each flag is "Y" when its switch is checked and "N" otherwise, invisible switches
            // included, and they are passed in the order emergency, car in/out, delivery, call,
            // park location.
            emergencyPush = emergencyPushSwitch.isChecked() ? "Y" : "N";
            carInoutPush = carInoutPushSwitch.isChecked() ? "Y" : "N";
            deliveryPush = deliveryPushSwitch.isChecked() ? "Y" : "N";
            sipPush = sipPushSwitch.isChecked() ? "Y" : "N";
            parkLocationPush = parkLocationPushSwitch.isChecked() ? "Y" : "N";

            // 네트워크 호출
            networkCall = new ApiUrls.NetworkCall(this, this, this.logTag, requestType);
            networkCall.execute(emergencyPush,carInoutPush,deliveryPush, sipPush, parkLocationPush);
        }
    }
}
