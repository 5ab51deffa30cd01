/*
 * Edits the settings of one device inside a mode, working on a static copy so the mode's list
 * changes only when the user confirms. ModeAddAndModifyActivity calls openDevice with the chosen
 * device and its name, then starts this screen. Rows open a bottom-sheet picker for heating
 * temperature or wind power, and each change redraws the list, which marks it as unsaved. Confirm
 * copies the edited device back into the entry returned by getSelectedDevice, while back asks
 * before discarding pending changes.
 */
package com.kd.One.mode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Views.NumberPickerView;

import java.util.ArrayList;
import java.util.Iterator;

import app.device.ui.DeviceDetailAdapter;
import app.network.BaseActivity2;
import dialog.MessageDialog;
import app.device.mode.DeviceDetail;
import app.device.mode.DeviceType;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;
import app.resources.LayoutRes;
import app.network.DebugLog;

import util.DeviceIcons;

import app.network.ResponseListener;

public class ModeDeviceSettingActivity extends BaseActivity2 implements ResponseListener {

    private ImageView backButton;
    private TextView titleView;
    private TextView confirmButton;
    private RecyclerView deviceListView;
    private DeviceSettingAdapter adapter;
    /**
     * Set by the adapter data observer on any redraw; it decides whether back asks for
     * confirmation.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Static so openDevice can fill it before the screen exists; the same object is reused through
     * copyFrom rather than replaced.
     */
    private static DeviceType currentDevice = new DeviceType();
    public static String headerText = "";
    private String modeCode = "";
    public static boolean isModified = false;

