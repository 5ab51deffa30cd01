/*
 * Weather detail screen. onCreate binds the views through initViews, which also shows today's
 * date, and starts the weather request through fetchData. onResponse parses the reply's Resources
 * array and appends one hourly row per entry through addHourlyRow; the first entry also fills the
 * current temperature and humidity and supplies the PM10 and PM2.5 values. Each PM value then
 * picks a band that sets the indicator background, the status text and the value label. A missing
 * reply or malformed JSON opens an error dialog whose button closes the screen.
 */
package com.kd.One.Main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kd.One.naviencall.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NewWeatherDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String tag = NewWeatherDetailActivity.class.getSimpleName();

    private HomeNetPrefs prefs;
    private MessageDialog dialog;

    private TextView dateView;
    private ImageView backButton;
    private ImageView pm10Indicator, pm25Indicator;
    private TextView pm10StatusText, pm25StatusText;
    private TextView pm10Value, pm25Value;
    private TextView currentTempText, tempText, humidityText;
    private LinearLayout listContainer;
    /**
     * Both stay 0 until a response supplies values, and 0 or below is shown as no data.
     */
    private double pm10 = 0;
    private double pm25 = 0;

    /**
     * Renders the header date in Korean as month, day and weekday name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("M월 d일 E요일", Locale.KOREAN);
    /**
     * Parses Reg_Date strings in yyyy-MM-dd HH:mm:ss form; timeFormat below turns the parsed time
     * into HH:mm, so a value ending in 14:40:00 shows as 14:40.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Holds the Reg_Date of the latest processed entry after reformatting.
     */
    private String lastRegDate = "";
    // 데이터 예시
    private String[] times = {"14:40", "14:45", "14:50", "14:55", "15:00", "15:05", "15:10"};
    private String[] temperatures = {"12.4", "16", "13", "9", "11", "10", "7.5"};
    private String[] humidities = {"33", "54", "23", "71", "99", "43", "1"};

    /**
     * Used by the error dialog: the button closes the dialog and then leaves the screen.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;

            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.weatherDetailLayout);

        AppUtils2.setupActivity(this);

        prefs = new HomeNetPrefs(this);

        initViews();
        fetchData(ApiUrls.networkWeatherCode);
    }

    // ================================
    // 뷰 초기화
    // ================================
    void initViews() {
        dateView = findViewById(ResourceIds.popSubTitle);
        backButton = (ImageView) findViewById(ResourceIds.popBackBtn);

        pm10Indicator = findViewById(ResourceIds.popPmBakground);
        pm25Indicator = findViewById(ResourceIds.popPmBakground1);
        pm10StatusText = findViewById(ResourceIds.popPmTitle);
        pm25StatusText = findViewById(ResourceIds.popPmTitle1);
        pm10Value = findViewById(ResourceIds.popPmOut);
        pm25Value = findViewById(ResourceIds.popPmOut1);

        currentTempText = findViewById(ResourceIds.popTempInfo);

        tempText = findViewById(ResourceIds.popTempBig);
        humidityText = findViewById(ResourceIds.popHumtBig);

        listContainer = findViewById(ResourceIds.popHourList);

        // The header shows the device's current date, not a date from the reply.
        dateView.setText(dateFormat.format(new Date(System.currentTimeMillis())));

        backButton.setOnClickListener(this);
    }


    // ================================
    // 리스트 항목 동적 생성
    // ================================
    void addHourlyRow(String time, int hum_val, String temp_val) {
        View rowView = new View(this);
        // Inflated with no parent, so the row's root layout attributes are not applied; addView
        // below gives it the container's default layout params.
        rowView = getLayoutInflater().inflate(LayoutRes.hourlyRowLayout, null);

        TextView timeText = rowView.findViewById(ResourceIds.hourTimeText);
        ImageView icon = rowView.findViewById(ResourceIds.hourHumidityIcon);
        TextView humText = rowView.findViewById(ResourceIds.hourHumidityText);
        TextView tempValueText = rowView.findViewById(ResourceIds.hourTempText);

        // If the string does not parse, the raw string is shown as it came in.
        try {
            time = timeFormat.format(apiDateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        timeText.setText(time);

        // Exactly 50 counts as low, because the high icon needs more than 50.
        if (hum_val > 50) {
            icon.setImageResource(DrawableIds.iconHumidityHigh);
        } else {
            icon.setImageResource(DrawableIds.iconHumidityLow);
        }

        humText.setText(hum_val + getString(StringRes.unitHumidity));
        tempValueText.setText(temp_val + getString(StringRes.unitTemperature));

        listContainer.addView(rowView);
    }


    // ================================
    // 데이터 가져오기
    // ================================
    void fetchData(String code) {
        // Only the weather code starts a request; any other code does nothing. The request code is
        // passed along so onResponse can tell which call answered.
        if (code.equals(ApiUrls.networkWeatherCode)) {
            new ApiUrls.NetworkCall(this, this, tag, code).execute();
        }
    }

    @Override
    public void onResponse(String code, String info) {
        if (info != null) {
            // A JSON error shows the error dialog, whose button closes this screen.
            try {
                JSONObject jsonObject = new JSONObject(info);
                String errorCodeStr = AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey);

                // A reply whose error code is not the success value is ignored: no rows, no PM
                // update and no dialog.
                if (errorCodeStr.equals(ApiUrls.resultCodeSuccess)) {
                    if (code.equals(ApiUrls.networkWeatherCode)) {
                        int i = 0;
                        JSONArray jsonArray = null;
                        JSONObject dataJSONObject;

                        // Without a Resources array, the loop below is skipped and the PM values
                        // keep what they held before (0 on a first response), so both show no
                        // data.
                        if (jsonObject.has("Resources")) {
                            jsonArray = jsonObject.getJSONArray("Resources");
                        }

                        for (i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            dataJSONObject = jsonArray.getJSONObject(i);
                            lastRegDate = AppUtils2.getJsonString(dataJSONObject, "Reg_Date");
                            // Reformatted into yyyy-MM-dd HH:mm:ss so addHourlyRow can parse it
                            // with apiDateFormat.
                            lastRegDate = AppUtils2.formatDate(lastRegDate, "yyyy-MM-dd HH:mm:ss");

                            // Rows are appended in array order and listContainer is not cleared
                            // here, so a second response adds to the existing rows.
                            addHourlyRow(lastRegDate, AppUtils2.getJsonInt(dataJSONObject, "Humi"), AppUtils2.getJsonString(dataJSONObject, "Temp"));

                            // Only the first entry sets the headline temperature, humidity and PM
                            // readings.
                            if (i == 0) {
                                currentTempText.setText(AppUtils2.getJsonString(dataJSONObject, "Temp") + getString(StringRes.unitTemperature));
                                tempText.setText(AppUtils2.getJsonString(dataJSONObject, "Temp") + getString(StringRes.unitTemperature));
                                humidityText.setText(AppUtils2.getJsonString(dataJSONObject, "Humi") + getString(StringRes.unitHumidity));


                                // These feed the bands below. PM10 above 0 and below 31 is good,
                                // below 81 normal, below 151 bad, and otherwise very bad; PM2.5
                                // uses 16, 36 and 76. For example, PM10 45.0 falls in normal and
                                // shows as 45.0 plus the unit, and PM2.5 80.0 falls in very bad.
                                pm10 = AppUtils2.getJsonDouble(dataJSONObject, "Pm10");
                                pm25 = AppUtils2.getJsonDouble(dataJSONObject, "Pm25");
                            }
                        }

                        // PM10
                        if (pm10 <= 0) {
                            // Zero or a negative value, including the unset 0, shows the no-data
                            // background and status with an empty value label.
                            pm10Indicator.setBackgroundResource(DrawableIds.pmBgNoData);
                            pm10StatusText.setText(StringRes.statusNoData);
                            pm10Value.setText("");
                        } else if (pm10 < 31) {
                            pm10Indicator.setBackgroundResource(DrawableIds.pmBgGood);
                            pm10StatusText.setText(getString(StringRes.statusGood));
                            pm10Value.setText(pm10 + getString(StringRes.unitPm));
                        } else if (pm10 > 30 && pm10 < 81) {
                            pm10Indicator.setBackgroundResource(DrawableIds.pmBgNormal);
                            pm10StatusText.setText(getString(StringRes.statusNormal));
                            pm10Value.setText(pm10 + getString(StringRes.unitPm));
                        } else if (pm10 > 80 && pm10 < 151) {
                            pm10Indicator.setBackgroundResource(DrawableIds.pmBgBad);
                            pm10StatusText.setText(getString(StringRes.statusBad));
                            pm10Value.setText(pm10 + getString(StringRes.unitPm));
                        } else {
                            pm10Indicator.setBackgroundResource(DrawableIds.pmBgVeryBad);
                            pm10StatusText.setText(getString(StringRes.statusVeryBad));
                            pm10Value.setText(pm10 + getString(StringRes.unitPm));
                        }

                        // PM2.5
                        if (pm25 <= 0) {
                            pm25Indicator.setBackgroundResource(DrawableIds.pmBgNoData);
                            pm25StatusText.setText(StringRes.statusNoData);
                            pm25Value.setText("");
                        } else if (pm25 < 16) {
                            // PM2.5 uses tighter limits than PM10 for the same four bands.
                            pm25Indicator.setBackgroundResource(DrawableIds.pmBgGood);
                            pm25StatusText.setText(getString(StringRes.statusGood));
                            pm25Value.setText(pm25 + getString(StringRes.unitPm));
                        } else if (pm25 > 15 && pm25 < 36) {
                            pm25Indicator.setBackgroundResource(DrawableIds.pmBgNormal);
                            pm25StatusText.setText(getString(StringRes.statusNormal));
                            pm25Value.setText(pm25 + getString(StringRes.unitPm));
                        } else if (pm25 > 35 && pm25 < 76) {
                            pm25Indicator.setBackgroundResource(DrawableIds.pmBgBad);
                            pm25StatusText.setText(getString(StringRes.statusBad));
                            pm25Value.setText(pm25 + getString(StringRes.unitPm));
                        } else {
                            pm25Indicator.setBackgroundResource(DrawableIds.pmBgVeryBad);
                            pm25StatusText.setText(getString(StringRes.statusVeryBad));
                            pm25Value.setText(pm25 + getString(StringRes.unitPm));
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The null check keeps a second error dialog from opening over one already shown.
                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.messageDialogLayout, getString(StringRes.errorTitle), getString(StringRes.errorMessage), dismissListener);
                    dialog.show();
                }
            }
        } else {
            // A null reply is treated like malformed JSON: it gets the same error dialog, and its
            // button leaves the screen.
            if (dialog == null) {
                dialog = new MessageDialog(this, LayoutRes.messageDialogLayout, getString(StringRes.errorTitle), getString(StringRes.errorMessage), dismissListener);
                dialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view wired to this listener.
        if (v.getId() == ResourceIds.popBackBtn) {
            onBackPressed();
        }
    }
}
