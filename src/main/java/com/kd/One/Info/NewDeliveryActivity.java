/*
 * Lists delivery records from the server page by page, mapping each row's type, event type, box
 * info and arrival time into DeliveryInfo items. onCreate binds the back and load-more buttons,
 * creates one DeliveryListAdapter and then asks for page 1; load more raises page and asks again.
 * Each reply reaches onResponse, which appends rows to the shared adapter and attaches it to the
 * ListView the first time rows arrive. Empty pages and unreadable replies lower page again, and
 * every error path shows one MessageDialog whose listener resets the dialog field to null.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.DeliveryListAdapter;
import dialog.MessageDialog;
import app.model.DeliveryInfo;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewDeliveryActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private String tag = "NewDeliveryActivity";

    private HomeNetPrefs loadingHelper;

    private ListView listView;
    private ImageView backButton;
    private Button loadMoreButton;
    private LinearLayout emptyLayout;

    /**
     * The message dialog currently showing, or null. New messages are shown only while it is null,
     * and each listener nulls it after dismissing, so replies that arrive during an open message
     * show nothing extra.
     */
    private MessageDialog dialog;

    /**
     * Single adapter shared by all pages; each successful page appends to it rather than replacing
     * its items.
     */
    private DeliveryListAdapter adapter;

    /**
     * One-based page number sent with each list request. It grows with each load more and steps
     * back when a page brings no rows or fails, so that page is requested again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_delivery);
        AppUtils2.setupActivity(this);

        loadingHelper = new HomeNetPrefs(this);
        initViews();

        // Must exist before the first request goes out, since onResponse adds rows straight to it.
        adapter = new DeliveryListAdapter(this);

        // api
        requestData(ApiUrls.deliveryCallListCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.delivery_back_button);
        emptyLayout = findViewById(ResourceIds.delivery_empty_layout);
        listView = findViewById(ResourceIds.delivery_list_view);
        loadMoreButton = findViewById(ResourceIds.delivery_more_button);

        backButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    /**
     * Passes page as a string, for example "1" on start, to the network call with this activity as
     * listener. Any code but deliveryCallListCode is ignored.
     */
    void requestData(String requestCode) {
        if (requestCode.equals(ApiUrls.deliveryCallListCode)) {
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
                    // A missing Resources key is read as an empty array, which then takes the
                    // empty-page path below.
                    if (jsonObject.has("Resources")) resources = jsonObject.getJSONArray("Resources");

                    // The empty layout is shown only for an empty first page; an empty later page
                    // keeps the list as it is.
                    if (resources.length() == 0 && page == 1) { // 데이터가 없을때.
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                    int length = resources.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject model = resources.getJSONObject(i);
                            DeliveryInfo info = new DeliveryInfo();
                            info.setDeliveryType(AppUtils2.getJsonString(model, "Delivery_Type"));
                            info.setDeliveryTypeName(AppUtils2.getJsonString(model, "Delivery_Type_Nm"));
                            info.setEventType(AppUtils2.getJsonString(model, "Delivery_Event_Type"));
                            info.setEventTypeName(AppUtils2.getJsonString(model, "Delivery_Event_Type_Nm"));
                            // Type "1" rows show " - " instead of Delivery_Box_Info, while
                            // Delivery_Box_Info_Nm is still stored for every row.
                            if (AppUtils2.getJsonString(model, "Delivery_Type").equals("1")) info.setBoxInfo(" - "); // 함번호 삭제.
                            else info.setBoxInfo(AppUtils2.getJsonString(model, "Delivery_Box_Info"));
                            info.setBoxInfoName(AppUtils2.getJsonString(model, "Delivery_Box_Info_Nm"));
                            // Arrive_Time is reformatted by AppUtils2.formatDate using the
                            // yyyy-MM-dd HH:mm:ss pattern.
                            info.setArriveTime(AppUtils2.formatDate(AppUtils2.getJsonString(model, "Arrive_Time"), "yyyy-MM-dd HH:mm:ss"));
                            adapter.addItem(info);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // The adapter is attached the first time rows arrive. Later pages notify it,
                        // because addItem appended to the same instance.
                        if (listView.getAdapter() != adapter) listView.setAdapter(adapter); // 처음엔 adpater를 생성한다.
                        else adapter.notifyDataSetChanged();

                    } else {
                        // Steps page back to the number before the last load more. Example: load
                        // more asks for page 4, it is empty, page returns to 3, and the next tap
                        // asks for 4 again.
                        page -= 1;
                        if (dialog == null) {
                            dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.delivery_title),
                                    getResources().getString(StringRes.no_data), dismissListener);
                            dialog.show();
                        }
                    }

                } else if (AppUtils2.getJsonString(jsonObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    // Access denied: the server's error name is shown, and confirming calls
                    // MainApplication.logout.
                    if (dialog == null) {
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.access_denied_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), retryListener);
                        dialog.show();
                    }
                } else {
                    // 그외의 경우.
                    if (dialog == null) {
                        // Other result codes show the server's error name; confirming goes back.
                        dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.delivery_title),
                                AppUtils2.getJsonString(jsonObject, ApiUrls.errorNameKey), backListener);
                        dialog.show();
                    }
                }

            } catch (JSONException e) {
                // A parse failure takes the same route as an empty page: the empty layout for page
                // 1, page lowered by one, and the no-data message that only closes itself.
                if (page == 1) { // 데이터가 없을때.
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                page -= 1;

                if (dialog == null) {
                    dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.delivery_title),
                            getResources().getString(StringRes.no_data), dismissListener);
                    dialog.show();
                }
            }
        } else {
            if (dialog == null) {
                // A null reply means the call failed; the network error message goes back on
                // confirm.
                dialog = new MessageDialog(this, LayoutRes.dialog_one_button, getString(StringRes.delivery_title),
                        getString(StringRes.network_error), backListener);
                dialog.show();
            }
        }
    }

    /**
     * Only closes the message and frees the field for the next one.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * Frees the field and then goes back.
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
     * Frees the field, then calls MainApplication.logout.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog = null;
            MainApplication.logout(NewDeliveryActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.delivery_back_button) {
            onBackPressed();
        } else if (id == ResourceIds.delivery_more_button) { // load more
            // Raised first so requestData sends the next page number; onResponse undoes this if
            // the page is empty or unreadable.
            page += 1;
            requestData(ApiUrls.deliveryCallListCode);
        }
    }

}
