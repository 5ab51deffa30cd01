/*
 * Shows the ventilation devices the home network server reports and lets the user switch each one
 * on or off, pick a wind level from 1 to 4, and choose Pleasant or Auto mode. onCreate asks for
 * the device list. onResponse turns the returned status records into parallel per-row lists, and
 * addDeviceRow then inflates one row per entry and wires up its controls. Each control first
 * writes the shared selected group, sub id, status or mode fields and then calls sendRequest,
 * which builds the request from those fields, so the writes must come first. Any reply to a
 * control request triggers a new list request, and the screen is redrawn from the server's state.
 */
package com.kd.One.Control;

import app.network.AppUtils2;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls.NetworkCall;
import app.network.AppUtils;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;

import static app.network.ApiUrls.errorCodeKey;
import static app.network.ApiUrls.errorNameKey;
import static app.network.ApiUrls.resultCodeAccessDenied;
import static app.network.ApiUrls.resultCodeSuccess;
import static app.network.ApiUrls.ventilatorAllPowerControlCode;
import static app.network.ApiUrls.ventilatorAllWindControlCode;
import static app.network.ApiUrls.ventilatorCallListCode;
import static app.network.ApiUrls.ventilatorModeControlCode;
import static app.network.ApiUrls.ventilatorPowerControlCode;
import static app.network.ApiUrls.ventilatorWindControlCode;

/**
 * Acts as the response listener for its own network calls, so every reply, whether a list or a
 * control, arrives in onResponse and is told apart by its request code.
 */
public class NewTacLightActivity extends BaseActivity implements OnClickListener, ResponseListener
{
    /**
     * Passed to every NetworkCall this screen creates.
     */
    private String logTag = "NewTacLightActivity";

    private ImageView backButton;

    /**
     * Holds the drawn rows in list order. Each successful list reply empties it before new rows
     * are added.
     */
    private LinearLayout deviceContainer;

    /**
     * Gets one switch per drawn row in row order, so index i matches index i of the parallel lists
     * below. It is replaced with an empty list on each successful list reply.
     */
    private ArrayList switches       = new ArrayList<Switch>();

    /**
     * Filled by addDeviceRow in row order, one radio button per row, like the other control lists
     * here.
     */
    private ArrayList modeFourButtons   = new ArrayList<RadioButton>();
    private ArrayList modeOneButtons = new ArrayList<RadioButton>();
    private ArrayList modeTwoButtons  = new ArrayList<RadioButton>();
    private ArrayList modeThreeButtons   = new ArrayList<RadioButton>();
    private ArrayList pleasantButtons  = new ArrayList<Button>();
    private ArrayList autoButtons = new ArrayList<Button>();

    /**
     * These lists run in parallel: index i of each one describes the same row, header rows
     * included, and the rows are drawn in that order. Every new row adds an entry to every list,
     * and a record then sets its Status_Type at its own row, so a type a device does not send
     * stays "".
     */
    private ArrayList groupIds       = new ArrayList<String>();
    private ArrayList subIds       = new ArrayList<String>();
    private ArrayList deviceRemarks  = new ArrayList<String>();
    private ArrayList deviceTypes    = new ArrayList<String>();
    private ArrayList filterStatuses = new ArrayList<String>();
    private ArrayList modeStatuses      = new ArrayList<String>();
    private ArrayList pollutionStatuses  = new ArrayList<String>();
    private ArrayList powerStatuses  = new ArrayList<String>();
    private ArrayList windPowerStatuses  = new ArrayList<String>();

    /**
     * Shared between the row listeners and sendRequest. A tap stores its target row here and
     * sendRequest reads it right away. The sub id is stored without its group prefix, and it is ""
     * for a group header row.
     */
    private String selectedGroupId = "", selectedSubId="";
    private int selectedIndex;
    /**
     * Holds onValue or offValue for power requests, or the row's chosen wind level for wind
     * requests.
     */
    private String selectedStatus = "";
    /**
     * These are the literal power values exchanged with the server. A row counts as powered only
     * when its status equals onValue exactly.
     */
    private String onValue = "On", offValue = "Off";
    /**
     * Holds "Pleasant" or "Auto", set just before a mode request.
     */
    private String selectedMode= "";
    /**
     * Parallel to the lists above. A value of "2" disables the Auto button and its action for that
     * row.
     */
    private ArrayList fanTypes = new ArrayList<String>();

