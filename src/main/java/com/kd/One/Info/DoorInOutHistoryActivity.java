/*
 * Shows one list of door entry and exit events fetched from the server when the screen opens.
 * onCreate builds the views and adapter, then loadHistory starts a single request whose answer
 * arrives in onResponse. onResponse turns the EVENT_LIST array into DoorEvent rows, or shows the
 * empty view. Every error outcome goes through showCustomPopup, which keeps at most one
 * MessageDialog in popup. The three click listeners clear it through hideCustomPopup and then stay
 * on the screen, go back or log out; no further pages are ever requested.
 */
package com.kd.One.Info;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DoorInoutHistoryListAdapter;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.model.DoorEvent;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.MessageDialog;

public class DoorInOutHistoryActivity extends BaseActivity implements ResponseListener {

    /**
     * Passed into each NetworkCall along with the request code.
     */
    private String tag = "DoorInOutHistoryActivity";

    private DoorInoutHistoryListAdapter adapter;

    private LinearLayout layout;
    private ListView listView;

    private MessageDialog popup;

    /**
     * Used after a parse failure: it only closes the dialog, so the user stays on the screen with
     * the empty view.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
            onBackPressed();
        }
    };

    /**
     * Used for an access-denied answer; after closing the dialog it logs the user out through
     * MainApplication.logout.
     */
    private View.OnClickListener homeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
            MainApplication.logout(DoorInOutHistoryActivity.this);
        }
    };

    /**
     * Setting popup back to null is what lets showCustomPopup open the next dialog; without it
     * every later error would be silently dropped.
     */
    private void hideCustomPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Acts only on the history code, so any other code does nothing. It always sends "1", the only
     * page this screen asks for.
     */
    void loadHistory(String code) {
        if (code.equals(ApiUrls.inOutHistoryListCode)) {
            ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, tag, code);
            call.execute("1");
        }
    }

    private void showEmptyView() {
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * If a dialog is already showing, the new title, message and listener are discarded rather
     * than stacked.
     */
    private void showCustomPopup(String title, String message, View.OnClickListener listener) {
        if (popup == null) {
            popup = new MessageDialog(this, LayoutRes.dialog_message, title, message, listener);
            popup.show();
        }
    }

    @Override
    public void onResponse(String code, String result) {
        // A null result means no answer came back; the dialog's back listener leaves the screen.
        if (result != null) {
            try {
                JSONObject jobj = new JSONObject(result);
                String Code = AppUtils2.getJsonString(jobj, ApiUrls.errorCodeKey);
                // The success code leads to parsing; otherwise access denied is checked next, and
                // any other code falls to the generic error dialog.
                if (Code.equals(ApiUrls.resultCodeSuccess)) {
                    JSONArray jarr = null;
                    if (jobj.has("EVENT_LIST")) {
                        jarr = jobj.getJSONArray("EVENT_LIST");
                    }

                    // A missing EVENT_LIST counts as zero rows and ends in the empty view, the
                    // same as an empty array.
                    int resultCnt = (jarr == null) ? 0 : jarr.length();
                    if (resultCnt > 0) {
                        for (int i = 0; i < resultCnt; i++) {
                            JSONObject o = jarr.getJSONObject(i);
                            DoorEvent doorEvent = new DoorEvent();
                            doorEvent.setEventDate(AppUtils2.getJsonString(o, "Event_Date"));
                            doorEvent.setEventType(AppUtils2.getJsonString(o, "Event_Type"));
                            doorEvent.setEventTypeName(AppUtils2.getJsonString(o, "Event_TypeName"));
                            doorEvent.setEventUser(AppUtils2.getJsonString(o, "Event_User"));

                            adapter.addItem(doorEvent);
                        }

                        layout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // The first batch attaches the adapter to the list; a later batch only
                        // refreshes the adapter that is already attached.
                        if (listView.getAdapter() != null) {
                            adapter.notifyDataSetChanged();
                        }
                        else {
                            listView.setAdapter(adapter);
                        }
                    }
                    else {
                        // Only the empty layout is made visible; the list's own visibility is left
                        // as the layout file sets it.
                        showEmptyView();
                    }

                }
                else if (AppUtils2.getJsonString(jobj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    showCustomPopup(getString(StringRes.access_denied_title), AppUtils2.getJsonString(jobj, ApiUrls.errorNameKey), homeListener);
                }
                else {
                    showCustomPopup(getString(StringRes.door_history_title), AppUtils2.getJsonString(jobj, ApiUrls.errorNameKey), backListener);
                }
            }
            catch (JSONException e) {
                // A malformed body shows both the empty view and a dialog with closeListener, so
                // the screen stays open.
                showEmptyView();
                showCustomPopup(getString(StringRes.door_history_title), e.getMessage(), closeListener);
            }
        }
        else {
            showCustomPopup(getString(StringRes.door_history_title), getString(StringRes.no_response_message), backListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_door_in_out_history);
        // When isAppBlocked reports true, onCreate stops after setting the layout, so no listeners
        // are wired and no history is loaded.
        boolean failed = AppUtils2.isAppBlocked(this);
        if (failed) {
            return;
        }

        findViewById(ResourceIds.door_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(ResourceIds.door_history_title)).setText(StringRes.door_history_title);

        layout = (LinearLayout) findViewById(ResourceIds.empty_layout);
        listView = (ListView) findViewById(ResourceIds.door_history_list);
        // The adapter must exist before loadHistory, because onResponse adds rows to it.
        adapter = new DoorInoutHistoryListAdapter(this);

        loadHistory(ApiUrls.inOutHistoryListCode);
    }

}
