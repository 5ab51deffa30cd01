/*
 * Provides the screen for adding or editing a weekly reservation. The user picks a mode from a
 * spinner, toggles day buttons and sets a 12-hour time on three pickers, and the result is posted
 * to the reservation endpoint. Modify mode is chosen by an intent flag and depends on
 * setReservationData having filled the static mode code, sequence and schedule beforehand. Those
 * values seed the day buttons, pickers and mode label, and the mode choice stays locked. On submit
 * the days become a comma-separated index list and the hour is converted to 24-hour form before
 * sendRequest runs; a success code in onResponse returns RESULT_OK and closes the screen. The
 * static fields are shared by every instance and are cleared when an add screen opens or the
 * screen finishes.
 */
package com.kd.One.mode;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Views.NumberPickerView;

import java.util.ArrayList;
import java.util.Calendar;

import app.device.mode.ModeInfo;
import app.device.mode.Schedule;

import org.json.JSONObject;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.DebugLog;
import app.network.ResponseListener;

import app.network.BaseActivity2;
import dialog.MessageDialog;

/**
 * 예약 화면 new, modify
 */
public class ReservationAddAndModifyActivity extends BaseActivity2 implements View.OnClickListener, ResponseListener {

    /**
     * Holds the seven day buttons in layout order. A button's position here is the number written
     * to and read from the comma-separated weekly string, so 0 is the first button (Sunday by the
     * layout comments).
     */
    private ArrayList mlistWeek;
    /**
     * Spinner entries: a blank placeholder at index 0 followed by mode names in modeInfos order,
     * so spinner position p maps to modeInfos index p - 1.
     */
    private ArrayList<String> modeNameList;

    private ImageView mback_img;
    private ViewGroup modeLayout;
    private Spinner mode_spinner;
    private TextView tv_SelectMode;
    private ImageView arrow;
    private TextView tvBtnWeek01, tvBtnWeek02, tvBtnWeek03, tvBtnWeek04, tvBtnWeek05, tvBtnWeek06, tvBtnWeek07;
    private NumberPickerView ampmPicker, hourPicker, minutePicker;
    private TextView btnAdd;
    /**
     * Stays false until the user taps the mode area, so the selection callback the spinner fires
     * for its initial position 0 does not overwrite selectMode or the label.
     */
    private boolean _modePartSpinnerInitial = false;

