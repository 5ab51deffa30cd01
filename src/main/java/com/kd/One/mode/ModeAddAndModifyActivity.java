/*
 * Lets the user create a new mode or edit an existing one by listing the devices it controls and
 * sending the whole mode to the server. A caller first fills the shared static device list, mode
 * code and mode type through setModeDevices, then starts this screen with the mode name as the
 * "MODE_" extra; an empty or missing name means a new mode. Tapping a device row records its index
 * and hands a copy of that device to ModeDeviceSettingActivity, which later writes its edits back
 * through getSelectedDevice. Save turns the list into one JSON request, and onResponse closes the
 * screen with RESULT_OK once the server reports success.
 */
package com.kd.One.mode;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.ui.DeviceListAdapter;
import app.network.BaseActivity2;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import app.device.mode.DeviceDetail;
import app.device.mode.DeviceType;
import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.DebugLog;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class ModeAddAndModifyActivity extends BaseActivity2 implements ResponseListener {


    /**
     * Static so it outlives any one screen and both setModeDevices and ModeDeviceSettingActivity
     * can reach it; it holds copies made in setModeDevices, not the caller's DeviceType objects.
     */
    private static ArrayList modeDeviceList = (ArrayList) new ArrayList();
    private ImageView backButton;
    private TextView saveButton;
    private RecyclerView deviceListView;
    private ModeAddAdapter adapter;
    private EditText nameEditText;
    private ConstraintLayout rootLayout;
    private TextView titleView;
    private ImageView modeIconView;
    /**
     * Position of the row last tapped; it stays -1 until a row click sets it, and is static so the
     * device setting screen can reach that entry through getSelectedDevice.
     */
    private static int selectedIndex = -1;
    private boolean isNewMode = false;
    private String modeName = "";
    /**
     * Together with modeCode, set only by setModeDevices and sent unchanged on save; being static,
     * both keep whatever the last call stored.
     */
    private static String modeType = "0";
    private static String modeCode = "";
    public static boolean isEditing = false;
    
    /**
     * A row must have been clicked first, since with selectedIndex at -1 the get call throws
     * IndexOutOfBoundsException. The returned object is the list entry itself, so copyFrom on it
     * changes what saveMode will send.
     */
    public static DeviceType getSelectedDevice() {
        return (DeviceType) modeDeviceList.get(selectedIndex);
    }

    /**
     * Replaces the shared list with copies of the non-null devices whose deviceType is in hashSet,
     * or of every non-null device when hashSet is null, then sorts them by getTypeIndex ascending;
     * type indexes 5, 2, 3 end up as 2, 3, 5. Must run before this screen is created, because
     * initViews builds the adapter from this list.
     */
    public static void setModeDevices(ArrayList<DeviceType> arrayList, String mode_code, String mode_type, HashSet hashSet) {
        modeDeviceList.clear();
        modeCode = mode_code;
        modeType = mode_type;

        for (int i = 0; i < arrayList.size(); i++){

            DeviceType deviceType = arrayList.get(i);
            if(deviceType == null){
                continue;
            }
            // Devices filtered out here are only logged and never reach the save request.
            if( hashSet != null && !hashSet.contains(deviceType.deviceType)){
                Logger.logError("ModeAddAndModifyActivity, mSetModeDevice skip device_type:"+deviceType.deviceType);
                continue;
            }
            // Copying keeps edits made on these screens from touching the caller's objects.
            DeviceType addDevice = new DeviceType();
            addDevice.copyFrom(deviceType);
            modeDeviceList.add(addDevice);
        }
        Collections.sort(modeDeviceList, new Comparator<DeviceType>() {
            @Override
            public int compare(DeviceType o1, DeviceType o2) {
                return o1.getTypeIndex() - o2.getTypeIndex();
            }
        });
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("finish!!!!");
                finish();
            }
        });
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the field at click time, so a name the user typed for a new mode is
                // the one sent; this local hides the modeName field.
                String modeName = nameEditText.getText().toString();
                if (modeName.isEmpty()) {
                    // Checking dialog for null keeps a second tap from stacking another dialog;
                    // dismissListener clears it so the next message can appear.
                    if (dialog == null) {
                        dialog = new MessageDialog(ModeAddAndModifyActivity.this, LayoutRes.dialog_message, getString(StringRes.message_title), getString(StringRes.mode_name_empty), dismissListener);
                        dialog.show();
                    }
                } else {
                    saveMode(modeCode, modeName, modeType);
                }
            }
        });
    }

    /**
     * Shared by the empty-name, server-error and network-error dialogs; setting dialog back to
     * null lets the next message be shown.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };

    private void initViews() {
        
        backButton = (ImageView) findViewById(ResourceIds.back_button);
        titleView = (TextView) findViewById(ResourceIds.title_text);
        titleView.setText(StringRes.mode_modify_title);

        deviceListView = (RecyclerView) findViewById(ResourceIds.device_list);
        deviceListView.setHasFixedSize(true);
        deviceListView.setLayoutManager(new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false));

        saveButton = (TextView) findViewById(ResourceIds.confirm_button);
        rootLayout = (ConstraintLayout) findViewById(ResourceIds.root_layout);
        nameEditText = (EditText) findViewById(ResourceIds.mode_name_edit);
        modeIconView = (ImageView) findViewById(ResourceIds.mode_icon);
        
        // Locked by default and unlocked only for a new mode or for a mode whose code is not one
        // of the four fixed codes below.
        nameEditText.setEnabled(false);
        if (modeName == null || modeName.isEmpty()) {
            isNewMode = true;
            titleView.setText(StringRes.mode_add_title);
            modeIconView.setBackgroundResource(DrawableIds.mode_icon_custom);
            nameEditText.setEnabled(true);
        } else {
            titleView.setText(StringRes.mode_modify_title);
            nameEditText.setText(modeName);
            // Each of the four fixed codes gets its own icon and keeps the name read-only; any
            // other code is treated as a custom mode with an editable name.
            if (modeCode.equals("F0001")) {
                modeIconView.setBackgroundResource(DrawableIds.mode_icon_1);
            } else if (modeCode.equals("F0002")) {
                modeIconView.setBackgroundResource(DrawableIds.mode_icon_2);
            } else if (modeCode.equals("F0004")) {
                modeIconView.setBackgroundResource(DrawableIds.mode_icon_4);
            } else if (modeCode.equals("F0003")) {
                modeIconView.setBackgroundResource(DrawableIds.mode_icon_3);
            } else {
                nameEditText.setEnabled(true);
                modeIconView.setBackgroundResource(DrawableIds.mode_icon_custom);
            }
        }
        // Given the same static list that saveMode later walks.
        adapter = new ModeAddAdapter(modeDeviceList);
        deviceListView.setAdapter(adapter);
    }

    private void initialize() {
        initViews();
        setupClickListeners();
    } 

    private class ModeAddAdapter extends DeviceListAdapter {
        public ModeAddAdapter(ArrayList mModes) {
            super(mModes);
        }

        @Override
        public void onItemClick(int idx) {
            DebugLog.log("MModeAddAdapter idx : " + idx + ", mdModeInfoDeviceList.size : " + ModeAddAndModifyActivity.modeDeviceList.size() );
            // Stored before opening the next screen so its confirm button writes back into this
            // exact entry; the device's own name becomes that screen's header.
            ModeAddAndModifyActivity.selectedIndex = idx;
            ModeDeviceSettingActivity.openDevice((DeviceType) ModeAddAndModifyActivity.modeDeviceList.get(idx), ((DeviceType) ModeAddAndModifyActivity.modeDeviceList.get(idx)).deviceName);

            openActivity(ModeDeviceSettingActivity.class);
        }
    };
    
    /**
     * Builds the request body: one entry per device with its type, use flag and a detail list,
     * plus the complex, both tokens and the mode code, name and type at the top level. If any put
     * throws, the error is only logged and the object built so far is still sent below.
     */
    private void saveMode(String mode_code, String mode_scene, String mode_type) {
        loadingDialog.setLoadingMessage(getResources().getString(StringRes.mode_saving));
        JSONObject requestObject = new JSONObject();
        try {
            JSONArray deviceArray = new JSONArray();
            for (int i = 0; i < modeDeviceList.size(); i++) {
                DeviceType device = (DeviceType) modeDeviceList.get(i);
                JSONObject deviceObject = new JSONObject();
                deviceObject.put("Device_Type", device.deviceType);
                deviceObject.put("Device_Use", device.deviceUse);
                JSONArray detailArray = new JSONArray();
                for (int j = 0; j < device.details.size(); j++) {
                    DeviceDetail item = (DeviceDetail) device.details.get(j);
                    JSONObject statusObject = new JSONObject();
                    statusObject.put("Group_Id", item.groupId);
                    statusObject.put("Sub_Id", item.subId);
                    statusObject.put("Status_Type", item.statusType);
                    // A WindPower status of "Off" is sent as "1"; every other value goes out
                    // unchanged.
                    if (item.statusType.equals("WindPower")) {
                        statusObject.put("Status", item.status.equals("Off") ? "1" : item.status);
                    } else {
                        statusObject.put("Status", item.status);
                    }
                    detailArray.put(statusObject);
                    // Heating and PowerStatus details each add a second entry with the same
                    // Group_Id and Sub_Id, so one such detail yields two entries: Heating sends
                    // its temperature as SettingTemp text (a float 23.5 becomes "23.5", 22 becomes
                    // "22.0"), PowerStatus sends its mode as Mode.
                    if (item.statusType.equals("Heating")) {
                        JSONObject temperatureObject = new JSONObject();
                        temperatureObject.put("Group_Id", item.groupId);
                        temperatureObject.put("Sub_Id", item.subId);
                        temperatureObject.put("Status_Type", "SettingTemp");
                        temperatureObject.put("Status", item.temperature + "");
                        detailArray.put(temperatureObject);
                    } else if (item.statusType.equals("PowerStatus")) {
                        JSONObject modeObject = new JSONObject();
                        modeObject.put("Group_Id", item.groupId);
                        modeObject.put("Sub_Id", item.subId);
                        modeObject.put("Status_Type", "Mode");
                        modeObject.put("Status", item.mode);
                        detailArray.put(modeObject);
                    }
                }
                deviceObject.put("Device_Detail_List", detailArray);
                deviceArray.put(deviceObject);
            }
            requestObject.put("Complex", AppConfig.complex);
            requestObject.put("Access_Token", AppConfig.accessToken);
            requestObject.put("Refresh_Token", AppConfig.refreshToken);
            requestObject.put("Mode_Info_Cd", mode_code);
            requestObject.put("Mode_Info_Nm", mode_scene);
            requestObject.put("Mode_Info_Type", mode_type);
            requestObject.put("Mode_Device_List", deviceArray);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("mAddOrModifyDevice exception : " + e.toString());
        }
        
        sendRequest(ApiUrls.wModeSettingCode, requestObject.toString());
    }

    /**
     * Starts the loading indicator before sending. A network call is made only for the
     * mode-setting code, and its outcome is handled in onResponse under the same code.
     */
    void sendRequest(String code, String params) {
        String className = getClass().getName();
        loadingDialog.startLoading();
        if (code.equals(ApiUrls.wModeSettingCode)) {
            new ApiUrls.NetworkCall(this, this, className, code).execute(new String[]{params});
        }
    }

    /**
     * On success, loading is dismissed, RESULT_OK is set and the screen closes. Any other error
     * code dismisses loading and shows the server's error name in a dialog; a parse failure
     * dismisses loading and is only logged. The screen stays open. A null result is treated as a
     * network failure and shown in a dialog.
     */
    @Override
    public void onResponse(String _code, String _result) {
        DebugLog.log("processFinish _code : " + _code + ", _result : " + _result);

        // Responses for any other code are ignored.
        if (_code.equals(ApiUrls.wModeSettingCode)) {
            if (_result != null) {
                DebugLog.log("WEEKLY_MODE_SETTING : " + _result);
                try {
                    JSONObject jsonObject = new JSONObject(_result);
                    String errorCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
                    // TextUtils.equals tolerates a null error code, which then simply counts as a
                    // failure.
                    if(TextUtils.equals(errorCode, ApiUrls.resultCodeSuccess)){
                        dismissLoading();
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        dismissLoading();
                        Log.e("ModeAddAndModifyActivity", "WEEKLY_MODE_SETTING errorCode:"+errorCode);
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.message_title), AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), dismissListener);
                            dialog.show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    Log.e("ModeAddAndModifyActivity", "error WEEKLY_MODE_SETTING : " + e.toString());
                }
            } else {
                dismissLoading();
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.network_error_title), getString(StringRes.network_error_message), dismissListener);
                    dialog.show();
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mode_add_modify);
        loadingDialog = new LoadingDialog(this);

        // getStringExtra gives null when the extra is absent, and initViews treats that like an
        // empty name and opens in add mode. It has to be read before initialize, because initViews
        // branches on it.
        modeName = getIntent().getStringExtra("MODE_");
        
        // Static flag reset to false each time this screen is created.
        isEditing = false;
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        
    }
}
