/*
 * Shows the home's power sockets, each as a row with an auto-block On/Off radio pair, a limit and
 * a current-usage reading, all fetched over the network. onCreate checks the session, binds the
 * views and asks for the list. onResponse merges the reply's per-item resource entries into one
 * PowerSocketInfo per group/sub pair, sorts them, inflates a row for each, and warns once if any
 * socket is overloaded. Changing a row's On radio sends an auto-block control request. Every reply
 * that is not a list reply triggers a fresh list request, so the rows are always redrawn from the
 * server's state after a change.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import network.ScreenUtils;
import app.network.ApiUrls;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import constants.StatusValues;
import model.PowerSocketInfo;
import dialog.MessageDialog;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ResponseListener lets each NetworkCall report its reply back through onResponse,
 * tagged with the request type code it was created with.
 */
public class IotPowerSocketActivity extends BaseActivity implements ResponseListener {

    private LinearLayout listContainer;
    /**
     * Single dialog slot: while non-null a message is on screen and showCustomPopup will not open
     * another until hideCustomPopup clears it.
     */
    private MessageDialog popup;

    private String logTag = "IotPowerSocketActivity";
    /**
     * Raw list of PowerSocketInfo rebuilt on every list reply; it is cleared before parsing so a
     * refresh does not append duplicates.
     */
    private List socketList = new ArrayList();

