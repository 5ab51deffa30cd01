/*
 * Shows the household's ventilators as rows and sends power and wind-level commands for them.
 * onCreate requests the device list, and onResponse merges its status entries into one
 * VentilatorItem per device, sorts the items and builds one row each through addDeviceRow. A row's
 * power switch or control button copies its device and the wanted status into the shared selected*
 * fields and then calls sendRequest, which passes those fields to the network call. Every control
 * response, whether it succeeded or not, leads to a new list request, so the rows are rebuilt from
 * what the server reports. Errors show one MessageDialog at a time, whose button leaves the screen
 * or, on access denied, logs out.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.network.AppUtils2;
import app.network.ApiUrls;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import constants.StatusValues;
import model.VentilatorItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewVentilatorActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private HomeNetPrefs api;
    /**
     * Hidden after a list response has been handled, or after a list or parse error.
     */
    private LoadingDialog loadingDialog;
    private String TAG = "NewVentilatorActivity";

    private ImageView backButton;
    private LinearLayout container;

    /**
     * Sets up the fields declared below. The selection strings start empty so sendRequest never
     * passes null, even before any row is touched.
     */
    public NewVentilatorActivity() {
        super();
        items = new ArrayList<VentilatorItem>();
        selectedGroupId = "";
        selectedSubId = "";
        selectedStatus = "";
    }

    /**
     * Devices in display order. Cleared and refilled on each successful list response, and the
     * position in this list is the index given to addDeviceRow.
     */
    private ArrayList<VentilatorItem> items;
    /**
     * Position of the row whose switch or button was used last.
     */
    private int selectedIndex;
    /**
     * selectedGroupId, selectedSubId and selectedStatus are the arguments of the next control
     * request. A row handler writes them just before it calls sendRequest, so each request carries
     * the values of the row touched last.
     */
    private String selectedGroupId;
    private String selectedSubId;
    private String selectedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks up the views in it.
        setContentView(LayoutRes.activity_new_ventilator);
        AppUtils2.setupActivity(this);

        api = new HomeNetPrefs(this);

        loadingDialog = new LoadingDialog(this);

        initViews();

        // Rows appear only after onResponse handles this first list reply.
        sendRequest(ApiUrls.ventilatorCallListCode);

    }

    void initViews() {

        backButton = (ImageView) findViewById(ResourceIds.imBack);

        container = (LinearLayout) findViewById(ResourceIds.container);

        backButton.setOnClickListener(this);

    }

    /**
     * At most one dialog is open at a time: every show path checks for null first, and both
     * listeners reset the field so that a later error can show again.
     */
    private MessageDialog messageDialog;

    /**
     * Closes the error dialog and leaves the screen.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            messageDialog.dismiss();
            messageDialog = null;
            onBackPressed();
        }
    };

    /**
     * Closes the dialog and logs out. Used when the server reports access denied.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            messageDialog.dismiss();
            messageDialog = null;
            MainApplication.logout(NewVentilatorActivity.this);
        }
    };

    /**
     * Takes replies for every command: a list reply rebuilds all rows, and any other command leads
     * to a fresh list request.
     */
    @Override
    public void onResponse(String cmd, String response) {
        if (cmd.equals(ApiUrls.ventilatorCallListCode)) {

            if (response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        // Maps each "group_sub" key to its item, so several status entries for the
                        // same device all update one item.
                        HashMap<String, VentilatorItem> persons = new HashMap<String, VentilatorItem>();

                        // Clearing the list and the views first keeps repeated refreshes from
                        // adding duplicate rows.
                        items.clear();
                        container.removeAllViews();

                        // If "Resources" is missing, the array stays null, the loop runs zero
                        // times and the no-data dialog is shown.
                        JSONArray resourrces = null;
                        if (object.has("Resources")) {
                            resourrces = object.getJSONArray("Resources");
                        }

                        // entries sharing group and sub id are merged into one device
                        for (int i = 0; resourrces != null && i < resourrces.length(); i++) {
                            JSONObject o = resourrces.getJSONObject(i);
                            // Example: Group_Id "1" and Sub_Id "2" give the key "1_2".
                            String key = AppUtils2.getJsonString(o, "Group_Id") + "_" + AppUtils2.getJsonString(o, "Sub_Id");
                            VentilatorItem item;
                            // The first entry for a key creates the item with its group, remark
                            // and type. Later entries with that key only add their status.
                            if (!persons.containsKey(key)) {
                                item = new VentilatorItem();
                                item.setGroupId(AppUtils2.getJsonString(o, "Group_Id"));

                                item.setKey(key);
                                item.setRemark(AppUtils2.getJsonString(o, "Device_Remark"));
                                item.setDeviceType(AppUtils2.getJsonString(o, "Device_Type"));

                                persons.put(key, item);
                                items.add(item);
                            } else {
                                item = persons.get(key);
                            }

                            // Status_Type chooses which field receives Status, and unknown types
                            // are ignored. Example: for key "1_2", one entry with Mode/Normal and
                            // one with WindPower/2 give one item with mode "Normal" and wind "2".
                            String statusType = AppUtils2.getJsonString(o, "Status_Type");
                            if (TextUtils.equals(statusType, "Filter")) {
                                item.setFilterStatus(AppUtils2.getJsonString(o, "Status"));
                            } else if (TextUtils.equals(statusType, "Mode")) {
                                item.setModeStatus(AppUtils2.getJsonString(o, "Status"));
                            } else if (TextUtils.equals(statusType, "Pollution")) {
                                item.setPollutionStatus(AppUtils2.getJsonString(o, "Status"));
                            } else if (TextUtils.equals(statusType, "PowerStatus")) {
                                item.setPowerStatus(AppUtils2.getJsonString(o, "Status"));
                            } else if (TextUtils.equals(statusType, "WindPower")) {
                                item.setWindPower(AppUtils2.getJsonString(o, "Status"));
                            }
                        }

                        if (items.size() > 0) {

                            // Rows follow getSortKey order, and the index passed below is the
                            // position after sorting.
                            items.sort(new Comparator<VentilatorItem>() {
                                @Override
                                public int compare(VentilatorItem o1, VentilatorItem o2) {
                                    return o1.getSortKey().compareTo(o2.getSortKey());
                                }
                            });

                            for (int i = 0, size = items.size(); i < size; i++) {
                                VentilatorItem item = items.get(i);
                                addDeviceRow(i, item.getGroupId(), item.getKey(), item.getRemark(), item.getPowerStatus(), item.getWindPower(), item.getModeStatus(), item.getFilterStatus(), item.getPollutionStatus(), item.getDeviceType());
                            }
                        } else {
                            // An empty list shows the no-data dialog, and closing it leaves the
                            // screen.
                            if (messageDialog == null) {
                                messageDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.error_title), getString(StringRes.no_data_message), closeListener);
                                messageDialog.show();
                            }
                        }

                        loadingDialog.hideLoading();
                    } else if (AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        loadingDialog.hideLoading();
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.login_error_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), logoutListener);
                            messageDialog.show();
                        }
                    } else {
                        loadingDialog.hideLoading();
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.error_title), AppUtils2.getJsonString(object, ApiUrls.errorNameKey), closeListener);
                            messageDialog.show();
                        }
                    }
                } catch (JSONException ex) {
                    // A reply that is not valid JSON is treated like an empty list.
                    loadingDialog.hideLoading();
                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.error_title), getString(StringRes.no_data_message), closeListener);
                        messageDialog.show();
                    }
                }
            } else {
                // A null reply is reported as a network error.
                if (messageDialog == null) {
                    messageDialog = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.error_title), getString(StringRes.network_error_message), closeListener);
                    messageDialog.show();
                }
            }
        } else {
            // The success toast appears only for the four control commands with a non-null reply
            // whose result code is success. Failed or unparsable replies are only printed.
            if ((TextUtils.equals(cmd, ApiUrls.ventilatorAllPowerControlCode) ||
                    TextUtils.equals(cmd, ApiUrls.ventilatorAllWindControlCode) ||
                    TextUtils.equals(cmd, ApiUrls.ventilatorPowerControlCode) ||
                    TextUtils.equals(cmd, ApiUrls.ventilatorWindControlCode)) && response != null) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (AppUtils2.getJsonString(object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        AppUtils2.showSuccessToast(this, getLayoutInflater());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The list is reloaded after any command other than the list itself. This redraws the
            // rows, so a switch that was flipped on screen falls back to the server state if the
            // command did not take effect.
            sendRequest(ApiUrls.ventilatorCallListCode);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener.
        if (view.getId() == ResourceIds.imBack) {
            onBackPressed();
        }

    }

    /**
     * Builds one device row from its status strings and wires its switch, radio buttons and
     * control button. index is the item's position in the sorted list.
     */
    void addDeviceRow(final int index, final String groupId, final String key, final String title, String powerStatus, final String windType,
                      final String modeStatus, final String filterStatus, String pollutionStatus, String ventilatorType) {

        final Button controlButton;
        final RadioButton radioLevel1, radioLevel2, radioLevel3;
        final Switch powerSwitch;
        final TextView titleView, statusView, typeValueView, windValueView, filterStatusView;
        final ImageView iconView;
        final LinearLayout bgLayout, collapsed, windButtonLayout;

        View viewRow = new View(this);
        // Inflated without a parent and then attached to container below.
        viewRow = getLayoutInflater().inflate(LayoutRes.item_ventilator, null);
        bgLayout = (LinearLayout) viewRow.findViewById(ResourceIds.llBg);
        iconView = (ImageView) viewRow.findViewById(ResourceIds.ivDevice);

        titleView = (TextView) viewRow.findViewById(ResourceIds.textview_title);
        statusView = (TextView) viewRow.findViewById(ResourceIds.textview_on);
        powerSwitch = (Switch) viewRow.findViewById(ResourceIds.switch_status);
        collapsed = (LinearLayout) viewRow.findViewById(ResourceIds.llCollapsed);
        filterStatusView = (TextView) viewRow.findViewById(ResourceIds.textview_filter);
        windValueView = (TextView) viewRow.findViewById(ResourceIds.textview_highest);
        typeValueView = (TextView) viewRow.findViewById(ResourceIds.textview_auto);

        radioLevel1 = (RadioButton) viewRow.findViewById(ResourceIds.radio_level_1);
        radioLevel2 = (RadioButton) viewRow.findViewById(ResourceIds.radio_level_2);
        radioLevel3 = (RadioButton) viewRow.findViewById(ResourceIds.radio_level_3);

        controlButton = (Button) viewRow.findViewById(ResourceIds.button_control);
        windButtonLayout = (LinearLayout) viewRow.findViewById(ResourceIds.llControls);


        container.addView(viewRow);

        titleView.setText(title);


        // The row titled with the all-ventilators string hides its wind controls. The same title
        // check later selects the group-wide commands.
        if (title.equals(getString(StringRes.all_ventilators))) {
            windButtonLayout.setVisibility(View.GONE);
        }
        // wind level can only be changed in these modes
        boolean isEnabled = TextUtils.equals(modeStatus, "Normal") || TextUtils.equals(modeStatus, "Pleasant");
        // Outside Normal and Pleasant mode, the three levels are disabled and drawn gray.
        if (isEnabled) {

            int textColor = getResources().getColor(ColorRes.accent);

            radioLevel3.setEnabled(true);
            radioLevel2.setEnabled(true);
            radioLevel1.setEnabled(true);
            radioLevel3.setTextColor(textColor);
            radioLevel2.setTextColor(textColor);
            radioLevel1.setTextColor(textColor);

        } else {

            int textColor = getResources().getColor(ColorRes.gray);

            radioLevel3.setEnabled(false);
            radioLevel2.setEnabled(false);
            radioLevel1.setEnabled(false);
            radioLevel3.setTextColor(textColor);
            radioLevel2.setTextColor(textColor);
            radioLevel1.setTextColor(textColor);
        }

        // Levels "1" to "3" set the text. They check a radio only when the levels are enabled. Any
        // other value shows the no-level text and leaves every radio unchecked. These setChecked
        // calls run before the listeners are attached, so they do not change myString.
        if (windType.equals("3")) {
            windValueView.setText(getString(StringRes.wind_level_3));
            if (isEnabled) radioLevel3.setChecked(true);
        } else if (windType.equals("2")) {
            windValueView.setText(getString(StringRes.wind_level_2));
            if (isEnabled) radioLevel2.setChecked(true);
        } else if (windType.equals("1")) {
            windValueView.setText(getString(StringRes.wind_level_1));
            if (isEnabled) radioLevel1.setChecked(true);
        } else {
            windValueView.setText(getString(StringRes.wind_level_none));
        }

        // Modes that are not in this chain show "-".
        if (modeStatus.equals("Auto")) {
            typeValueView.setText(getString(StringRes.mode_auto));
        } else if (modeStatus.equals("Normal")) {
            typeValueView.setText(getString(StringRes.mode_normal));
        } else if (modeStatus.equals("Sleep")) {
            typeValueView.setText(getString(StringRes.mode_sleep));
        } else if (modeStatus.equals("Pleasant")) {
            typeValueView.setText(getString(StringRes.mode_pleasant));
        } else if (modeStatus.equals("PowerSave")) {
            typeValueView.setText(getString(StringRes.mode_power_save));
        } else {
            typeValueView.setText("-");
        }


        // Any filter value other than "Normal", including an empty one, is shown as abnormal.
        if (filterStatus.equals("Normal")) {
            filterStatusView.setText(getString(StringRes.filter_normal));
        } else {
            filterStatusView.setText(getString(StringRes.filter_abnormal));
        }


        // Power on clears the gray background, shows the detail block and colors the status text.
        // Any other value, empty included, draws the row as off.
        if (powerStatus.equals(StatusValues.POWER_ON)) {

            AppUtils2.setBackground(bgLayout, null);

            iconView.setImageResource(DrawableIds.ic_ventilator_on);
            powerSwitch.setChecked(true);
            collapsed.setVisibility(View.VISIBLE);
            statusView.setText(getResources().getString(StringRes.power_on));
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes.dark_text));
            statusView.setTextColor(ContextCompat.getColor(this, ColorRes.accent));
        } else {

            AppUtils2.setBackground(bgLayout, ContextCompat.getDrawable(this, ColorRes.off_background));


            iconView.setImageResource(DrawableIds.ic_ventilator_off);
            powerSwitch.setChecked(false);
            collapsed.setVisibility(View.GONE);
            statusView.setText(getResources().getString(StringRes.power_off));
            titleView.setTextColor(ContextCompat.getColor(this, ColorRes.gray));
            statusView.setTextColor(ContextCompat.getColor(this, ColorRes.gray));
        }

        // wind level chosen by the radio buttons, sent when the control button is pressed
        final String myString[] = new String[]{windType};

        // A captured local must be effectively final, so the listeners write into the one-element
        // array. Example: checking level 2 sets myString[0] to "2", and the control button later
        // sends that value.
        radioLevel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myString[0] = "1";
                    radioLevel1.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.accent));
                } else {
                    radioLevel1.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.gray));
                }
            }
        });


        radioLevel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myString[0] = "2";
                    radioLevel2.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.accent));
                } else {
                    radioLevel2.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.gray));
                }
            }
        });


        radioLevel3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    myString[0] = "3";
                    radioLevel3.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.accent));
                } else {
                    radioLevel3.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.gray));
                }
            }
        });

        // Final aliases of the row views, captured by the switch listener.
        final Switch switchRef = powerSwitch;
        final LinearLayout detailRef = collapsed;
        final TextView statusRef = statusView;
        final TextView titleRef = titleView;

        // Attached after the initial setChecked above, so building the row sends no command. A
        // user toggle redraws the row at once and then sends the request.
        powerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    AppUtils2.setBackground(bgLayout, null);

                    iconView.setImageResource(DrawableIds.ic_ventilator_on);
                    // Setting the state the switch already has triggers no second change event.
                    switchRef.setChecked(true);
                    detailRef.setVisibility(View.VISIBLE);

                    statusRef.setText(getResources().getString(StringRes.power_on));
                    titleRef.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.dark_text));
                    statusRef.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.accent));
                } else {
                    AppUtils2.setBackground(bgLayout, ContextCompat.getDrawable(NewVentilatorActivity.this, ColorRes.off_background));

                    iconView.setImageResource(DrawableIds.ic_ventilator_off);
                    switchRef.setChecked(false);
                    detailRef.setVisibility(View.GONE);
                    statusRef.setText(getResources().getString(StringRes.power_off));
                    titleRef.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.gray));
                    statusRef.setTextColor(ContextCompat.getColor(NewVentilatorActivity.this, ColorRes.gray));
                }

                selectedGroupId = groupId;
                // The sub id is taken back out of the key. Example: key "1_2" with group "1" loses
                // "1_" and gives "2".
                selectedSubId = key.replace(groupId + "_", "");

                selectedIndex = index;
                // The power command carries the switch's new state, not the state the server sent.
                selectedStatus = isChecked ? StatusValues.POWER_ON : StatusValues.POWER_OFF;

                // The all-ventilators row sends the group-wide power command, which carries no sub
                // id.
                if (title.equals(getString(StringRes.all_ventilators))) {
                    sendRequest(ApiUrls.ventilatorAllPowerControlCode);
                } else {
                    sendRequest(ApiUrls.ventilatorPowerControlCode);
                }

            }
        });

        // Sends the level held in myString[0]. If no radio was changed, that is still the level
        // the server reported, for example "2".
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroupId = groupId;
                selectedSubId = key.replace(groupId + "_", "");

                selectedIndex = index;
                selectedStatus = myString[0];

                if (title.equals(getString(StringRes.all_ventilators))) {
                    sendRequest(ApiUrls.ventilatorAllWindControlCode);
                } else {
                    sendRequest(ApiUrls.ventilatorWindControlCode);
                }
            }
        });

        // The control button can be pressed only in the modes that allow wind changes, and its
        // background shows this state.
        controlButton.setEnabled(isEnabled);
        AppUtils2.setBackground(controlButton, ContextCompat.getDrawable(this, isEnabled ? ColorRes.accent : ColorRes.disabled_button));

    }

    /**
     * Each call makes a new NetworkCall, whose reply comes back to onResponse with the same cmd.
     * Per-device commands send group, sub id and status, group-wide commands send group and
     * status, the list sends nothing, and any other cmd sends no request at all.
     */
    void sendRequest(String cmd) {
        if (cmd.equals(ApiUrls.ventilatorCallListCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, TAG, cmd);
            call.execute();
        } else if (cmd.equals(ApiUrls.ventilatorPowerControlCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, TAG, cmd);
            call.execute(this.selectedGroupId, this.selectedSubId, this.selectedStatus);
        } else if (cmd.equals(ApiUrls.ventilatorWindControlCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, TAG, cmd);
            call.execute(this.selectedGroupId, this.selectedSubId, this.selectedStatus);
        } else if (cmd.equals(ApiUrls.ventilatorAllPowerControlCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, TAG, cmd);
            call.execute(this.selectedGroupId, this.selectedStatus);
        } else if (cmd.equals(ApiUrls.ventilatorAllWindControlCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, TAG, cmd);
            call.execute(this.selectedGroupId, this.selectedStatus);
        }
    }


}
