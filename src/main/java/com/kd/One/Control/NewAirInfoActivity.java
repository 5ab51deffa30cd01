/*
 * Shows indoor air readings: temperature, humidity, PM2.5, PM10 and gas. The data comes from a
 * single network request issued in onCreate. onResponse reads the first element of the reply's
 * Resources array and fills the text views on the UI thread. setLevelIndicator turns each
 * reading's numeric level into an icon, a label and a colour. An empty reply, a failed parse, an
 * error code or a reply of another type each end in one MessageDialog, whose button either leaves
 * the screen or logs out.
 */
package com.kd.One.Control;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONObject;

public class NewAirInfoActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * At most one message dialog: it is created only when this field is null, and the listeners
     * null it again after dismissing.
     */
    private MessageDialog popup;
    private LoadingDialog progressDialog;
    private ImageView backButton, pm25Icon, pm10Icon, gasIcon;
    private TextView temperatureText, humidityText,
            pm25Text, pm25LevelText, pm10Text, pm10LevelText, gasText, gasLevelText;
    private HomeNetPrefs apiClient;
    /**
     * Only attached to a popup that is showing, so popup is non-null when this runs; it closes the
     * message and leaves the activity.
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
     * Used for access-denied replies; closes the message and logs the user out through
     * MainApplication.
     */
    private View.OnClickListener openHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;

            MainApplication.logout(NewAirInfoActivity.this);
        }
    };

    private String logTag = "NewAirInfoActivity";

    @Override
    public void onResponse(String type, String msg) {
        JSONObject jsonObject;
        // type is dereferenced directly, so the caller must never pass null here.
        if (type.equals(ApiUrls.airInfoCallListCode)) {
            // TextUtils.isEmpty treats both null and "" as no response.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    jsonObject = new JSONObject(msg);

                    if (ScreenUtils.optString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                        if (jsonObject.has("Resources")) {
                            // Only the first element is used; an empty array makes getJSONObject
                            // throw, and the catch below turns that into the no-response popup.
                            JSONObject resource = jsonObject.getJSONArray("Resources").getJSONObject(0);
                            // The view updates are posted to the UI thread; resource is
                            // effectively final, so the Runnable can capture it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    temperatureText.setText(ScreenUtils.optString(resource, "Temperature"));
                                    humidityText.setText(ScreenUtils.optString(resource, "Humi"));

                                    pm25Text.setText(ScreenUtils.optString(resource, "Pm25"));
                                    // The raw level value is shown first, then setLevelIndicator
                                    // overwrites it with the matching label string.
                                    pm25LevelText.setText(ScreenUtils.optString(resource, "Pm25_Level"));
                                    setLevelIndicator(ScreenUtils.optString(resource, "Pm25_Level"),
                                            pm25Icon, pm25LevelText);

                                    pm10Text.setText(ScreenUtils.optString(resource, "Pm10"));
                                    pm10LevelText.setText(ScreenUtils.optString(resource, "Pm10_Level"));
                                    setLevelIndicator(ScreenUtils.optString(resource, "Pm10_Level"),
                                            pm10Icon, pm10LevelText);

                                    gasText.setText(ScreenUtils.optString(resource, "Gas"));
                                    gasLevelText.setText(ScreenUtils.optString(resource, "Gas_Level"));
                                    setLevelIndicator(ScreenUtils.optString(resource, "Gas_Level"),
                                            gasIcon, gasLevelText);
                                }
                            });
                        } else {
                            // A success code without a Resources array is reported with the
                            // server's error name, and the user is sent back.
                            progressDialog.dismissLoading();

                            if (popup == null) {
                                popup = new MessageDialog(this, LayoutRes.messageDialog,
                                        getString(StringRes.airInfoTitle),
                                        ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), backListener);
                                popup.show();
                            }
                        }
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
                                    getString(StringRes.airInfoTitle),
                                    ScreenUtils.optString(jsonObject, ApiUrls.errorNameKey), backListener);
                            popup.show();
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismissLoading();

                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.messageDialog,
                                getString(StringRes.airInfoTitle),
                                getString(StringRes.noResponseMessage), backListener);
                        popup.show();
                    }
                }
            } else {
                // A null or empty reply shows the no-response message, and the loading dialog is
                // left untouched.
                if (popup == null) {
                    popup = new MessageDialog(this, LayoutRes.messageDialog,
                            getString(StringRes.airInfoTitle),
                            getString(StringRes.noResponseMessage), backListener);
                    popup.show();
                }
            }
        } else {
            // Any reply type other than the air-info list is treated as no response.
            if (popup == null) {
                popup = new MessageDialog(this, LayoutRes.messageDialog,
                        getString(StringRes.airInfoTitle),
                        getString(StringRes.noResponseMessage), backListener);
                popup.show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.airInfoBack) {

            onBackPressed();
        }
    }

    /**
     * Parses level as an integer and picks a matching trio of colour, icon and label; for example
     * "3" gives the level3 resources, while "abc", "" or "7" fall through to the levelNone
     * resources, because a failed parse becomes 0 and anything outside 1–5 hits default.
     */
    private void setLevelIndicator(String level, ImageView icon, TextView levelText) {
        int levelPos = 0;
        int colorResId = 0;
        int iconResId = 0;
        int textResId = 0;

        try {
            levelPos = Integer.parseInt(level);
        } catch (NumberFormatException e) {
            levelPos = 0;
        }

        switch (levelPos) {
            case 1:
                colorResId = ColorRes.level1;
                iconResId = DrawableIds.airLevel1;
                textResId = StringRes.airLevel1;
                break;
            case 2:
                colorResId = ColorRes.level2;
                iconResId = DrawableIds.airLevel2;
                textResId = StringRes.airLevel2;
                break;
            case 3:
                colorResId = ColorRes.level3;
                iconResId = DrawableIds.airLevel3;
                textResId = StringRes.airLevel3;
                break;
            case 4:
                colorResId = ColorRes.level4;
                iconResId = DrawableIds.airLevel4;
                textResId = StringRes.airLevel4;
                break;
            case 5:
                // Level 5 reuses the shared highlight colour rather than a level-specific one.
                colorResId = ColorRes.highlight;
                iconResId = DrawableIds.airLevel5;
                textResId = StringRes.airLevel5;
                break;
            default:
                colorResId = ColorRes.levelNone;
                iconResId = DrawableIds.airLevelNone;
                textResId = StringRes.airLevelNone;
        }

        icon.setImageResource(iconResId);
        levelText.setText(getString(textResId));
        // ContextCompat.getColor resolves the colour against this activity's theme.
        levelText.setTextColor(ContextCompat.getColor(this, colorResId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityNewAirInfo);

        ScreenUtils.checkSession(this);
        apiClient = new HomeNetPrefs(this);

        // Must exist before any reply arrives, because onResponse calls dismissLoading on it.
        progressDialog = new LoadingDialog(this);

        initViews();
        requestData(ApiUrls.airInfoCallListCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.airInfoBack);
        backButton.setOnClickListener(this);

        temperatureText = findViewById(ResourceIds.airTemperature);
        humidityText = findViewById(ResourceIds.airHumidity);
        pm25Text = findViewById(ResourceIds.airPm25);
        pm25LevelText = findViewById(ResourceIds.airPm25Level);
        pm10Text = findViewById(ResourceIds.airPm10);
        pm10LevelText = findViewById(ResourceIds.airPm10Level);
        gasText = findViewById(ResourceIds.airGas);
        gasLevelText = findViewById(ResourceIds.airGasLevel);

        pm25Icon = findViewById(ResourceIds.airPm25Icon);
        pm10Icon = findViewById(ResourceIds.airPm10Icon);
        gasIcon = findViewById(ResourceIds.airGasIcon);
    }

    /**
     * Only the air-info code is sent; any other type is silently ignored.
     */
    void requestData(String type) {
        if (type.equals(ApiUrls.airInfoCallListCode)) {
            new ApiUrls.NetworkCall(this, this, logTag, type).execute();
        }
    }
}
