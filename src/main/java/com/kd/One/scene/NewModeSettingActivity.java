package com.kd.One.scene;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.adapter.ModeSettingListAdapter;

import app.device.mode.DeviceType;
import app.device.mode.ModeInfo;

import model.DeviceDetail;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.LoadingDialog;
import dialog.MessageDialog;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;

public class NewModeSettingActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String logTag = "NewModeSettingActivity";

    private ImageView backButton;
    private TextView firstTabView;
    private TextView secondTabView;
    private LinearLayout firstPanel;
    private LinearLayout secondPanel;

    private ListView modeListView;
    private ModeSettingListAdapter modeAdapter;
    private ArrayList modeInfoList;

    private HomeNetPrefs requestHelper;

    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;


    /**
     * Both persist for the activity's lifetime. Map entries are never removed, so a reload reuses
     * DeviceDetail objects from earlier loads.
     */
    private LinkedList deviceKeyOrder = new LinkedList();
    private HashMap deviceDetailMap = new HashMap();

    /**
     * Only the scene mode list code is parsed; other successful request codes are ignored.
     */
    @Override
    public void onResponse(String requestCode, String responseBody) {

        if (responseBody != null) {
            try {
                JSONObject responseObj = new JSONObject(responseBody);
                Logger.logError(responseObj.toString());

                if (AppUtils2.getJsonString(responseObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    if (requestCode.equals(ApiUrls.sceneModeInfoListCode)) {
                        // A missing Resources key leaves the current list and adapter untouched.
                        JSONArray sceneList = responseObj.has("Resources") ? responseObj.getJSONArray("Resources") : null;
                        if (sceneList != null) {
                            // Replaced on every successful load; the adapter receives it only
                            // after all modes parse.
                            modeInfoList = new ArrayList();
                            for (int i = 0; i < sceneList.length(); i++) {
                                JSONObject modeObj = sceneList.getJSONObject(i);
                                ModeInfo modeInfo = new ModeInfo();
                                modeInfo.setCode(AppUtils2.getJsonString(modeObj, "Mode_Info_Cd"));
                                modeInfo.setName(AppUtils2.getJsonString(modeObj, "Mode_Info_Nm"));
                                modeInfo.setType(AppUtils2.getJsonString(modeObj, "Mode_Info_Type"));

                                if (modeObj.has("Mode_Device_List")) {
                                    JSONArray deviceList = modeObj.getJSONArray("Mode_Device_List");

                                    for (int m = 0; m < deviceList.length(); m++) {
                                        JSONObject deviceObj = deviceList.getJSONObject(m);

                                        DeviceType modeDevice = new DeviceType();
                                        modeDevice.setDeviceType(AppUtils2.getJsonString(deviceObj, "Device_Type"));
                                        modeDevice.setDeviceTypeName(AppUtils2.getJsonString(deviceObj, "Device_Type_Nm"));
                                        modeDevice.setDeviceUse(AppUtils2.getJsonString(deviceObj, "Device_Use"));

                                        if (deviceObj.has("Device_Detail_List")) {
                                            JSONArray detailList = deviceObj.getJSONArray("Device_Detail_List");
                                            for (int j = 0; j < detailList.length(); j++) {
                                                JSONObject detailObj = detailList.getJSONObject(j);
                                                DeviceDetail deviceDetail = null;
                                                // The parts are joined with a NUL separator, so
                                                // group "1" with sub "12" and group "11" with
                                                // sub "2" give different keys.
                                                String deviceKey = modeInfo.getCode() + "\u0000" + modeDevice.getDeviceType() + "\u0000" + AppUtils2.getJsonString(detailObj, "Group_Id") + "\u0000" + AppUtils2.getJsonString(detailObj, "Sub_Id");  //모드코드 + 디바이스타입 + 그룹아이디 + 서브아이디
                                                // Rows that share a key merge into one DeviceDetail,
                                                // and each row fills one status field.
                                                if (deviceDetailMap.containsKey(deviceKey)) {
                                                    deviceDetail = (DeviceDetail) deviceDetailMap.get(deviceKey);
                                                }

                                                // Group, sub id and remark come from the first row
                                                // seen for a key; later rows only add status.
                                                if (deviceDetail == null) {
                                                    deviceDetail = new DeviceDetail();
                                                    deviceDetail.setGroupId(AppUtils2.getJsonString(detailObj, "Group_Id"));
                                                    deviceDetail.setSubId(AppUtils2.getJsonString(detailObj, "Sub_Id"));
                                                    deviceDetail.setRemark(AppUtils2.getJsonString(detailObj, "Device_Remark"));
                                                }

                                                String status = AppUtils2.getJsonString(detailObj, "Status");
                                                // Status_Type chooses which field receives Status.
                                                // An unknown type sets nothing, but the detail is
                                                // still kept.
                                                switch (AppUtils2.getJsonString(detailObj, "Status_Type")) {
                                                    case "OnOffStatus":
                                                        deviceDetail.setOnOffStatus(status);
                                                        break;
                                                    case "Heating":
                                                        deviceDetail.setHeating(status);
                                                        break;
                                                    case "SettingTemp":
                                                        deviceDetail.setSettingTemp(status);
                                                        break;
                                                    case "PowerStatus":
                                                        deviceDetail.setPowerStatus(status);
                                                        break;
                                                    case "Mode":
                                                        deviceDetail.setMode(status);
                                                        break;
                                                    case "WindPower":
                                                        deviceDetail.setWindPower(status);
                                                        break;
                                                    case "GasValveStatus":
                                                        deviceDetail.setGasValveStatus(status);
                                                        break;
                                                    case "InductionStatus":
                                                        deviceDetail.setInductionStatus(status);
                                                        break;
                                                }

                                                deviceDetailMap.put(deviceKey, deviceDetail);
                                                // Keeps first-seen order, and stops a key repeated
                                                // in one list from being added twice.
                                                if (!deviceKeyOrder.contains(deviceKey)) {
                                                    deviceKeyOrder.addLast(deviceKey);
                                                }
                                            }

                                            // Emptying the queue limits each device to keys from
                                            // its own detail list. A key also seen under an
                                            // earlier device yields the same shared object.
                                            while (!deviceKeyOrder.isEmpty()) {
                                                modeDevice.getDetails().add((DeviceDetail) deviceDetailMap.get(deviceKeyOrder.pollFirst()));
                                            }

                                        }
                                        // A device without Device_Detail_List is still added, with
                                        // no details added here.
                                        modeInfo.getDevices().add(modeDevice);
                                    }
                                }
                                modeInfoList.add(modeInfo);
                            }

                            // A JSONException partway through the array skips this, leaving the
                            // adapter on the old items.
                            modeAdapter.setItems(modeInfoList);
                            modeAdapter.notifyDataSetChanged();

                        }
                    }
                } else {
                    // Access denied ends in logout through confirmListener; any other error code
                    // leaves through closeListener.
                    if (AppUtils2.getJsonString(responseObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        // The null check keeps at most one dialog open, and both listeners clear
                        // the field when they dismiss it.
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(this, LayoutRes.dialog_popup, getString(StringRes.notice_title), AppUtils2.getJsonString(responseObj, ApiUrls.errorNameKey), confirmListener);
                            messageDialog.show();
                        }
                    } else {
                        loadingDialog.dismissLoading();

                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(this, LayoutRes.dialog_popup, getString(StringRes.error_title), AppUtils2.getJsonString(responseObj, ApiUrls.errorNameKey), closeListener);
                            messageDialog.show();
                        }
                    }
                }

            } catch (JSONException e) {
                // Parse errors are only logged; no dialog is shown.
                Logger.logError("Exception : " + e.getLocalizedMessage());
            }
        } else {
            // A null body is treated as a network failure.
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this, LayoutRes.dialog_popup, getString(StringRes.error_title), getString(StringRes.network_error_message), closeListener);
                messageDialog.show();
            }
        }
    }

    /**
     * Used for access denied: it dismisses the dialog and logs the user out.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageDialog.dismiss();
            messageDialog = null;

            MainApplication.logout(NewModeSettingActivity.this);
        }
    };

    /**
     * Used for other errors: it dismisses the dialog and leaves the screen through onBackPressed.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageDialog.dismiss();
            messageDialog = null;

            onBackPressed();
        }
    };

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == ResourceIds.back_button) {
            onBackPressed();
        } else if (vId == ResourceIds.first_tab) {
            firstTabView.setTextColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            secondTabView.setTextColor(ContextCompat.getColor(this, ColorRes.tab_unselected));
            firstPanel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden panel's layout space.
            secondPanel.setVisibility(View.INVISIBLE);
        } else if (vId == ResourceIds.second_tab) {
            firstTabView.setTextColor(ContextCompat.getColor(this, ColorRes.tab_unselected));
            secondTabView.setTextColor(ContextCompat.getColor(this, ColorRes.tab_selected));
            firstPanel.setVisibility(View.INVISIBLE);
            secondPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_new_mode_setting);
        AppUtils2.setupActivity(this);

        requestHelper = new HomeNetPrefs(this);

        loadingDialog = new LoadingDialog(this);

        initViews();

        // The result arrives later through onResponse.
        loadModeSettings(ApiUrls.sceneModeInfoListCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.back_button);
        firstTabView = (TextView) findViewById(ResourceIds.first_tab);
        secondTabView = (TextView) findViewById(ResourceIds.second_tab);

        firstPanel = (LinearLayout) findViewById(ResourceIds.first_panel);
        secondPanel = (LinearLayout) findViewById(ResourceIds.second_panel);

        modeListView = (ListView) findViewById(ResourceIds.mode_list);
        modeAdapter = new ModeSettingListAdapter(this);
        modeListView.setAdapter(modeAdapter);

        backButton.setOnClickListener(this);
        firstTabView.setOnClickListener(this);
        secondTabView.setOnClickListener(this);

        // Single choice mode lets the list keep one checked row.
        modeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Any request code other than sceneModeInfoListCode sends nothing.
     */
    void loadModeSettings(String requestCode) {
        if (requestCode.equals(ApiUrls.sceneModeInfoListCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute();
        }
    }


}
