/*
 * Shows the home's lights as rows that can be switched and dimmed, and keeps them in step with the
 * server. onCreate binds the row container and requests the light list. onResponse merges the flat
 * status entries of that list into one LightDevice per group and one per light, sorts them and
 * builds a row for each through addDeviceRow. Row controls call sendCommand, which picks the
 * request arguments by API code, and each control response triggers requestDeviceList again, so
 * the rows are rebuilt from the server's state. Error results show one MessageDialog held in the
 * dialog field, whose buttons clear it and then either go back or log out.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import constants.StatusValues;

import model.LightDevice;

import dialog.MessageDialog;

/**
 * Acts as its own ResponseListener: each NetworkCall it starts reports back to onResponse with the
 * API code it was created with.
 */
public class NewLightActivity extends BaseActivity implements ResponseListener {

    private LinearLayout deviceContainer;
    private HomeNetPrefs presenter;
    /**
     * Sorted LightDevice entries from the last list response, with group entries mixed among
     * single lights; cleared at the start of each non-null list response.
     */
    private List devices = new ArrayList<>();

    private void clearDevices() {
        devices.clear();
    }

    private void addDevices(Collection devices) {
        this.devices.addAll(devices);
    }

    /**
     * Holds at most one message dialog at a time. Each error branch builds a dialog only when this
     * is null, and only the two click listeners reset it, so further errors while one is open show
     * nothing new.
     */
    private MessageDialog dialog;
    private void showDialog() {
        // Skips showing when the activity is finishing or destroyed, since a dialog needs a live
        // window to attach to.
        if (dialog != null && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    @Override
    public void onResponse(String apiCode, String responseBody) {
        // List responses rebuild the rows; every other code is treated as a control result and is
        // followed by a fresh list request.
        if (apiCode.equals(ApiUrls.lightCallListCode)) {
            if (responseBody != null) {
                // The old rows and data are dropped before parsing. A JSONException below
                // therefore leaves an empty list and shows the no-response dialog.
                deviceContainer.removeAllViews();
                clearDevices();
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String errorCode = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);
                    // Only the success code builds rows; access denied and any other code show a
                    // dialog carrying the server's error name.
                    if (TextUtils.equals(errorCode, ApiUrls.resultCodeSuccess)) {
                        JSONArray resourcesJson = null;
                        if (jsonObject.has("Resources")) {
                            resourcesJson = jsonObject.getJSONArray("Resources");
                        }
                        // Group entries are keyed by group id, single lights by "groupId_subId"
                        HashMap mapDevices = new HashMap<String, LightDevice>();
                        // The null check in the loop condition makes a response without Resources
                        // behave like an empty array.
                        for (int i = 0; resourcesJson != null && i < resourcesJson.length(); i++) {
                            JSONObject resourceJson = resourcesJson.getJSONObject(i);
                            String groupId = AppUtils2.getJsonString(resourceJson, "Group_Id");
                            String subId = AppUtils2.getJsonString(resourceJson, "Sub_Id");

                            // The server sends one entry per light per status type, so the same
                            // group and light appear many times; each is created once and later
                            // entries only update it. For example, entries for group 1, sub 2 with
                            // OnOffStatus, DimmingFunction and DimmingLevel give just two map
                            // entries, "1" and "1_2".
                            if (!mapDevices.containsKey(groupId)) {
                                LightDevice group = new LightDevice();
                                group.setGroupId(groupId);
                                group.setSubId("");
                                group.setOn(false);
                                group.setDimmable(false);
                                group.setRemark(getString(StringRes.L));
                                group.setDimmingLevel(0);
                                mapDevices.put(groupId, group);
                            }
                            String mapKey = groupId + "_" + subId;
                            LightDevice device;
                            if (mapDevices.containsKey(mapKey)) {
                                device = (LightDevice) mapDevices.get(mapKey);
                            } else {
                                device = new LightDevice();
                                device.setGroupId(groupId);
                                device.setSubId(subId);
                                device.setRemark(AppUtils2.getJsonString(resourceJson, "Device_Remark"));
                                mapDevices.put(mapKey, device);
                            }

                            String statusType = AppUtils2.getJsonString(resourceJson, "Status_Type");
                            String status = AppUtils2.getJsonString(resourceJson, "Status");

                            if (TextUtils.equals(statusType, "DimmingFunction")) {
                                device.setDimmable(TextUtils.equals(status, "1"));
                            } else if (TextUtils.equals(statusType, "DimmingLevel")) {
                                // An unparsable level is logged and the device keeps whatever
                                // level it had before.
                                try {
                                    device.setDimmingLevel(Integer.parseInt(status));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else if (TextUtils.equals(statusType, "MaxDimmingLevel")) {
                                try {
                                    device.setMaxDimmingLevel(Integer.parseInt(status));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else if (TextUtils.equals(statusType, "OnOffStatus")) {
                                // The light's state comes from its own entry, while the group is
                                // only ever raised to on, never set back to off, so its initial
                                // false stands only when none of its lights is on.
                                boolean isOn = TextUtils.equals(status, StatusValues.STATUS_ON);
                                device.setOn(isOn);
                                if (isOn) {
                                    // A group counts as on when any of its lights is on
                                    ((LightDevice) mapDevices.get(device.getGroupId())).setOn(true);
                                }
                            }
                        }
                        if (mapDevices.size() > 0) {
                            Collection values = mapDevices.values();
                            List list = new ArrayList<LightDevice>(values);
                            // The final order depends only on getSortKey; the map's own iteration
                            // order is discarded.
                            Collections.sort(list, new Comparator<LightDevice>() {
                                @Override
                                public int compare(LightDevice device, LightDevice other) {
                                    return device.getSortKey().compareTo(other.getSortKey());
                                }
                            });
                            addDevices(list);
                        }
                        // Every resource entry yields at least a group and a light, so this is
                        // false only for an empty list, which takes the no-device dialog.
                        if (devices.size() > 1) {
                            LightDevice device;
                            for (int i = 0; i < devices.size(); i++) {
                                device = (LightDevice) devices.get(i);
                                if (device != null) {
                                    addDeviceRow(device);
                                }
                            }
                        } else {
                            if (dialog == null) {
                                dialog = new MessageDialog(NewLightActivity.this, LayoutRes.I0, getString(StringRes.M),
                                        getString(StringRes.e0), backClickListener);
                                showDialog();
                            }
                        }
                    } else if (TextUtils.equals(errorCode, ApiUrls.resultCodeAccessDenied)) {
                        if (dialog == null) {
                            dialog = new MessageDialog(NewLightActivity.this, LayoutRes.I0, getString(StringRes.a0),
                                    AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), homeClickListener);
                            showDialog();
                        }
                    } else {
                        if (dialog == null) {
                            dialog = new MessageDialog(NewLightActivity.this, LayoutRes.I0, getString(StringRes.M),
                                    AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), backClickListener);
                            showDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog == null) {
                        dialog = new MessageDialog(NewLightActivity.this, LayoutRes.I0, getString(StringRes.M),
                                getString(StringRes.b0), backClickListener);
                        showDialog();
                    }
                }
            } else {
                // A null body is handled like an unreadable one and shows the same dialog.
                if (dialog == null) {
                    dialog = new MessageDialog(NewLightActivity.this, LayoutRes.I0, getString(StringRes.M),
                            getString(StringRes.b0), backClickListener);
                    showDialog();
                }
            }
        } else {
            try {
                // The toast appears only when the result code is success; parse failures are
                // logged and swallowed, and the list is requested afterwards in every case so the
                // rows reflect the server's actual state.
                if (apiCode.equals(ApiUrls.lightAllPowerControlCode) ||
                        apiCode.equals(ApiUrls.lightAllDimmingControlCode) ||
                        apiCode.equals(ApiUrls.lightPowerControlCode) ||
                        apiCode.equals(ApiUrls.lightDimmingControlCode)) {
                    if (responseBody != null) {
                        JSONObject resultJson = new JSONObject(responseBody);
                        if (AppUtils2.getJsonString(resultJson, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                            AppUtils2.showSuccessToast(this, getLayoutInflater());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestDeviceList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.L);
        AppUtils2.setupActivity(this);
        this.presenter = new HomeNetPrefs(this);
        // deviceContainer must be bound before the first request, because onResponse uses it without
        // a null check.
        bindViews();
        requestDeviceList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inflates one row for a group or a light, adds it to deviceContainer and wires its switch and
     * dimming buttons. The row shows the state captured here; after a command only the switch
     * styling changes in place, and the list response that follows rebuilds every row.
     */
    void addDeviceRow(LightDevice device) {
        device.getSubId();
        boolean isLightOn = device.isOn();
        String groupId = device.getGroupId();
        String userRemark = device.getRemark();
        boolean isDimmable = device.isDimmable();
        int dimmingLevel = device.getDimmingLevel();
        LayoutInflater minflater = getLayoutInflater();
        View row = minflater.inflate(LayoutRes.j1, null);
        LinearLayout rowContainer = (LinearLayout) row.findViewById(ResourceIds.C4);
        ImageView deviceIcon = (ImageView) row.findViewById(ResourceIds.F2);
        TextView deviceTitle = (TextView) row.findViewById(ResourceIds.va);
        TextView deviceStatus = (TextView) row.findViewById(ResourceIds.ua);
        Switch sw = (Switch) row.findViewById(ResourceIds.t7);
        LinearLayout rowDimming = (LinearLayout) row.findViewById(ResourceIds.D4);
        LinearLayout layoutDimmed = (LinearLayout) row.findViewById(ResourceIds.E4);
        ImageView btnUp = (ImageView) row.findViewById(ResourceIds.E2);
        ImageView btnDown = (ImageView) row.findViewById(ResourceIds.D2);

        deviceContainer.addView(row);
        // A remark equal to the StringRes.L text marks a group entry, as set in onResponse; its
        // title joins a fixed label, the group id and that text, while lights show their own
        // remark.
        if (userRemark.equals(getString(StringRes.L))) {
            deviceTitle.setText("그룹 " + groupId + " " + userRemark);
        } else {
            deviceTitle.setText(userRemark);
        }
        if (isLightOn) {
            AppUtils2.setBackgroundTint(rowContainer, null);
            deviceIcon.setImageResource(DrawableIds.R);
            sw.setChecked(true);
            deviceStatus.setText(getString(StringRes.K));
            deviceTitle.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.b));
            deviceStatus.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.m));
        } else {
            AppUtils2.setBackgroundTint(rowContainer, ContextCompat.getColorStateList(NewLightActivity.this, ColorRes.s));
            deviceIcon.setImageResource(DrawableIds.Q);
            sw.setChecked(false);
            deviceStatus.setText(getString(StringRes.J));
            deviceTitle.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.f));
            deviceStatus.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.f));
        }
        // The dimming controls appear only for a dimmable light that is on.
        if (isDimmable && isLightOn) {
            rowDimming.setVisibility(View.VISIBLE);
        } else {
            rowDimming.setVisibility(View.GONE);
        }
        if (isDimmable) {
            // One indicator per dimming step, filled up to the current level
            int maxDimmingLevel = device.getMaxDimmingLevel();
            // With maxDimmingLevel 5 and dimmingLevel 3, indices 1 to 3 get DrawableIds.a0 and 4
            // and 5 get DrawableIds.Z. Each indicator has width 0 and weight 1, so they share the
            // strip's width equally.
            for (int i = 1; i <= maxDimmingLevel; i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource((i <= dimmingLevel) ? DrawableIds.a0 : DrawableIds.Z);
                layoutDimmed.addView(imageView);
            }
        }
        // The listener is attached after setChecked above, so building the row does not send a
        // command.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppUtils2.setBackgroundTint(rowContainer, null);
                    deviceIcon.setImageResource(DrawableIds.R);
                    deviceStatus.setText(getString(StringRes.K));
                    deviceTitle.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.b));
                    deviceStatus.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.m));
                } else {
                    AppUtils2.setBackgroundTint(rowContainer, ContextCompat.getColorStateList(NewLightActivity.this, ColorRes.s));
                    deviceIcon.setImageResource(DrawableIds.Q);
                    deviceStatus.setText(getString(StringRes.J));
                    deviceTitle.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.f));
                    deviceStatus.setTextColor(ContextCompat.getColor(NewLightActivity.this, ColorRes.f));
                    // Turning on does not show the dimming strip here; it appears only once the
                    // refreshed list reports the light as on and dimmable.
                    if (rowDimming != null) {
                        rowDimming.setVisibility(View.GONE);
                    }
                }
                String command;
                if (isChecked) {
                    command = StatusValues.STATUS_ON;
                } else {
                    command = StatusValues.STATUS_OFF;
                }
                // This check uses equality, so only a group row, whose remark is exactly the
                // StringRes.L text, sends the group-wide command.
                if (userRemark.equals(getString(StringRes.L))) {
                    sendCommand(ApiUrls.lightAllPowerControlCode, device, command);
                } else {
                    sendCommand(ApiUrls.lightPowerControlCode, device, command);
                }
            }
        });
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the level captured when the row was built, not the last value sent. The
                // lower bound is 1, so level 3 sends "2" and level 1 sends nothing.
                int currentDimmingLevel = dimmingLevel;
                if (currentDimmingLevel <= 1) {
                    Log.d("NewLightActivity", "skip dimLevel <=1");
                    return;
                }
                int newDimmingLevel = currentDimmingLevel - 1;
                String command = String.valueOf(newDimmingLevel);
                if (userRemark.equals(getString(StringRes.L))) {
                    sendCommand(ApiUrls.lightAllDimmingControlCode, device, command);
                } else {
                    sendCommand(ApiUrls.lightDimmingControlCode, device, command);
                }
            }
        });
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level 4 with a maximum of 5 sends "5", and at the maximum nothing is sent. The
                // captured level is used here too, and the refreshed list supplies the next one.
                int currentDimmingLevel = dimmingLevel;
                int maxDimmingLevel = device.getMaxDimmingLevel();
                if (currentDimmingLevel >= maxDimmingLevel) {
                    Log.d("NewLightActivity", "skip dimLevel >=" + maxDimmingLevel);
                    return;
                }
                int newDimmingLevel = currentDimmingLevel + 1;
                String command = String.valueOf(newDimmingLevel);
                if (userRemark.equals(getString(StringRes.L))) {
                    sendCommand(ApiUrls.lightAllDimmingControlCode, device, command);
                } else {
                    sendCommand(ApiUrls.lightDimmingControlCode, device, command);
                }
            }
        });
    }

    /**
     * Clears the dialog field before leaving so that a later error can create a new dialog.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            NewLightActivity.this.onBackPressed();
        }
    };

    /**
     * Used for access-denied results: after dismissing the dialog, control passes to
     * MainApplication.logout.
     */
    private View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            MainApplication.logout(NewLightActivity.this);
        }
    };

    /**
     * Wires the back control and finds the container that addDeviceRow fills and onResponse
     * clears.
     */
    void bindViews() {
        findViewById(ResourceIds.C2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        deviceContainer = (LinearLayout) findViewById(ResourceIds.B4);
    }

    /**
     * Picks the request arguments by API code: the list call takes none, single-light calls take
     * group id, sub id and value, and group-wide calls take group id and value. An unknown code
     * sends nothing. The list branch never reads device, which is why requestDeviceList can pass
     * null.
     */
    void sendCommand(String apiCode, LightDevice device, String statusValue) {
        if (apiCode.equals(ApiUrls.lightCallListCode)) {
            new ApiUrls.NetworkCall(NewLightActivity.this, this, "NewLightActivity", apiCode).execute();
        } else if (apiCode.equals(ApiUrls.lightPowerControlCode)) {
            new ApiUrls.NetworkCall(NewLightActivity.this, this, "NewLightActivity", apiCode).execute(device.getGroupId(), device.getSubId(), statusValue);
        } else if (apiCode.equals(ApiUrls.lightDimmingControlCode)) {
            new ApiUrls.NetworkCall(NewLightActivity.this, this, "NewLightActivity", apiCode).execute(device.getGroupId(), device.getSubId(), statusValue);
        } else if (apiCode.equals(ApiUrls.lightAllPowerControlCode)) {
            new ApiUrls.NetworkCall(NewLightActivity.this, this, "NewLightActivity", apiCode).execute(device.getGroupId(), statusValue);
        } else if (apiCode.equals(ApiUrls.lightAllDimmingControlCode)) {
            new ApiUrls.NetworkCall(NewLightActivity.this, this, "NewLightActivity", apiCode).execute(device.getGroupId(), statusValue);
        }

    }

    /**
     * Starts a list fetch, whose result arrives in onResponse under lightCallListCode.
     */
    void requestDeviceList() {
        sendCommand(ApiUrls.lightCallListCode, null, null);
    }

}