    private void initViews() {
        // Runs before the title is set further down, since it may replace headerText for type 1402
        // devices.
        updateTitle();
        
        backButton = (ImageView) findViewById(ResourceIds.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With changes pending, the two-button dialog either just closes (dismissListener)
                // or closes and leaves without writing back (confirmExitListener).
                if (hasUnsavedChanges) {
                    if (dialog == null) {
                        dialog = new MessageDialog(ModeDeviceSettingActivity.this, LayoutRes.dialog_message_two_button, getString(StringRes.message_title), getString(StringRes.unsaved_changes_message), getString(StringRes.cancel), getString(StringRes.ok), dismissListener, confirmExitListener);
                        dialog.show();
                    }
                } else {
                    DebugLog.log("finish!!!!");
                    finish();
                }
            }
        });

        titleView = (TextView) findViewById(ResourceIds.title_text);
        titleView.setText(String.format(getString(StringRes.device_setting_title_format), headerText));

        deviceListView = (RecyclerView) findViewById(ResourceIds.device_list);
        deviceListView.setHasFixedSize(true);
        deviceListView.setLayoutManager(new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false));
        
        confirmButton = (TextView) findViewById(ResourceIds.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    
                // Writes the edited copy into the list entry at the add/modify screen's selected
                // index, which is what that screen sends when saving.
                ModeAddAndModifyActivity.getSelectedDevice().copyFrom(currentDevice);
                finish();
            }
        });
        
        adapter = new DeviceSettingAdapter(currentDevice, handler);
        // The switches edit the details inside the adapter and then redraw rows, so any redraw
        // after setup marks the device as changed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasUnsavedChanges = true;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasUnsavedChanges = true;
            }
        });
        deviceListView.setAdapter(adapter);
    }

    private void initialize() {
        initViews();
    }

    private void updateTitle() {
        // For type 1402, builds a bit set from the details: GasValveStatus adds 1 and
        // InductionStatus adds 2. Both present gives 3, rewritten to 4 for the combined label;
        // induction alone stays 2 for the induction label. Gas valve alone (1) or neither (0)
        // keeps the name from openDevice as the header.
        if (TextUtils.equals(currentDevice.deviceType, "1402")) {
            ArrayList arrayList = currentDevice.details;
            if (arrayList != null && arrayList.size() > 0) {
                Iterator it = currentDevice.details.iterator();
                int detailFilter = 0;
                while (it.hasNext()) {
                    DeviceDetail next = (DeviceDetail) it.next();
                    int index = TextUtils.equals(next.statusType, "GasValveStatus") ? 1 : TextUtils.equals(next.statusType, "InductionStatus") ? 2 : 0;
                    if (index != 0) {
                        detailFilter |= index;
                    }
                }
                if ((detailFilter & 2) == 2) {
                    if ((detailFilter & 1) == 1) {
                        detailFilter = 4;
                    } else {
                        detailFilter = 2;
                    }
                }
                if (detailFilter > 1) {
                    headerText = getString(detailFilter == 4 ? StringRes.gas_valve_and_induction : StringRes.induction);
                }
            }
        }
    }
    
    /**
     * An empty or null name becomes an empty header. The device is copied into the shared
     * currentDevice, so edits here leave the caller's entry alone until confirm.
     */
    public static void openDevice(DeviceType device, String deviceName) {
        String str = "";
        if (!TextUtils.isEmpty(deviceName)) {
            str = deviceName;
        }
        headerText = str;
        currentDevice.copyFrom(device);
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };
    
    /**
     * Leaves without copying currentDevice back, so the pending edits are dropped.
     */
    private View.OnClickListener confirmExitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            finish();
        }
    };
    
    private View.OnClickListener errorDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };
    
    /**
     * Shows itemArray in a wrapping number picker starting at initialIndex. On done, the chosen
     * text loses its degree sign; Heating stores it as a float temperature ("23.5°" becomes 23.5),
     * WindPower stores it as the status text, and other types keep their values. The redraw that
     * follows marks the screen as changed.
     */
    void showPicker(String[] itemArray, int initialIndex, DeviceDetail detail) {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(ModeDeviceSettingActivity.this, StyleRes.bottom_sheet_dialog);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.dialog_number_picker, null);

        NumberPickerView picker = (NumberPickerView) view.findViewById(ResourceIds.number_picker);
        picker.setDisplayedValuesAndPickedIndex(itemArray, initialIndex, true);
        picker.setWrapSelectorWheel(true);
        TextView doneButton = (TextView) view.findViewById(ResourceIds.confirm_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                DebugLog.log("__item.Status_Type : " + detail.statusType);
                String strTemp = picker.getContentByCurrValue();
                strTemp = strTemp.replace("°", "");
                DebugLog.log("_strTemp : " + strTemp);
                if (detail.statusType.equals("Heating")) {
                    detail.temperature = Float.parseFloat(strTemp);
                } else if (detail.statusType.equals("WindPower")) {
                    detail.status = strTemp;
                }
                
                adapter.notifyDataSetChanged();
            }
        });
        bottomSheet.setContentView(view);
        bottomSheet.show();
    }
    
    private class DeviceSettingAdapter extends DeviceDetailAdapter {
        public DeviceSettingAdapter(DeviceType device, Handler handler) {
            super(device, handler);
        }

        @Override
        public void onRowClick(int idx) {
            DebugLog.log("MModeAddAdapter idx : " + idx );
            DeviceDetail detail = (DeviceDetail) currentDevice.details.get(idx);
            
            DebugLog.log("Status_Type : " + detail.statusType + ", Status : " + detail.status);
            
            // Temperature can be picked only while heating is On. The picker's starting position
            // is found by matching the temperature rendered as text plus a degree sign, so a value
            // with no exactly equal entry gives -1 and an error dialog instead of a picker.
            if (detail.statusType.equals("Heating") && detail.status.equals("On")) {

                String[] list;
                list = DeviceIcons.makeTemperatureItems(detail.settingMin, detail.settingMax, detail.floatEnabled);
                int i = DeviceIcons.indexOf(list, detail.temperature + "°");
                DebugLog.log("__idx : " + i);
                if (i == -1) {
                    if (dialog == null) {
                        dialog = new MessageDialog(ModeDeviceSettingActivity.this, LayoutRes.dialog_message, getString(StringRes.message_title), getString(StringRes.temperature_index_error_info), getString(StringRes.ok), errorDismissListener);
                        dialog.show();
                    }
                } else {
                    showPicker(list, i, detail);
                }
            } else if (detail.statusType.equals("PowerStatus")) {
                // power status has no picker
            } else if (detail.statusType.equals("WindPower")) {
                String[] items = DeviceIcons.windPowerItems;
                int value = DeviceIcons.indexOf(items, detail.status);
                // An unknown wind power status starts the picker at the first item rather than
                // failing; status types not handled here do nothing on click.
                if (value == -1) {
                    value = 0;
                }
                showPicker(items, value, detail);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mode_device_setting);
        modeCode = getIntent().getStringExtra("MODE_");
        
        // Static flag reset to false each time this screen is created.
        isModified = false;
        initialize();
    }

    @Override
    public void onResponse(String _code, String _result) {
        
    }
}
