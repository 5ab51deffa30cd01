/*
 * Shows the gas valve, induction or hybrid cooktop devices of a home and lets the user turn them
 * off. onCreate takes a first page type from the launching intent and calls loadStatus, which
 * sends the list request. onResponse parses the reply, picks the page type from the returned rows,
 * merges the rows into one entry per group plus one per sub device, sorts them and inflates one
 * row view for each into container. Turning a row's switch off sends a control request, and every
 * reply that is not a list reply ends in loadStatus, so the screen is rebuilt from the server's
 * state after each command. The fields gasType, gasDevices and dialog carry state between these
 * steps.
 */
package com.kd.One.Control;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import constants.StatusValues;
import model.GasDevice;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;

import dialog.MessageDialog;

/**
 * Acts as the click listener for the back button and as the ResponseListener handed to every
 * NetworkCall, so every reply reaches onResponse together with the request code that produced it.
 */
public class NewGasActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Parent of the row views; onResponse empties it before each rebuild so that a refresh
     * replaces the rows instead of stacking new ones under old ones.
     */
    private LinearLayout container;

    private ImageView backButton;
    private TextView titleText, descriptionText;

    private HomeNetPrefs apiClient;

    /**
     * Used for logging and also passed to every NetworkCall built in sendRequest.
     */
    private final String TAG = "NewGasActivity";

    /**
     * Entries from the latest list reply, group-wide entries and sub device entries mixed
     * together; the list is raw-typed, so the render loop casts it to List<GasDevice>.
     */
    private List gasDevices = new ArrayList();

    private void addDevices(Collection collection) {
        // Appends without clearing; onResponse calls clearDevices first, so the list only ever
        // holds the entries of one reply.
        gasDevices.addAll(collection);
    }

    private void clearDevices() {
        gasDevices.clear();
    }

    /**
     * Normalized page type, "GasValve", "Induction" or "Hybrid" once applyGasType has accepted a
     * value; it stays null while the intent carried no type and no list reply has been parsed yet.
     */
    private String gasType;

    /**
     * Single callback for every request: str is the request code and strResponse the body, which
     * may be null. List replies rebuild the whole screen; any other code is handled as a control
     * reply and finishes by reloading the list.
     */
    @Override
    public void onResponse(String str, String strResponse) {
        Logger.logError("gas result : " + strResponse);
        if (str.equals(ApiUrls.gasCallListCode)) {
            if (strResponse != null) {
                try {
                    // Views and the device list are cleared before parsing, so if parsing then
                    // throws, the screen stays empty behind the error dialog.
                    container.removeAllViews();

                    clearDevices();

                    JSONObject jsonObject = new JSONObject(strResponse);
                    if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(
                            ApiUrls.resultCodeSuccess)) {

                        // Stays null when the reply has no "Resources" key; determineGasType then
                        // answers "GasValve", the loop below runs zero times and the no-device
                        // dialog follows.
                        JSONArray jSONArray = null;
                        if (jsonObject.has("Resources")) {
                            jSONArray = jsonObject
                                    .getJSONArray("Resources");
                        }

                        // The page type has to be fixed before the loop, because each new group
                        // entry copies this.gasType and the aggregation branches below test it.
                        applyGasType(determineGasType(jSONArray));

                        // Keys are the group id for the group-wide entry and groupId + "_" + subId
                        // for each sub device, so several status rows of one sub device merge into
                        // a single GasDevice.
                        HashMap deviceMap = new HashMap();

                        for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {

                            // Each item must be a JSON object; anything else throws JSONException
                            // and ends in the no-response dialog.
                            JSONObject data = jSONArray.getJSONObject(i);

                            String groupId = AppUtils2.getJsonString(
                                    data, "Group_Id");
                            String subId = AppUtils2.getJsonString(data,
                                    "Sub_Id");

                            // one entry per group
                            if (!deviceMap.containsKey(groupId)) {
                                // The group entry gets an empty sub id and the all-devices label
                                // as its name; that label is how addGasRow and addHybridRow
                                // recognise it later.
                                GasDevice device = new GasDevice();
                                device.setGroupId(groupId);
                                device.setSubId("");
                                device.setName(getString(StringRes.allDevices));
                                device.setGasType(this.gasType);
                                deviceMap.put(groupId, device);
                            }
                            // one entry per sub device of a group
                            GasDevice device;
                            // Example: group "1" and sub "3" give the key "1_3"; the next row for
                            // the same pair finds that key and updates the same entry.
                            String mainSubId = groupId + "_" + subId;
                            if (deviceMap.containsKey(mainSubId)) {
                                device = (GasDevice) deviceMap.get(mainSubId);
                            } else {
                                device = new GasDevice();
                                device.setGroupId(groupId);
                                device.setSubId(subId);
                                deviceMap.put(mainSubId, device);
                            }

                            // Each row carries exactly one Status_Type with its Status value;
                            // types other than the three tested below still create the entries but
                            // change nothing on them.
                            String statusType = AppUtils2.getJsonString(
                                    data,
                                    "Status_Type");
                            String status = AppUtils2.getJsonString(
                                    data, "Status");

                            // A GasType row fixes the sub device's type and its name from
                            // Device_Remark. The part names are recorded only when the device is
                            // already typed "Hybrid", so in a hybrid reply the GasType row of a
                            // sub device must come before its status rows for those names to be
                            // set.
                            if (statusType.equals("GasType")) {
                                device.setGasType(status);
                                device.setName(AppUtils2.getJsonString(data, "Device_Remark"));
                            } else if (statusType.equals("GasValveStatus")) {
                                device.setGasValveStatus(status);
                                if (TextUtils.equals(device.getGasType(), "Hybrid")) {
                                    device.setGasValveName(AppUtils2.getJsonString(data, "Device_Remark"));
                                }
                            } else if (statusType.equals("InductionStatus")) {
                                device.setInductionStatus(status);
                                if (TextUtils.equals(device.getGasType(), "Hybrid")) {
                                    device.setInductionName(AppUtils2.getJsonString(data, "Device_Remark"));
                                }
                            }

                            // The group entry shows on when any of its sub devices is on: in
                            // "GasValve" mode an "Open" valve row marks it open, in "Induction"
                            // mode an "On" induction row marks it on, and in "Hybrid" mode either
                            // kind counts. This loop never switches a group entry back off.
                            if (TextUtils.equals(this.gasType, "GasValve") && statusType.equals("GasValveStatus") && status.equals("Open")) {
                                if (deviceMap.containsKey(groupId)) {
                                    GasDevice groupDevice = (GasDevice) deviceMap.get(groupId);
                                    if (!groupDevice.isGasValveOpen()) {
                                        groupDevice.setGasValveStatus(StatusValues.gasValveOpen);
                                    }
                                }
                            } else if (TextUtils.equals(this.gasType, "Induction") && statusType.equals("InductionStatus") && status.equals("On")) {
                                if (deviceMap.containsKey(groupId)) {
                                    GasDevice groupDevice = (GasDevice) deviceMap.get(groupId);
                                    if (!groupDevice.isInductionOn()) {
                                        groupDevice.setInductionStatus(StatusValues.inductionOn);
                                    }
                                }

                            } else if (TextUtils.equals(this.gasType, "Hybrid")) {
                                if (statusType.equals("GasValveStatus") && status.equals("Open")) {
                                    if (deviceMap.containsKey(groupId)) {
                                        GasDevice groupDevice = (GasDevice) deviceMap.get(groupId);
                                        if (!groupDevice.isGasValveOpen()) {
                                            groupDevice.setGasValveStatus(StatusValues.gasValveOpen);
                                        }
                                    }
                                } else if (statusType.equals("InductionStatus") && status.equals("On")) {
                                    if (deviceMap.containsKey(groupId)) {
                                        GasDevice groupDevice = (GasDevice) deviceMap.get(groupId);
                                        if (!groupDevice.isInductionOn()) {
                                            groupDevice.setInductionStatus(StatusValues.inductionOn);
                                        }
                                    }
                                }
                            }
                        }

                        // HashMap iteration order is arbitrary, which is why the list is sorted
                        // before rendering.
                        if (deviceMap.size() > 0) {
                            addDevices(deviceMap.values());
                        }

                        if (gasDevices.size() > 0) {
                            // Orders all entries by comparing their String sort keys, so the row
                            // order on screen depends only on GasDevice.getSortKey.
                            gasDevices.sort(new Comparator<GasDevice>() {
                                @Override
                                public int compare(GasDevice o1, GasDevice o2) {
                                    return o1.getSortKey().compareTo(o2.getSortKey());
                                }
                            });
                            for (GasDevice device : (List<GasDevice>) gasDevices) {
                                // Hybrid entries get the three-part hybrid row unless their valve
                                // name equals the all-devices label; every other entry, including
                                // a hybrid one that fails that test, gets a plain single-switch
                                // row.
                                if (TextUtils.equals(device.getGasType(), "Hybrid") && !TextUtils.equals(device.getGasValveName(), getString(StringRes.allDevices))) {
                                    addHybridRow(device);
                                } else {
                                    addGasRow(device);
                                }
                            }
                        } else {
                            // Reached when the reply was a success but produced no entry; the
                            // dialog == null guard keeps at most one alert open, and closing it
                            // leaves the screen.
                            if (dialog == null) {
                                dialog = new MessageDialog(this, LayoutRes.activityAlert, getString(StringRes.gasValveTitle), getString(StringRes.noDeviceMessage), closeListener);
                                dialog.show();
                            }
                        }
                    } else if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        // An access-denied code shows the server's error name with
                        // redirectListener, which logs the user out instead of only closing the
                        // screen.
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.activityAlert, getString(StringRes.accessDeniedTitle), AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), redirectListener);
                            dialog.show();
                        }

                    } else {
                        // Any other result code shows the server's error name and leaves the
                        // screen when closed.
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.activityAlert, getString(StringRes.gasValveTitle), AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), closeListener);
                            dialog.show();
                        }
                    }
                } catch (JSONException er) {
                    // Malformed JSON or an unexpected item type lands here and is reported to the
                    // user as no response.
                    Log.e(TAG, "exception : " + er.getLocalizedMessage());
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.activityAlert, getString(StringRes.gasValveTitle), getString(StringRes.noResponseMessage), closeListener);
                        dialog.show();
                    }
                }
            } else {
                // A null body gets the same no-response dialog as a parse failure.
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.activityAlert, getString(StringRes.gasValveTitle), getString(StringRes.noResponseMessage), closeListener);
                    dialog.show();
                }
            }
        } else {
            try {
                // Control replies only decide whether the success toast appears; failure codes and
                // parse errors show nothing here.
                if (str.equals(ApiUrls.gasAllControlCode) || str.equals(ApiUrls.gasHybridAllControlCode) || str.equals(ApiUrls.gasControlCode) || str.equals(ApiUrls.gasHybridControlCode)) {
                    if (strResponse != null) {
                        JSONObject jsonObject = new JSONObject(strResponse);
                        if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                            AppUtils2.showSuccessToast(this, getLayoutInflater());
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs for every non-list code whatever the outcome, so the screen always re-reads
            // device state after a command; the hybrid all-off command sends two requests and so
            // triggers two refreshes.
            loadStatus();
        }
    }

    /**
     * Clears the dialog field before leaving, so the dialog == null checks in onResponse allow a
     * later alert to open.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            onBackPressed();
        }
    };
    /**
     * Attached only to the access-denied alert; ends the session through MainApplication.logout
     * instead of going back.
     */
    private View.OnClickListener redirectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();
            dialog = null;

            MainApplication.logout(NewGasActivity.this);
        }
    };
    /**
     * The one open alert, or null; every show in onResponse is guarded by dialog == null.
     */
    private MessageDialog dialog;

    /**
     * Reduces the GasType rows of a reply to one page type: each row sets one bit in gasTypeFlag,
     * then the strongest kind wins. Null, empty or GasType-free input returns "GasValve".
     */
    private String determineGasType(JSONArray dataArr) throws JSONException {
        int gasTypeFlag;

        if (dataArr != null && dataArr.length() > 0) {
            gasTypeFlag = 0;
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject data = dataArr.getJSONObject(i);
                String statusType = AppUtils2.getJsonString(data, "Status_Type");
                String status = AppUtils2.getJsonString(data, "Status");
                if (statusType.equals("GasType")) {
                    // bit 0: gas valve, bit 1: induction, bit 2: hybrid
                    int flag = 0x01;
                    if (TextUtils.equals(status, "Induction")) {
                        flag = 0x01 << 1;
                    } else if (TextUtils.equals(status, "Hybrid")) {
                        flag = 0x01 << 2;
                    }

                    if (flag != 0) {
                        gasTypeFlag |= flag;
                    }
                }
            }

            // Hybrid wins outright. Example: rows "GasValve" and "Induction" give 0b011; bit 2 is
            // clear, bit 1 is set and bit 0 is set, so the flag becomes 0b100 and "Hybrid" is
            // returned. Rows of only "Induction" give 0b010 and return "Induction".
            if ((gasTypeFlag & 0x01 << 2) == 0x01 << 2) {
                gasTypeFlag = 0x01 << 2;
            } else if ((gasTypeFlag & 0x01 << 1) == 0x01 << 1) {
                // induction rows mixed with gas valve rows count as hybrid
                if ((gasTypeFlag & 0x01) == 0x01) {
                    gasTypeFlag = 0x01 << 2;
                } else {
                    gasTypeFlag = 0x01 << 1;
                }
            }

            // Whatever remains, 0b001 or 0 when no GasType row was seen, falls through to
            // "GasValve".
            if (gasTypeFlag == 0x01 << 1) {

                return "Induction";
            } else if (gasTypeFlag == 0x01 << 2) {

                return "Hybrid";
            }
        }
        return "GasValve";
    }

    /**
     * Normalizes a type case-insensitively into gasType and sets the matching title and
     * description; any other non-empty value becomes "GasValve". Null or empty input leaves the
     * current type and texts untouched. titleText and descriptionText must be bound before the
     * first call.
     */
    private void applyGasType(String gasType) {
        if (TextUtils.isEmpty(gasType)) {
            return;
        }
        if (gasType.equalsIgnoreCase("induction")) {
            this.gasType = "Induction";
            titleText.setText(getString(StringRes.inductionTitle));
            descriptionText.setText(getString(StringRes.inductionDescription));
        } else if (gasType.equalsIgnoreCase("hybrid")) {
            this.gasType = "Hybrid";
            titleText.setText(getString(StringRes.hybridTitle));
            descriptionText.setText(getString(StringRes.hybridDescription));
        } else {
            this.gasType = "GasValve";
            titleText.setText(getString(StringRes.gasValveTitle));
            descriptionText.setText(getString(StringRes.gasValveDescription));
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        if (view.getId() == ResourceIds.backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the layout must be set before initViews looks up its views, and initViews
        // applies the intent type before loadStatus sends the first request.
        super.onCreate(bundle);

        setContentView(LayoutRes.activityNewGas);

        AppUtils2.setupActivity(this);

        apiClient = new HomeNetPrefs(this);

        initViews();

        loadStatus();
    }

    void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        container = findViewById(ResourceIds.container);
        titleText = findViewById(ResourceIds.titleText);
        descriptionText = findViewById(ResourceIds.descriptionText);

        backButton.setOnClickListener(this);

        // The "type" extra only sets the first title; the first successful list reply replaces it
        // with the type found in the data.
        String type = getIntent().getStringExtra("type");
        applyGasType(type);
    }

    /**
     * Builds one single-switch row for a group entry or a non-hybrid device. A switch is enabled
     * only while its device is on, so from this row the user can only turn a device off; the row
     * is rebuilt from the server's reply afterwards.
     */
    void addGasRow(GasDevice device) {

        new View(this);

        // Inflated without a parent; container.addView attaches it right after the name is set.
        View gasRow = getLayoutInflater().inflate(LayoutRes.itemGasRow, null);

        LinearLayout rowBackground = gasRow.findViewById(ResourceIds.rowBackground);

        ImageView icon = gasRow.findViewById(ResourceIds.icon);
        TextView nameText = gasRow.findViewById(ResourceIds.nameText);
        TextView statusText = gasRow.findViewById(ResourceIds.statusText);

        Switch switchButton = gasRow.findViewById(ResourceIds.controlSwitch);

        nameText.setText(device.getName());
        container.addView(gasRow);

        // Styling follows the entry's own type; a type outside the three leaves the row as the
        // layout defines it.
        String deviceType = device.getGasType();

        if (TextUtils.equals(deviceType, "GasValve")) {

            if (device.getGasValveStatus().equals(StatusValues.gasValveOpen)) {
                switchButton.setEnabled(true);
                switchButton.setChecked(true);
                AppUtils2.setBackground(rowBackground, null);
                icon.setImageResource(DrawableIds.gasValveOn);
                statusText.setText(getString(StringRes.statusOn));
                nameText.setTextColor(ContextCompat.getColor(
                        this, ColorRes.activeText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
            } else {
                switchButton.setEnabled(false);
                switchButton.setChecked(false);
                AppUtils2.setBackground(rowBackground, ContextCompat.getDrawable(this, ColorRes.disabledBackground));
                icon.setImageResource(DrawableIds.gasValveOff);
                statusText.setText(getString(StringRes.statusOff));
                nameText.setTextColor(ContextCompat.getColor(
                        this, ColorRes.disabledText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
            }

        } else if (TextUtils.equals(deviceType, "Induction")) {
            if (device.getInductionStatus().equals(StatusValues.inductionOn)) {
                switchButton.setEnabled(true);
                switchButton.setChecked(true);
                AppUtils2.setBackground(rowBackground, null);
                icon.setImageResource(DrawableIds.inductionOn);
                statusText.setText(getString(StringRes.statusOn));
                nameText.setTextColor(ContextCompat.getColor(this, ColorRes.activeText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
            } else {
                switchButton.setEnabled(false);
                switchButton.setChecked(false);
                AppUtils2.setBackground(rowBackground, ContextCompat.getDrawable(this, ColorRes.disabledBackground));
                icon.setImageResource(DrawableIds.inductionOff);
                statusText.setText(getString(StringRes.statusOff));
                nameText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
            }
        } else if (TextUtils.equals(deviceType, "Hybrid")) {
            // A hybrid entry counts as on when either its valve is open or its induction is on.
            if (device.getGasValveStatus().equals(StatusValues.gasValveOpen) || device.getInductionStatus().equals(StatusValues.inductionOn)) {
                switchButton.setEnabled(true);
                switchButton.setChecked(true);
                AppUtils2.setBackground(rowBackground, null);
                icon.setImageResource(DrawableIds.hybridOn);
                statusText.setText(getString(StringRes.statusOn));
                nameText.setTextColor(ContextCompat.getColor(
                        this, ColorRes.activeText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
            } else {
                switchButton.setEnabled(false);
                switchButton.setChecked(false);
                AppUtils2.setBackground(rowBackground, ContextCompat.getDrawable(this, ColorRes.disabledBackground));
                icon.setImageResource(DrawableIds.hybridOff);
                statusText.setText(getString(StringRes.statusOff));
                nameText.setTextColor(ContextCompat.getColor(
                        this, ColorRes.disabledText));
                statusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
            }
        }

        // Registered after the initial setChecked, so building the row sends no request. Inside,
        // setChecked with the state the switch already holds does not fire the listener again.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    switchButton.setEnabled(true);
                    switchButton.setChecked(true);
                    AppUtils2.setBackground(rowBackground, null);
                    icon.setImageResource(getGasIcon(device.getGasType(), true));
                    statusText.setText(getString(StringRes.statusOn));
                    nameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    statusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));
                } else {
                    switchButton.setEnabled(false);
                    switchButton.setChecked(false);
                    AppUtils2.setBackground(rowBackground, ContextCompat.getDrawable(NewGasActivity.this, ColorRes.disabledBackground));
                    icon.setImageResource(getGasIcon(device.getGasType(), false));
                    statusText.setText(getString(StringRes.statusOff));
                    nameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    statusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));
                }

                // Only turning off sends anything. Induction entries send InductionStatus with
                // "Off"; every other type, hybrid included, sends GasValveStatus with "Close".
                if (!b) {
                    String statusType;
                    String status;
                    if (TextUtils.equals(device.getGasType(), "Induction")) {
                        statusType = "InductionStatus";
                        status = "Off";
                    } else {
                        statusType = "GasValveStatus";
                        status = "Close";
                    }
                    // The all-devices name marks a group entry: a hybrid group uses the hybrid
                    // all-control code, whose sendRequest branch ignores the pair passed and turns
                    // off both parts, while other groups use group-wide control with the chosen
                    // pair. A sub device uses per-device control with its group and sub id.
                    if (TextUtils.equals(device.getName(), getString(StringRes.allDevices))) {
                        if (TextUtils.equals(device.getGasType(), "Hybrid")) {
                            sendRequest(ApiUrls.gasHybridAllControlCode, device, null, null);
                        } else {
                            sendRequest(ApiUrls.gasAllControlCode, device, statusType, status);
                        }
                    } else {
                        sendRequest(ApiUrls.gasControlCode, device, statusType, status);
                    }
                }
            }
        });
    }

    /**
     * Picks the on or off icon for a device type, defaulting to the gas valve pair for any type
     * other than "Induction" or "Hybrid"; used when a single-row switch changes.
     */
    private int getGasIcon(String deviceType, boolean on) {
        int icon = on ? DrawableIds.gasValveOn : DrawableIds.gasValveOff;

        if (TextUtils.equals(deviceType, "Induction")) {
            icon = on ? DrawableIds.inductionOn : DrawableIds.inductionOff;
        } else if (TextUtils.equals(deviceType, "Hybrid")) {
            icon = on ? DrawableIds.hybridOn : DrawableIds.hybridOff;
        }

        return icon;
    }

    /**
     * Builds a row with a combined hybrid section plus separate gas valve and induction sections,
     * each with its own switch; the part names come from the names recorded in onResponse.
     */
    void addHybridRow(GasDevice device) {

        new View(this);

        View hybridRow = getLayoutInflater().inflate(LayoutRes.itemHybridRow, null);

        LinearLayout rowBackground = hybridRow.findViewById(ResourceIds.rowBackground);
        LinearLayout hybridBackground = hybridRow.findViewById(ResourceIds.hybridBackground);
        ImageView hybridIcon = hybridRow.findViewById(ResourceIds.hybridIcon);
        TextView hybridStatus = hybridRow.findViewById(ResourceIds.hybridStatus);
        TextView hybridDescription = hybridRow.findViewById(ResourceIds.hybridDescription);
        Switch hybridSwitch = hybridRow.findViewById(ResourceIds.hybridSwitch);
        LinearLayout gasBackground = hybridRow.findViewById(ResourceIds.gasBackground);
        ImageView gasIcon = hybridRow.findViewById(ResourceIds.icon);
        TextView gasNameText = hybridRow.findViewById(ResourceIds.nameText);
        TextView gasStatusText = hybridRow.findViewById(ResourceIds.statusText);
        Switch gasSwitch = hybridRow.findViewById(ResourceIds.controlSwitch);
        LinearLayout inductionBackground = hybridRow.findViewById(ResourceIds.inductionBackground);
        ImageView inductionIcon = hybridRow.findViewById(ResourceIds.inductionIcon);
        TextView inductionNameText = hybridRow.findViewById(ResourceIds.inductionNameText);
        TextView inductionStatusText = hybridRow.findViewById(ResourceIds.inductionStatusText);
        Switch inductionSwitch = hybridRow.findViewById(ResourceIds.inductionSwitch);

        // A null part name, left when the hybrid GasType row came after the status rows, is
        // formatted as the text "null".
        gasNameText.setText(String.format(getString(StringRes.gasValveNameFormat), device.getGasValveName()));
        inductionNameText.setText(String.format(getString(StringRes.inductionNameFormat), device.getInductionName()));

        container.addView(hybridRow);

        // Group entries carry the all-devices name; their row is still added but hidden with both
        // part sections, so it takes no space.
        if (device.getName().equals(getString(StringRes.allDevices))) {
            hybridRow.setVisibility(View.GONE);
            gasBackground.setVisibility(View.GONE);
            inductionBackground.setVisibility(View.GONE);
        }

        // The combined section is on when either part is on; the two part sections below then each
        // follow their own status alone.
        if (device.getInductionStatus().equals(StatusValues.inductionOn) || device.getGasValveStatus().equals(StatusValues.gasValveOpen)) {
            AppUtils2.setBackground(rowBackground, null);
            hybridSwitch.setEnabled(true);
            hybridSwitch.setChecked(true);
            hybridBackground.setBackgroundColor(Color.TRANSPARENT);
            hybridIcon.setImageResource(DrawableIds.hybridOn);
            hybridDescription.setText(getString(StringRes.statusOn));
            hybridStatus.setTextColor(ContextCompat.getColor(
                    this, ColorRes.activeText));
            hybridDescription.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
        } else {
            AppUtils2.setBackground(rowBackground, ContextCompat.getDrawable(this, ColorRes.disabledBackground));
            hybridSwitch.setEnabled(false);
            hybridSwitch.setChecked(false);
            hybridBackground.setBackgroundColor(ContextCompat.getColor(this, ColorRes.disabledBackground));
            hybridIcon.setImageResource(DrawableIds.hybridOff);
            hybridDescription.setText(getString(StringRes.statusOff));
            hybridStatus.setTextColor(ContextCompat.getColor(
                    this, ColorRes.disabledText));
            hybridDescription.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
        }
        // The gas valve section is on only for an open valve, independent of the induction state.
        if (device.getGasValveStatus().equals(StatusValues.gasValveOpen)) {
            gasSwitch.setEnabled(true);
            gasSwitch.setChecked(true);
            gasBackground.setBackgroundColor(Color.TRANSPARENT);
            gasIcon.setImageResource(DrawableIds.gasValveOn);
            gasStatusText.setText(getString(StringRes.statusOn));
            gasNameText.setTextColor(ContextCompat.getColor(
                    this, ColorRes.activeText));
            gasStatusText.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
        } else {
            gasSwitch.setEnabled(false);
            gasSwitch.setChecked(false);
            gasBackground.setBackgroundColor(ContextCompat.getColor(this, ColorRes.disabledBackground));
            gasIcon.setImageResource(DrawableIds.gasValveOff);
            gasStatusText.setText(getString(StringRes.statusOff));
            gasNameText.setTextColor(ContextCompat.getColor(
                    this, ColorRes.disabledText));
            gasStatusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
        }
        // The induction section is on only when the induction status equals the on value.
        if (device.getInductionStatus().equals(StatusValues.inductionOn)) {
            inductionSwitch.setEnabled(true);
            inductionSwitch.setChecked(true);
            inductionBackground.setBackgroundColor(Color.TRANSPARENT);
            inductionIcon.setImageResource(DrawableIds.inductionOn);
            inductionStatusText.setText(getString(StringRes.statusOn));
            inductionNameText.setTextColor(ContextCompat.getColor(
                    this, ColorRes.activeText));
            inductionStatusText.setTextColor(ContextCompat.getColor(this, ColorRes.activeStatus));
        } else {
            inductionSwitch.setEnabled(false);
            inductionSwitch.setChecked(false);
            inductionBackground.setBackgroundColor(ContextCompat.getColor(this, ColorRes.disabledBackground));
            inductionIcon.setImageResource(DrawableIds.inductionOff);
            inductionStatusText.setText(getString(StringRes.statusOff));
            inductionNameText.setTextColor(ContextCompat.getColor(
                    this, ColorRes.disabledText));
            inductionStatusText.setTextColor(ContextCompat.getColor(this, ColorRes.disabledText));
        }


        // the combined switch only updates the row, it sends no request
        hybridSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    hybridSwitch.setEnabled(true);
                    hybridSwitch.setChecked(true);
                    hybridBackground.setBackgroundColor(Color.TRANSPARENT);
                    hybridIcon.setImageResource(DrawableIds.hybridOn);
                    hybridDescription.setText(getString(StringRes.statusOn));
                    hybridStatus.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    hybridDescription.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));

                    gasSwitch.setEnabled(true);
                    gasSwitch.setChecked(true);
                    gasBackground.setBackgroundColor(Color.TRANSPARENT);
                    gasIcon.setImageResource(DrawableIds.gasValveIcon);
                    gasIcon.setColorFilter(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    gasStatusText.setText(getString(StringRes.statusOn));
                    gasNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    gasStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));

                    inductionSwitch.setEnabled(true);
                    inductionSwitch.setChecked(true);
                    inductionBackground.setBackgroundColor(Color.TRANSPARENT);
                    inductionIcon.setImageResource(DrawableIds.inductionOn);
                    inductionStatusText.setText(getString(StringRes.statusOn));
                    inductionNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    inductionStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));
                } else {
                    hybridSwitch.setEnabled(false);
                    hybridSwitch.setChecked(false);
                    hybridBackground.setBackgroundColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledBackground));
                    hybridIcon.setImageResource(DrawableIds.hybridOff);
                    hybridDescription.setText(getString(StringRes.statusOff));
                    hybridStatus.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    hybridDescription.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));

                    gasSwitch.setEnabled(false);
                    gasSwitch.setChecked(false);
                    gasBackground.setBackgroundColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledBackground));
                    gasIcon.setImageResource(DrawableIds.gasValveOff);
                    gasStatusText.setText(getString(StringRes.statusOff));
                    gasNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    gasStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));

                    inductionSwitch.setEnabled(false);
                    inductionSwitch.setChecked(false);
                    inductionBackground.setBackgroundColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledBackground));
                    inductionIcon.setImageResource(DrawableIds.inductionOff);
                    inductionStatusText.setText(getString(StringRes.statusOff));
                    inductionNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    inductionStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));
                }
            }
        });

        // As in the single row, each part switch starts enabled only when on and is wired after
        // its initial state, so only a user action sends a request.
        gasSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    gasSwitch.setEnabled(true);
                    gasSwitch.setChecked(true);
                    gasBackground.setBackgroundColor(Color.TRANSPARENT);
                    gasIcon.setImageResource(DrawableIds.gasValveIcon);
                    gasIcon.setColorFilter(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    gasStatusText.setText(getString(StringRes.statusOn));
                    gasNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    gasStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));
                } else {
                    gasSwitch.setEnabled(false);
                    gasSwitch.setChecked(false);
                    gasBackground.setBackgroundColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledBackground));
                    gasIcon.setImageResource(DrawableIds.gasValveOff);
                    gasStatusText.setText(getString(StringRes.statusOff));
                    gasNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    gasStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));
                }

                // Turning the valve off sends per-device control for this group and sub id with
                // GasValveStatus and gasValveClose.
                if (!b) {
                    sendRequest(ApiUrls.gasControlCode, device, "GasValveStatus", StatusValues.gasValveClose);
                }
            }
        });

        inductionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    inductionSwitch.setEnabled(true);
                    inductionSwitch.setChecked(true);
                    inductionBackground.setBackgroundColor(Color.TRANSPARENT);
                    inductionIcon.setImageResource(DrawableIds.inductionOn);
                    inductionStatusText.setText(getString(StringRes.statusOn));
                    inductionNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.activeText));
                    inductionStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.activeStatus));
                } else {
                    inductionSwitch.setEnabled(false);
                    inductionSwitch.setChecked(false);
                    inductionBackground.setBackgroundColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledBackground));
                    inductionIcon.setImageResource(DrawableIds.inductionOff);
                    inductionStatusText.setText(getString(StringRes.statusOff));
                    inductionNameText.setTextColor(ContextCompat.getColor(
                            NewGasActivity.this, ColorRes.disabledText));
                    inductionStatusText.setTextColor(ContextCompat.getColor(NewGasActivity.this, ColorRes.disabledText));
                }

                // Turning induction off sends the same per-device control code with
                // InductionStatus and inductionOff.
                if (!b) {
                    sendRequest(ApiUrls.gasControlCode, device, "InductionStatus", StatusValues.inductionOff);
                }
            }
        });
    }

    // request parameters are sent as status value followed by status type
    void sendRequest(String type, GasDevice device, String statusType, String status) {
        // Every NetworkCall gets this activity as context and listener, so replies come back to
        // onResponse with the same code. The list request needs no device and passes no
        // parameters, which is why loadStatus can pass null for all three.
        if (type.equals(ApiUrls.gasCallListCode)) {
            ApiUrls.NetworkCall request = new ApiUrls.NetworkCall(this, this, TAG, type);
            request.execute(new String[0]);
        } else if (type.equals(ApiUrls.gasControlCode)) {
            ApiUrls.NetworkCall request = new ApiUrls.NetworkCall(this, this, TAG, type);
            request.execute(new String[]{device.getGroupId(), device.getSubId(), status, statusType});
        } else if (type.equals(ApiUrls.gasAllControlCode)) {
            ApiUrls.NetworkCall request = new ApiUrls.NetworkCall(this, this, TAG, type);
            // Group-wide control sends the group id without a sub id, then status and status type.
            request.execute(new String[]{device.getGroupId(), status, statusType});
        } else if (type.equals(ApiUrls.gasHybridControlCode)) {
            ApiUrls.NetworkCall request = new ApiUrls.NetworkCall(this, this, TAG, type);
            // Uses the same four-parameter order as per-device control: group id, sub id, status,
            // status type.
            request.execute(new String[]{device.getGroupId(), device.getSubId(), status, statusType});
        } else if (type.equals(ApiUrls.gasHybridAllControlCode)) {
            ApiUrls.NetworkCall request = new ApiUrls.NetworkCall(this, this, TAG, type);
            // Hybrid all-off ignores the statusType and status arguments and sends two separate
            // requests for the group, one closing the valve and one turning induction off; each
            // reply reaches onResponse on its own.
            request.execute(new String[]{device.getGroupId(), StatusValues.gasValveClose, "GasValveStatus"});

            request = new ApiUrls.NetworkCall(this, this, TAG, type);
            request.execute(new String[]{device.getGroupId(), StatusValues.inductionOff, "InductionStatus"});
        }
    }

    /**
     * Starting point of every refresh: called from onCreate and at the end of each control reply's
     * handling.
     */
    void loadStatus() {
        sendRequest(ApiUrls.gasCallListCode, null, null, null);
    }
}