    private HomeNetPrefs apiClient;
    private LoadingDialog loadingDialog;

    /**
     * Non-null while an error dialog is showing. Every error path opens a dialog only when this is
     * null, and both dialog listeners set it back to null, so this field never tracks more than
     * one dialog.
     */
    private MessageDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_newtaclight);

        AppUtils2.setupActivity(this);
        apiClient = new HomeNetPrefs(this);
        loadingDialog = new LoadingDialog(this);

        bindViews();

        sendRequest(ventilatorCallListCode);
    }

    void bindViews()
    {
        // Only the back image gets a listener here. Row controls get their listeners in
        // addDeviceRow.
        backButton = (ImageView) findViewById(ResourceIds.imageview_newtaclight_back);

        deviceContainer = (LinearLayout) findViewById(ResourceIds.linearlayout_newtaclight_main);

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == ResourceIds.imageview_newtaclight_back)
        {
            onBackPressed();
        }
    }

    @Override
    public void onResponse(String responseCode, String response)
    {
        // Logs only non-empty replies. A null reply is reported further down by a dialog.
        if(!TextUtils.isEmpty(response)) Logger.logError("Tac - \n" + response);

        if(responseCode.equals(ventilatorCallListCode))
        {
            // A null reply to the list request shows the no-response dialog, and backing out of
            // that dialog leaves the screen.
            if(response != null)
            {
                try
                {
                    JSONObject resultObj = new JSONObject(response);
                    if(AppUtils2.getJsonString(resultObj,errorCodeKey).equals(resultCodeSuccess))
                    {
                        // Clearing the container and replacing every list before parsing keeps row
                        // indexes equal to container positions. A leftover entry would shift every
                        // index after it.
                        deviceContainer.removeAllViews();
                        switches    = new ArrayList<Switch>();
                        modeFourButtons= new ArrayList<RadioButton>();
                        modeOneButtons    = new ArrayList<RadioButton>();
                        modeTwoButtons = new ArrayList<RadioButton>();
                        modeThreeButtons   = new ArrayList<RadioButton>();
                        pleasantButtons= new ArrayList<Button>();
                        autoButtons = new ArrayList<Button>();

                        groupIds    = new ArrayList<String>();
                        subIds    = new ArrayList<String>();
                        deviceRemarks= new ArrayList<String>();
                        deviceTypes = new ArrayList<String>();
                        filterStatuses = new ArrayList<String>();
                        modeStatuses = new ArrayList<String>();
                        pollutionStatuses = new ArrayList<String>();
                        powerStatuses = new ArrayList<String>();
                        windPowerStatuses = new ArrayList<String>();
                        fanTypes = new ArrayList<String>();

                        // A response with no "Resources" key leaves devicesArr null, and no rows are
                        // added.
                        JSONArray devicesArr = resultObj.has("Resources") ? resultObj.getJSONArray("Resources") : null;

                        // Each record carries one status of one device, so a device with five
                        // status types appears as five records that all merge into the same row.
                        for (int i = 0; devicesArr != null && i < devicesArr.length(); i++)
                        {
                            JSONObject device = devicesArr.getJSONObject(i);

                            // each group gets a hidden header row that holds the group-wide power and wind state
                            if (!groupIds.contains(AppUtils2.getJsonString(device,"Group_Id")))
                            {
                                // A header row uses "" as its sub id and starts with power and
                                // wind at offValue. It sits just before the first device row of
                                // its group.
                                subIds.add("");
                                groupIds.add(AppUtils2.getJsonString(device,"Group_Id"));
                                deviceRemarks.add(getString(StringRes.group_all));
                                deviceTypes.add("");
                                filterStatuses.add("");
                                modeStatuses.add("");
                                pollutionStatuses.add("");
                                powerStatuses.add(offValue);
                                windPowerStatuses.add(offValue);
                                fanTypes.add("");
                            }

                            // The key joins group and sub id, so group "1" with sub "3" gives
                            // "1_3". Equal sub ids in different groups therefore get separate
                            // rows.
                            if (!subIds.contains(AppUtils2.getJsonString(device,"Group_Id") + "_" + AppUtils2.getJsonString(device,"Sub_Id"))) {
                                groupIds.add(AppUtils2.getJsonString(device,"Group_Id"));
                                subIds.add(AppUtils2.getJsonString(device,"Group_Id") + "_" + AppUtils2.getJsonString(device,"Sub_Id"));
                                deviceRemarks.add(AppUtils2.getJsonString(device,"Device_Remark"));
                                deviceTypes.add(AppUtils2.getJsonString(device,"Device_Type"));
                                // Each record carries a single Status_Type. Every status list gets
                                // a "" slot for the new row, and only the slot of that type is set.
                                filterStatuses.add("");
                                modeStatuses.add("");
                                pollutionStatuses.add("");
                                powerStatuses.add("");
                                windPowerStatuses.add("");
                                fanTypes.add("");
                                // This is the index of the row just appended, since subIds grew by
                                // one above.
                                int row = subIds.size() - 1;
                                if (AppUtils2.getJsonString(device,"Status_Type").equals("Filter")) {
                                    filterStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("Mode")) {
                                    modeStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("Pollution")) {
                                    pollutionStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("PowerStatus")) {
                                    powerStatuses.set(row, AppUtils2.getJsonString(device, "Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("WindPower")) {
                                    windPowerStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("FanType")) {
                                    fanTypes.set(row, AppUtils2.getJsonString(device,"Status"));
                                }
                            } else {
                                // The record belongs to a row that already exists, so its status
                                // goes into that row's slot.
                                int row = subIds.indexOf(AppUtils2.getJsonString(device,"Group_Id") + "_" + AppUtils2.getJsonString(device,"Sub_Id"));
                                if (AppUtils2.getJsonString(device,"Status_Type").equals("Filter")) {
                                    filterStatuses.set(row, (AppUtils2.getJsonString(device,"Status")));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("Mode")) {
                                    modeStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("Pollution")) {
                                    pollutionStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("PowerStatus")) {
                                    powerStatuses.set(row, AppUtils2.getJsonString(device, "Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("WindPower")) {
                                    // A wind level is also copied to the hidden header row of the
                                    // same group, which matches on the group_all remark and the
                                    // group id. This copy happens only in this branch, when the
                                    // record's row already exists.
                                    for (int j = 0; j < groupIds.size() ; j++) {
                                        if ((deviceRemarks.get(j)).equals(getString(StringRes.group_all)) && groupIds.get(j).equals(AppUtils2.getJsonString(device,"Group_Id")))
                                            windPowerStatuses.set(j, AppUtils2.getJsonString(device,"Status"));
                                    }
                                    windPowerStatuses.set(row, AppUtils2.getJsonString(device,"Status"));
                                } else if (AppUtils2.getJsonString(device,"Status_Type").equals("FanType")) {
                                    fanTypes.set(row, AppUtils2.getJsonString(device,"Status"));
                                }
                            }

                            // Any device reporting power "On" marks every header row On, not just
                            // the one for its own group, because the loop checks only the remark.
                            if (AppUtils2.getJsonString(device,"Status_Type").equals("PowerStatus") && (AppUtils2.getJsonString(device,"Status").equals("On")))
                            {
                                for (int j = 0; j < groupIds.size() ; j++) {
                                    if ((deviceRemarks.get(j)).equals(getString(StringRes.group_all)))
                                        powerStatuses.set(j,onValue);
                                }
                            }
                        }

                        // The first record always adds both a header row and a device row, so the
                        // count is either 0 or at least 2. This test therefore means that at least
                        // one record arrived, and a missing or empty Resources array falls through
                        // to the data error dialog. Example: a group "1" device "1" record with
                        // PowerStatus On, then a WindPower "2" record for it, gives two rows. The
                        // header row ends up with power On and wind "2", and the device row with
                        // power "On" and wind "2".
                        if(groupIds.size() > 1)
                        {
                            for(int i=0;i<groupIds.size();i++)
                            {
                                // The row's index is passed in so that its listeners can record
                                // which row was used.
                                addDeviceRow(i, (String)groupIds.get(i), (String)subIds.get(i), (String)deviceRemarks.get(i),
                                        (String)powerStatuses.get(i), (String) windPowerStatuses.get(i), (String)modeStatuses.get(i), (String)filterStatuses.get(i), (String)pollutionStatuses.get(i), (String)deviceTypes.get(i),
                                        (String)fanTypes.get(i));
                            }
                        }
                        else
                        {
                            if(confirmDialog == null)
                            {
                                confirmDialog = new MessageDialog(this, LayoutRes.dialog_confirm, getString(StringRes.notice_title), getString(StringRes.data_error_message), dialogBackListener);
                                confirmDialog.show();
                            }
                        }

                        // The loading dialog is dismissed on the success path whether or not rows
                        // were drawn.
                        loadingDialog.dismissLoading();
                    }
                    else if(AppUtils2.getJsonString(resultObj,errorCodeKey).equals(resultCodeAccessDenied))
                    {
                        loadingDialog.dismissLoading();
                        if(confirmDialog == null)
                        {
                            confirmDialog = new MessageDialog(this, LayoutRes.dialog_confirm, getString(StringRes.access_denied_title), AppUtils2.getJsonString(resultObj,errorNameKey), dialogHomeListener);
                            confirmDialog.show();
                        }
                    }
                    else
                    {
                        loadingDialog.dismissLoading();
                        if(confirmDialog == null)
                        {
                            confirmDialog = new MessageDialog(this, LayoutRes.dialog_confirm, getString(StringRes.notice_title), AppUtils2.getJsonString(resultObj,errorNameKey), dialogBackListener);
                            confirmDialog.show();
                        }
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON, or a Resources value that is not an array of objects, ends
                    // here with the generic data error.
                    loadingDialog.dismissLoading();
                    if(confirmDialog == null)
                    {
                        confirmDialog = new MessageDialog(this, LayoutRes.dialog_confirm, getString(StringRes.notice_title), getString(StringRes.data_error_message), dialogBackListener);
                        confirmDialog.show();
                    }
                }
            }
            else
            {
                if(confirmDialog == null)
                {
                    confirmDialog = new MessageDialog(this, LayoutRes.dialog_confirm, getString(StringRes.notice_title), getString(StringRes.no_response_message), dialogBackListener);
                    confirmDialog.show();
                }
            }
        }
        else
        {
            // A success toast appears only for group power, group wind and mode replies.
            // Single-device power and wind replies go straight to the refresh.
            if((responseCode.equals(ventilatorAllPowerControlCode) || responseCode.equals(ventilatorAllWindControlCode) || responseCode.equals(ventilatorModeControlCode)) && response != null)
            {
                try
                {
                    JSONObject resultObj = new JSONObject(response);
                    if(AppUtils2.getJsonString(resultObj, errorCodeKey).equals(resultCodeSuccess)) {
                        AppUtils2.showSuccessToast(this, getLayoutInflater());
                    }
                }
                catch (Exception exception) { }
            }
            // This runs for every non-list reply, including failed and null ones, so the rows
            // always return to what the server reports.
            sendRequest(ventilatorCallListCode);
        }
    }


    /**
     * Picks the arguments by request code. Device power and wind send group, sub id and status.
     * Group power and wind send only group and status. Mode sends group, sub id and mode. The list
     * request sends nothing extra, and an unknown code sends no request at all.
     */
    void sendRequest(String requestCode)
    {
        if(requestCode.equals(ventilatorCallListCode))
            new NetworkCall(this, this, logTag, requestCode).execute();
        else if(requestCode.equals(ventilatorPowerControlCode))
            new NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedSubId, selectedStatus);
        else if(requestCode.equals(ventilatorWindControlCode))
            new NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedSubId, selectedStatus);
        else if(requestCode.equals(ventilatorAllPowerControlCode))
            new NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedStatus);
        else if(requestCode.equals(ventilatorAllWindControlCode))
            new NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedStatus);
        else if(requestCode.equals(ventilatorModeControlCode))
            new NetworkCall(this, this, logTag, requestCode).execute(selectedGroupId, selectedSubId, selectedMode);
    }

    private OnClickListener dialogBackListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The field is cleared after dismissing so that a later error can open a new dialog
            // past the null checks in onResponse.
            confirmDialog.dismiss();
            confirmDialog = null;
            // Confirming any error with this listener leaves the screen.
            onBackPressed();
        }
    };

    private OnClickListener dialogHomeListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            confirmDialog.dismiss();
            confirmDialog = null;
            // Used only for the access-denied reply, where the user is logged out.
            MainApplication.logout(NewTacLightActivity.this);
        }
    };

    /**
     * Builds the row at groupIndex from one slot of each parallel list and appends it. Its
     * listeners capture this row's ids and statuses, so they act on what the last list reply said
     * until the next redraw replaces the row.
     */
    void addDeviceRow(int groupIndex, String groupId, String subId, String deviceRemark, String devicePowerStatus, String deviceWindStatus, String deviceModeStatus, String deviceFilterStatus, String devicePollutionStatus, String deviceType, String _fanType)
    {
        View deviceRowView = new View(this);
        // The row is inflated without a parent and is attached by addView further down.
        deviceRowView = getLayoutInflater().inflate(LayoutRes.row_newtac_device, null);

        LinearLayout bgLayout           = (LinearLayout) deviceRowView.findViewById(ResourceIds.linearlayout_row_newtac_device_bg_layout);
        ImageView iconImage             = (ImageView) deviceRowView.findViewById(ResourceIds.imageview_row_newtac_device_icon);
        TextView remarkText             = (TextView) deviceRowView.findViewById(ResourceIds.textview_row_newtac_device_remark);
        final TextView statusText       = (TextView) deviceRowView.findViewById(ResourceIds.textview_row_newtac_device_status_text);
        final Switch  bySwitch          = (Switch) deviceRowView.findViewById(ResourceIds.switch_row_newtac_device);
        final LinearLayout viewLayout         = (LinearLayout) deviceRowView.findViewById(ResourceIds.linearlayout_row_newtac_device_view);
        final RadioGroup rgroup         = (RadioGroup) deviceRowView.findViewById(ResourceIds.radioGroup_row_newtac_device_view);
        RadioButton rbmodefour          = (RadioButton) deviceRowView.findViewById(ResourceIds.radiobutton_row_newtac_device_1);
        RadioButton rbmodeone           = (RadioButton) deviceRowView.findViewById(ResourceIds.radiobutton_row_newtac_device_2);
        RadioButton rbmodetwo           = (RadioButton) deviceRowView.findViewById(ResourceIds.radiobutton_row_newtac_device_3);
        RadioButton rbmodethree         = (RadioButton) deviceRowView.findViewById(ResourceIds.radiobutton_row_newtac_device_4);
        Button applyButton              = (Button) deviceRowView.findViewById(ResourceIds.button_row_newtac_device_apply);

        final LinearLayout controlView = (LinearLayout) deviceRowView.findViewById(ResourceIds.linearlayout_row_newtac_device_3);
        Button modePleasant            = (Button) deviceRowView.findViewById(ResourceIds.button_row_newtac_device_pleasant);
        Button modeAuto                = (Button) deviceRowView.findViewById(ResourceIds.button_row_newtac_device_auto);

        // The controls are appended in row order, so their index in each list equals groupIndex.
        modeFourButtons.add(rbmodefour);
        modeOneButtons.add(rbmodeone);
        modeTwoButtons.add(rbmodetwo);
        modeThreeButtons.add(rbmodethree);

        pleasantButtons.add(modePleasant);
        autoButtons.add(modeAuto);

        switches.add(bySwitch);
        // Header rows are added too and only hidden afterwards, so container positions stay equal
        // to list indexes.
        deviceContainer.addView(deviceRowView);

        remarkText.setText(deviceRemark);

        // Header rows are hidden completely, so only device rows are shown.
        if(deviceRemark.equals(getString(StringRes.group_all))) {
            controlView.setVisibility(View.GONE);
            deviceRowView.setVisibility(View.GONE);
        }

        // Levels "1" to "4" check the matching radio button and color it red. Any other value,
        // such as "" or a header row's "Off", leaves no level checked.
        switch (deviceWindStatus) {
            case "1":
                rbmodeone.setChecked(true);
                rbmodeone.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
                break;
            case "2":
                rbmodetwo.setChecked(true);
                rbmodetwo.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
                break;
            case "3":
                rbmodethree.setChecked(true);
                rbmodethree.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
                break;
            case "4":
                rbmodefour.setChecked(true);
                rbmodefour.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
                break;
            default:
                break;
        }

        // In Pleasant mode, levels 1 to 3 stay enabled so the user can pick a wind level.
        if (deviceModeStatus.equals("Pleasant")) {
            AppUtils2.setBackground(modePleasant, ContextCompat.getDrawable(this, ColorRes.You_Red));
            modePleasant.setTextColor(ContextCompat.getColor(this, ColorRes.white));
            AppUtils2.setBackground(modeAuto, ContextCompat.getDrawable(this, ColorRes.transparent_white));
            modeAuto.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodeone.setEnabled(true);
            rbmodetwo.setEnabled(true);
            rbmodethree.setEnabled(true);
        } else if (deviceModeStatus.equals("Auto")) {
            AppUtils2.setBackground(modePleasant, ContextCompat.getDrawable(this, ColorRes.transparent_white));
            modePleasant.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            AppUtils2.setBackground(modeAuto, ContextCompat.getDrawable(this, ColorRes.You_Red));
            modeAuto.setTextColor(ContextCompat.getColor(this, ColorRes.white));
            rbmodefour.setChecked(true);
            rbmodefour.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
            rbmodeone.setEnabled(false);
            rbmodeone.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodetwo.setEnabled(false);
            rbmodetwo.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodethree.setEnabled(false);
            rbmodethree.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
        } else {
            AppUtils2.setBackground(modePleasant, ContextCompat.getDrawable(this, ColorRes.dot_dark_screen1));
            modePleasant.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            AppUtils2.setBackground(modeAuto, null);
            modeAuto.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodefour.setChecked(false);
            rbmodefour.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodeone.setEnabled(false);
            rbmodeone.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodetwo.setEnabled(false);
            rbmodetwo.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            rbmodethree.setEnabled(false);
            rbmodethree.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
        }

        // This runs after the mode styling, so fan type "2" overrides an Auto highlight with a
        // transparent, disabled Auto button.
        if(_fanType.equals("2")) {
            AppUtils2.setBackground(modeAuto, ContextCompat.getDrawable(this, ColorRes.transparent));
            modeAuto.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            modeAuto.setEnabled(false);
        } else {
            modeAuto.setEnabled(true);
        }

        // The power check compares against onValue, so a missing status ("") renders the row as
        // off and hides its wind and mode controls.
        if(devicePowerStatus.equals(onValue))
        {
            AppUtils2.setBackground(bgLayout, null);
            iconImage.setImageResource(DrawableIds.ic_light_on);
            bySwitch.setChecked(true);
            viewLayout.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(StringRes.status_on));
            remarkText.setTextColor(ContextCompat.getColor(this, ColorRes.m_font_remark_on));
            statusText.setTextColor(ContextCompat.getColor(this, ColorRes.You_Red));
        }
        else
        {
            AppUtils2.setBackground(bgLayout, ContextCompat.getDrawable(this, ColorRes.transparent));
            iconImage.setImageResource(DrawableIds.ic_light_off);
            bySwitch.setChecked(false);
            viewLayout.setVisibility(View.GONE);
            statusText.setText(getResources().getString(StringRes.status_off));
            remarkText.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            statusText.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
        }

        // A one-element array lets the anonymous listeners change a value they capture. It starts
        // at the server's wind level and is what the apply and mode buttons send.
        final String[] finalStat = {deviceWindStatus};
        // The listeners are attached only after the initial setChecked calls, so the rendered
        // server state does not trigger them.
        rbmodefour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Level four has no mode guard, so checking it records "4" in any mode.
                if (isChecked) {
                    finalStat[0] = "4";
                    rbmodefour.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.You_Red));
                } else {
                    rbmodefour.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                }
            }
        });

        rbmodeone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Outside Pleasant mode, changes to levels 1 to 3 neither record a level nor
                // recolor the button.
                if (!deviceModeStatus.equals("Pleasant")) return;
                if (isChecked) {
                    finalStat[0] = "1";
                    rbmodeone.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.You_Red));
                } else {
                    rbmodeone.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                }
            }
        });

        rbmodetwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!deviceModeStatus.equals("Pleasant")) return;
                if (isChecked) {
                    finalStat[0] = "2";
                    rbmodetwo.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.You_Red));
                } else {
                    rbmodetwo.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                }
            }
        });

        rbmodethree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!deviceModeStatus.equals("Pleasant")) return;
                if (isChecked) {
                    finalStat[0] = "3";
                    rbmodethree.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.You_Red));
                } else {
                    rbmodethree.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                }
            }
        });

        bySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // The setChecked calls inside repeat the switch's current value, so they do not
                // fire this listener again.
                if(b)
                {
                    AppUtils2.setBackground(bgLayout, null);
                    iconImage.setImageResource(DrawableIds.ic_light_on);
                    bySwitch.setChecked(true);
                    viewLayout.setVisibility(View.VISIBLE);
                    statusText.setText(getResources().getString(StringRes.switch_on));
                    remarkText.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.m_font_remark_on));
                    statusText.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.You_Red));
                }
                else
                {
                    AppUtils2.setBackground(bgLayout, ContextCompat.getDrawable(NewTacLightActivity.this, ColorRes.transparent));
                    iconImage.setImageResource(DrawableIds.ic_light_off);
                    bySwitch.setChecked(false);
                    viewLayout.setVisibility(View.GONE);
                    statusText.setText(getResources().getString(StringRes.switch_off));
                    remarkText.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                    statusText.setTextColor(ContextCompat.getColor(NewTacLightActivity.this, ColorRes.colorPrimary));
                }
                // These fields are written before sendRequest because sendRequest reads them to
                // build the request.
                selectedGroupId = groupId;
                // Strips the group prefix: group "1" with sub id "1_3" gives "3", and a header
                // row's "" stays "".
                selectedSubId = subId.replace(groupId + "_", "");
                selectedIndex = groupIndex;
                selectedStatus = (b) ? onValue:offValue;
                // A header row's switch sends group-wide power with only the group and status. A
                // device row sends power for its own sub id.
                if (deviceRemark.equals(getString(StringRes.group_all))) {
                sendRequest(ventilatorAllPowerControlCode);
                } else sendRequest(ventilatorPowerControlCode);
            }
        });

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGroupId = groupId;
                selectedSubId = subId.replace(groupId + "_", "");
                selectedIndex = groupIndex;
                // Sends the level last recorded by the radio listeners, or the server's level if
                // none was picked.
                selectedStatus = finalStat[0];
                if (deviceRemark.equals(getString(StringRes.group_all))) {
                    sendRequest(ventilatorAllWindControlCode);
                } else sendRequest(ventilatorWindControlCode);
            }
        });

        modePleasant.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No request is sent when the row is already in Pleasant mode.
                if (deviceModeStatus.equals("Pleasant"))
                    return;
                selectedGroupId = groupId;
                selectedSubId = subId.replace(groupId + "_", "");
                selectedIndex = groupIndex;
                selectedStatus = finalStat[0];
                // The mode request sends the group, the sub id and this mode; the status set above
                // is not part of it.
                selectedMode = "Pleasant";
                sendRequest(ventilatorModeControlCode);
            }
        });

        modeAuto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with fan type "2" never send Auto, and neither do rows already in Auto
                // mode.
                if (_fanType.equals("2"))
                    return;
                if (deviceModeStatus.equals("Auto"))
                    return;
                selectedGroupId = groupId;
                selectedSubId = subId.replace(groupId + "_", "");
                selectedIndex = groupIndex;
                selectedStatus = finalStat[0];
                selectedMode = "Auto";
                sendRequest(ventilatorModeControlCode);
            }
        });
    }
}
