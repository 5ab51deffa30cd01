/*
 * Shows the devices a home network server reports under each group, with their power-supply and
 * auto-block state and usage values, and sends on/off commands for a single device or a whole
 * group. onCreate sets up the views and asks for the list, and onResponse turns the reply into
 * parallel per-row lists before addDeviceRow inflates one row per entry. A row's switch and off
 * button store the chosen group, sub id and status in shared fields and then call requestAction.
 * Every control reply comes back through onResponse, which asks for the list again so the rows are
 * rebuilt from the server's state.
 */
package com.kd.One.Control;

import app.network.AppUtils2;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import constants.StatusValues;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewPowerActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Dialog hidden on each list reply, whatever the outcome, before any popup is shown.
     */
    private LoadingDialog loader;
    private HomeNetPrefs requestHelper;
    private ImageView backButton;
    private LinearLayout listContainer;
    private String TAG = "NewVentilatorActivity";
    /**
     * These lists run in parallel: index i in each of the status lists below describes row i of
     * the screen, in the order rows are added to listContainer. Every add must therefore push one
     * value into each list.
     */
    private ArrayList groupIds = new ArrayList();
    private ArrayList itemIds = new ArrayList();
    private ArrayList remarks = new ArrayList();
    private ArrayList autoBlockStatuses = new ArrayList();
    private ArrayList autoBlockSettings = new ArrayList();
    private ArrayList blockCriteria = new ArrayList();
    private ArrayList currentUsages = new ArrayList();
    private ArrayList overloadStatuses = new ArrayList();
    private ArrayList powerSupplyStatuses = new ArrayList();
    /**
     * Widgets of each inflated row, in row order. onResponse clears them before it redraws the
     * list.
     */
    private ArrayList switches = new ArrayList();
    private ArrayList onButtons = new ArrayList();
    private ArrayList offButtons = new ArrayList();
    /**
     * Shared between a row's listener and requestAction: the listener sets them just before it
     * calls requestAction, which reads them to build the request arguments.
     */
    private String selectedGroupId = "";
    private String selectedSubId = "";
    private String selectedStatus = "";
    private int selectedIndex;
    /**
     * Only one popup exists at a time, and it stays non-null while shown.
     */
    private MessageDialog popupDialog;
    /**
     * Closes the popup and leaves the screen as it is, as used for the overload warning.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
        }
    };
    /**
     * Closes the popup and leaves the screen, as used for errors after which the list cannot be
     * shown.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
            onBackPressed();
        }
    };
    /**
     * Closes the popup and logs the user out, as used when the server answers with access denied.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
            MainApplication.logout(NewPowerActivity.this);
        }
    };

    /**
     * Nulling the field lets the next showCustomPopup call create a new dialog.
     */
    private void hideCustomPopup() {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    }

    /**
     * While a popup is already showing, further calls are ignored, so the first message wins until
     * it is dismissed.
     */
    private void showCustomPopup(String title, String message, View.OnClickListener listener) {
        if (popupDialog == null) {
            popupDialog = new MessageDialog(this, LayoutRes.popup_layout, title, message, listener);
            popupDialog.show();
        }
    }

    /**
     * List replies rebuild the whole screen. Any other request code is treated as a control reply,
     * which ends by asking for the list again.
     */
    @Override
    public void onResponse(String requestCode, String body) {
        if (requestCode.equals(ApiUrls.powerCallListCode)) {
            if (body != null) {
                try {
                    JSONObject response = new JSONObject(body);
                    if (AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        // Old rows and all per-row lists are dropped, so that a repeated reply
                        // does not duplicate rows or shift indexes.
                        listContainer.removeAllViews();
                        this.groupIds = new ArrayList();
                        this.itemIds = new ArrayList();
                        this.remarks = new ArrayList();
                        this.autoBlockStatuses = new ArrayList();
                        this.autoBlockSettings = new ArrayList();
                        this.blockCriteria = new ArrayList();
                        this.currentUsages = new ArrayList();
                        this.overloadStatuses = new ArrayList();
                        this.powerSupplyStatuses = new ArrayList();
                        this.switches = new ArrayList();
                        this.onButtons = new ArrayList();
                        this.offButtons = new ArrayList();
                        // A reply without "Resources" is handled like an empty list and takes the
                        // error branch below.
                        JSONArray resourceArray = response.has("Resources") ? response.getJSONArray("Resources") : null;
                        for (int i = 0; resourceArray != null && i < resourceArray.length(); i++) {
                            JSONObject resourceItem = resourceArray.getJSONObject(i);
                            // First item of a group gets a summary row for controlling the whole group
                            if (!this.groupIds.contains(AppUtils2.getJsonString(resourceItem, "Group_Id"))) {
                                this.itemIds.add("");
                                this.groupIds.add(AppUtils2.getJsonString(resourceItem, "Group_Id"));
                                this.remarks.add("일괄제어");
                                this.autoBlockStatuses.add("Off");
                                this.autoBlockSettings.add("");
                                this.blockCriteria.add("");
                                this.currentUsages.add("");
                                this.overloadStatuses.add("");
                                this.powerSupplyStatuses.add("");
                            }

                            // A device is keyed as Group_Id + "_" + Sub_Id, for example "3_2". The
                            // first resource for a key adds a new row with "" in every status list.
                            // Each resource then sets its status type at that device's row, so a
                            // type the device does not send stays "".
                            if (!this.itemIds.contains(AppUtils2.getJsonString(resourceItem, "Group_Id") + "_" + AppUtils2.getJsonString(resourceItem, "Sub_Id"))) {
                                this.groupIds.add(AppUtils2.getJsonString(resourceItem, "Group_Id"));
                                this.itemIds.add(AppUtils2.getJsonString(resourceItem, "Group_Id") + "_" + AppUtils2.getJsonString(resourceItem, "Sub_Id"));
                                this.remarks.add(AppUtils2.getJsonString(resourceItem, "Device_Remark"));
                                this.autoBlockStatuses.add("");
                                this.autoBlockSettings.add("");
                                this.blockCriteria.add("");
                                this.currentUsages.add("");
                                this.overloadStatuses.add("");
                                this.powerSupplyStatuses.add("");
                            }
                            // Finds the device row the current resource belongs to. For the
                            // resource of "3_2" this is the row added for it above, never a group
                            // summary row, whose item id is "".
                            int row = this.itemIds.indexOf(AppUtils2.getJsonString(resourceItem, "Group_Id") + "_" + AppUtils2.getJsonString(resourceItem, "Sub_Id"));
                            // Only the listed Status_Type values are stored; a resource with any
                            // other type is still given a row but changes no status.
                            if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("AutoBlock")) {
                                this.autoBlockStatuses.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            } else if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("AutoBlockSetting")) {
                                this.autoBlockSettings.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            } else if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("BlockCriteria")) {
                                this.blockCriteria.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            } else if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("CurrentUsage")) {
                                this.currentUsages.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            } else if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("Overload")) {
                                this.overloadStatuses.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            } else if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("PowerSupply")) {
                                this.powerSupplyStatuses.set(row, AppUtils2.getJsonString(resourceItem, "Status"));
                            }

                            // Any device in a group with AutoBlock "On" marks that group's summary
                            // row "On". The rows are matched by a remark equal to the group label
                            // string and by Group_Id. The summary row starts as "Off" and is never
                            // set back, so one "On" device is enough.
                            if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("AutoBlock")) {
                                if (AppUtils2.getJsonString(resourceItem, "Status").equals("On")) {
                                    for (int j = 0; j < this.groupIds.size(); j++) {
                                        if (((String) this.remarks.get(j)).equals(getString(StringRes.groupLabel))
                                                && AppUtils2.getJsonString(resourceItem, "Group_Id").equals(this.groupIds.get(j))) {
                                            this.autoBlockStatuses.set(j, "On");
                                        }
                                    }
                                }
                            }

                            // Does the same for PowerSupply. The summary row's power value starts
                            // as "", which addDeviceRow shows as an unchecked switch unless a
                            // device here is "On".
                            if (AppUtils2.getJsonString(resourceItem, "Status_Type").equals("PowerSupply")
                                    && AppUtils2.getJsonString(resourceItem, "Status").equals("On")) {
                                for (int j = 0; j < this.groupIds.size(); j++) {
                                    if (((String) this.remarks.get(j)).equals(getString(StringRes.groupLabel))
                                            && AppUtils2.getJsonString(resourceItem, "Group_Id").equals(this.groupIds.get(j))) {
                                        this.powerSupplyStatuses.set(j, "On");
                                    }
                                }
                            }
                        }
                        //--- Add Device Control Row ---
                        if (this.groupIds.size() > 0) {
                            // Counts device rows whose overload status equals STATUS_ON. Summary
                            // rows hold "" there and so never count.
                            int onCount = 0;
                            for (int i = 0; i < this.groupIds.size(); i++) {
                                String deviceId = (String) this.groupIds.get(i);
                                String _id = (String) this.itemIds.get(i);
                                String remark = (String) this.remarks.get(i);
                                String autoBlock = (String) this.autoBlockStatuses.get(i);
                                String autoBlockSetting = (String) this.autoBlockSettings.get(i);
                                String criteria = (String) this.blockCriteria.get(i);
                                String currentUsage = (String) this.currentUsages.get(i);
                                String overload = (String) this.overloadStatuses.get(i);
                                String power = (String) this.powerSupplyStatuses.get(i);
                                // Argument order sets what each row widget shows: the AutoBlock
                                // value drives the radio buttons, PowerSupply drives the switch,
                                // and the AutoBlockSetting and CurrentUsage values fill the two
                                // text fields.
                                addDeviceRow(i, deviceId, _id, remark, autoBlock, autoBlockSetting, criteria, currentUsage, overload, power);

                                if (TextUtils.equals(overload, StatusValues.STATUS_ON)) onCount++;
                            }

                            loader.hide();

                            // With, for example, two overloaded devices, onCount is 2 and one
                            // warning popup is shown, whose button only closes it.
                            if (onCount > 0) {
                                showCustomPopup(getString(StringRes.warningTitle),
                                        getString(StringRes.warningMessage),
                                        dismissListener);
                            }
                        } else {
                            // No rows at all means there is nothing to control, so the popup leads
                            // back out of the screen.
                            loader.hide();
                            showCustomPopup(getString(StringRes.errorTitle),
                                    getString(StringRes.errorMessage),
                                    backListener);
                        }
                    } else if (AppUtils2.getJsonString(response, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        loader.hide();
                        showCustomPopup(getString(StringRes.accessDeniedTitle),
                                AppUtils2.getJsonString(response, ApiUrls.errorNameKey),
                                logoutListener);
                    } else {
                        loader.hide();
                        showCustomPopup(getString(StringRes.errorTitle),
                                AppUtils2.getJsonString(response, ApiUrls.errorNameKey),
                                backListener);
                    }
                } catch (JSONException e) {
                    loader.hide();
                    showCustomPopup(getString(StringRes.errorTitle),
                            getString(StringRes.errorMessage),
                            backListener);
                }
            } else {
                // A null body is reported as a network error, and confirming leaves the screen.
                showCustomPopup(getString(StringRes.errorTitle),
                        getString(StringRes.networkErrorMessage),
                        backListener);
            }
        } else {
            // A notice is shown only when one of the four control codes answers with the success
            // code. Parse failures are only printed.
            try {
                if (requestCode.equals(ApiUrls.powerAllPowerControlCode)
                        || requestCode.equals(ApiUrls.powerAllAutoBlockControlCode)
                        || requestCode.equals(ApiUrls.powerPowerControlCode)
                        || requestCode.equals(ApiUrls.powerAutoBlockControlCode)) {

                    if (body != null) {
                        JSONObject resultJson = new JSONObject(body);
                        String resultCode = AppUtils2.getJsonString(resultJson, ApiUrls.errorCodeKey);
                        if (resultCode.equals(ApiUrls.resultCodeSuccess)) {
                            AppUtils.showNoticeDialog(this, getLayoutInflater());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every control reply, successful or not, so the switches and radios are
            // redrawn from the server's current state rather than from the user's last tap.
            requestAction(ApiUrls.powerCallListCode);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.returnButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its widgets, and initViews must run
        // before the first list reply, which writes into listContainer.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_layout);
        AppUtils2.setupActivity(this);

        requestHelper = new HomeNetPrefs(this);
        loader = new LoadingDialog(this);

        initViews();
        requestAction(ApiUrls.powerCallListCode);
    }

    /**
     * Looks up the back button and the row container and makes this activity the back button's
     * click handler.
     */
    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.returnButton);
        listContainer = (LinearLayout) findViewById(ResourceIds.home_scrollView_deviceListLayout);
        backButton.setOnClickListener(this);
    }

    /**
     * Inflates one row and wires its controls. Only the switch and the off radio button get
     * listeners, and both read the row's index, group id, item id and remark as captured here.
     */
    void addDeviceRow(int index, String groupId, String itemId, String remark, String status, String usage, String powerUsage, String temp, String alarm, String autoBlockPower) {
        new View(this);
        View rowView = getLayoutInflater().inflate(LayoutRes.device_row_layout, null);
        LinearLayout rowLayout = (LinearLayout) rowView.findViewById(ResourceIds.home_scrollView_eachDeviceLayout);
        ImageView deviceIcon = (ImageView) rowView.findViewById(ResourceIds.deviceIconImageView);
        TextView deviceName = (TextView) rowView.findViewById(ResourceIds.deviceNameTextView);
        Switch toggleSwitch = (Switch) rowView.findViewById(ResourceIds.deviceSwitch);
        LinearLayout infoLayout = (LinearLayout) rowView.findViewById(ResourceIds.device_infoLinearlayout);
        TextView powerUsageText = (TextView) rowView.findViewById(ResourceIds.home_scrollView_deviceTypeTextView2);
        TextView tempText = (TextView) rowView.findViewById(ResourceIds.home_scrollView_deviceTypeTextView4);
        RadioButton offRadio = (RadioButton) rowView.findViewById(ResourceIds.deviceOffRadioButton);
        RadioButton onRadio = (RadioButton) rowView.findViewById(ResourceIds.deviceOnRadioButton);
        // The row is added to the screen before its state is set. The widget lists get the same
        // index as the per-row data lists.
        this.listContainer.addView(rowView);
        this.switches.add(toggleSwitch);
        this.onButtons.add(offRadio);
        this.offButtons.add(onRadio);
        // Group summary rows are labelled with the group id, for example "그룹 3 " followed by the
        // label. Device rows show their Device_Remark alone.
        if (remark.equals(getString(StringRes.groupLabel))) {
            deviceName.setText("그룹 " + groupId + " " + remark);
        } else {
            deviceName.setText(remark);
        }

        if (autoBlockPower.equals("On")) {
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }

        // Rows whose remark is exactly the group label hide the info area and show " - " in both
        // text fields.
        if (!remark.equals(getString(StringRes.groupLabel))) {
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.GONE);
        }

        if (!remark.equals(getString(StringRes.groupLabel))) {
            // An empty value shows "-". Otherwise "w" is appended, so "120" shows as "120w".
            powerUsageText.setText(TextUtils.isEmpty(usage) ? "-" : usage + "w");
            tempText.setText(TextUtils.isEmpty(temp) ? "-" : temp + "w");
        } else {
            powerUsageText.setText(" - ");
            tempText.setText(" - ");
        }

        // Any value other than "On", including "" for a device that sent no AutoBlock resource,
        // selects the off button.
        if (status.equals("On")) {
            onRadio.setChecked(true);
            onRadio.setTextColor(getResources().getColor(ColorRes.activeColor));
            offRadio.setTextColor(getResources().getColor(ColorRes.inactiveColor));
        } else {
            offRadio.setChecked(true);
            onRadio.setTextColor(getResources().getColor(ColorRes.inactiveColor));
            offRadio.setTextColor(getResources().getColor(ColorRes.activeColor));
        }

        // The listeners are attached only after setChecked has run above, so drawing a row does
        // not itself send a command.
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NewPowerActivity.this.selectedGroupId = groupId;
                // Strips the group prefix from the item id, so group "3" and item "3_2" give sub
                // id "2". For a summary row the item id is "", so the sub id is "".
                NewPowerActivity.this.selectedSubId = itemId.replace(groupId + "_", "");
                NewPowerActivity.this.selectedIndex = index;
                NewPowerActivity.this.selectedStatus = isChecked ? "On" : "Off";
                // Summary rows, whose remark is exactly the group label, send the group-wide power
                // command, and device rows send the single-device command.
                if (remark.equals(NewPowerActivity.this.getString(StringRes.groupLabel))) {
                    NewPowerActivity.this.requestAction(ApiUrls.powerAllPowerControlCode);
                } else {
                    NewPowerActivity.this.requestAction(ApiUrls.powerPowerControlCode);
                }
            }
        });

        // The off radio decides both directions: becoming checked sends auto-block "Off", and
        // becoming unchecked sends "On". Group summary rows use the group-wide command and device
        // rows the single-device one.
        offRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NewPowerActivity.this.selectedGroupId = groupId;
                NewPowerActivity.this.selectedSubId = itemId.replace(groupId + "_", "");
                NewPowerActivity.this.selectedIndex = index;
                if (isChecked) {
                    NewPowerActivity.this.selectedStatus = "Off";
                    if (remark.equals(NewPowerActivity.this.getString(StringRes.groupLabel))) {
                        NewPowerActivity.this.requestAction(ApiUrls.powerAllAutoBlockControlCode);
                    } else {
                        NewPowerActivity.this.requestAction(ApiUrls.powerAutoBlockControlCode);
                    }
                } else {
                    NewPowerActivity.this.selectedStatus = "On";
                    if (remark.equals(NewPowerActivity.this.getString(StringRes.groupLabel))) {
                        NewPowerActivity.this.requestAction(ApiUrls.powerAllAutoBlockControlCode);
                    } else {
                        NewPowerActivity.this.requestAction(ApiUrls.powerAutoBlockControlCode);
                    }
                }
            }
        });
    }

    /**
     * Request codes other than these five send nothing. Each network call reports back to
     * onResponse with the same code.
     */
    void requestAction(String requestCode) {
        if (requestCode.equals(ApiUrls.powerCallListCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, requestCode).execute(new String[0]);
        } else if (requestCode.equals(ApiUrls.powerPowerControlCode)) {
            // Single-device commands send the group id, the sub id and "On" or "Off", in that
            // order.
            new ApiUrls.NetworkCall(this, this, TAG, requestCode).execute(new String[]{this.selectedGroupId, this.selectedSubId, this.selectedStatus});
        } else if (requestCode.equals(ApiUrls.powerAutoBlockControlCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, requestCode).execute(new String[]{this.selectedGroupId, this.selectedSubId, this.selectedStatus});
        } else if (requestCode.equals(ApiUrls.powerAllPowerControlCode)) {
            // Group-wide commands leave out the sub id and send only the group id and the status.
            new ApiUrls.NetworkCall(this, this, TAG, requestCode).execute(new String[]{this.selectedGroupId, this.selectedStatus});
        } else if (requestCode.equals(ApiUrls.powerAllAutoBlockControlCode)) {
            new ApiUrls.NetworkCall(this, this, TAG, requestCode).execute(new String[]{this.selectedGroupId, this.selectedStatus});
        }
    }
}
