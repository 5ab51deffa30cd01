/*
 * Lets the user view and cast choices for one vote. onCreate reads the extras: voteInfoFlag 1
 * enables input and shows the submit button, and "no" gives the normalized vote number. It then
 * requests the vote's details, and onResponse adds one row per "Resources" element, as check boxes
 * when voteInfoSystem is "2" and as radio buttons otherwise. selectedIds holds the chosen detail
 * codes as strings; it is filled by rows the server marks as chosen and by the user's taps. The
 * submit button sends those codes with voteSaveCode, and a saved reply returns RESULT_OK to the
 * caller. popupDialog opens only while it is null and is cleared by hideCustomPopup.
 */
package com.kd.One.Info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dialog.MessageDialog;
import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.kd.One.Main.MainApplication;
import com.kd.One.R;
import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewVotingActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private String tag = "NewVotingActivity";

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout itemContainer;
    private Button submitButton;

    private HomeNetPrefs apiHelper;
    private MessageDialog popupDialog;

    /**
     * Three lists in step for radio rows: index i in each holds the button, title and count view
     * of the row added at loop index i. The click handler uses them to reset every other row.
     */
    private ArrayList radioButtons = new ArrayList();
    private ArrayList itemTitleViews = new ArrayList();
    private ArrayList itemCountViews = new ArrayList();

    /**
     * Detail codes currently chosen, kept as strings so that remove and contains match by value.
     * Its toString output is flattened into the save request.
     */
    private ArrayList selectedIds = new ArrayList();

    /**
     * True only when voteInfoFlag is 1. It decides whether rows can be changed and whether an
     * earlier choice triggers the retry question.
     */
    private boolean multipleChoice = false;

    private String voteNo = "";

    @Override
    public void onResponse(String code, String result) {
        if (result != null) {
            try {
                JSONObject resultObject = new JSONObject(result);

                if (AppUtils2.getJsonString(resultObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // The request code tells which call replied. The detail call builds rows; any
                    // other successful code is taken as the save reply.
                    if (code.equals(ApiUrls.voteCallDetailCode)) {
                        JSONArray itemList = new JSONArray();
                        if (resultObject.has("Resources"))
                            itemList = resultObject.getJSONArray("Resources");

                        // check becomes 1 once any row arrives with detail flag 1, meaning a
                        // choice was already recorded. It never returns to 0.
                        int check = 0;

                        for (int i = 0; i < itemList.length(); i++) {
                            JSONObject itemObject = itemList.getJSONObject(i);

                            int detailFlag = AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Flag");

                            check = (detailFlag == 1) ? 1 : check;

                            // voteInfoSystem "2" selects check boxes. Any other value gets radio
                            // buttons, which also receive the loop index as their position.
                            if (getIntent().getStringExtra("voteInfoSystem").equals("2"))
                                addCheckBoxItem(
                                        AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Cd"),
                                        AppUtils2.getJsonString(itemObject, "Vote_Info_Detail_Nm"),
                                        AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Count"),
                                        detailFlag
                                );
                            else
                                addRadioItem(i,
                                        AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Cd"),
                                        AppUtils2.getJsonString(itemObject, "Vote_Info_Detail_Nm"),
                                        AppUtils2.getJsonInt(itemObject, "Vote_Info_Detail_Count"),
                                        detailFlag
                                );
                        }

                        // If input is enabled and a choice was already recorded, this asks before
                        // voting again. No closes the screen; yes only hides the popup and leaves
                        // the rows editable.
                        if (multipleChoice && check != 0) {
                            if (popupDialog == null) {
                                popupDialog = new MessageDialog(
                                        this,
                                        LayoutRes.dialogMessageTwoButtons,
                                        getString(StringRes.titleError),
                                        getString(StringRes.messageConfirmRetry),
                                        getString(StringRes.buttonNo),
                                        getString(StringRes.buttonYes),
                                        closeListener,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                hideCustomPopup();
                                            }
                                        }
                                );
                                popupDialog.show();
                            }
                        }
                    } else {
                        // A successful save shows the saved message. Its listener returns
                        // RESULT_OK and closes the screen.
                        if (popupDialog == null) {
                            popupDialog = new MessageDialog(
                                    this,
                                    LayoutRes.dialogMessage,
                                    getString(StringRes.titleError),
                                    getString(R.string.info_vote_saved),
                                    refreshListener
                            );
                            popupDialog.show();
                        }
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
                    // Any other error code shows the server's error name, and confirming it closes
                    // the screen.
                    if (popupDialog == null) {
                        popupDialog = new MessageDialog(
                                this,
                                LayoutRes.dialogMessage,
                                getString(StringRes.titleError),
                                AppUtils2.getJsonString(resultObject, ApiUrls.errorNameKey),
                                closeListener
                        );
                        popupDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unreadable JSON is reported with the network-error message and closes the screen
                // when confirmed.
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.dialogMessage,
                            getString(StringRes.titleError),
                            getString(StringRes.messageNetworkError),
                            closeListener
                    );
                    popupDialog.show();
                }
            }
        } else {
            // A null result is a network failure and closes the screen when confirmed.
            if (popupDialog == null) {
                popupDialog = new MessageDialog(
                        this,
                        LayoutRes.dialogMessage,
                        getString(StringRes.titleError),
                        getString(StringRes.messageNetworkError),
                        closeListener
                );
                popupDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == ResourceIds.votingBackButton) {
            onBackPressed();
        } else if (viewId == ResourceIds.votingButton) {
            // Saving needs at least one chosen code. With none, a select-item dialog appears, and
            // confirming it also leaves the screen through closeListener.
            if (selectedIds.size() > 0) {
                requestData(ApiUrls.voteSaveCode);
            } else {
                if (popupDialog == null) {
                    popupDialog = new MessageDialog(
                            this,
                            LayoutRes.dialogMessage,
                            getString(StringRes.titleError),
                            getString(StringRes.messageSelectItem),
                            closeListener
                    );
                    popupDialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewVoting);
        AppUtils2.setupActivity(this);

        apiHelper = new HomeNetPrefs(this);

        initViews();

        // Without the voteInfoFlag extra, multipleChoice stays false and the submit button keeps
        // its layout visibility.
        if (getIntent().hasExtra("voteInfoFlag")) {
            if (getIntent().getIntExtra("voteInfoFlag", 0) == 1) {
                submitButton.setVisibility(View.VISIBLE);
                multipleChoice = true;
            } else {
                submitButton.setVisibility(View.GONE);
                multipleChoice = false;
            }
        }

        if (getIntent().hasExtra("no")) {
            // The normalized number becomes the argument of both the detail request and the save
            // request.
            voteNo = AppUtils2.normalizeCode(getIntent().getStringExtra("no"));
        }

        // Only the presence of voteRetry matters; its value is never read, and it only changes the
        // title.
        if (getIntent().hasExtra("voteRetry"))
            titleView.setText(StringRes.titleRetry);

        // Must follow initViews and the flag check, because rows built from the reply read
        // itemContainer and multipleChoice.
        requestData(ApiUrls.voteCallDetailCode);
    }

    void initViews() {
        backButton = findViewById(ResourceIds.votingBackButton);
        titleView = findViewById(ResourceIds.votingTitle);
        itemContainer = findViewById(ResourceIds.votingItemLayout);
        submitButton = findViewById(ResourceIds.votingButton);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    void requestData(String requestCode) {
        if (requestCode.equals(ApiUrls.voteCallDetailCode)) {
            new ApiUrls.NetworkCall(this, this, tag, requestCode).execute(voteNo);
        } else if (requestCode.equals(ApiUrls.voteSaveCode)) {
            // Save sends the vote number and the codes joined by commas. Example: selectedIds
            // ["3", "7"] prints as "[3, 7]", and stripping spaces and brackets gives "3,7".
            new ApiUrls.NetworkCall(this, this, tag, requestCode).execute(voteNo, selectedIds.toString().replace(" ", "").replace("[", "").replace("]", ""));
        }
    }

    /**
     * Appends one check-box row. The listener is set before the first setChecked, so a preselected
     * row already fires it. Checking adds the code and paints the row with the accent color;
     * unchecking removes the code and paints it gray.
     */
    void addCheckBoxItem(final int voteCode, final String voteTitle, int voteValue, int selected) {
        new View(this);
        final View voteView = getLayoutInflater().inflate(LayoutRes.itemVoteCheckBox, null);

        final CheckBox checkBox = voteView.findViewById(ResourceIds.voteCheckBox);
        final TextView titleView = voteView.findViewById(ResourceIds.voteCheckSubject);
        final TextView countView = voteView.findViewById(ResourceIds.voteCheckCount);

        itemContainer.addView(voteView);

        titleView.setText(voteTitle);
        countView.setText(voteValue + getString(StringRes.unitCount));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    titleView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorAccent));
                    countView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorAccent));
                    selectedIds.add(voteCode + "");
                } else {
                    titleView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorInactive));
                    countView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorInactive));
                    selectedIds.remove(voteCode + "");
                }
            }
        });

        if (selected == 1) {
            checkBox.setChecked(true);
            // the checked listener may already have added this code
            if (!selectedIds.contains(voteCode + ""))
                selectedIds.add(voteCode + "");
        } else {
            checkBox.setChecked(false);
        }

        // With input off, the row stays visible but cannot be toggled.
        if (!multipleChoice) {
            checkBox.setEnabled(false);
        }

        // Vote counts are hidden when input is on (flag 1) and shown otherwise.
        if (getIntent().hasExtra("voteInfoFlag")) {
            if (getIntent().getIntExtra("voteInfoFlag", 0) == 1) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends one radio row and records its views at index position. Exclusion between rows is
     * done by hand in the click handler below.
     */
    void addRadioItem(final int position, final int voteCode, final String voteTitle, int voteValue, int selected) {
        new View(this);
        final View voteView = getLayoutInflater().inflate(LayoutRes.itemVoteRadio, null);

        final RadioButton radioButton = voteView.findViewById(ResourceIds.voteRadioButton);
        final TextView titleView = voteView.findViewById(ResourceIds.voteRadioSubject);
        final TextView countView = voteView.findViewById(ResourceIds.voteRadioCount);

        radioButtons.add(radioButton);
        itemTitleViews.add(titleView);
        itemCountViews.add(countView);
        itemContainer.addView(voteView);

        titleView.setText(voteTitle);
        countView.setText(voteValue + getString(StringRes.unitCount));

        // A preselected row replaces selectedIds with just its own code. If several rows arrive
        // preselected, the last one wins.
        if (selected == 1) {
            radioButton.setChecked(true);
            selectedIds = new ArrayList<>();
            selectedIds.add(voteCode + "");
        } else {
            radioButton.setChecked(false);
        }

        // With input off, the button cannot be clicked, so the click handler never runs.
        if (!multipleChoice) {
            radioButton.setEnabled(false);
        }

        // As with check boxes, counts are hidden when input is on and shown otherwise.
        if (getIntent().hasExtra("voteInfoFlag")) {
            if (getIntent().getIntExtra("voteInfoFlag", 0) == 1) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }
        }

        // A click checks this row, paints it with the accent color and makes its code the only
        // selected one. Every other row is unchecked and grayed. Example: with three rows and
        // position 1 clicked, rows 0 and 2 are reset.
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < radioButtons.size(); i++) {
                    if (i == position) {
                        titleView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorAccent));
                        countView.setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorAccent));
                        radioButton.setChecked(true);
                        selectedIds = new ArrayList();
                        selectedIds.add(voteCode + "");
                    } else {
                        ((RadioButton)radioButtons.get(i)).setChecked(false);
                        ((TextView)itemTitleViews.get(i)).setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorInactive));
                        ((TextView)itemCountViews.get(i)).setTextColor(ContextCompat.getColor(NewVotingActivity.this, ColorRes.colorInactive));
                    }
                }
            }
        });
    }

    /**
     * Dismisses the dialog only if it is showing, but always clears popupDialog so the next dialog
     * can open.
     */
    private void hideCustomPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        popupDialog = null;
    }

    /**
     * RESULT_OK is what NewVoteDetailActivity checks to mark the vote as changed. The result is
     * set before onBackPressed finishes the screen.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("voteInfoDetailFlag", 1);
            setResult(RESULT_OK, returnIntent);

            onBackPressed();
        }
    };

    /**
     * Clears the dialog and leaves the screen. The default result is returned, so the caller
     * records no change.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();
            onBackPressed();
        }
    };

    /**
     * Clears the dialog before MainApplication.logout takes over.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCustomPopup();

            MainApplication.logout(NewVotingActivity.this);
        }
    };
}