    /**
     * Dismisses only, so after the overload warning the user stays on the socket list.
     */
    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            hideCustomPopup();
        }
    };
    /**
     * Used where the screen has nothing useful to show: close the message, then leave the
     * activity.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            hideCustomPopup();
            onBackPressed();
        }
    };
    /**
     * Used for access-denied replies: close the message and hand over to MainApplication.logout.
     */
    private View.OnClickListener openHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            hideCustomPopup();
            MainApplication.logout(IotPowerSocketActivity.this);
        }
    };

    /**
     * Nulling the field is what allows the next showCustomPopup call to open a dialog.
     */
    private void hideCustomPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Does nothing while a popup is already showing, so when errors arrive back to back the first
     * message wins and later ones are dropped.
     */
    private void showCustomPopup(String title, String message, View.OnClickListener listener) {
        if (popup == null) {
            popup = new MessageDialog(this, LayoutRes.messageDialog,
                    title, message, listener);
            popup.show();
        }
    }

    private void clearList() {
        socketList.clear();
    }

    @Override
    public void onResponse(String type, String msg) {
        JSONObject jsonObject;

        if (TextUtils.equals(type, ApiUrls.iotPowerCallListCode)) {
            if (msg != null) {
                // Views and model are emptied as soon as any non-null list reply arrives, before
                // its error code is checked, so an error reply leaves an empty list behind its
                // popup.
                listContainer.removeAllViews();
                clearList();

                try {
                    jsonObject = new JSONObject(msg);
                    if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        JSONArray array = null;
                        // A reply without a Resources array is treated like an empty one: sz
                        // becomes 0 and the no-data popup follows.
                        if (jsonObject.has("Resources")) {
                            array = jsonObject.getJSONArray("Resources");
                        }

                        // Keys are "group_sub" strings, and the reply carries one entry per item
                        // per socket, so entries merge here; for example two entries with group
                        // "1" and sub "2", items AutoBlock and CurrentUsage, both land on key
                        // "1_2" and fill one PowerSocketInfo.
                        HashMap socketMap = new HashMap();
                        int sz = array != null ? array.length() : 0;
                        for (int i = 0; i < sz; i++) {
                            JSONObject info = array.getJSONObject(i);
                            String key = ScreenUtils.optString(info, StatusValues.typeKey);

                            // Entries whose type field does not equal ApiUrls.resultCodeTooMany
                            // are skipped entirely.
                            if (TextUtils.equals(ApiUrls.resultCodeTooMany, key)) {
                                String group = ScreenUtils.optString(info, StatusValues.groupKey);
                                String sub = ScreenUtils.optString(info, StatusValues.subKey);
                                String deviceId = group + "_" + ScreenUtils.optString(info, StatusValues.subKey);

                                PowerSocketInfo socket = null;
                                // The first entry seen for a device creates the object and fixes
                                // its name and type; the name in later entries for the same key is
                                // ignored.
                                if (!socketMap.containsKey(deviceId)) {
                                    socket = new PowerSocketInfo();
                                    socket.setGroupId(group);
                                    socket.setSubId(sub);
                                    socket.setName(ScreenUtils.optString(info, StatusValues.nameKey));
                                    socket.setType(key);
                                    socketMap.put(deviceId, socket);
                                } else {
                                    socket = (PowerSocketInfo) socketMap.get(deviceId);
                                }

                                String deviceKey = ScreenUtils.optString(info, StatusValues.itemKey);
                                String deviceValue = ScreenUtils.optString(info, StatusValues.valueKey);

                                // Item names not listed here are ignored, and a repeated item for
                                // the same device overwrites the earlier value, so the last one
                                // wins.
                                if (TextUtils.equals(deviceKey, "AutoBlock")) {
                                    socket.setAutoBlock(deviceValue);
                                } else if (TextUtils.equals(deviceKey, "AutoBlockSetting")) {
                                    socket.setAutoBlockSetting(deviceValue);
                                } else if (TextUtils.equals(deviceKey, "BlockCriteria")) {
                                    socket.setBlockCriteria(deviceValue);
                                } else if (TextUtils.equals(deviceKey, "CurrentUsage")) {
                                    socket.setCurrentUsage(deviceValue);
                                } else if (TextUtils.equals(deviceKey, "Overload")) {
                                    socket.setOverload(deviceValue);
                                } else if (TextUtils.equals(deviceKey, "ConnectionStatus")) {
                                    socket.setConnectionStatus(deviceValue);
                                }
                            }
                        }

                        // HashMap iteration order is arbitrary, which is why the list is sorted
                        // before any rows are drawn.
                        if (socketMap.size() > 0) {
                            socketList.addAll(socketMap.values());
                        }

                        if (socketList.size() > 0) {
                            // Ordering by getSortKey keeps the rows in the same order on every
                            // refresh, whatever order the server sent the entries in.
                            socketList.sort(new Comparator<PowerSocketInfo>() {
                                @Override
                                public int compare(PowerSocketInfo s1, PowerSocketInfo s2) {

                                    return s1.getSortKey().compareTo(s2.getSortKey());
                                }
                            });
                            // Counts overloaded sockets only to decide whether to warn; one popup
                            // is shown whether one or many are overloaded.
                            int overloadCount = 0;
                            for (int i = 0, l = socketList.size(); i < l; i++) {
                                PowerSocketInfo socket = (PowerSocketInfo) socketList.get(i);

                                // Rows are appended in sorted order, so the index passed here
                                // matches the row's position in listContainer.
                                addSocketRow(i, socket.getGroupId(), socket.getSubId(), socket.getName(), socket.getAutoBlock(),
                                        socket.getLimit(), socket.getBlockCriteria(), socket.getCurrentUsage(), socket.isConnected());
                                if (socket.isOverloaded()) {
                                    overloadCount++;
                                }
                            }

                            if (overloadCount > 0) {
                                showCustomPopup(getString(StringRes.overloadTitle),
                                        getString(StringRes.overloadMessage),
                                        closePopupListener);
                            }
                        } else {
                            // A successful reply with no matching sockets sends the user back.
                            showCustomPopup(getString(StringRes.powerSocketTitle),
                                    getString(StringRes.noDataMessage), backListener);
                        }
                    } else if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        showCustomPopup(getString(StringRes.accessDeniedTitle),
                                ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), openHomeListener);
                    } else {
                        showCustomPopup(getString(StringRes.powerSocketTitle),
                                ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), backListener);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is reported as no data, and the user is sent back.
                    showCustomPopup(getString(StringRes.powerSocketTitle),
                            getString(StringRes.noDataMessage), backListener);
                }
            } else {
                // A null reply means the request produced no response at all.
                showCustomPopup(getString(StringRes.powerSocketTitle),
                        getString(StringRes.noResponseMessage), backListener);
            }
        } else {
            try {
                // Control replies only show a toast on success; a failure code is silent, but the
                // list is still refreshed below.
                if (TextUtils.equals(type, ApiUrls.iotPowerAutoBlockControlCode) && msg != null) {
                    jsonObject = new JSONObject(msg);
                    if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        ScreenUtils.showSuccessToast(this, getLayoutInflater());
                    }
                }
            } catch (Exception e) {
                // Swallowed so that the refresh below still runs after a bad control reply.
                e.printStackTrace();
            }

            // Redrawing from the server's list resets each radio to the stored state, so a change
            // the server did not apply shows up as the old value again.
            requestStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityIotPowerSocket);

        // stop here when the session check fails
        if (ScreenUtils.checkSession(this)) return;

        initViews();

        requestStatus();
    }

    void initViews() {
        findViewById(ResourceIds.powerSocketBack).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        onBackPressed();
                    }
                });

        listContainer = findViewById(ResourceIds.powerSocketList);
    }

    /**
     * The type argument decides which radio starts checked, and connected decides whether the
     * radios are usable; for example connected with type equal to offValue checks Off and gives
     * Off the active text colour and On the inactive one.
     */
    void addSocketRow(int i, String group, String sub, String name, String type, String limit, String blockCriteria, String current, boolean connected) {

        View setting = new View(IotPowerSocketActivity.this);
        View row = getLayoutInflater().inflate(LayoutRes.itemPowerSocket, null);
        LinearLayout statusLayout = row.findViewById(ResourceIds.powerSocketStatusLayout);
        ImageView icon = row.findViewById(ResourceIds.powerSocketIcon);
        TextView socketName = row.findViewById(ResourceIds.powerSocketName);
        TextView preLimit = row.findViewById(ResourceIds.powerSocketLimit);
        TextView currentPower = row.findViewById(ResourceIds.powerSocketCurrent);
        RadioButton radioOnButton = row.findViewById(ResourceIds.powerSocketRadioOn);
        RadioButton radioOffButton = row.findViewById(ResourceIds.powerSocketRadioOff);

        // The row is attached before it is filled; the later setters update it in place.
        listContainer.addView(row);

        socketName.setText(name);

        // Disconnected sockets get disabled radios, so the user cannot send a control request for
        // them from this row.
        radioOffButton.setEnabled(connected);
        radioOnButton.setEnabled(connected);

        if (connected) {
            if (TextUtils.equals(type, StatusValues.offValue)) {
                radioOffButton.setChecked(true);
                radioOffButton.setTextColor(getResources().getColor(ColorRes.activeText));
                radioOnButton.setTextColor(getResources().getColor(ColorRes.inactiveText));
            } else {
                radioOnButton.setChecked(true);
                radioOffButton.setTextColor(getResources().getColor(ColorRes.inactiveText));
                radioOnButton.setTextColor(getResources().getColor(ColorRes.activeText));
            }

            // An empty limit shows "-"; otherwise the unit is appended, so "1500" becomes "1500w".
            preLimit.setText(TextUtils.isEmpty(limit) ? "-" : limit + "w");
            currentPower.setText(TextUtils.isEmpty(current) ? "-" : current + "w");
        } else {
            radioOffButton.setTextColor(getResources().getColor(ColorRes.inactiveText));
            radioOnButton.setTextColor(getResources().getColor(ColorRes.inactiveText));

            // Readings are hidden for disconnected sockets even if the server sent values.
            preLimit.setText("-");
            currentPower.setText("-");
        }

        // The listener is attached after the initial setChecked calls, so filling the row does not
        // send a command; it fires when the On button becomes checked or unchecked, sending
        // onValue or offValue respectively.
        radioOnButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                sendCommand(ApiUrls.iotPowerAutoBlockControlCode, group, sub,
                        b ? StatusValues.onValue : StatusValues.offValue);
            }
        });
    }

    /**
     * List requests ignore group, sub and mode; any type other than the two handled here sends
     * nothing.
     */
    void sendCommand(String type, String group, String sub, String mode) {
        if (TextUtils.equals(type, ApiUrls.iotPowerCallListCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, type).execute();
        } else if (TextUtils.equals(type, ApiUrls.iotPowerAutoBlockControlCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, type).execute(group, sub, mode);
        }
    }

    /**
     * Every refresh goes through here; the reply arrives in onResponse under iotPowerCallListCode.
     */
    void requestStatus() {
        sendCommand(ApiUrls.iotPowerCallListCode, null, null, null);
    }
}
