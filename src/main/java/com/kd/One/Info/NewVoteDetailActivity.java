/*
 * Shows one vote's details from intent extras and opens the voting screen for it. initViews copies
 * the extras into both the fields and the text views, and onClick passes those fields to
 * NewVotingActivity with AppUtils2.voteRequestCode. When that screen returns RESULT_OK,
 * voteChanged is set, and onBackPressed later hands RESULT_OK back to the caller so the list can
 * reload. If onResponse is called as the ResponseListener, it refills the fields from the first
 * "Resources" element or opens a MessageDialog; it does not update the views. popupDialog is shown
 * only while it is null, and each dialog listener clears it.
 */
package com.kd.One.Info;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dialog.MessageDialog;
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

public class NewVoteDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private String tag = "NewVoteDetailActivity";

    private ImageView backButton;
    private TextView subjectView;
    private TextView systemNameView;
    private TextView flagView;
    private TextView dateView;
    private TextView descriptionView;
    private Button actionButton;

    private HomeNetPrefs apiHelper;
    private MessageDialog popupDialog;

    /**
     * Set when the voting screen reports success, and read by onBackPressed to decide the result
     * returned to the caller.
     */
    private boolean voteChanged = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss");

    /**
     * Vote fields, filled from intent extras in initViews or from a reply in onResponse, and
     * forwarded to the voting screen. voteNo is kept exactly as received; NewVotingActivity
     * normalizes it when it reads the "no" extra.
     */
    private String voteNo = "";
    private String title = "";
    private int voteFlag = 0;
    private String description = "";
    private String startDate = "";
    private String endDate = "";
    private String voteSystem = "";
    private String voteSystemName = "";
    private int detailFlag = 0;

    @Override
    public void onResponse(String code, String result) {
        if (result != null) {
            try {
                JSONObject resultObject = new JSONObject(result);

                if (AppUtils2.getJsonString(resultObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // No Error
                    JSONArray itemList = null;
                    if (resultObject.has("Resources"))
                        itemList = resultObject.getJSONArray("Resources");

                    // Only the first element of "Resources" is read; any further elements are
                    // ignored.
                    JSONObject itemObject = itemList.getJSONObject(0);

                    // The success branch only stores values into the fields; the text views keep
                    // what initViews put there.
                    voteNo = AppUtils2.getJsonString(itemObject, "Vote_Info_Master_Cd");
                    title = AppUtils2.getJsonString(itemObject, "Vote_Info_Title");
                    voteFlag = AppUtils2.getJsonInt(itemObject, "Vote_Info_Flag");
                    description = AppUtils2.getJsonString(itemObject, "Vote_Info_Description");
                    startDate = AppUtils2.getJsonString(itemObject, "Vote_Info_Start_Date");
                    endDate = AppUtils2.getJsonString(itemObject, "Vote_Info_End_Date");
                    voteSystem = AppUtils2.getJsonString(itemObject, "Vote_Info_System");
                    voteSystemName = AppUtils2.getJsonString(itemObject, "Vote_Info_System_Name");
                    detailFlag = AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Flag");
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
                // Unreadable JSON is reported with the network-error message, and confirming it
                // leaves the screen.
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
        } else {
            // A null result is a network failure, and confirming it leaves the screen.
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

        // Only records that a vote was saved. The result is passed up later, when the user goes
        // back.
        if (requestCode == AppUtils2.voteRequestCode && resultCode == RESULT_OK) {
            voteChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK must be set before super.onBackPressed finishes the activity, or the caller
        // would not see it. Without a change, Android's default canceled result is returned.
        if (voteChanged)
            setResult(RESULT_OK);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceIds.voteDetailBackButton) {
            onBackPressed();
        } else if (viewId == ResourceIds.voteDetailButton) {
            // The voting screen uses voteInfoSystem "2" to choose check boxes over radio buttons,
            // and voteInfoFlag 1 to allow input. The dates sent are the ones already reformatted
            // in initViews, not the raw extras.
            Intent voteIntent = new Intent(this, NewVotingActivity.class);
            voteIntent.putExtra("no", voteNo);
            voteIntent.putExtra("voteInfoSystemNm", voteSystemName);
            voteIntent.putExtra("voteInfoSystem", voteSystem);
            voteIntent.putExtra("startDate", startDate);
            voteIntent.putExtra("endDate", endDate);
            voteIntent.putExtra("voteInfoFlag", voteFlag);

            startActivityForResult(voteIntent, AppUtils2.voteRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewVoteDetail);
        AppUtils2.setupActivity(this);

        apiHelper = new HomeNetPrefs(this);

        initViews();
    }

    void initViews() {
        backButton = findViewById(ResourceIds.voteDetailBackButton);
        subjectView = findViewById(ResourceIds.voteDetailSubject);
        systemNameView = findViewById(ResourceIds.voteDetailSystemName);
        flagView = findViewById(ResourceIds.voteDetailFlag);
        dateView = findViewById(ResourceIds.voteDetailDate);
        descriptionView = findViewById(ResourceIds.voteDetailDescription);
        actionButton = findViewById(ResourceIds.voteDetailButton);

        // Lets a long description scroll inside its own TextView.
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        backButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // Each extra is optional. A missing one leaves the field at its default and the view with
        // its layout text.
        if (getIntent().hasExtra("subject")) {
            title = getIntent().getStringExtra("subject");
            subjectView.setText(title);
        }

        if (getIntent().hasExtra("voteInfoSystemNm")) {
            voteSystemName = getIntent().getStringExtra("voteInfoSystemNm");
            systemNameView.setText(voteSystemName);
        }

        if (getIntent().hasExtra("voteInfoSystem")) {
            voteSystem = getIntent().getStringExtra("voteInfoSystem");
        }

        if (getIntent().hasExtra("description")) {
            description = getIntent().getStringExtra("description");
            // The description is rendered as HTML rather than plain text.
            descriptionView.setText(Html.fromHtml(description));
        }

        if (getIntent().hasExtra("voteInfoFlag")) {
            voteFlag = getIntent().getIntExtra("voteInfoFlag", 0);
            // Flag 1 shows the required label. Any other value shows the optional label and
            // changes the action button's text to the vote text.
            if (voteFlag == 1) {
                flagView.setText(getString(StringRes.statusRequired));
            } else {
                flagView.setText(getString(StringRes.statusOptional));
                actionButton.setText(getString(StringRes.actionVote));
            }
        }

        if (getIntent().hasExtra("voteInfoDetailFlag")) {
            detailFlag = getIntent().getIntExtra("voteInfoDetailFlag", 0);
        }

        // Dates are shown only when both extras exist. Each one goes through AppUtils2.formatDate
        // with the pattern "yyyy-MM-dd", and they are joined as "start ~ end".
        if (getIntent().hasExtra("startDate") &&
        getIntent().hasExtra("endDate")) {
            startDate = AppUtils2.formatDate(getIntent().getStringExtra("startDate"), "yyyy-MM-dd");
            endDate = AppUtils2.formatDate(getIntent().getStringExtra("endDate"), "yyyy-MM-dd");
            dateView.setText(startDate + " ~ " + endDate);
        }

        // The vote number is read last, but no earlier step depends on it; onClick and
        // editListener send it on.
        if (getIntent().hasExtra("no")) {
            voteNo = getIntent().getStringExtra("no");
        }
    }

    /**
     * Only closes the dialog and clears popupDialog so the next one can open.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;
        }
    };

    /**
     * Reopens the voting screen as a retry. It sends the same extras as onClick plus voteRetry set
     * to true, which makes NewVotingActivity show its retry title; the result still arrives under
     * voteRequestCode.
     */
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;

            Intent voteIntent = new Intent(NewVoteDetailActivity.this, NewVotingActivity.class);
            voteIntent.putExtra("no", voteNo);
            voteIntent.putExtra("no", voteNo);
            voteIntent.putExtra("voteInfoSystemNm", voteSystemName);
            voteIntent.putExtra("voteInfoSystem", voteSystem);
            voteIntent.putExtra("startDate", startDate);
            voteIntent.putExtra("endDate", endDate);
            voteIntent.putExtra("voteInfoFlag", voteFlag);
            voteIntent.putExtra("voteRetry", true);

            startActivityForResult(voteIntent, AppUtils2.voteRequestCode);
        }
    };

    /**
     * Closes the dialog, clears popupDialog, then leaves through onBackPressed, so a recorded
     * change is still reported.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;

            onBackPressed();
        }
    };

    /**
     * Closes the dialog and clears popupDialog before MainApplication.logout takes over.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupDialog.dismiss();
            popupDialog = null;

            MainApplication.logout(NewVoteDetailActivity.this);
        }
    };
}
