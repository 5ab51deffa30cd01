/*
 * Shows a paged list of car records from the server, each row holding a car number, direction
 * name, image path and a reformatted in/out time. onCreate wires the back and more buttons,
 * creates one CarListAdapter and requests page 1. Each tap on more raises page and requests again.
 * onResponse turns every successful reply into CarInfo rows appended to that adapter, which is
 * attached to the ListView on the first non-empty page and refreshed after that. Empty, malformed
 * or failed replies roll page back or end in a one-button MessageDialog whose listener clears the
 * shared dialog field.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.CarListAdapter;
import dialog.MessageDialog;
import app.model.CarInfo;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCarActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private String tag = "NewCarActivity";
    private HomeNetPrefs loadingHelper;
    private ListView listView;
    private ImageView backButton;
    private Button loadMoreButton;
    private LinearLayout emptyLayout;
    /**
     * Holds the message dialog now on screen, if any. Every show is guarded by dialog == null, and
     * every listener sets it back to null after dismissing, so a reply that arrives while a
     * message is open adds no second dialog.
     */
    private MessageDialog dialog;

    /**
     * One adapter for the whole screen: rows from every page are appended to it in arrival order.
     */
    private CarListAdapter adapter;

    /**
     * One-based page number sent with each list request. It steps back when a page brings no rows
     * or cannot be parsed, so that page is requested again; page == 1 means the first page.
     */
    private int page = 1;
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_car);
        AppUtils2.setupActivity(this);

        loadingHelper = new HomeNetPrefs(this);
        initViews();

        // Created before the first request is sent, because onResponse appends rows to this
        // instance.
        adapter = new CarListAdapter(this);

        /**
         * api 호출 부분.
         */
        requestData(ApiUrls.carCallListCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.car_back_button);
        emptyLayout = findViewById(ResourceIds.car_empty_layout);
        listView = findViewById(ResourceIds.car_list_view);
        loadMoreButton = findViewById(ResourceIds.car_more_button);

        backButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    /**
     * Sends the current page as a decimal string, for example "2", with this activity as the
     * ResponseListener. Request codes other than carCallListCode send nothing.
     */
    void requestData(String requestCode) {
        if (requestCode.equals(ApiUrls.carCallListCode)) {
            new ApiUrls.NetworkCall(this, this, tag, requestCode)
                    .execute(page + "");
        }
    }

    @Override
    public void onResponse(String requestCode, String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // success
                    JSONArray resources = new JSONArray();
                    // A reply without a Resources key counts as a page with no rows, not as an
                    // error.
                    if (jsonObject.has("Resources")) resources = jsonObject.getJSONArray("Resources");

                    // Only an empty first page reveals the empty layout; an empty later page
                    // leaves the rows already listed in place.
                    if (resources.length() == 0 && page == 1) { // 데이터가 없을때.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    int length = resources.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject model = resources.getJSONObject(i);
                            CarInfo info = new CarInfo();
                            info.setCarNo(AppUtils2.getJsonString(model, "Car_No"));
                            info.setDirectionName(AppUtils2.getJsonString(model, "Direction_Nm"));
                            info.setImagePath(AppUtils2.getJsonString(model, "Image_Path"));
                            // In_Out_Time is passed through AppUtils2.formatDate with the
                            // yyyy-MM-dd HH:mm:ss pattern before it is stored for display.
                            info.setInOutTime(AppUtils2.formatDate(AppUtils2.getJsonString(model, "In_Out_Time"), "yyyy-MM-dd HH:mm:ss"));
                            adapter.addItem(info);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // The adapter is attached on the first page that has rows. Later pages
                        // notify it, because addItem appended to the same instance.
                        if (listView.getAdapter() == null) listView.setAdapter(adapter); // 처음엔 adpater를 생성한다.
                        else adapter.notifyDataSetChanged();
                    } else {
                        // Undoes the raise from the more button so the same page is asked for
                        // again. Example: page 3 comes back empty, page drops to 2, and the next
                        // tap requests 3 once more. An empty first page drops page to 0, so the
                        // next tap requests 1.
                        page -= 1;
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.car_title),
                                    getResources().getString(StringRes.no_data), dismissListener);
                            dialog.show();
                        }
                    }

                } else if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.access_denied_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), retryListener);
                        dialog.show();
                    }
                } else {
                    // 그외의 경우.
                    if (dialog == null) {
                        // Any other result code shows the server's error name and leaves the
                        // screen on confirm.
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.car_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), backListener);
                        dialog.show();
                    }
                }

            } catch (JSONException e) {
                // Invalid JSON, or a row that cannot be read, is treated like an empty page: the
                // empty layout on page 1, page rolled back, and the no-data message.
                if (page == 1) { // 데이터가 없을때.
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                page -= 1;

                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.car_title),
                            getResources().getString(StringRes.no_data), dismissListener);
                    dialog.show();
                }
            }
        } else {
            if (dialog == null) {
                // A null reply is reported as a network error; confirming goes back.
                dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.car_title),
                        getString(StringRes.network_error), backListener);
                dialog.show();
            }
        }
    }

    /**
     * Closes the message and clears the field so a later message can appear; the screen stays.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * Same clearing as dismissListener, then leaves through onBackPressed.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            onBackPressed();
        }
    };

    /**
     * Clears the dialog, then hands the activity to MainApplication.logout.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            MainApplication.logout(NewCarActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.car_back_button) {
            onBackPressed();

        } else if (id == ResourceIds.car_more_button) { // 더보기
            // Raised before the request so the next page is fetched; onResponse lowers it again
            // when that page brings no rows or fails to parse.
            page += 1;
            requestData(ApiUrls.carCallListCode);
        }
    }

}
