/*
 * Shows a paged list of votes fetched from the server. onCreate binds the views, creates an empty
 * VoteListAdapter and calls requestVotes, which sends the current pageNumber through
 * ApiUrls.NetworkCall; the reply comes back to onResponse because this activity is the
 * ResponseListener. onResponse turns the "Resources" array into VoteItem rows for the adapter, or
 * opens a MessageDialog when the reply is empty, denied, failed or unreadable. The more button
 * raises pageNumber before it asks again, and a RESULT_OK result for AppUtils2.voteRequestCode
 * starts over from page 1 with a new adapter. popupDialog is shared: a dialog opens only while it
 * is null, and each dialog listener sets it back to null.
 */
package com.kd.One.Info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.VoteListAdapter;
import dialog.MessageDialog;
import app.model.VoteItem;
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

public class NewVoteActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Label handed to every NetworkCall this screen creates.
     */
    private String tag = "NewVoteActivity";

    private ImageView backButton;
    private LinearLayout emptyView;
    private ListView voteList;
    private Button loadMoreButton;

    private VoteListAdapter voteAdapter;

    private HomeNetPrefs apiHelper;
    private MessageDialog popupDialog;

    /**
     * One-based page number, sent as the only argument of each list request. It stays in step with
     * the rows the adapter holds because failed or empty pages move it back.
     */
    private int pageNumber = 1;

    @Override
    public void onResponse(String code, String result) {
        // A null result counts as a network failure, and its dialog only offers a way back out of
        // the screen.
        if (result != null) {
            try {
                JSONObject resultObject = new JSONObject(result);

                // The reply's error-code field decides the branch. A reply without a "Resources"
                // key is handled like an empty array.
                if (AppUtils2.getJsonString(resultObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    JSONArray items = new JSONArray();

                    if (resultObject.has("Resources"))
                        items = resultObject.getJSONArray("Resources");

                    // The empty layout appears only for an empty first page. An empty later page
                    // keeps the rows already on screen.
                    if (items.length() == 0 && pageNumber == 1)
                        emptyView.setVisibility(View.VISIBLE);

                    int itemCount = items.length();
                    // Example: after page 3 has loaded, a tap sets 4, and zero rows bring it back
                    // to 3. If the first load is empty, the value drops to 0, so the first tap on
                    // more asks for page 1 again.
                    if (itemCount == 0) pageNumber -= 1;

                    if (itemCount > 0) {
                        for (int i = 0; i < itemCount; i++) {
                            JSONObject itemObject = items.getJSONObject(i);

                            VoteItem voteItem = new VoteItem();
                            // Only the master code goes through normalizeCode. The other fields
                            // are stored as they are read.
                            voteItem.setMasterCode(AppUtils2.normalizeCode(AppUtils2.getJsonString(itemObject, "Vote_Info_Master_Cd")));
                            voteItem.setTitle(AppUtils2.getJsonString(itemObject, "Vote_Info_Title"));
                            voteItem.setFlag(AppUtils2.getJsonInt(itemObject, "Vote_Info_Flag"));
                            voteItem.setDescription(AppUtils2.getJsonString(itemObject, "Vote_Info_Description"));
                            voteItem.setStartDate(AppUtils2.getJsonString(itemObject, "Vote_Info_Start_Date"));
                            voteItem.setEndDate(AppUtils2.getJsonString(itemObject, "Vote_Info_End_Date"));
                            voteItem.setSystem(AppUtils2.getJsonString(itemObject, "Vote_Info_System"));
                            voteItem.setSystemName(AppUtils2.getJsonString(itemObject, "Vote_Info_System_Name"));
                            voteItem.setDetailFlag(AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Flag"));

                            voteAdapter.addItem(voteItem);
                        }

                        emptyView.setVisibility(View.GONE);
                        voteList.setVisibility(View.VISIBLE);

                        // The same adapter keeps collecting rows across pages. It is attached on
                        // page 1, and later pages only notify it that its data changed.
                        if (pageNumber == 1)
                            voteList.setAdapter(voteAdapter);
                        else
                            voteAdapter.notifyDataSetChanged();
                    } else if (popupDialog == null) {
                        // An empty page also opens a no-data dialog that only dismisses, unless
                        // another dialog is already showing.
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.dialogMessage,
                                getString(StringRes.titleError),
                                getResources().getString(StringRes.noDataMessage),
                                dismissListener
                        );
                        popupDialog.show();
                    }
                } else if (AppUtils2.getJsonString(resultObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    // Access denied shows the server's error name, and confirming it logs out.
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.dialogMessage,
                                getString(StringRes.titleLoginRequired),
                                AppUtils2.getJsonString(resultObject, ApiUrls.errorNameKey),
                                logoutListener
                        );
                        popupDialog.show();
                    }
                } else {
                    // Any other error code shows the server's error name, and confirming it leaves
                    // the screen.
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.dialogMessage,
                                getString(StringRes.titleError),
                                AppUtils2.getJsonString(resultObject, ApiUrls.errorNameKey),
                                backListener
                        );
                        popupDialog.show();
                    }
                }
            } catch (JSONException e) {
                // Unreadable JSON is treated like an empty page: the empty layout appears on the
                // first page, pageNumber steps back, and the no-data dialog opens.
                if (pageNumber == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                pageNumber -= 1;
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.dialogMessage,
                            getString(StringRes.titleError),
                            getResources().getString(StringRes.noDataMessage),
                            dismissListener
                    );
                    popupDialog.show();
                }
            }
        } else {
            if (popupDialog == null) {
                popupDialog = new MessageDialog(
                        this,
                        LayoutRes.dialogMessage,
                        getString(StringRes.titleError),
                        getString(StringRes.messageNetworkError),
                        backListener
                );
                popupDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful vote result the list is rebuilt from nothing. A fresh adapter drops
        // the old rows, and page 1 is requested; its reply attaches that adapter again.
        if (requestCode == AppUtils2.voteRequestCode && resultCode == RESULT_OK) {
            voteAdapter = new VoteListAdapter(this);
            voteList.setAdapter(voteAdapter);
            pageNumber = 1;
            requestVotes(ApiUrls.voteCallListCode);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ResourceIds.voteBackButton) {
            onBackPressed();
        } else if (viewId == ResourceIds.voteMoreButton) {
            // The page is advanced before the request, because requestVotes sends the current
            // pageNumber. A page that brings no rows or fails steps it back, so the next tap asks
            // for it again.
            pageNumber += 1;
            requestVotes(ApiUrls.voteCallListCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewVote);
        AppUtils2.setupActivity(this);

        apiHelper = new HomeNetPrefs(this);

        initViews();

        voteAdapter = new VoteListAdapter(this);
        requestVotes(ApiUrls.voteCallListCode);
    }

    /**
     * Must run before any request, because onResponse writes to emptyView and voteList. Both
     * buttons are routed to onClick.
     */
    void initViews() {
        backButton = findViewById(ResourceIds.voteBackButton);
        emptyView = findViewById(ResourceIds.voteEmptyLayout);

        voteList = findViewById(ResourceIds.voteListView);
        loadMoreButton = findViewById(ResourceIds.voteMoreButton);

        backButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    /**
     * Only the list request code sends anything; any other code is ignored. The page number goes
     * as a string argument.
     */
    void requestVotes(String requestCode) {
        if (requestCode.equals(ApiUrls.voteCallListCode)) {
            new ApiUrls.NetworkCall(this, this, tag, requestCode).execute(pageNumber + "");
        }
    }

    /**
     * Each dialog listener dismisses popupDialog and sets it to null so a later reply can open a
     * new dialog. backListener then leaves the screen, and logoutListener calls
     * MainApplication.logout.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;

            onBackPressed();
        }
    };

    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;

            MainApplication.logout(NewVoteActivity.this);
        }
    };
}
