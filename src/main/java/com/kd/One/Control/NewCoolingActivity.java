/*
 * Shows cooling devices as a list of rows and sends on/off and setting-temperature commands for
 * one device or for a whole group. onCreate requests the device list, and onResponse turns the
 * flat status records into parallel lists holding one row per group plus one per device;
 * addCoolingItem then inflates a view for each row. Row listeners store the target group, sub id
 * and value in shared fields and only then call sendRequest, which reads those fields, so they
 * must be set first. Every control response, successful or not, triggers a fresh list request that
 * rebuilds all rows from the server state. Errors show a single message dialog whose button either
 * leaves the screen or logs out.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.LoadingDialog;
import dialog.MessageDialog;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

/**
 * Each NetworkCall made in sendRequest gets this activity as its listener, so every result comes
 * back through onResponse, told apart by its request code.
 */
public class NewCoolingActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Tag handed to every NetworkCall this screen starts.
     */
    private String logTag = "NewCoolingActivity";

    private LoadingDialog progressHelper;
    private HomeNetPrefs requestHelper;

    private ImageView backButton;

    private LinearLayout coolingContainer;

    /**
     * Group id of each row; a group-wide row and its device rows share the same id. These are raw
     * lists, so values are cast to String when read.
     */
    private ArrayList groupIds = new ArrayList();
    /**
     * Key of each row, built as Group_Id + "_" + Sub_Id, for example "1_2". A group-wide row holds
     * "" here, which the switch and apply listeners turn into an empty sub id.
     */
    private ArrayList itemKeys = new ArrayList();
    /**
     * Display name of each row. Group-wide rows hold the coolingAll string, and later code tells
     * group-wide rows from device rows by comparing against that string.
     */
    private ArrayList deviceRemarks = new ArrayList();

    /**
     * Status values per row, filled from the Status field according to Status_Type; an entry stays
     * "" where no value was received.
     */
    private ArrayList onOffStatuses = new ArrayList();
    private ArrayList settingTemps = new ArrayList();
    private ArrayList currentTemps = new ArrayList();
    private ArrayList settingMins = new ArrayList();
    private ArrayList settingMaxs = new ArrayList();
    private ArrayList floatValues = new ArrayList();

    private int selectedPosition;

    /**
     * Target of the next control request, written by a row's switch or apply listener just before
     * sendRequest reads it.
     */
    private String selectedGroupId = "";
    private String selectedSubId = "";
    /**
     * Value sent with the next control: onValue or offValue for the switch, or the shown
     * setting-temperature text for apply.
     */
    private String selectedValue = "";
    private String pendingValue = "";

    /**
     * Status text that counts as on when a row is drawn; it is also the on and off values the
     * switch sends.
     */
    private String onValue = "On";
    private String offValue = "Off";

    /**
     * Only one message dialog is shown at a time: each error path shows one only while this is
     * null, and both dialog listeners reset it to null on dismiss.
     */
    private MessageDialog dialog;

    /**
     * Handles every network result. A list result rebuilds the rows. Any other code is treated as
     * a control result: a success toast appears only for one of the four control codes with a
     * success error code, and the list is then requested again whatever the outcome.
     */
    @Override
    public void onResponse(String requestCode, String data) {
        if (requestCode.equals(ApiUrls.coolingCallListCode)) {
            if (data != null) {
                try {
                    // Rows are cleared before parsing, so a JSONException below leaves the list
                    // empty and shows the network error dialog.
                    coolingContainer.removeAllViews();

                    JSONObject jObj = new JSONObject(data);
                    // Only the success code builds rows; the error name key supplies the text of
                    // the error dialogs below.
                    if (AppUtils2.getJsonString(jObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        JSONArray array = null;

                        if (jObj.has("Resources")) {
                            array = jObj.getJSONArray("Resources");
                        }

                        Logger.logError("cooling : " + array);

                        // Fresh lists replace the old ones so that rows from the previous response
                        // do not survive a refresh.
                        groupIds = new ArrayList();
                        itemKeys = new ArrayList();
                        deviceRemarks = new ArrayList();
                        onOffStatuses = new ArrayList();
                        settingTemps = new ArrayList();
                        currentTemps = new ArrayList();
                        settingMins = new ArrayList();
                        settingMaxs = new ArrayList();
                        floatValues = new ArrayList();

                        // The nine lists are parallel: index j in each of them describes one row.
                        // Every new row adds "" to every status list, and a device record then
                        // sets the entry named by its Status_Type at its own row, so a type the
                        // device does not send stays "".
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // Example: the records (1,1,OnOffStatus,On), (1,1,SettingTemp,24) and
                            // (1,2,OnOffStatus,Off) give row 0 as the group-wide row of group 1,
                            // row 1 with key "1_1", on and 24, and row 2 with key "1_2" and off.
                            // Row 0 is then marked On by the step further below.
                            JSONObject orderObj = array.getJSONObject(i);

                            // First entry of a group adds a group-wide row
                            if (!groupIds.contains(AppUtils2.getJsonString(orderObj, "Group_Id"))) {
                                itemKeys.add("");
                                groupIds.add(AppUtils2.getJsonString(orderObj, "Group_Id"));
                                deviceRemarks.add(getString(StringRes.coolingAll));

                                onOffStatuses.add("");
                                settingTemps.add("");
                                currentTemps.add("");
                                settingMaxs.add("");
                                settingMins.add("");
                                floatValues.add("");
                            }

                            // A device key not seen before adds a new row and fills in the one
                            // status this record carries.
                            if (!itemKeys.contains(AppUtils2.getJsonString(orderObj, "Group_Id") + "_" + AppUtils2.getJsonString(orderObj, "Sub_Id"))) {
                                groupIds.add(AppUtils2.getJsonString(orderObj, "Group_Id"));
                                itemKeys.add(AppUtils2.getJsonString(orderObj, "Group_Id") + "_" + AppUtils2.getJsonString(orderObj, "Sub_Id"));
                                deviceRemarks.add(AppUtils2.getJsonString(orderObj, "Device_Remark"));

                                onOffStatuses.add("");
                                settingTemps.add("");
                                currentTemps.add("");
                                settingMaxs.add("");
                                settingMins.add("");
                                floatValues.add("");
                                int row = itemKeys.size() - 1;

                                if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("OnOffStatus")) {
                                    onOffStatuses.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingTemp")) {
                                    settingTemps.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("CurrentTemp")) {
                                    currentTemps.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingMax")) {
                                    settingMaxs.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingMin")) {
                                    settingMins.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("Float")) {
                                    floatValues.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                }
                            } else {
                                // Later records for a known device only fill in another status on
                                // its existing row; a repeated Status_Type overwrites the earlier
                                // value.
                                int row = itemKeys.indexOf(AppUtils2.getJsonString(orderObj, "Group_Id") + "_" + AppUtils2.getJsonString(orderObj, "Sub_Id"));
                                if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("OnOffStatus")) {
                                    onOffStatuses.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingTemp")) {
                                    settingTemps.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("CurrentTemp")) {
                                    currentTemps.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingMax")) {
                                    settingMaxs.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("SettingMin")) {
                                    settingMins.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                } else if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("Float")) {
                                    floatValues.set(row, AppUtils2.getJsonString(orderObj, "Status"));
                                }
                            }

                            // Any device switched on marks its group's group-wide row as on
                            if (AppUtils2.getJsonString(orderObj, "Status_Type").equals("OnOffStatus") && AppUtils2.getJsonString(orderObj, "Status").equals("On")) {
                                // The group-wide row is found by its coolingAll name and its group
                                // id. Nothing resets it to off, so a single On record is enough
                                // for the whole group row to show as on.
                                for (int j = 0; j < groupIds.size(); j++) {
                                    if (deviceRemarks.get(j).equals(getString(StringRes.coolingAll))
                                            && groupIds.get(j).equals(AppUtils2.getJsonString(orderObj, "Group_Id"))) {
                                        onOffStatuses.set(j, "On");
                                    }
                                }
                            }
                        }

                        // Each group contributes its group-wide row plus at least one device row,
                        // so more than one row means at least one device was listed. Otherwise,
                        // including when Resources is missing, the no-device notice is shown.
                        if (groupIds.size() > 1) {
                            for (int j = 0; j < groupIds.size(); j++) {
                                addCoolingItem(j, (String) groupIds.get(j), (String) itemKeys.get(j), (String) deviceRemarks.get(j), (String) onOffStatuses.get(j), (String) settingTemps.get(j), (String) currentTemps.get(j), (String) floatValues.get(j), (String) settingMaxs.get(j), (String) settingMins.get(j));
                            }
                        } else {
                            if (dialog == null) {
                                dialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.noticeTitle), getString(StringRes.noDeviceMessage), backClickListener);
                                dialog.show();
                            }
                        }
                    } else if (AppUtils2.getJsonString(jObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        // Access denied hides the loading indicator and shows a dialog whose
                        // button logs the user out.
                        progressHelper.hideLoading();
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.loginErrorTitle), AppUtils2.getJsonString(jObj, ApiUrls.errorNameKey), retryClickListener);
                            dialog.show();
                        }
                    } else {
                        // Any other error code shows the server's error name and leaves the screen
                        // on confirm.
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.noticeTitle), AppUtils2.getJsonString(jObj, ApiUrls.errorNameKey), backClickListener);
                            dialog.show();
                        }
                    }
                } catch (JSONException e) {
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.noticeTitle), getString(StringRes.networkErrorMessage), backClickListener);
                        dialog.show();
                    }
                }
            } else {
                // A null body for the list request is reported as a network error.
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialogMessage, getString(StringRes.noticeTitle), getString(StringRes.networkErrorMessage), backClickListener);
                    dialog.show();
                }
            }
        } else {
            // Exceptions from parsing a control result are only printed, so the list refresh below
            // still runs.
            try {
                if (requestCode.equals(ApiUrls.coolingAllControlTempCode) || requestCode.equals(ApiUrls.coolingAllControlCode) || requestCode.equals(ApiUrls.coolingControlTempCode) || requestCode.equals(ApiUrls.coolingControlCode)) {
                    if (data != null) {
                        JSONObject jObj = new JSONObject(data);
                        if (AppUtils2.getJsonString(jObj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                            AppUtils2.showSuccessToast(this, this.getLayoutInflater());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refreshing after each control redraws all rows, so switches and temperatures show
            // the server's state rather than local edits.
            sendRequest(ApiUrls.coolingCallListCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.backButton) {
            onBackPressed();
        }
    }

    /**
     * Views and helpers are set up before the first list request, since onResponse writes into
     * coolingContainer and may use the loading helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewCooling);

        AppUtils2.setupActivity(this);

        requestHelper = new HomeNetPrefs(this);
        progressHelper = new LoadingDialog(this);

        initViews();

        sendRequest(ApiUrls.coolingCallListCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        coolingContainer = findViewById(ResourceIds.coolingList);

        backButton.setOnClickListener(this);
    }

    /**
     * Builds one row view, appends it to the container, draws its on or off look and wires its
     * controls. Each listener captures this row's group id, key, name and limits, and a list
     * refresh that rebuilds the rows also replaces these listeners.
     */
    void addCoolingItem(final int position, final String groupId, final String itemKey, final String deviceRemark, String onOffStatus, String settingTemp, String currentTemp, final String floatValue, final String settingMax, final String settingMin) {
        View itemView = new View(this);
        itemView = getLayoutInflater().inflate(LayoutRes.itemCooling, null);

        LinearLayout imageLayout = itemView.findViewById(ResourceIds.itemImageLayout);

        ImageView itemImage = itemView.findViewById(ResourceIds.itemImage);

        TextView deviceRemarkView = itemView.findViewById(ResourceIds.itemName);
        TextView statusTextView = itemView.findViewById(ResourceIds.itemStatus);
        Switch itemSwitch = itemView.findViewById(ResourceIds.itemSwitch);

        LinearLayout controlLayout = itemView.findViewById(ResourceIds.itemControlLayout);
        TextView currentTempView = itemView.findViewById(ResourceIds.currentTemp);
        TextView tempValueView = itemView.findViewById(ResourceIds.settingTemp);

        ImageView plusImage = itemView.findViewById(ResourceIds.tempDownButton);
        ImageView minusImage = itemView.findViewById(ResourceIds.tempUpButton);

        Button applyButton = itemView.findViewById(ResourceIds.applyButton);

        // The row is added to the container before it is filled, so rows appear in list order.
        coolingContainer.addView(itemView);

        deviceRemarkView.setText(deviceRemark);
        currentTempView.setText(currentTemp);
        tempValueView.setText(settingTemp);

        // Only a device row that is on shows the temperature controls. Group-wide rows never show
        // them, and rows that are off hide them and get the off tint.
        if (onOffStatus.equals(onValue)) {
            if (!deviceRemark.equals(getString(StringRes.coolingAll))) {
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.GONE);
            }

            AppUtils2.setBackgroundTint(imageLayout, null);

            statusTextView.setText(getResources().getString(StringRes.statusOn));
            itemImage.setImageResource(DrawableIds.coolingOnIcon);

            deviceRemarkView.setTextColor(getResources().getColor(ColorRes.nameOnColor));
            statusTextView.setTextColor(getResources().getColor(ColorRes.statusOnColor));
        } else {
            controlLayout.setVisibility(View.GONE);

            AppUtils2.setBackgroundTint(imageLayout, ContextCompat.getColorStateList(this, ColorRes.offTintColor));

            statusTextView.setText(getResources().getString(StringRes.statusOff));
            itemImage.setImageResource(DrawableIds.coolingOffIcon);

            deviceRemarkView.setTextColor(getResources().getColor(ColorRes.offTextColor));
            statusTextView.setTextColor(getResources().getColor(ColorRes.offTextColor));
        }

        // The checked state is set before the listener is attached below, so drawing a row does
        // not send a control request.
        if (onOffStatus.equals(onValue)) {
            itemSwitch.setChecked(true);
        } else {
            itemSwitch.setChecked(false);
        }

        // Lowers the setting temperature down to the minimum, in half steps when "Float" is "Y"
        plusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the value currently shown and checks the bound before stepping. With
                // Float "Y", 24 becomes "23.5"; otherwise 24 becomes "23.0", because the float
                // result is printed with one decimal.
                if(floatValue.equals("Y")) {
                    if(Float.parseFloat(tempValueView.getText().toString()) > Float.parseFloat(settingMin)) {
                        tempValueView.setText(""+(Float.parseFloat(tempValueView.getText().toString()) - 0.5));
                    }
                }else {
                    if(Float.parseFloat(tempValueView.getText().toString()) > Float.parseFloat(settingMin)) {
                        tempValueView.setText(""+(Float.parseFloat(tempValueView.getText().toString()) - 1.0F));
                    }
                }
            }
        });

        // Raises the setting temperature up to the maximum, in half steps when "Float" is "Y"
        minusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the lowering handler: with Float "Y", 23.5 becomes "24.0"; otherwise 23
                // becomes "24.0".
                if(floatValue.equals("Y")) {
                    if(Float.parseFloat(tempValueView.getText().toString()) < Float.parseFloat(settingMax)) {
                        tempValueView.setText(""+(Float.parseFloat(tempValueView.getText().toString()) + 0.5));
                    }
                } else {
                    if(Float.parseFloat(tempValueView.getText().toString()) < Float.parseFloat(settingMax)) {
                        tempValueView.setText(""+(Float.parseFloat(tempValueView.getText().toString()) + 1.0F));
                    }
                }
            }
        });

        itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Records the target before sending, since sendRequest reads only the shared
                // fields. The sub id is the key with its group prefix removed, so group "1" and
                // key "1_2" give "2", and a group-wide row's key "" gives "".
                selectedPosition = position;

                selectedGroupId = groupId;
                selectedSubId = itemKey.replace(groupId + "_", "");

                if (isChecked) {
                    selectedValue = onValue;

                    // Group-wide rows send the group command, which carries no sub id.
                    if (deviceRemark.equals(getString(StringRes.coolingAll))) {
                        sendRequest(ApiUrls.coolingAllControlCode);
                    } else {
                        sendRequest(ApiUrls.coolingControlCode);
                    }

                    // Only the text colors change at once; the icon, tint and controls update when
                    // the list refresh after the control response rebuilds the row.
                    deviceRemarkView.setTextColor(getResources().getColor(ColorRes.nameOnColor));
                    statusTextView.setTextColor(getResources().getColor(ColorRes.statusOnColor));
                } else {
                    selectedValue = offValue;

                    if (deviceRemark.equals(getString(StringRes.coolingAll))) {
                        sendRequest(ApiUrls.coolingAllControlCode);
                    } else {
                        sendRequest(ApiUrls.coolingControlCode);
                    }

                    deviceRemarkView.setTextColor(getResources().getColor(ColorRes.offTextColor));
                    statusTextView.setTextColor(getResources().getColor(ColorRes.offTextColor));
                }
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;

                selectedGroupId = groupId;
                selectedSubId = itemKey.replace(groupId + "_", "");

                // The shown setting-temperature text is sent as it is, after any plus or minus
                // steps.
                selectedValue = tempValueView.getText().toString();

                if (deviceRemark.equals(getString(StringRes.coolingAll))) {
                    sendRequest(ApiUrls.coolingAllControlTempCode);
                } else {
                    sendRequest(ApiUrls.coolingControlTempCode);
                }
            }
        });
    }

    /**
     * Starts one network call per request. The list call takes no arguments, a device command
     * sends the group id, sub id and value, and a group command sends the group id and value. A
     * code that matches none of these sends nothing.
     */
    void sendRequest(String requestCode) {
        if (requestCode.equals(ApiUrls.coolingCallListCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute();
        } else if (requestCode.equals(ApiUrls.coolingControlCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedSubId, selectedValue);
        } else if (requestCode.equals(ApiUrls.coolingControlTempCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedSubId, selectedValue);
        } else if (requestCode.equals(ApiUrls.coolingAllControlCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedValue);
        } else if (requestCode.equals(ApiUrls.coolingAllControlTempCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedValue);
        }
    }

    /**
     * Dismisses the error dialog, clears it so a later error can show a new one, and leaves the
     * screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

            dialog = null;

            onBackPressed();
        }
    };

    /**
     * Used for access-denied results: it dismisses and clears the dialog, then logs the user out
     * through MainApplication.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

            dialog = null;

            MainApplication.logout(NewCoolingActivity.this);
        }
    };
}
