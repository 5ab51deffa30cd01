/*
 * Lists switchable devices, breaker relays and other switches, each as a row with an on/off
 * Switch. onCreate requests the list, and onResponse rebuilds the rows from the Resources entries
 * that carry a Status_Type. Flipping a switch restyles its row at once and sends a block control
 * request. The reply to that request triggers a new list request, so the rows are rebuilt from the
 * server's state. Breaker relays send both On and Off, while other devices only send Off and are
 * disabled once they are off.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import network.ScreenUtils;
import app.network.ApiUrls;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import dialog.LoadingDialog;
import dialog.MessageDialog;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBlockActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * One dialog at a time: messages are shown only while this is null, and both listeners null it
     * after dismissing.
     */
    private MessageDialog popup;
    private LoadingDialog progressDialog;
    private LinearLayout listContainer;
    private ImageView backButton;
    private HomeNetPrefs apiClient;
    /**
     * Closes the message and leaves the activity; only attached to a showing popup, so popup is
     * non-null here.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;

            onBackPressed();
        }
    };
    /**
     * Used for access-denied replies: closes the message and logs out through MainApplication.
     */
    private View.OnClickListener openHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;

            MainApplication.logout(NewBlockActivity.this);
        }
    };

    private String logTag = "NewBlockActivity";
    /**
     * Holds each row's Switch in the order the rows are added.
     */
    private ArrayList switches = new ArrayList();

    @Override
    public void onResponse(String type, String msg) {
        JSONObject jsonObject;
        if (type.equals(ApiUrls.blockCallListCode)) {
            if (msg != null) {
                try {
                    jsonObject = new JSONObject(msg);
                    if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        // Old rows are cleared only on a success reply, so on an error code the
                        // previous list stays visible behind the popup.
                        listContainer.removeAllViews();
                        JSONArray array = null;
                        if (jsonObject.has("Resources")) {
                            array = jsonObject.getJSONArray("Resources");
                        }

                        // index counts only the rows actually added, so it can differ from i; for
                        // example if entry 0 has an empty Status_Type and entry 1 does not, entry
                        // 1 becomes row 0.
                        int index = 0;
                        int arrLength = array != null ? array.length() : 0;
                        for (int i = 0; i < arrLength; i++) {

                            JSONObject resourceInfo = array.getJSONObject(i);
                            // Entries without a Status_Type are not shown.
                            if (ScreenUtils.optString(resourceInfo, "Status_Type").length() != 0) {
                                // Sub_Id comes before Group_Id here to match the parameter order
                                // of addDeviceRow.
                                addDeviceRow(index, ScreenUtils.optString(resourceInfo, "Sub_Id"),
                                        ScreenUtils.optString(resourceInfo, "Group_Id"),
                                        ScreenUtils.optString(resourceInfo, "Status"),
                                        ScreenUtils.optString(resourceInfo, "Device_Remark"),
                                        ScreenUtils.optString(resourceInfo, "Status_Type"));
                                index++;
                            }
                        }

                        // Hidden only after all rows have been added.
                        progressDialog.dismissLoading();
                    } else if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                        progressDialog.dismissLoading();

                        if (popup == null) {
                            popup = new MessageDialog(this, LayoutRes.messageDialog,
                                    getString(StringRes.accessDeniedTitle),
                                    ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), openHomeListener);
                            popup.show();
                        }
                    } else {
                        progressDialog.dismissLoading();
                        if (popup == null) {
                            popup = new MessageDialog(this, LayoutRes.messageDialog,
                                    getString(StringRes.blockTitle),
                                    ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), backListener);
                            popup.show();
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON error while parsing ends the screen with the no-response message.
                    progressDialog.dismissLoading();
                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.messageDialog,
                                getString(StringRes.blockTitle),
                                getString(StringRes.noResponseMessage), backListener);
                        popup.show();
                    }
                }
            } else {
                // A null reply shows the message without touching the loading dialog.
                if (popup == null) {
                    popup = new MessageDialog(this, LayoutRes.messageDialog,
                            getString(StringRes.blockTitle),
                            getString(StringRes.noResponseMessage), backListener);
                    popup.show();
                }
            }
        } else {
            try {
                // Control replies only produce a toast on success; failures are silent, but the
                // list is still refreshed.
                if (type.equals(ApiUrls.blockControlCode)) {
                    if (msg != null) {
                        jsonObject = new JSONObject(msg);
                        if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                            ScreenUtils.showSuccessToast(this, getLayoutInflater());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refreshing after each control reply redraws the switches from the server, undoing
            // the local restyle if the change was not applied.
            requestList();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.blockBack) {

            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityNewBlock);

        ScreenUtils.checkSession(this);
        apiClient = new HomeNetPrefs(this);

        progressDialog = new LoadingDialog(this);

        initViews();
        requestList();
    }

    void initViews() {
        backButton = findViewById(ResourceIds.blockBack);
        listContainer = findViewById(ResourceIds.blockList);

        backButton.setOnClickListener(this);
    }

    /**
     * Builds one row and wires its switch; groupId, subId and statusType are captured by the
     * listener and reused for every later toggle of this row.
     */
    void addDeviceRow(int i, String subId, String groupId, String status, String deviceName, String statusType) {

        View setting = new View(NewBlockActivity.this);
        View row = getLayoutInflater().inflate(LayoutRes.itemBlock, null);
        LinearLayout statusLayout = row.findViewById(ResourceIds.blockStatusLayout);
        ImageView icon = row.findViewById(ResourceIds.blockIcon);
        TextView houseService = row.findViewById(ResourceIds.blockName);
        TextView onOff = row.findViewById(ResourceIds.blockState);
        Switch switchBtn = row.findViewById(ResourceIds.blockSwitch);

        houseService.setText(deviceName);
        switches.add(switchBtn);
        listContainer.addView(row);

        // Only the exact string "On" counts as on; any other status, including "", is drawn as
        // off.
        if (status.equals("On")) {
            switchBtn.setChecked(true);
            ScreenUtils.setBackgroundTint(statusLayout, null);
            if (statusType.equals("BchBreakerRelay")) {
                icon.setImageResource(DrawableIds.breakerOn);
            } else {
                icon.setImageResource(DrawableIds.switchOn);
            }
            onOff.setText(getString(StringRes.stateOn));
            houseService.setTextColor(getResources().getColor(ColorRes.highlight));
            onOff.setTextColor(getResources().getColor(ColorRes.activeText));
        } else {
            switchBtn.setChecked(false);
            ScreenUtils.setBackgroundTint(statusLayout, ContextCompat.getColorStateList(this, ColorRes.offTint));
            if (statusType.equals("BchBreakerRelay")) {
                icon.setImageResource(DrawableIds.breakerOff);
            } else {
                icon.setImageResource(DrawableIds.switchOff);
                // A non-breaker device that is off gets a disabled switch, so it cannot be turned
                // on from this screen.
                switchBtn.setEnabled(false);
            }
            onOff.setText(getString(StringRes.stateOff));
            houseService.setTextColor(getResources().getColor(ColorRes.inactiveText));
            onOff.setTextColor(getResources().getColor(ColorRes.inactiveText));
        }

        // Attached after the initial setChecked above, so drawing the row does not send a command.
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Setting the same checked state inside the callback changes nothing, and
                    // CompoundButton only notifies on a real change, so this does not call the
                    // listener again.
                    switchBtn.setChecked(true);
                    ScreenUtils.setBackgroundTint(statusLayout, null);
                    if (statusType.equals("BchBreakerRelay")) {
                        icon.setImageResource(DrawableIds.breakerOn);
                    } else {
                        icon.setImageResource(DrawableIds.switchOn);
                    }
                    onOff.setText(getString(StringRes.stateOn));
                    houseService.setTextColor(getResources().getColor(ColorRes.highlight));
                    onOff.setTextColor(getResources().getColor(ColorRes.activeText));
                } else {
                    switchBtn.setChecked(false);
                    ScreenUtils.setBackgroundTint(statusLayout, ContextCompat.getColorStateList(NewBlockActivity.this, ColorRes.offTint));
                    if (statusType.equals("BchBreakerRelay")) {
                        icon.setImageResource(DrawableIds.breakerOff);
                    } else {
                        icon.setImageResource(DrawableIds.switchOff);
                        // Turning a non-breaker device off also disables its switch, matching how
                        // the row is drawn when the list arrives with it off.
                        switchBtn.setEnabled(false);
                    }
                    onOff.setText(getString(StringRes.stateOff));
                    houseService.setTextColor(getResources().getColor(ColorRes.inactiveText));
                    onOff.setTextColor(getResources().getColor(ColorRes.inactiveText));
                }
                // Breaker relays send both On and Off; other devices only send Off, so switching
                // one of them on changes only the row's look.
                if (isChecked) {
                    if (statusType.equals("BchBreakerRelay")) {
                        sendSwitchCommand(groupId, subId, "On", statusType);
                    }
                } else {
                    sendSwitchCommand(groupId, subId, "Off", statusType);
                }
            }
        });
    }

    /**
     * The arguments go out in the order group, sub, status, type; the reply comes back under
     * blockControlCode.
     */
    void sendSwitchCommand(String groupId, String subId, String statusValue, String type) {
        new ApiUrls.NetworkCall(this, this, logTag, ApiUrls.blockControlCode).
                execute(groupId, subId, statusValue, type);
    }

    /**
     * The reply arrives in onResponse under blockCallListCode, which rebuilds every row.
     */
    void requestList() {
        new ApiUrls.NetworkCall(this, this, logTag, ApiUrls.blockCallListCode).execute();
    }
}
