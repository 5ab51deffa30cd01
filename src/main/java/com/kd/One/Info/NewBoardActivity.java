/*
 * Lists community board posts page by page and lets the user open the write screen. loadBoard
 * sends pageNo with the board list request, and onResponse parses the Resources array into
 * BoardItem rows added to adapter. Page 1 attaches the adapter to the list, while later pages only
 * refresh it. A successful write or detail result in onActivityResult replaces the adapter and
 * reloads from page 1, so old rows are dropped. Error dialogs are kept one at a time in popup, and
 * the listeners dismiss it and then stay, go back or log out.
 */
package com.kd.One.Info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.BoardListAdapter;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.Logger;
import app.network.ResponseListener;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.model.BoardItem;

import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewBoardActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    private String tag = "NewBoardActivity";

    private ImageView backButton;
    private ImageView writeButton;

    /**
     * Page numbers start at 1. The first load sends "1", and each more tap increments before
     * loading, so the first tap sends "2". A page that brings no rows or fails steps it back, so
     * the next tap asks for that page again.
     */
    private int pageNo = 1;

    private BoardListAdapter adapter;
    private LinearLayout emptyLayout;
    private ListView listView;
    private Button moreButton;


    private HomeNetPrefs session;

    private LoadingDialog loadingDialog;
    private MessageDialog popup;

    /**
     * Used for access-denied answers; after closing the dialog it logs the user out through
     * MainApplication.logout.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;

            MainApplication.logout(NewBoardActivity.this);
        }
    };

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

    @Override
    public void onResponse(String code, String result) {
        if (result != null) {
            try {
                // The whole response body is written to the error log before parsing.
                Logger.logError("NewBoardActivity mResult :\n" + result);
                JSONObject jobj = new JSONObject(result);

                String errorCode = AppUtils2.getJsonString(jobj, ApiUrls.errorCodeKey);

                if (errorCode.equals(ApiUrls.resultCodeSuccess)) {
                    JSONArray jarr = null;
                    if (jobj.has("Resources")) {
                        jarr = jobj.getJSONArray("Resources");
                    }

                    // On an empty first page the list is hidden and the adapter is attached, so
                    // after a reload the new, empty adapter replaces the old rows. The else branch
                    // below then drops pageNo to 0 and opens the no-data dialog.
                    if ((jarr == null || jarr.length() == 0) && pageNo == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    }

                    if (jarr != null && jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject obj = jarr.getJSONObject(i);

                            BoardItem item = new BoardItem();

                            // These five text fields go through AppUtils2.checkNull; the
                            // registrant id, file path and view count are stored exactly as
                            // getJsonString returns them.
                            item.setSeq(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Notice_Board_Seq")));
                            item.setType(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Notice_Board_Type")));
                            item.setContents(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Notice_Board_Contents")));
                            item.setTitle(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Notice_Board_Title")));
                            item.setImportance(AppUtils2.checkNull(AppUtils2.getJsonString(obj, "Notice_Importance")));

                            item.setRegId(AppUtils2.getJsonString(obj, "Reg_Id"));
                            // The registration date is rewritten through AppUtils2.formatDate with
                            // this pattern.
                            item.setRegDate(AppUtils2.formatDate(
                                    AppUtils2.getJsonString(obj, "Reg_Date"), "yyyy-MM-dd HH:mm:ss"));

                            item.setFilePath(AppUtils2.getJsonString(obj, "Notice_Board_File_Path"));
                            item.setViews(AppUtils2.getJsonString(obj, "Notice_Views"));

                            adapter.addItem(item);
                        }

                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        // For example, page 1 attaches the adapter after a first load or a reload,
                        // and page 2 only notifies it that rows were appended.
                        if (pageNo == 1) {
                            listView.setAdapter(adapter);
                        }
                        else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        // For example, a tap raises pageNo to 3; an empty answer brings it back to
                        // 2, so the next tap asks for 3 again.
                        pageNo--;
                        if (popup == null) {
                            popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.board_title),
                                    getResources().getString(StringRes.board_no_data_message), closeListener);
                            popup.show();
                        }
                    }
                }
                else if (AppUtils2.getJsonString(jobj, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.access_denied_title),
                                AppUtils2.getJsonString(jobj, ApiUrls.errorNameKey), retryListener);
                        popup.show();
                    }
                }
                else {
                    if (popup == null) {
                        popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.board_title),
                                AppUtils2.getJsonString(jobj, ApiUrls.errorNameKey), backListener);
                        popup.show();
                    }
                }
            }
            catch(JSONException e) {
                // A parse failure on the first page shows the empty layout; on later pages the
                // loaded rows stay.
                if (pageNo == 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Steps back for the same reason as an empty page, so the next tap repeats the
                // failed page.
                pageNo--;
                if (popup == null) {
                    popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.board_title),
                            getResources().getString(StringRes.board_no_data_message), closeListener);
                    popup.show();
                }
            }
        }
        else {
            // A null result means no answer came back; backListener leaves the screen once the
            // dialog is closed.
            if (popup == null) {
                popup = new MessageDialog(this, LayoutRes.dialog_message, getString(StringRes.board_title),
                        getString(StringRes.no_response_message), backListener);
                popup.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 글쓰기 또는 상세(수정/삭제) 요청이었던 경우
        if ((requestCode == AppUtils2.REQUEST_CODE_WRITE || requestCode == AppUtils2.REQUEST_CODE_DETAIL) && resultCode == RESULT_OK) {
            // After a successful write, edit or delete the list is rebuilt. The new adapter drops the old rows,
            // and pageNo 1 makes the response attach it to the list.
            adapter = new BoardListAdapter(this);
            pageNo = 1;

            loadBoard();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.board_back) {
            onBackPressed();
        }
        else if (id == ResourceIds.board_write) {
            Intent intent = new Intent(this, NewBoardWriteActivity.class);
            // The write screen is opened with the "community" extra set to true.
            intent.putExtra("community", true);
            // The result comes back in onActivityResult, which reloads the list on RESULT_OK.
            startActivityForResult(intent, AppUtils2.REQUEST_CODE_WRITE);
        }
        else if (id == ResourceIds.board_more_button) {
            // The number is raised before loading; onResponse lowers it again if the page brings
            // nothing or fails.
            pageNo++;
            loadBoard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_new_board);
        AppUtils2.isAppBlocked(this);

        session = new HomeNetPrefs(this);
        loadingDialog = new LoadingDialog(this);
        initViews();

        // The adapter must exist before loadBoard, because onResponse adds rows to it and attaches
        // it on page 1.
        adapter = new BoardListAdapter(this);
        pageNo = 1;

        loadBoard();
    }

    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.board_back);
        writeButton = (ImageView) findViewById(ResourceIds.board_write);
        emptyLayout = (LinearLayout) findViewById(ResourceIds.board_empty_layout);
        listView = (ListView) findViewById(ResourceIds.board_list);
        moreButton = (Button) findViewById(ResourceIds.board_more_button);

        backButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * pageNo is sent as a decimal string, such as "2".
     */
    void loadBoard() {
        ApiUrls.NetworkCall call = new ApiUrls.NetworkCall(this, this, tag, ApiUrls.boardListCode);
        call.execute("" + pageNo);
    }

}