    /**
     * Shared by the mode layout, label and arrow. In modify mode taps do nothing, which keeps the
     * mode fixed to the reservation being edited.
     */
    private View.OnClickListener modePartSpinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsModify) {
                mode_spinner.performClick();
                _modePartSpinnerInitial = true;
            }
        }
    };

    private String selectWeek = "", selectMode = "", dnh = "", min = "";
    private String hour = "";
    private String minute = "";
    private boolean _isAM = true;
    /**
     * Static so setReservationData can fill it before the activity exists; copyFrom writes into
     * this single shared instance rather than replacing it.
     */
    private static Schedule mSetReservation = new Schedule();
    private String key = "";
    /**
     * Sequence of the reservation being edited. An add screen clears it in setupPage, and
     * btnAddClick then sends "0" in its place.
     */
    private static String mSEQ = "0";
    private boolean mIsModify = false;
    private static String mModeCode = "";

    /**
     * Must be called before the screen starts in modify mode, because setupPage reads mModeCode
     * and mSetReservation's weekly, hour and minute directly from these static fields.
     */
    public static void setReservationData(Schedule reservation, String inModeNumber, String inSEQ) {
        mModeCode = inModeNumber;
        mSEQ = inSEQ;
        DebugLog.log("mSetReservation : " + mSEQ);
        mSetReservation.copyFrom(reservation);
    }

    private void refresh() {
    }

    /**
     * Builds the weekly string from the selected day buttons in list order, adding a comma only
     * once something has been written. Example: buttons 0, 2 and 6 selected gives "0,2,6"; none
     * selected gives an empty string, which btnAddClick treats as missing input.
     */
    private String getSelectWeekCsv() {
        String csv = "";
        for (int i = 0; i < mlistWeek.size(); i++) {
            TextView checkBox = (TextView) mlistWeek.get(i);
            if (checkBox.isSelected()) {
                if (i > 0 && !csv.isEmpty()) {
                    csv += ",";
                }
                csv += "" + i;
            }
        }
        return csv;
    }

    /**
     * Validates the form, then converts the picked time and submits. A missing mode or day shows a
     * notice and stops. If a dialog is already open, no second one is created, but the submit is
     * still abandoned.
     */
    private void btnAddClick() {
        if (selectMode.isEmpty()) {
            if (dialog == null) {
                dialog = new MessageDialog(this,
                        LayoutRes.dialog_confirm,
                        getString(StringRes.notice),
                        getString(StringRes.msg_select_mode),
                        mPositiveClick);
                dialog.show();
            }
            return;
        }
        String csv = getSelectWeekCsv();
        if (csv.isEmpty()) {
            if (dialog == null) {
                dialog = new MessageDialog(this,
                        LayoutRes.dialog_confirm,
                        getString(StringRes.notice),
                        getString(StringRes.msg_select_day),
                        mPositiveClick);
                dialog.show();
            }
            return;
        }

        selectWeek = csv;

        //Time
        dnh = ampmPicker.getContentByCurrValue();
        hour = hourPicker.getContentByCurrValue();
        minute = minutePicker.getContentByCurrValue();

        String ampm = getString(StringRes.am);

        // Any AM/PM label other than the AM string from resources counts as PM.
        if (dnh.equals(ampm))
            _isAM = true;
        else
            _isAM = false;

        // Converts the 12-hour picker text to 0–23. The hour is taken modulo 12 so a shown 12
        // becomes 0, then 12 is added for PM. Example: "12" with AM gives 0, "12" with PM gives
        // 12, "7" with PM gives 19; the final modulo 24 keeps the result below 24.
        int inthour = Integer.parseInt(hour);
        inthour %= 12;
        if (!_isAM)
            inthour += 12;
        inthour %= 24;

        // An add screen arrives here with mSEQ cleared by setupPage, so its request carries "0" as
        // the sequence.
        if (mSEQ.isEmpty())
            mSEQ = "0";

        DebugLog.log("selectWeek : " + selectWeek);
        DebugLog.log("selectMode : " + selectMode);
        DebugLog.log("_hour : " + inthour);
        DebugLog.log("dnh : " + dnh);
        DebugLog.log("mSEQ : " + mSEQ);
        DebugLog.log("Weekly_Minute hour : " + hour);
        DebugLog.log("Weekly_Minute min : " + minute);
        // The hour is zero-padded to two digits, while the minute is passed exactly as the
        // picker's text.
        sendRequest(ApiUrls.wReservationAddCode, selectMode, mSEQ, csv, String.format("%02d", inthour), minute);
    }

    /**
     * bindViews must run first because it creates the lists and looks up the views that
     * bindListeners and the branches below use.
     */
    private void setupPage() {
        bindViews();
        bindListeners();

        DebugLog.log("mIsModify : " + mIsModify);
        // In modify mode selectMode is set from the static code, so the empty-mode check in
        // btnAddClick passes without the user touching the locked spinner. The stored hour and
        // minute are parsed as integers and passed to setTimePickers as a 0–23 hour.
        if (mIsModify) {
            //수정 요청
            selectMode = mModeCode;
            String _weekly = mSetReservation.weekly;
            DebugLog.log("_weekly : " + _weekly);
            // Each weekly entry is parsed as an index into mlistWeek and shown as selected.
            // Example: "1,3" selects the second and fourth buttons.
            String[] _txtweekly = _weekly.split(",");
            for (int i = 0; i < _txtweekly.length; i++) {
                TextView checkBox = (TextView) mlistWeek.get(Integer.parseInt(_txtweekly[i]));

                checkBox.setSelected(true);
                checkBox.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                checkBox.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }


            //Time
            setTimePickers(Integer.parseInt(mSetReservation.hour),
                    Integer.parseInt(mSetReservation.minute)
            );

            DebugLog.log("mode_Info_Cd : " + mModeCode);

            // Finds the mode whose code matches and shows its name. If none matches, the label
            // keeps its layout text.
            for (int i = 0; i < ModeMainActivity.modeInfoList.modeInfos.size(); i++) {
                if (mModeCode.equals(((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(i)).modeCode)) {
                    DebugLog.log("mModeInfo.mList.get(" + i + ") : " + ((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(i)).modeCode
                            + ", nm : " + ((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(i)).modeName);
                    tv_SelectMode.setText(((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(i)).modeName);
                    break;
                }
            }
        } else {
            //신규등록요청
            Calendar cal = Calendar.getInstance();
            // New reservations start at the current time, and the static code and sequence left
            // from an earlier edit are cleared.
            setTimePickers(
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE)
            );

            mModeCode = "";
            mSEQ = "";
        }


        refresh();
    }

    private void setupModeSpinner() {
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, modeNameList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A fresh view is built for every row. A recycled view could be the hidden
                // zero-height placeholder, which would make a real mode row invisible.
                View v = null;
                // If this is the initial dummy entry, make it hidden
                if (position == 0) {
                    // Position 0 is the blank placeholder. It is rendered as a zero-height, gone
                    // view, so it never appears in the dropdown but still occupies index 0.
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    v = tv;
                } else {
                    // Pass convertView as null
                    v = super.getDropDownView(position, null, parent);
                }
                // Hide scroll bar
                parent.setVerticalScrollBarEnabled(false);
                return v;
            }
        };
        mode_spinner.setAdapter(adapter);
        mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DebugLog.log("onItemSelected tv_SelectMode !!!!!");
                // Selections are ignored until the user has opened the spinner through
                // modePartSpinnerListener. After that the chosen name is shown, and its code is
                // taken from modeInfos at position - 1 to skip the placeholder.
                if (_modePartSpinnerInitial) {
                    tv_SelectMode.setText(modeNameList.get(position));
                    selectMode = ((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(position - 1)).modeCode;
                    refresh();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                DebugLog.log("onNothingSelected !!!!!");
            }
        });
    }

    // 팝업 창 공통 확인버튼 클릭
    private View.OnClickListener mPositiveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the field after dismissing lets the next validation or network notice
            // create a new dialog, since each one is shown only while dialog is null.
            dialog.dismiss();
            dialog = null;
        }
    };

    //선택된 요일 표기용 (서버통신 전용 아님)
    private void setWeekButtonState(TextView checkBox, boolean selected) {
        // Keeps the selected flag, text colour and background in step; getSelectWeekCsv reads only
        // the selected flag.
        if (!selected) {
            checkBox.setSelected(false);
            checkBox.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
            checkBox.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
        } else {
            checkBox.setSelected(true);
            checkBox.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
            checkBox.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
        }
    }

    /**
     * Splits a 0–23 hour across the AM/PM and hour pickers by raw index. Example: 15:40 picks
     * index 1 (PM), hour index 3 and minute index 40; 0:05 picks AM, hour index 0 and minute index
     * 5.
     */
    private void setTimePickers(int hour, int minute) {
        if (hour >= 12) {
            ampmPicker.setPickedIndexRelativeToRaw(1);
            hourPicker.setPickedIndexRelativeToRaw(hour % 12);
        } else {
            ampmPicker.setPickedIndexRelativeToRaw(0);
            hourPicker.setPickedIndexRelativeToRaw(hour);
        }
        minutePicker.setPickedIndexRelativeToRaw(minute);
    }

    private void bindListeners() {
        // The blank first entry must come before the mode names so positions stay offset by one
        // from modeInfos, as onItemSelected assumes.
        modeNameList.add(""); //최상위 목록에 빈칸을 하나 넣어준다.
        if (ModeMainActivity.modeInfoList.modeInfos.size() > 0) {
            for (int i = 0; i < ModeMainActivity.modeInfoList.modeInfos.size(); i++) {
                modeNameList.add(((ModeInfo) ModeMainActivity.modeInfoList.modeInfos.get(i)).modeName);
            }
        }

        mback_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        modeLayout.setOnClickListener(modePartSpinnerListener);
        tv_SelectMode.setOnClickListener(modePartSpinnerListener);
        arrow.setOnClickListener(modePartSpinnerListener);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnAddClick();
            }
        });

        // All seven day buttons share this activity's onClick, which tells them apart by view id.
        tvBtnWeek01.setOnClickListener(this);
        tvBtnWeek02.setOnClickListener(this);
        tvBtnWeek03.setOnClickListener(this);
        tvBtnWeek04.setOnClickListener(this);
        tvBtnWeek05.setOnClickListener(this);
        tvBtnWeek06.setOnClickListener(this);
        tvBtnWeek07.setOnClickListener(this);

        // Runs last because the adapter wraps modeNameList, which is filled above.
        setupModeSpinner();
    }

    private void bindViews() {
        mlistWeek = new ArrayList();
        modeNameList = new ArrayList();

        mback_img = findViewById(ResourceIds.back_img);
        modeLayout = findViewById(ResourceIds.report_mode_ll);

        mode_spinner = findViewById(ResourceIds.mode_spinner);
        tv_SelectMode = findViewById(ResourceIds.tv_SelectMode);  //선택된 스피너 Text View 보여주는 부분
        arrow = findViewById(ResourceIds.arrow);  //스피너 화살표

        tvBtnWeek01 = findViewById(ResourceIds.tvBtnWeek01);   //일
        tvBtnWeek02 = findViewById(ResourceIds.tvBtnWeek02);  //월
        tvBtnWeek03 = findViewById(ResourceIds.tvBtnWeek03);  //화
        tvBtnWeek04 = findViewById(ResourceIds.tvBtnWeek04);  //수
        tvBtnWeek05 = findViewById(ResourceIds.tvBtnWeek05);  //목
        tvBtnWeek06 = findViewById(ResourceIds.tvBtnWeek06);  //금
        tvBtnWeek07 = findViewById(ResourceIds.tvBtnWeek07);  //토

        mlistWeek.add(tvBtnWeek01);
        mlistWeek.add(tvBtnWeek02);
        mlistWeek.add(tvBtnWeek03);
        mlistWeek.add(tvBtnWeek04);
        mlistWeek.add(tvBtnWeek05);
        mlistWeek.add(tvBtnWeek06);
        mlistWeek.add(tvBtnWeek07);

        ampmPicker = (NumberPickerView) findViewById(ResourceIds.am_pm);
        hourPicker = (NumberPickerView) findViewById(ResourceIds.hour);
        minutePicker = (NumberPickerView) findViewById(ResourceIds.minute);

        btnAdd = findViewById(ResourceIds.submit);


        // Modify mode relabels the title and dims and disables the label and arrow. The enclosing
        // layout keeps modePartSpinnerListener, which ignores taps in this mode.
        if (mIsModify) {
            TextView tvModify = findViewById(ResourceIds.txt_add_or_modify);
            tvModify.setText(getString(StringRes.reservation_modify));

            arrow.setAlpha(0.5f);
            arrow.setEnabled(false);
            tv_SelectMode.setAlpha(0.5f);
            tv_SelectMode.setEnabled(false);
        } else {
            // Add mode preselects today's button. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
            // subtracting 1 gives the list index; for example, Wednesday (4) selects index 3.
            Calendar calendar = Calendar.getInstance();
            int nWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            if (nWeek >= 0 && nWeek < mlistWeek.size()) {
                TextView checkBox = (TextView) mlistWeek.get(nWeek);
                setWeekButtonState(checkBox, true);
            }
        }

    }

    /**
     * Only the reservation endpoint is handled; other URLs are ignored. Arguments go to the
     * network call in the order mode, sequence, weekly, hour, minute. The result arrives later
     * through onResponse with the same URL as methodName.
     */
    void sendRequest(String strURL, String selectMode, String SEQ, String selectWeek, String mAlarm_Time, String mAlarm_Minute) {
        String strCon = this.getClass().getName();
        if (strURL.equals(ApiUrls.wReservationAddCode)) {
            DebugLog.log("_weekly : " + selectWeek);
            new ApiUrls.NetworkCall(this, this, strCon, strURL).execute(selectMode, SEQ, selectWeek, mAlarm_Time, mAlarm_Minute);
        }
    }

    @Override
    public void onResponse(String methodName, String serverResponse) {
        // A success code dismisses the loading indicator, reports RESULT_OK to the caller and
        // closes the screen. Any other code or a parse error is only logged, which leaves the user
        // on the form.
        if (methodName.equals(ApiUrls.wReservationAddCode)) {
            if (serverResponse != null) {
                DebugLog.log("" + serverResponse);
                try {
                    JSONObject jobj = new JSONObject(serverResponse);
                    String item = AppUtils2.getErrorCode(jobj, ApiUrls.errorCodeKey);
                    if (TextUtils.equals(item, ApiUrls.resultCodeSuccess)) {
                        //복귀
                        dismissLoading();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Log.e("ReservationAddAndModify", "WEEKLY_RESERVATION_ADD errorCode:" + item);
                    }
                } catch (Exception obj) {
                    obj.printStackTrace();
                    Log.e("ReservationAddAndModify", "error WEEKLY_RESERVATION_ADD : " + obj.toString());
                }
            } else {
                // A null response shows a no-response notice instead, again only when no dialog is
                // already open.
                if (dialog == null) {
                    dialog = new MessageDialog(this,
                            LayoutRes.dialog_confirm, getString(StringRes.notice), getString(StringRes.msg_no_response), mPositiveClick);
                    dialog.show();
                }
            }
        }
    }

    // 선택부분 설정
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Each branch toggles one day button between selected and unselected, applying the same
        // colour and background as setWeekButtonState. An id that matches no day button changes
        // nothing.
        if (view.getId() == ResourceIds.tvBtnWeek01) {
            Log.d("DEBUG", "tv_BtnWeek01");

            if (tvBtnWeek01.isSelected()) {
                tvBtnWeek01.setSelected(false);
                tvBtnWeek01.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek01.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek01.setSelected(true);
                tvBtnWeek01.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek01.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek02) {
            Log.d("DEBUG", "tv_BtnWeek02");

            if (tvBtnWeek02.isSelected()) {
                tvBtnWeek02.setSelected(false);
                tvBtnWeek02.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek02.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek02.setSelected(true);
                tvBtnWeek02.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek02.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek03) {
            Log.d("DEBUG", "tv_BtnWeek03");

            if (tvBtnWeek03.isSelected()) {
                tvBtnWeek03.setSelected(false);
                tvBtnWeek03.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek03.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek03.setSelected(true);
                tvBtnWeek03.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek03.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek04) {
            Log.d("DEBUG", "tv_BtnWeek04");

            if (tvBtnWeek04.isSelected()) {
                tvBtnWeek04.setSelected(false);
                tvBtnWeek04.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek04.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek04.setSelected(true);
                tvBtnWeek04.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek04.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek05) {
            Log.d("DEBUG", "tv_BtnWeek05");

            if (tvBtnWeek05.isSelected()) {
                tvBtnWeek05.setSelected(false);
                tvBtnWeek05.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek05.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek05.setSelected(true);
                tvBtnWeek05.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek05.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek06) {
            Log.d("DEBUG", "tv_BtnWeek06");

            if (tvBtnWeek06.isSelected()) {
                tvBtnWeek06.setSelected(false);
                tvBtnWeek06.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek06.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek06.setSelected(true);
                tvBtnWeek06.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek06.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        } else if (view.getId() == ResourceIds.tvBtnWeek07) {
            Log.d("DEBUG", "tv_BtnWeek07");

            if (tvBtnWeek07.isSelected()) {
                tvBtnWeek07.setSelected(false);
                tvBtnWeek07.setTextColor(ContextCompat.getColor(this, ColorRes.week_unselected_text));
                tvBtnWeek07.setBackgroundResource(DrawableIds.shape_oval_empty_w6);
            } else {
                tvBtnWeek07.setSelected(true);
                tvBtnWeek07.setTextColor(ContextCompat.getColor(this, ColorRes.week_selected_text));
                tvBtnWeek07.setBackgroundResource(DrawableIds.shape_oval_empty_w30);
            }

        }
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.reservation_mode_add_and_modify);


        // Intent extras are read before setupPage because bindViews and setupPage branch on
        // mIsModify; a missing flag means add mode.
        key = getIntent().getStringExtra("RESERVATION_");
        mIsModify = getIntent().getBooleanExtra("RESERVATION_MODIFY", false);

        setupPage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static fields outlive the activity. Clearing them once it finishes keeps the next
        // screen from reusing this reservation's mode and sequence; a screen recreated (rotated)
        // reads them again.
        if (isFinishing()) {
            mModeCode = "";
            mSEQ = "";
        }
        DebugLog.log("!!!!onDestory!!!!");
    }

}
