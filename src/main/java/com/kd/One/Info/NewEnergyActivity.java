/*
 * Loads per-energy usage targets and an alarm setting from the server, lets the user edit them and
 * saves them back. onCreate requests the list. onResponse builds one editable row per item through
 * addEnergyRow, filling four parallel lists by row index, and sets the alarm time text and the
 * on/off radios. Typing in a row recalculates its amount and marks it changed or unchanged against
 * its base value, and the bottom sheet picks the alarm time code. Save sends buildSendJson, the
 * time code and Y or N; success makes that state the new baseline that onBackPressed checks before
 * leaving.
 */
package com.kd.One.Info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialog.MessageDialog;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewEnergyActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ResponseListener {
    private String tag = "NewEnergyActivity";

    private HomeNetPrefs loadingHelper;

    private ImageView backButton;
    private RadioButton noNotifyRadio;
    private RadioButton notifyRadio;
    private LinearLayout alarmTimeLayout;
    private LinearLayout unitLayout;
    private LinearLayout timeLayout;
    private TextView unitText;
    private ImageView noticeImage;

    private Button saveButton;
    /**
     * Message dialog on screen, or null. Shows are guarded by dialog == null and each listener
     * resets it, so one message shows at a time.
     */
    private MessageDialog dialog;

    /**
     * Parallel lists indexed by row position. Each server row adds one entry to editTexts,
     * baseValues, energyCodes and changedFlags in the same order, so index i ties a row's field,
     * last loaded or saved value and code together.
     */
    private ArrayList editTexts = new ArrayList();
    private ArrayList baseValues = new ArrayList();
    private ArrayList energyCodes = new ArrayList();

    /**
     * Alarm time code sent on save. It is set from the last list row's Alarm_Time, normalized by
     * updateUnitText to "15", "18" or "21", and changed by the bottom sheet buttons.
     */
    private String unitCode = "";

    /**
     * The only alarm time codes this screen knows; updateUnitText maps any other code to code15.
     */
    private final String code15 = "15";
    private final String code18 = "18";
    private final String code21 = "21";

    /**
     * Notification choice as last loaded or saved. onBackPressed compares it with the radios to
     * tell whether the on/off choice is unsaved.
     */
    private boolean notifyEnabled = false;
    /**
     * Replaced by the shown time text after each list load and each save, so onBackPressed can
     * detect a time change by comparing text.
     */
    private String originalUnitText = "오후 3시"; // unitText의 default값.

    /**
     * True means a row still matches its last loaded or saved value. Any false entry means an
     * unsaved usage edit.
     */
    private ArrayList changedFlags = new ArrayList(); // 저장할 설정 값의 변경된 상태를 저장 (false이면 하나라도 저장되지 않은 값이 있다는 것.)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_energy);
        AppUtils2.setupActivity(this);

        loadingHelper = new HomeNetPrefs(this);

        initViews();

        // Only the list request is sent at start; rows, time and radios are all filled from its
        // reply.
        requestData(ApiUrls.energyTargetListCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.energy_back_button);
        noNotifyRadio = findViewById(ResourceIds.energy_notify_off_radio);
        notifyRadio = findViewById(ResourceIds.energy_notify_on_radio);
        alarmTimeLayout = findViewById(ResourceIds.energy_target_layout);
        unitLayout = findViewById(ResourceIds.energy_alarm_time_layout);
        unitText = findViewById(ResourceIds.energy_alarm_time_text);
        saveButton = findViewById(ResourceIds.energy_save_button);
        timeLayout = findViewById(ResourceIds.energy_time_layout);
        noticeImage = findViewById(ResourceIds.energy_notice_image);

        backButton.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        noNotifyRadio.setOnCheckedChangeListener(this);
        notifyRadio.setOnCheckedChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.energy_back_button) {
            onBackPressed();
        } else if (id == ResourceIds.energy_alarm_time_layout) {
            showUnitDialog();
        } else if (id == ResourceIds.energy_save_button) {
            // Save sends the current state even when nothing has changed.
            requestData(ApiUrls.energyTargetInsertCode);
        }
    }

    void requestData(String requestCode) {
        if (requestCode.equals(ApiUrls.energyTargetListCode)) {
            // The list request takes no arguments.
            new ApiUrls.NetworkCall(this, this, tag, requestCode).execute();

        } else if (requestCode.equals(ApiUrls.energyTargetInsertCode)) {
            String jsonValue = buildSendJson();
            Logger.logError("send : \n" + jsonValue);
            // The save request carries three arguments in this order: the rows JSON from
            // buildSendJson, the alarm time code, and "Y" or "N" from the notify radio.
            new ApiUrls.NetworkCall(this, this, tag, requestCode)
                    .execute(jsonValue, unitCode, notifyRadio.isChecked() ? "Y" : "N");
        }
    }

    /**
     * 서버로부터 데이터를 받아서 에너지목록을 표시해준다.
     */
    @Override
    public void onResponse(String requestCode, String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // success
                    if (requestCode.equals(ApiUrls.energyTargetListCode)) { // 에너지 목록을 표시해주는 api에 대한 response
                        // A reply with no Resources key yields no rows; the time then falls back
                        // to code15 and notification reads as off.
                        JSONArray resources = new JSONArray();
                        if (jsonObject.has("Resources")) {
                            resources = jsonObject.getJSONArray("Resources");
                        }
                        boolean notify_yn = false;
                        for (int i = 0; i < resources.length(); i++) {
                            JSONObject object = resources.getJSONObject(i);
                            baseValues.add(AppUtils2.getJsonString(object, "Target_Energy_Use")); // 타겟 에너지 사용량에 대한 데이터를 비교하기 위해 놔둔 배열.(이값에서 변하면 표시해줌)
                            changedFlags.add(true); // 초기값 flag : 리스트를 가져왔을 때는 항상 에너지 사용량이 변경되지 않은 상태이다. 따라서 true값을 가진다.
                            energyCodes.add(AppUtils2.getJsonString(object, "Energy_Code")); // energy number : 사용자가 energyUseValue를 수정한 후 수정한 값을 전송할 때, 수정한 목차의 코드값을 넣어주는 용도
                            // Alarm_Time and Notify_Yn are read on every row, but each pass
                            // overwrites them, so the last row decides both.
                            unitCode = AppUtils2.getJsonString(object, "Alarm_Time");
                            // The loop index is passed as the row's position, matching the entries
                            // just added to baseValues, changedFlags and energyCodes.
                            addEnergyRow(i, AppUtils2.getJsonString(object, "Energy_Code"), AppUtils2.getJsonString(object, "Target_Energy_Use"),
                                    AppUtils2.getJsonString(object, "Standard_Amount"), AppUtils2.getJsonString(object, "Energy_Nm"),
                                    AppUtils2.getJsonString(object, "Unit")); // add row
                            notify_yn = AppUtils2.getJsonString(object, "Notify_Yn").equals("Y"); // yes or no
                        }
                        // updateUnitText also normalizes unitCode, so an unknown Alarm_Time is
                        // later saved as "15".
                        updateUnitText(unitCode);
                        originalUnitText = unitText.getText().toString(); // 이 값을 가지고 변경됨을 감지함.
                        // 이때 설정하였던 값이 '안받음'인지 '받음'인지 표시해줌.
                        if (!notify_yn) { // false는 안받음.
                            // Both radios are set explicitly. A setChecked(true) that changes the
                            // state also runs onCheckedChanged, which restyles the radios.
                            noNotifyRadio.setChecked(true);
                            notifyRadio.setChecked(false);
                            alarmTimeLayout.setVisibility(View.GONE);
                            timeLayout.setVisibility(View.GONE);
                            noticeImage.setVisibility(View.VISIBLE);
                            notifyEnabled = false;
                        } else {
                            noNotifyRadio.setChecked(false);
                            notifyRadio.setChecked(true);
                            alarmTimeLayout.setVisibility(View.VISIBLE);
                            timeLayout.setVisibility(View.VISIBLE);
                            noticeImage.setVisibility(View.GONE);
                            notifyEnabled = true;
                        }
                    } else { // 사용자가 수정한 Energy정보를 서버에 전송하는 api, 전송이 성공적이면 성공메시지를, 바꾼 사용량 값이 기존 값이 아니였다면 flag의 변수를 바꿔줌.
                        // The save succeeded, so the shown time text becomes the new baseline.
                        originalUnitText = unitText.getText().toString();
                        // Typed values become base values only with notification on. This matches
                        // buildSendJson, which sends typed values only then.
                        if (notifyRadio.isChecked()) {
                            for (int i = 0; i < editTexts.size(); i++) {
                                baseValues.set(i, ((EditText) editTexts.get(i)).getText().toString());
                            }
                        }
                        // Every row is marked unchanged after a save, even with notification off;
                        // the next edit in a row recomputes its flag against its base value.
                        for (int i = 0; i < changedFlags.size(); i++) {
                            if (changedFlags.get(i) != null) {
                                changedFlags.set(i, true);
                            }
                        }
                        // The saved on/off choice becomes the new baseline.
                        notifyEnabled = notifyRadio.isChecked();
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.energy_title),
                                    getString(StringRes.energy_saved), dismissListener);
                            dialog.show();
                        }
                    }
                } else if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    // Access denied: confirming calls MainApplication.logout.
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.access_denied_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), retryListener);
                        dialog.show();
                    }
                } else { // 그외의 경우. (success가 true가 아닌 경우.) -> 화면 강제 종료
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.energy_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), finishListener);
                        dialog.show();
                    }
                }
            } catch (JSONException ignored) {
                // A reply that is not valid JSON closes the screen when it answered the list
                // request. After a save request it closes only the message, keeping the user's
                // edits.
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.energy_title),
                            getString(StringRes.network_error), requestCode.equals(ApiUrls.energyTargetListCode) ? finishListener : dismissListener);
                    dialog.show();
                }
            }
        } else { // 정상적인 response가 아닌 경우. -> 화면 강제 종료
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.energy_title),
                        getString(StringRes.network_error), finishListener);
                dialog.show();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { // 알람설정 라디오 버튼의 반응 및 색상, 글자색 변경 메소드.
        if (buttonView.getId() == ResourceIds.energy_notify_off_radio) {
            // Only the radio turning on is handled; the radio turning off gets its look from the
            // other radio's branch. The checked radio's background is set to null, and the other
            // gets the unchecked drawable.
            if (isChecked) {
                AppUtils2.setBackground(noNotifyRadio, null);
                AppUtils2.setBackground(notifyRadio, ContextCompat.getDrawable(this, ColorRes.radio_unchecked_background));
                noNotifyRadio.setTextColor(ContextCompat.getColor(this, ColorRes.radio_checked_text));
                notifyRadio.setTextColor(ContextCompat.getColor(this, ColorRes.radio_unchecked_text));
                // Notification off hides the target rows and time section and shows the notice
                // image; the on branch does the reverse.
                alarmTimeLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                noticeImage.setVisibility(View.VISIBLE);
            }
        } else if (buttonView.getId() == ResourceIds.energy_notify_on_radio) {
            if (isChecked) {
                AppUtils2.setBackground(notifyRadio, null);
                AppUtils2.setBackground(noNotifyRadio, ContextCompat.getDrawable(this, ColorRes.radio_unchecked_background));
                notifyRadio.setTextColor(ContextCompat.getColor(this, ColorRes.radio_checked_text));
                noNotifyRadio.setTextColor(ContextCompat.getColor(this, ColorRes.radio_unchecked_text));
                alarmTimeLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                noticeImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps "18" and "21" to their texts and sets the field to match. Every other code shows
     * alarm_time_15 and sets the field to "15". The parameter shadows the field, so the switch
     * reads the argument.
     */
    private void updateUnitText(final String unitCode) { // 알람받을 시간 표시해주는 메소드.(예 : 오후 3시)
        runOnUiThread(new Runnable() {
            public void run() {
                int stringCode = StringRes.alarm_time_15;
                NewEnergyActivity.this.unitCode = code15;
                switch (unitCode) {
                    case code15:
                        stringCode = StringRes.alarm_time_15;
                        break;
                    case code18:
                        stringCode = StringRes.alarm_time_18;
                        NewEnergyActivity.this.unitCode = code18;
                        break;
                    case code21:
                        stringCode = StringRes.alarm_time_21;
                        NewEnergyActivity.this.unitCode = code21;
                        break;
                }
                unitText.setText(getString(stringCode));
            }
        });
    }

    /**
     * Opens a bottom sheet with three time buttons and a cancel button. Each time button sets
     * unitCode to code15, code18 or code21 and shows the matching text, then closes the sheet;
     * cancel closes it and changes nothing. A new time text differs from originalUnitText, so
     * leaving with notification on then asks for confirmation.
     */
    void showUnitDialog() {
        final BottomSheetDialog sheet = new BottomSheetDialog(this, StyleRes.bottom_sheet_theme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(LayoutRes.bottom_sheet_alarm_time, null);
        Button button15Min = dialogView.findViewById(ResourceIds.alarm_time_15_button);
        Button button30Min = dialogView.findViewById(ResourceIds.alarm_time_18_button);
        Button button60Min = dialogView.findViewById(ResourceIds.alarm_time_21_button);
        Button buttonCancel = dialogView.findViewById(ResourceIds.alarm_time_cancel_button);
        sheet.setContentView(dialogView);
        sheet.show();

        button15Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitCode = code15;
                unitText.setText(getString(StringRes.alarm_time_15));
                sheet.dismiss();
            }
        });

        button30Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitCode = code18;
                unitText.setText(getString(StringRes.alarm_time_18));
                sheet.dismiss();
            }
        });

        button60Min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitCode = code21;
                unitText.setText(getString(StringRes.alarm_time_21));
                sheet.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });
    }

    /**
     * Only closes the message; it also serves as the cancel choice of the exit confirmation.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * Closes the message and ends the activity with finish, without going through onBackPressed,
     * so no further exit check runs.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            finish();
        }
    };

    /**
     * Closes the message, then calls MainApplication.logout.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            MainApplication.logout(NewEnergyActivity.this);
        }
    };

    /**
     * Decides whether leaving needs confirmation, and never calls super.onBackPressed, so leaving
     * happens only through finish. Saved on and still on: ask only if the time text differs from
     * originalUnitText or any changedFlags entry is false. Saved off and still off: leave at once,
     * since usage edits are not sent with notification off. Otherwise, such as when the on/off
     * choice differs from the saved one: always ask. The confirmation is given dismissListener and
     * finishListener, so one choice stays and the other finishes.
     */
    @Override
    public void onBackPressed() {
        if (notifyEnabled && notifyRadio.isChecked()) { // 알림받음을 한 후 설정만 변경했을 때.
            if (!originalUnitText.equals(unitText.getText().toString()) || changedFlags.contains(false)) { // unitText가 변경된곳이 있거나 사용량이 변경된 곳이 있을 때 젖아하지 않고 나가려고 할 때 메시지 표시
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialog_two_button, getString(StringRes.energy_title),
                            getString(StringRes.energy_unsaved_exit), getString(StringRes.dialog_cancel), getString(StringRes.dialog_ok), dismissListener, finishListener);
                    dialog.show();
                }
            } else {
                finish();
            }
        } else if (!notifyEnabled && noNotifyRadio.isChecked()) { // 알림안받음을 설정했었고 지금도 알림안받음을 설정하려고 할 때.
            finish();
        } else {
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.dialog_two_button, getString(StringRes.energy_title),
                        getString(StringRes.energy_unsaved_exit), getString(StringRes.dialog_cancel), getString(StringRes.dialog_ok), dismissListener, finishListener);
                dialog.show();
            }
        }
    }

    /**
     * Inflates one target row into alarmTimeLayout and appends its EditText to editTexts. Callers
     * must have added this row's entries to baseValues and changedFlags first, because the watcher
     * reads baseValues.get(TAG) and writes changedFlags at TAG. The amount shown is target times
     * stdAmount; for example "300" and "120.5" give formatAmount(36150.0) plus the currency text.
     */
    void addEnergyRow(int TAG, final String energyCode, String targetUseEnergy, final String stdAmount, String energyNm, String unit) { // 리스트(1, 2, 3, 4 ... ) 만들어 주는 메소드.

        View temp1 = new View(getApplicationContext());
        View view = getLayoutInflater().inflate(LayoutRes.row_energy_target, null);
        final TextView energyTitleText = view.findViewById(ResourceIds.energy_row_title);
        final EditText energyUseValue = view.findViewById(ResourceIds.energy_row_value); // 타겟 에너지 사용량 값을 표시해주는 edit창
        final TextView energyAmountValue = view.findViewById(ResourceIds.energy_row_amount); // 타겟 에너지 사용금액을 표시해주는 창
        energyTitleText.setText(energyNm + getString(StringRes.unit_prefix) + unit + getString(StringRes.unit_suffix));
        energyUseValue.setText("" + targetUseEnergy);
        energyAmountValue.setText(AppUtils2.formatAmount(Float.parseFloat(targetUseEnergy) * Float.valueOf(stdAmount)) + getString(StringRes.currency_unit));

        // The watcher is added after the initial setText, so filling the row does not mark it
        // changed.
        energyUseValue.addTextChangedListener(new TextWatcher() { // 타겟 에너지 사용량이 변경되었을 때 처리하는 리스너
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int useEnergy = 0;
                // An emptied field is rewritten to "0" with the cursor after it. That setText runs
                // this watcher again with "0", and the amount shows 0.
                if (TextUtils.isEmpty(s)) {
                    energyUseValue.setText("0");
                    energyUseValue.setSelection(1);
                    energyAmountValue.setText("0" + getString(StringRes.currency_unit));
                } else {
                    String numValue = s.toString();

                    try {
                        // Text that does not parse as an int, such as "1.5" or a value past
                        // Integer.MAX_VALUE, leaves useEnergy at 0.
                        useEnergy = Integer.parseInt(numValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    String parsedNumStr = String.valueOf(useEnergy);
                    // When the parsed form differs, the field is rewritten: "007" becomes "7", and
                    // unparseable text becomes "0". The rewrite runs this watcher again with the
                    // normalized text. The cursor is moved, to position 1, only for one-character
                    // results.
                    if (!TextUtils.equals(numValue, parsedNumStr)) {
                        energyUseValue.setText(parsedNumStr);
                        int unitPosition = parsedNumStr.length();
                        if (unitPosition == 1) {
                            energyUseValue.setSelection(1);
                        }
                    }
                    // Amount is the whole-number usage times stdAmount; for example 12 and "100"
                    // give formatAmount(1200.0).
                    energyAmountValue.setText(AppUtils2.formatAmount(useEnergy * (Float.valueOf(stdAmount))) + getString(StringRes.currency_unit));
                }
                // The comparison is textual, so a row counts as unchanged only when its text
                // equals its last loaded or saved value exactly.
                if (s.toString().equals(String.valueOf(baseValues.get(TAG)))) { // 사용량 변경  X
                    changedFlags.set(TAG, true);
                } else { // 사용량 변경 O
                    changedFlags.set(TAG, false);
                }
            }
        });
        // editTexts grows in the same order as the other row lists, so index i in buildSendJson
        // and in the save handler refers to this row.
        editTexts.add(energyUseValue); // energy배열
        alarmTimeLayout.addView(view); // addView를 해줘야 리스트에 추가됨. 넣어준 view는 alarmTimeLayout에 추가
    }

    /**
     * Builds one {Energy_Code, Target_Energy_Use} object per row, in row order. With notification
     * on, the typed values are sent; otherwise the last loaded or saved values are sent and edits
     * are not saved.
     */
    public String buildSendJson() {
        JSONArray frequencyArray = new JSONArray();
        for (int i = 0; i < editTexts.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                // accumulate on a fresh object stores the single value, as put would.
                object.accumulate("Energy_Code", energyCodes.get(i));
                // With notification off, a typed "500" over a base "300" still sends "300".
                if (notifyRadio.isChecked()) {
                    object.accumulate("Target_Energy_Use", ((EditText) editTexts.get(i)).getText().toString());
                } else {
                    object.accumulate("Target_Energy_Use", baseValues.get(i).toString());
                }
                frequencyArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return frequencyArray.toString();
    }
}
