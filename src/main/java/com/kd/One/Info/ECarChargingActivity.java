/*
 * Lists electric car charging records page by page, with a more button that asks for the next
 * page. page starts at 0, and loadPage raises it before each request, so the call from onCreate
 * sends "1". onResponse maps the JSON with Gson into ECarChargeResponse and appends each
 * ECarCharge to the adapter. When a page brings no rows or cannot be handled, it steps page back,
 * so the next tap repeats that page. Dialogs are kept one at a time in popup, and the three
 * listeners dismiss it and then stay, go back or log out.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.ChargeListAdapter;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.google.gson.Gson;
import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;
import com.kd.One.obj.ECarCharge;
import com.kd.One.obj.ECarChargeResponse;

import java.util.ArrayList;

import dialog.MessageDialog;

public class ECarChargingActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String tag = "ECarCargingActivity";

    private HomeNetPrefs session;

    /**
     * Number of the last page requested; 0 before the first request.
     */
    private int page = 0;

    private ChargeListAdapter adapter;
    private LinearLayout emptyLayout;
    private ListView listView;
    private Button chargeButton;

    private MessageDialog popup;

    /**
     * Returns 0 while no adapter exists yet.
     */
    private int getAdapterCount() {
        if (adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    private String getErrorTitle() {
        return getString(StringRes.ecar_charging_title);
    }

    /**
     * Used for empty or unreadable pages; it only closes the dialog, so rows already loaded stay
     * visible.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;
            onBackPressed();
        }
    };

    private View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;
            MainApplication.logout(ECarChargingActivity.this);
        }
    };

    @Override
    public void onResponse(String code, String result) {
        if (result != null) {
            try {
                Gson gson = new Gson();
                ECarChargeResponse response = (ECarChargeResponse) gson.fromJson(result, ECarChargeResponse.class);
                String errorCode = response.getErrorCode();
                // Null or empty codes and names become "", so the TextUtils.equals checks compare
                // plain strings and an error dialog shows an empty message.
                errorCode = (TextUtils.isEmpty(errorCode)) ? "" : errorCode;
                String errorName = response.getErrorName();
                errorName = (TextUtils.isEmpty(errorName)) ? "" : errorName;
                if (TextUtils.equals(errorCode, ApiUrls.resultCodeSuccess)) {

                    ArrayList<ECarCharge> chargeArrayList = null;
                    // A missing resources object or a missing list is treated the same as a page
                    // with no rows.
                    if (response.getResources() != null && response.getResources().getChargeArrayList() != null) {
                        chargeArrayList = response.getResources().getChargeArrayList();
                    }

                    // On page 1 with no rows the empty layout appears. The else branch below still
                    // runs, dropping page to 0 and opening the no-data dialog.
                    if ((chargeArrayList == null || chargeArrayList.size() <= 0) && page == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    if (chargeArrayList != null && chargeArrayList.size() > 0) {
                        // Taken before this page's rows are added, so it tells whether earlier
                        // rows are already on screen.
                        int adaptCnt = getAdapterCount();
                        for (ECarCharge ec : chargeArrayList) {
                            // Each start time is rewritten in place through AppUtils2.formatDate
                            // with this pattern before the row reaches the adapter.
                            ec.setStartTime(AppUtils2.formatDate(ec.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
                            // An end time that is null or shorter than 10 characters, such as a
                            // 5-character value, is replaced by "".
                            if (ec.getEndTime() == null || ec.getEndTime().length() < 10) {
                                ec.setEndTime("");
                            }
                            adapter.addItem(ec);
                        }

                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // For example, page 1 with 5 rows has adaptCnt 0 and attaches the adapter;
                        // page 2 then sees adaptCnt 5 and only notifies it.
                        if (adaptCnt > 0 && page != 1) {
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            listView.setAdapter(adapter);
                        }
                    }
                    else {
                        // A successful but empty result reports no data on any page. Closing the
                        // dialog keeps the screen, and the next more tap asks for this page again.
                        page--;
                        if (popup == null) {
                            popup = new MessageDialog(this, LayoutRes.dialog_message, getErrorTitle(),
                                    getResources().getString(StringRes.ecar_no_data_message), closeListener);
                            popup.show();
                        }
                    }

                }
                else if (TextUtils.equals(errorCode, ApiUrls.resultCodeAccessDenied)) {
                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title), errorName, homeListener);
                        popup.show();
                    }
                }
                else {
                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.dialog_message, getErrorTitle(), errorName, backListener);
                        popup.show();
                    }
                }
            }
            catch (Exception e) {
                // Catches any exception thrown while mapping or filling the list.
                int adaptCnt = getAdapterCount();

                // The empty layout appears only when nothing is on screen yet and this was the
                // first page.
                if (adaptCnt <= 0 && page == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Stepping back means the next more tap asks for the same page again; for example,
                // a failed page 3 leaves page at 2, and the tap sends "3".
                page--;

                if (popup == null) {
                    popup = new MessageDialog(this, LayoutRes.dialog_message, getErrorTitle(),
                            getResources().getString(StringRes.ecar_no_data_message), closeListener);
                    popup.show();
                }
            }
        }
        else {
            // A null result means no answer came back; backListener leaves the screen once the
            // dialog is closed.
            if (popup == null) {
                popup = new MessageDialog(this, LayoutRes.dialog_message, getErrorTitle(), getString(StringRes.no_response_message), backListener);
                popup.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the more button is routed here; the back button has its own listener in initViews.
        if (id == ResourceIds.ecar_more_button) {
            loadPage(ApiUrls.eCarChargeCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ecar_charging);
        AppUtils2.isAppBlocked(this);

        session = new HomeNetPrefs(this);

        initViews();

        adapter = new ChargeListAdapter(this);

        // Runs after initViews and the adapter exist, because onResponse uses emptyLayout,
        // listView and adapter.
        loadPage(ApiUrls.eCarChargeCode);
    }

    void initViews() {
        // The back arrow finishes the activity directly.
        findViewById(ResourceIds.ecar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emptyLayout = (LinearLayout) findViewById(ResourceIds.empty_layout);
        listView = (ListView) findViewById(ResourceIds.ecar_charge_list);

        chargeButton = (Button) findViewById(ResourceIds.ecar_more_button);
        chargeButton.setOnClickListener(this);
    }

    void loadPage(String code) {
        if (code.equals(ApiUrls.eCarChargeCode)) {
            // The page is raised before sending, so onCreate sends "1" and the first more tap
            // sends "2".
            page++;
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, tag, code);
            call.execute(String.valueOf(page));
        }
    }

}
