/*
 * Loads one repair request identified by the seqNum intent extra, displays it, and lets the user
 * who registered it edit or delete it. requestData sends either a fetch or a delete request for
 * that sequence number. On a fetch, onResponse fills the text views and the repair* fields; on a
 * delete, it confirms with a dialog that finishes the screen. The stored fields feed the
 * bottom-sheet menu: repairProgress gates edit and delete, and the other values are passed to the
 * write screen. The changed flag and finishListener report RESULT_OK to the caller, and
 * NewRepairActivity reloads its list on that result.
 */
package com.kd.One.Info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Main.MainApplication;
import com.kd.One.naviencall.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.LoadingDialog;
import dialog.MessageDialog;

public class NewRepairDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private ImageView backButton, menuButton;
    private TextView nameView, dateView, typeView, progressView, remarkView;
    private HomeNetPrefs prefs;
    private LoadingDialog progressDialog;
    private MessageDialog alertDialog;
    private String TAG = "NewRepairDetailActivity";
    /**
     * Set when the write screen returned RESULT_OK; onBackPressed then reports RESULT_OK so the
     * caller can refresh.
     */
    private boolean changed = false;
    /**
     * These start empty, so until the first fetch succeeds repairProgress is not "1" and the menu
     * refuses edit and delete.
     */
    private String repairInfoSeq = "", repairType = "", repairTypeName = "", repairRemark = "", repairProgress = "", regId = "", regDate = "",
            seqNum = "", seqNumKey = "seqNum", regName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewRepairDetail);

        AppUtils2.setupActivity(NewRepairDetailActivity.this);
        prefs = new HomeNetPrefs(this);
        progressDialog = new LoadingDialog(this);

        initViews();
        requestData(ApiUrls.repairCallSeqCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After an edit the record is fetched again so the views and stored fields show the new
        // values.
        if (requestCode == AppUtils2.requestCodeWrite && resultCode == RESULT_OK) {
            changed = true;
            requestData(ApiUrls.repairCallSeqCode);
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers the result to the caller.
        if (changed)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.repairDetailBackButton);
        menuButton = (ImageView) findViewById(ResourceIds.repairDetailMenuButton);
        nameView = (TextView) findViewById(ResourceIds.repairDetailNameText);
        dateView = (TextView) findViewById(ResourceIds.repairDetailDateText);
        typeView = (TextView) findViewById(ResourceIds.repairDetailTypeText);
        progressView = (TextView) findViewById(ResourceIds.repairDetailProgressText);
        remarkView = (TextView) findViewById(ResourceIds.repairDetailRemarkText);
        // Lets a long remark scroll inside its TextView.
        remarkView.setMovementMethod(new ScrollingMovementMethod());

        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.repairDetailBackButton) {
            onBackPressed();
        } else if (id == ResourceIds.repairDetailMenuButton) {
            showMenu();
        }
    }

    /**
     * Closes the dialog and clears alertDialog so the null checks elsewhere let the next dialog
     * appear; it is also the cancel button of the delete confirmation.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    };

    /**
     * Confirm button of the delete confirmation: closes the dialog and sends the delete request
     * for the current seqNum.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
            requestData(ApiUrls.repairSeqDeleteCode);
        }
    };

    /**
     * Follows a completed delete: reports RESULT_OK and closes the screen, since the record has
     * been removed.
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alertDialog.dismiss();
            alertDialog = null;
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Used for server and network errors: goes back through onBackPressed, so a RESULT_OK earned
     * by an earlier edit is still reported.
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
            MainApplication.logout(NewRepairDetailActivity.this);
        }
    };

    /**
     * Builds a bottom sheet with edit, delete and cancel buttons. Each button first dismisses the
     * sheet; edit and delete then check repairProgress from the last fetch.
     */
    void showMenu() {
        final Dialog dialog = new BottomSheetDialog(NewRepairDetailActivity.this, StyleRes.bottomSheetDialogTheme);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LayoutRes.bottomSheetRepairMenu, null);

        Button editButton = layout.findViewById(ResourceIds.repairMenuEditButton);
        Button deleteButton = layout.findViewById(ResourceIds.repairMenuDeleteButton);
        Button cancelButton = layout.findViewById(ResourceIds.repairMenuCancelButton);

        dialog.setContentView(layout);
        dialog.show();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only requests still in progress state "1" may be edited
                if (repairProgress.equals("1")) {
                    Intent intent = new Intent(NewRepairDetailActivity.this, NewRepairWriteActivity.class);
                    // The write screen receives the current type and remark, the remark under the
                    // key repairName, plus repairInfoSeq. The result returns to onActivityResult
                    // under requestCodeWrite.
                    intent.putExtra("repairType", repairType);
                    intent.putExtra("repairTypeName", repairTypeName);
                    intent.putExtra("repairName", repairRemark);
                    intent.putExtra("repairInfoSeq", repairInfoSeq);
                    startActivityForResult(intent, AppUtils2.requestCodeWrite);
                } else {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.cannotModifyMessage), dismissListener);
                        alertDialog.show();
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion follows the same progress rule as editing and goes through a two-button
                // confirmation whose confirm button is retryListener.
                if (repairProgress.equals("1")) {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogTwoButton, getString(StringRes.dialogTitle), getString(StringRes.deleteConfirmMessage), getString(StringRes.cancelButtonText), getString(StringRes.confirmButtonText), dismissListener, retryListener);
                        alertDialog.show();
                    }
                } else {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.cannotModifyMessage), dismissListener);
                        alertDialog.show();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    void requestData(String type) {
        // The sequence number is read from the intent again on every call and passed through
        // checkNull, so fetch and delete both target the record this screen was opened with.
        seqNum = AppUtils2.checkNull(getIntent().getStringExtra(seqNumKey));

        // Both request types send the same argument; only the type string tells the call and
        // onResponse which action it is.
        if (type.equals(ApiUrls.repairCallSeqCode)) {
            ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(NewRepairDetailActivity.this, NewRepairDetailActivity.this, TAG, type);
            networkCall.execute(seqNum);
        } else if (type.equals(ApiUrls.repairSeqDeleteCode)) {
            ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(NewRepairDetailActivity.this, NewRepairDetailActivity.this, TAG, type);
            networkCall.execute(seqNum);
        }
    }

    @Override
    public void onResponse(String type, String response) {
        if (response != null) {
            try {
                JSONObject responseObject = new JSONObject(response);

                // For both request types, access denied leads to logout and any other error code
                // shows the server's error name and leaves the screen.
                if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    if (type.equals(ApiUrls.repairCallSeqCode)) {
                        JSONArray dataArray = new JSONArray();
                        if (responseObject.has("Resources")) {
                            dataArray = responseObject.getJSONArray("Resources");
                        }

                        // An empty or missing Resources array makes getJSONObject(0) throw
                        // JSONException, which ends in the network error dialog and leaves the
                        // screen.
                        JSONObject obj = dataArray.getJSONObject(0);
                        nameView.setText(AppUtils2.getJsonString(obj, "Reg_Nm"));
                        // Only the displayed date is formatted with this pattern; regDate below
                        // keeps the raw value.
                        dateView.setText(AppUtils2.formatDate(AppUtils2.getJsonString(obj, "Reg_Date"), "yyyy-MM-dd HH:mm:ss"));
                        typeView.setText(AppUtils2.getJsonString(obj, "Repair_Type_Name"));
                        progressView.setText(AppUtils2.getJsonString(obj, "Repair_Progress_Name"));
                        // The remark is rendered as HTML for display, but repairRemark keeps the
                        // raw string that the edit intent passes on.
                        remarkView.setText(Html.fromHtml(AppUtils2.getJsonString(obj, "Repair_Remark")));
                        repairInfoSeq = AppUtils2.getJsonString(obj, "Repair_Info_Seq");
                        repairProgress = AppUtils2.getJsonString(obj, "Repair_Progress");
                        repairRemark = AppUtils2.getJsonString(obj, "Repair_Remark");
                        regDate = AppUtils2.getJsonString(obj, "Reg_Date");
                        repairType = AppUtils2.getJsonString(obj, "Repair_Type");
                        repairTypeName = AppUtils2.getJsonString(obj, "Repair_Type_Name");
                        regId = AppUtils2.getJsonString(obj, "Reg_Id");
                        regName = AppUtils2.getJsonString(obj, "Reg_Nm");

                        // The menu is shown only to the user who registered the request
                        String theId = prefs.getUserId();
                        if (!TextUtils.equals(regId, theId)) {
                            menuButton.setVisibility(View.INVISIBLE);
                        } else {
                            menuButton.setVisibility(View.VISIBLE);
                        }
                    } else if (type.equals(ApiUrls.repairSeqDeleteCode)) {
                        // A successful delete shows a completion dialog whose finishListener
                        // returns RESULT_OK and closes the screen.
                        if (alertDialog == null) {
                            alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.deleteCompleteMessage), finishListener);
                            alertDialog.show();
                        }
                    }
                } else if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeAccessDenied)) {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.accessDeniedTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), logoutListener);
                        alertDialog.show();
                    }
                } else {
                    if (alertDialog == null) {
                        alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), backListener);
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                // A response that is not valid JSON, or has no record, is reported as a network
                // error and the screen is left.
                if (alertDialog == null) {
                    alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.networkErrorMessage), backListener);
                    alertDialog.show();
                }
            }
        } else {
            if (alertDialog == null) {
                alertDialog = new MessageDialog(NewRepairDetailActivity.this, LayoutRes.dialogOneButton, getString(StringRes.dialogTitle), getString(StringRes.networkErrorMessage), backListener);
                alertDialog.show();
            }
        }
    }
}
