/*
 * Shows a paged list of repair requests fetched from the server and lets the user open the write
 * screen or load further pages. onCreate and the more button call requestData, which sends the
 * current page number through ApiUrls.NetworkCall with this activity as the listener. onResponse
 * parses the Resources array into RepairItem objects, appends them to the adapter and switches
 * between the empty layout and the list. The page field is shared state: the more button
 * increments it before the request, and a page that brings no items or fails to parse decrements
 * it again.
 */
package com.kd.One.Info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.RepairListAdapter;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.model.RepairItem;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewRepairActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private ImageView backButton, writeButton;
    private Button loadMoreButton;
    private LinearLayout emptyLayout;
    private ListView listView;
    private RepairListAdapter adapter;
    private HomeNetPrefs prefs;
    private LoadingDialog progressDialog;
    private MessageDialog alertDialog;
    private String TAG = "NewRepairActivity";
    /**
     * 1-based number of the page last requested; it is sent as the request argument and decides
     * whether results attach the adapter (page 1) or are appended to it.
     */
    private int page = 1;

    /**
     * Shared by dialogs that only inform: closes the dialog and clears alertDialog so that the
     * null checks in onResponse let the next dialog appear.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    };

    /**
     * Used for server and network errors: after closing the dialog it leaves the screen, since the
     * list could not be loaded.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
            onBackPressed();
        }
    };

    /**
     * Used when the server reports access denied: closing the dialog logs the user out through
     * MainApplication.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
            MainApplication.logout(NewRepairActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewRepair);

        AppUtils2.setupActivity(NewRepairActivity.this);
        prefs = new HomeNetPrefs(this);
        progressDialog = new LoadingDialog(this);

        initViews();

        // The adapter starts empty and is attached to listView only when page 1 returns items in
        // onResponse.
        adapter = new RepairListAdapter(this);
        requestData(ApiUrls.repairCallListCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request was written, or changed or deleted in the detail screen: reload the list from
        // the first page
        if ((requestCode == AppUtils2.requestCodeWrite || requestCode == AppUtils2.detailRequestCode) && resultCode == RESULT_OK) {
            // A fresh adapter and page 1 are needed because addItem appends, so reusing the old
            // adapter would list the first page twice.
            adapter = new RepairListAdapter(this);
            listView.setAdapter(adapter);
            page = 1;
            requestData(ApiUrls.repairCallListCode);
        }
    }

    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.repairListBackButton);
        writeButton = (ImageView) findViewById(ResourceIds.repairListWriteButton);
        emptyLayout = findViewById(ResourceIds.repairListEmptyLayout);
        listView = findViewById(ResourceIds.repairListView);
        loadMoreButton = (Button) findViewById(ResourceIds.repairListMoreButton);

        backButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.repairListBackButton) {
            onBackPressed();
        } else if (id == ResourceIds.repairListWriteButton) {
            Intent intent = new Intent(NewRepairActivity.this, NewRepairWriteActivity.class);
            // The request code lets onActivityResult reload the list when the write screen returns
            // RESULT_OK.
            startActivityForResult(intent, AppUtils2.requestCodeWrite);
        } else if (id == ResourceIds.repairListMoreButton) {
            // The page advances before the request and onResponse steps it back if that page comes
            // back empty or unparsable, e.g. an empty page 3 sets page back to 2, so the next
            // press asks for 3 again.
            page++;
            requestData(ApiUrls.repairCallListCode);
        }
    }

    void requestData(String type) {
        if (type.equals(ApiUrls.repairCallListCode)) {
            ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(NewRepairActivity.this, NewRepairActivity.this, TAG, type);
            networkCall.execute(page + "");
        }
    }

    @Override
    public void onResponse(String type, String response) {
        // A null response counts as a network failure and is handled by the final else branch.
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);

                // The error code picks one of three branches: success fills the list, access
                // denied leads to logout, and any other code shows the server's error name and
                // leaves the screen.
                if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // A missing Resources key is treated like an empty array.
                    JSONArray dataArray = new JSONArray();
                    if (responseObject.has("Resources")) {
                        dataArray = responseObject.getJSONArray("Resources");
                    }

                    // Only an empty first page shows the empty layout; an empty later page keeps
                    // the items already loaded. Both cases then reach the no-data dialog in the
                    // else branch below.
                    if (dataArray.length() == 0 && page == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    int itemCount = dataArray.length();
                    if (itemCount > 0) {
                        for (int i = 0; i < itemCount; i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            RepairItem listItem = new RepairItem();

                            listItem.setDong(AppUtils2.getJsonString(obj, "Dong"));
                            listItem.setHo(AppUtils2.getJsonString(obj, "Ho"));
                            listItem.setRepairInfoSeq(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Repair_Info_Seq")));
                            listItem.setRepairType(AppUtils2.getJsonString(obj, "Repair_Type"));
                            listItem.setRepairTypeName(AppUtils2.getJsonString(obj, "Repair_Type_Name"));
                            listItem.setRepairRemark(AppUtils2.getJsonString(obj, "Repair_Remark"));
                            listItem.setRepairProgress(AppUtils2.getJsonString(obj, "Repair_Progress"));
                            listItem.setRepairProgressName(AppUtils2.getJsonString(obj, "Repair_Progress_Name"));
                            listItem.setRepairTime(AppUtils2.getJsonString(obj, "Repair_Time"));
                            listItem.setRegId(AppUtils2.getJsonString(obj, "Reg_Id"));
                            listItem.setRegDate(AppUtils2.getJsonString(obj, "Reg_Date"));

                            adapter.addItem(listItem);
                        }
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Page 1 attaches the adapter, which may be new after onActivityResult;
                        // later pages only notify the attached adapter of the appended rows.
                        if (page == 1) {
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        page--;
                        if (alertDialog == null) {
                            alertDialog = new MessageDialog(NewRepairActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getResources().getString(StringRes.noDataMessage), dismissListener);
                            alertDialog.show();
                        }
                    }
                } else if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairActivity.this, LayoutRes.dialogOneButton, getString(StringRes.accessDeniedTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), logoutListener);
                        alertDialog.show();
                    }
                } else {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), backListener);
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                // On a parse failure the empty layout is shown if this was the first page, and the
                // page is stepped back as for an empty result.
                if (page == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                page--;
                if (alertDialog == null) {
                    alertDialog = new MessageDialog(NewRepairActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getResources().getString(StringRes.noDataMessage), dismissListener);
                    alertDialog.show();
                }
            }
        } else {
            if (alertDialog == null) {
                alertDialog = new MessageDialog(NewRepairActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.networkErrorMessage), backListener);
                alertDialog.show();
            }
        }
    }
}
