/*
 * Shows provision text for one of three flags and lets the user switch to an older registered
 * version of it. On creation, `initViews` reads the intent extras to choose the starting flag in
 * `selectedType`. A list request then fills per-flag content and latest dates, plus two parallel
 * lists of each entry's flag and its comma-separated registered dates. Picking a date in the
 * option dialog stores it in `selectedDate` and the flag's date field, then sends a detail
 * request. Its response replaces only that flag's content. `onResponse`, the click handlers and
 * the dialog all share `selectedType`, `selectedDate` and the cached content/date fields.
 */
package com.kd.One.Login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.ResponseListener;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import com.kd.One.naviencall.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.MessageDialog;

public class AgreeActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    /**
     * Passed as the tag argument to every `NetworkCall` this screen makes.
     */
    private String logTag = "AgreeActivity";

    private ImageView backButton;

    private TextView tab1Text;
    private TextView tab2Text;
    private LinearLayout tab1Layout;
    private LinearLayout tab2Layout;

    private TextView changeButton;
    private TextView contentText;

    /**
     * Cached text and date per flag: the E fields belong to `FLAG_TAB1`, the G fields to
     * `FLAG_TAB2` and the F fields to `FLAG_TAB3`. The date is what `changeButton` shows for that
     * flag.
     */
    private String contentE = "";
    private String contentF = "";
    private String dateE = "";
    private String dateF = "";
    /**
     * Date sent as the first argument of a detail request; set by `addOptionView` when an option
     * matches the shown date or is clicked.
     */
    private String selectedDate = "";

    private String contentG = "";
    private String dateG = "";

    /**
     * Parallel lists: index i of both comes from the same `Resources` entry of a list response.
     * Each list response appends to them and nothing in this class clears them.
     */
    ArrayList flagList = new ArrayList();
    ArrayList regDateList = new ArrayList();
    /**
     * Holds the split date list of the last matching entry in `showOptionDialog`.
     */
    String[] dateArray = {};

    /**
     * Flag whose content is on screen; it is sent as the second argument of a detail request and
     * chooses which cached fields `onResponse` displays.
     */
    private String selectedType;

    /**
     * Every option `TextView` created by `addOptionView`, so a click can reset all highlights
     * before marking the chosen one.
     */
    ArrayList optionViews = new ArrayList();

    /**
     * Set from `EXTRA_READ_ONLY` in `initViews`; when true, `noticeLayout` is hidden.
     */
    boolean readOnly = false;

    private LinearLayout noticeLayout;

    private LinearLayout cancelLayout;
    private TextView headerText;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.backButton) {
            onBackPressed();
        } else if (v.getId() == ResourceIds.tab1Text) {
            // Switches to `FLAG_TAB1` using only cached fields, with no network call, and swaps
            // the highlight colours onto the first tab.
            selectedType = AppUtils2.FLAG_TAB1;
            contentText.setText(contentE);
            changeButton.setText(dateE);
            tab1Layout.setBackgroundColor(getResources().getColor(ColorRes.primaryColor));
            tab2Layout.setBackgroundColor(getResources().getColor(ColorRes.lightColor));
            tab1Text.setTextColor(getResources().getColor(ColorRes.primaryColor));
            tab2Text.setTextColor(getResources().getColor(ColorRes.mutedColor));
        } else if (v.getId() == ResourceIds.tab2Text) {
            // The second tab selects `FLAG_TAB3`, not `FLAG_TAB2`, and shows `contentF`/`dateF`;
            // `FLAG_TAB2` is reachable only through `EXTRA_TYPE` in `initViews`.
            selectedType = AppUtils2.FLAG_TAB3;
            contentText.setText(contentF);
            changeButton.setText(dateF);
            tab2Layout.setBackgroundColor(getResources().getColor(ColorRes.primaryColor));
            tab1Layout.setBackgroundColor(getResources().getColor(ColorRes.lightColor));
            tab1Text.setTextColor(getResources().getColor(ColorRes.mutedColor));
            tab2Text.setTextColor(getResources().getColor(ColorRes.primaryColor));
        } else if (v.getId() == ResourceIds.changeButton) {
            // Opens the date picker for whichever flag is currently in `selectedType`.
            showOptionDialog();
        }
    }

    // Handles both the provision list response and a single provision detail response.
    @Override
    public void onResponse(String key, String response) {
        int i;
        JSONObject responseObject = null;
        JSONObject innerObject;
        JSONArray resultArray = new JSONArray();
        JSONArray jsonArray;

        // A null response skips parsing and shows the generic error dialog.
        if (response != null) {
            try {
                responseObject = new JSONObject(response);
                // Only a success code is parsed further; any other code shows the server's error
                // name text in the dialog.
                if (AppUtils2.getJsonString(responseObject, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {
                    // List response: each `Resources` entry fills the content and date of the flag
                    // it names. If `Resources` is missing, the empty array leaves everything
                    // unchanged.
                    if (key.equals(ApiUrls.provisionCallListCode)) {
                        jsonArray = new JSONArray();
                        if (responseObject.has("Resources")) {
                            jsonArray = responseObject.getJSONArray("Resources");
                        }
                        for (i = 0; i < jsonArray.length(); i++) {
                            innerObject = jsonArray.getJSONObject(i);
                            // Example: an entry whose `Provision_Flag` equals `FLAG_TAB3` sets
                            // `contentF` and `dateF`. Every entry, matching or not, is still
                            // appended to `flagList` and `regDateList` below.
                            if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB1)) {
                                contentE = AppUtils2.getJsonString(innerObject, "Contents");
                                dateE = AppUtils2.getJsonString(innerObject, "Last_Reg_Date");
                            } else if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB2)) {
                                contentG = AppUtils2.getJsonString(innerObject, "Contents");
                                dateG = AppUtils2.getJsonString(innerObject, "Last_Reg_Date");
                            } else if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB3)) {
                                contentF = AppUtils2.getJsonString(innerObject, "Contents");
                                dateF = AppUtils2.getJsonString(innerObject, "Last_Reg_Date");
                            }

                            flagList.add(AppUtils2.getJsonString(innerObject, "Provision_Flag"));
                            regDateList.add(AppUtils2.getJsonString(innerObject, "Reg_Date_List"));

                        }

                        // `initViews` normally sets `selectedType` before the request, so the else
                        // branch covers an empty value by falling back to `FLAG_TAB1`. A value
                        // matching none of the three flags leaves the views untouched.
                        if (!TextUtils.isEmpty(selectedType)) {
                            if (selectedType.equals(AppUtils2.FLAG_TAB1)) {
                                contentText.setText(contentE);
                                changeButton.setText(dateE);
                            } else if (selectedType.equals(AppUtils2.FLAG_TAB2)) {
                                contentText.setText(contentG);
                                changeButton.setText(dateG);
                            } else if (selectedType.equals(AppUtils2.FLAG_TAB3)) {
                                contentText.setText(contentF);
                                changeButton.setText(dateF);
                            }
                        } else {
                            contentText.setText(contentE);
                            changeButton.setText(dateE);
                        }
                    } else {
                        // Any other key is handled as a detail response. Only the first entry is
                        // read, and only content is replaced, because `addOptionView` already
                        // stored the chosen date.
                        if (responseObject.has("Resources"))
                            resultArray = responseObject.getJSONArray("Resources");
                        jsonArray = resultArray;
                        // An empty or missing `Resources` array makes `getJSONObject(0)` throw
                        // `JSONException`, which lands in the catch below.
                        innerObject = jsonArray.getJSONObject(0);
                        if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB1))
                            contentE = AppUtils2.getJsonString(innerObject, "Contents");
                        else if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB2))
                            contentG = AppUtils2.getJsonString(innerObject, "Contents");
                        else if (AppUtils2.getJsonString(innerObject, "Provision_Flag").equals(AppUtils2.FLAG_TAB3))
                            contentF = AppUtils2.getJsonString(innerObject, "Contents");

                        // Any type other than `FLAG_TAB1` or `FLAG_TAB2` shows `contentF`,
                        // matching how `addOptionView` falls back to `dateF`.
                        if (selectedType.equals(AppUtils2.FLAG_TAB1))
                            contentText.setText(contentE);
                        else if (selectedType.equals(AppUtils2.FLAG_TAB2))
                            contentText.setText(contentG);
                        else
                            contentText.setText(contentF);

                    }
                } else {
                    // The null check keeps at most one error dialog open; `dismissListener` resets
                    // the field so a later error can show again.
                    if (errorDialog == null) {
                        errorDialog = new MessageDialog(this, LayoutRes.messageDialogLayout,
                                getResources().getString(StringRes.errorTitle),
                                AppUtils2.getJsonString(responseObject, ApiUrls.errorNameKey), dismissListener);
                        errorDialog.show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing index shows the generic title and message rather
                // than server text.
                if (errorDialog == null) {
                    errorDialog = new MessageDialog(this, LayoutRes.messageDialogLayout,
                            getString(StringRes.errorTitle), getString(StringRes.errorMessage), dismissListener);
                    errorDialog.show();
                }
            }
        } else {
            if (errorDialog == null) {
                errorDialog = new MessageDialog(this, LayoutRes.messageDialogLayout,
                        getString(StringRes.errorTitle), getString(StringRes.errorMessage), dismissListener);
                errorDialog.show();
            }
        }
    }

    /**
     * Shared by `onResponse`, `dismissListener` and `onPause`; null means no error dialog is
     * showing.
     */
    private MessageDialog errorDialog;
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.agreeLayout);

        // Views and `selectedType` are set before the request is issued, because `onResponse`
        // writes to those views and reads `selectedType`.
        initViews();

        requestData(ApiUrls.provisionCallListCode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a pending error dialog when the screen pauses and clears the field so errors
        // after resuming can still be shown.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    void initViews() {
        backButton = (ImageView) findViewById(ResourceIds.backButton);
        tab1Text = (TextView) findViewById(ResourceIds.tab1Text);
        tab2Text = (TextView) findViewById(ResourceIds.tab2Text);
        tab1Layout = (LinearLayout) findViewById(ResourceIds.tab1Layout);
        tab2Layout = (LinearLayout) findViewById(ResourceIds.tab2Layout);

        changeButton = (TextView) findViewById(ResourceIds.changeButton);
        contentText = (TextView) findViewById(ResourceIds.contentText);

        noticeLayout = (LinearLayout) findViewById(ResourceIds.noticeLayout);
        cancelLayout = (LinearLayout) findViewById(ResourceIds.cancelLayout);

        headerText = (TextView) findViewById(ResourceIds.headerText);
        backButton.setOnClickListener(this);

        tab1Text.setOnClickListener(this);
        tab2Text.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        readOnly = getIntent().getBooleanExtra(AppUtils2.EXTRA_READ_ONLY, false);

        // Read-only mode hides the notice area; otherwise it stays visible.
        noticeLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        // Without `EXTRA_TYPE` the screen starts on `FLAG_TAB1`. With it, `EXTRA_SHOW_HEADER`
        // decides between showing a per-type header text and showing `cancelLayout`.
        if (getIntent().hasExtra(AppUtils2.EXTRA_TYPE)) {
            boolean isHeaderTextShow = getIntent().getBooleanExtra(AppUtils2.EXTRA_SHOW_HEADER, false);

            cancelLayout.setVisibility(isHeaderTextShow ? View.GONE : View.VISIBLE);


            if (getIntent().getStringExtra(AppUtils2.EXTRA_TYPE).equals(AppUtils2.FLAG_TAB1)) {
                selectedType = AppUtils2.FLAG_TAB1;

                if (isHeaderTextShow) {
                    headerText.setText(StringRes.headerTextOne);
                }

                tab1Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.primaryColor));
                tab2Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.lightColor));
                tab1Text.setTextColor(ContextCompat.getColor(this, ColorRes.primaryColor));
                tab2Text.setTextColor(ContextCompat.getColor(this, ColorRes.mutedColor));
            } else if (getIntent().getStringExtra(AppUtils2.EXTRA_TYPE).equals(AppUtils2.FLAG_TAB2)) {
                // `FLAG_TAB2` has no tab of its own, so this branch leaves both tabs' colours as
                // the layout defines them.
                selectedType = AppUtils2.FLAG_TAB2;

                if (isHeaderTextShow) {
                    headerText.setText(StringRes.headerTextTwo);
                }
            } else {
                // Any `EXTRA_TYPE` value other than the first two flags falls through to
                // `FLAG_TAB3` and highlights the second tab.
                selectedType = AppUtils2.FLAG_TAB3;

                if (isHeaderTextShow) {
                    headerText.setText(StringRes.headerTextThree);
                }

                tab2Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.primaryColor));
                tab1Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.lightColor));
                tab1Text.setTextColor(ContextCompat.getColor(this, ColorRes.mutedColor));
                tab2Text.setTextColor(ContextCompat.getColor(this, ColorRes.primaryColor));
            }
        } else {
            selectedType = AppUtils2.FLAG_TAB1;

            tab1Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.primaryColor));
            tab2Layout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.lightColor));
            tab1Text.setTextColor(ContextCompat.getColor(this, ColorRes.primaryColor));
            tab2Text.setTextColor(ContextCompat.getColor(this, ColorRes.mutedColor));
        }
    }

    /**
     * List calls send no arguments. Detail calls send `selectedDate` then `selectedType`, so both
     * must be set first. Any other key sends nothing.
     */
    void requestData(String key) {
        if (key.equals(ApiUrls.provisionCallListCode))
            new ApiUrls.NetworkCall(this, this, logTag, key).execute();
        else if (key.equals(ApiUrls.provisionCallDetailCode))
            new ApiUrls.NetworkCall(this, this, logTag, key).execute(selectedDate, selectedType);
    }

    /**
     * Adds one tappable date row to the dialog's layout; `type` is the flag captured when the
     * dialog opened.
     */
    void addOptionView(LinearLayout layout, String date, AlertDialog dialog, String type) {
        View space = new View(this);
        View optionView = getLayoutInflater().inflate(LayoutRes.optionItemLayout, null);
        TextView optionText = optionView.findViewById(ResourceIds.optionText);
        optionText.setText(date);
        optionViews.add(optionText);
        layout.addView(optionView);

        // Pre-selects the row equal to the date already on `changeButton`, so a detail request
        // sent without a click would still carry the shown date.
        if (changeButton.getText().toString().equals(date))
            selectedDate = date;

        // A click resets every row's colour, highlights this one, shows the date on
        // `changeButton`, closes the dialog, and caches the date for the flag so returning to that
        // tab shows it.
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TextView temp : (ArrayList<TextView>) optionViews) {
                    temp.setBackgroundColor(getResources().getColor(ColorRes.defaultOptionColor));
                }
                selectedDate = date;
                optionText.setBackgroundColor(getResources().getColor(ColorRes.mutedColor));
                changeButton.setText(selectedDate);
                dialog.dismiss();
                // FLAG_TAB1 keeps its date in dateE and FLAG_TAB2 in dateG. Every other type
                // writes dateF.
                if (type.equals(AppUtils2.FLAG_TAB1))
                    dateE = selectedDate;
                else if (type.equals(AppUtils2.FLAG_TAB2))
                    dateG = selectedDate;
                else
                    dateF = selectedDate;
                // Restores the flag captured at dialog time before the request, since
                // `requestData` and the detail branch of `onResponse` both read `selectedType`.
                selectedType = type;
                requestData(ApiUrls.provisionCallDetailCode);
            }
        });
    }

    /**
     * Builds a full-width, centred dialog and fills it with one row per registered date of the
     * current flag.
     */
    void showOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout view = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(LayoutRes.optionDialogLayout, null);

        LinearLayout optionLayout = view.findViewById(ResourceIds.optionLayout);
        Button closeButton = view.findViewById(ResourceIds.closeButton);

        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is set to the display width; height follows the content.
        lp.width = display.getWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Touching outside does not close the dialog; back does, because `setCancelable(true)` is
        // set above. The close button also dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its rows are added; rows added to `optionLayout` afterwards
        // appear in the open dialog.
        dialog.show();


        // Walks the parallel lists and keeps entries whose flag equals `selectedType`. Example: a
        // `Reg_Date_List` of "a,b,c" splits into three rows. No matching entry leaves the dialog
        // empty, and two matching entries add both sets of rows.
        for (int i = 0; i < regDateList.size(); i++) {
            if (((String) flagList.get(i)).equals(selectedType)) {
                dateArray = ((String) regDateList.get(i)).split(",");
                for (int j = 0; j < dateArray.length; j++) {
                    addOptionView(optionLayout, dateArray[j], dialog, selectedType);
                }
            }
        }

        // Closes the dialog without changing the selection or sending any request.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
