/*
 * Lets the user pick a housing complex from a list fetched over the network, filter that list by
 * typing, and carry the choice into sign-up. `onCreate` builds the views and starts the list
 * request. `onResponse` then adds one row per returned complex through `addComplexItem`. The
 * search watcher hides rows whose title does not match, using `HangulMatcher`. Tapping a row
 * records it as `selectedItem`, and the next button saves it to `HomeNetPrefs` and moves on.
 * `onResume` clears all saved preferences unless the launching intent carries a true `dumpFlag`.
 */
package com.kd.One.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Views.CustomScrollView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiUrls;
import app.network.AppUtils2;
import app.network.BaseActivity2;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.network.SaveConfigPrefs;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import dialog.MessageDialog;

public class NewComplexActivity extends BaseActivity2 implements View.OnClickListener,
        ResponseListener {

    private CustomScrollView scrollView;
    private LinearLayout listLayout;
    private ImageView backButton;
    private EditText searchEdit;
    private Button nextButton;

    /**
     * Null until a row is tapped, and set back to null on every search-text change. The next
     * button does nothing while it is null.
     */
    private ComplexItem selectedItem;

    private HomeNetPrefs storage;

    private int selectionState;
    private InputMethodManager imm;

    /**
     * At most one message dialog exists at a time. Each error branch shows a new dialog only when
     * this is null, and the dismiss listener nulls it again so a later error can be shown.
     */
    private MessageDialog dialog;

    private String TAG = "NewComplexActivity";
    private SaveConfigPrefs apiClient;


    /**
     * These three lists are index-aligned: `addComplexItem` appends one row, its title and its
     * subtitle together. The search filter relies on index i naming the same row in `rowViews` and
     * `titleViews`.
     */
    private ArrayList<View> rowViews = new ArrayList<>();
    private ArrayList<TextView> titleViews = new ArrayList<TextView>();
    private ArrayList<TextView> subtitleViews = new ArrayList<TextView>();

    //다이얼로그 버튼 이벤트
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the field after dismissing reopens the null check, so the next error can
            // create a fresh dialog.
            dialog.dismiss();
            dialog = null;
        }
    };

    /**
     * Binds the layout views and installs the search behaviour. The keyboard manager `imm` is only
     * used inside these callbacks, and `onCreate` assigns it before any callback can fire.
     */
    void initViews() {
        scrollView = findViewById(ResourceIds.complexScrollView);
        listLayout = findViewById(ResourceIds.complexListLayout);
        backButton = findViewById(ResourceIds.complexBackButton);
        searchEdit = findViewById(ResourceIds.complexSearchEdit);
        nextButton = findViewById(ResourceIds.complexNextButton);

        scrollView.setEditText(searchEdit);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        //검색 키 눌렀을때
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed, and all it does is hide the
                // keyboard; filtering already happens as the user types. For any other action it
                // returns false, so the default handling goes ahead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        //검색
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit clears the current choice and greys out the next button, because the
                // chosen row may now be hidden.
                selectionState = 0;
                selectedItem = null;
                nextButton.setBackgroundColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.inactive));

                // An empty query makes every row visible again and skips the matching loop.
                if (s.toString().length() == 0) {
                    for (View view : rowViews) {
                        view.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                int count1 = titleViews.size();
                for (int i = 0; i < count1; i++) {
                    // Both sides are upper-cased so Latin letters match regardless of case. Hangul
                    // is unaffected by this and is matched by initial consonant.
                    boolean isvisible = HangulMatcher.matchesChoseong(titleViews.get(i).getText().toString().toUpperCase(), s.toString().toUpperCase());

                    if (isvisible)
                        rowViews.get(i).setVisibility(View.VISIBLE);
                    else
                        rowViews.get(i).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Handles only the complex-list request. On success it appends one row per element of the
     * `Resources` array. A server error code shows the server's error message, while an unparsable
     * or null response shows the generic network error.
     */
    @Override
    public void onResponse(String apiName, String response) {

        //단지 리스트 받아오기
        if (apiName.equals(ApiUrls.complexCallListCode)) {
            if (response != null) { //정상 수신
                try {
                    JSONObject jResult_Object = new JSONObject(response);

                    if (AppUtils2.getJsonString(jResult_Object, ApiUrls.errorCodeKey).equals(ApiUrls.resultCodeSuccess)) {

                        JSONArray resources_array = new JSONArray();

                        // If `Resources` is missing, the empty array leaves the list blank and
                        // shows no dialog.
                        if (jResult_Object.has("Resources")) {
                            resources_array = jResult_Object
                                    .getJSONArray("Resources");
                        }

                        for (int i = 0; i < resources_array.length(); i++) {

                            JSONObject resource_object = resources_array
                                    .getJSONObject(i);

                            ComplexItem info = new ComplexItem();

                            info.setComplex(AppUtils2.getJsonString(resource_object, "Complex"));

                            info.setFlag(AppUtils2.getJsonString(resource_object, "Complex_Flag"));

                            info.setName(AppUtils2.getJsonString(resource_object, "Complex_Name"));

                            info.setAddress(AppUtils2.getJsonString(resource_object, "Complex_Addr"));

                            info.setIp(AppUtils2.getJsonString(resource_object, "Complex_Ip"));

                            info.setPort(AppUtils2.getJsonString(resource_object, "Complex_Port"));

                            addComplexItem(i, AppUtils2.getJsonString(resource_object, "Complex"), AppUtils2.getJsonString(resource_object, "Complex_Flag"), AppUtils2.getJsonString(resource_object, "Complex_Name"), AppUtils2.getJsonString(resource_object, "Complex_Addr"), AppUtils2.getJsonString(resource_object, "Complex_Ip"), AppUtils2.getJsonString(resource_object, "Complex_Port"));
                        }

                    } else {
                        // Shows the server's error text from the `errorNameKey` field, and only if
                        // no dialog is already open.
                        if (dialog == null) {
                            dialog = new MessageDialog(NewComplexActivity.this, LayoutRes.messageDialog, getString(StringRes.complexListTitle), AppUtils2.getJsonString(jResult_Object, ApiUrls.errorNameKey), dismissListener);
                            dialog.show();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed body, or a missing or wrongly typed field read by `getJSONArray`
                    // or `getJSONObject`, lands here and is reported as a network error.
                    if (dialog == null) {
                        dialog = new MessageDialog(NewComplexActivity.this, LayoutRes.messageDialog, getString(StringRes.complexListTitle), getString(StringRes.networkError), dismissListener);
                        dialog.show();
                    }
                }
            } else {
                // A null response means the request produced no body and is treated the same as a
                // parse failure.
                if (dialog == null) {
                    dialog = new MessageDialog(NewComplexActivity.this, LayoutRes.messageDialog, getString(StringRes.complexListTitle), getString(StringRes.networkError), dismissListener);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Inflates one list row, shows the complex name as its title, and registers the row in the
     * three parallel lists before adding it to the layout. The click listener captures this row's
     * own title, subtitle and string values, so each row rebuilds its own `ComplexItem` when
     * tapped.
     */
    void addComplexItem(int index, String complex, String flag, String dong_1, String dong_2, String ip, String port) {
        View currentView = new View(this);

        View addView = getLayoutInflater().inflate(LayoutRes.complexListItem, null);
        TextView titleView = addView.findViewById(ResourceIds.complexItemTitle);
        TextView subtitleView = addView.findViewById(ResourceIds.complexItemSubtitle);

        titleView.setText(dong_1);

        titleViews.add(titleView);
        subtitleViews.add(subtitleView);
        rowViews.add(addView);

        listLayout.addView(addView);

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                // Every title and subtitle is first reset to the inactive colour, so exactly the
                // tapped row ends up highlighted.
                for (TextView item : titleViews) {
                    item.setTextColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.inactive));
                }

                for (TextView item : subtitleViews) {
                    item.setTextColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.inactive));
                }

                titleView.setTextColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.selected));
                subtitleView.setTextColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.selected));

                nextButton.setBackgroundColor(ContextCompat.getColor(NewComplexActivity.this, ColorRes.active));
                selectionState = 1;
                // The selection is rebuilt from the values captured when this row was created, not
                // read back from the views.
                selectedItem = new ComplexItem(complex, dong_1, dong_2, ip, port, flag);

            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.complexScrollView) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        } else if (id == ResourceIds.complexBackButton) {
            onBackPressed();

        } else if (id == ResourceIds.complexNextButton) {
            // The next button is always clickable, but it only acts after a row has been tapped
            // and no search edit has happened since.
            if (selectedItem != null) {

                //값 저장
                storage.putString("complex", selectedItem.getComplex());
                // The complex name goes through the encrypted setter, while the other two values
                // are stored as plain strings.
                storage.putEncryptedString("complexName", selectedItem.getName());
                storage.putString("complexFlag", selectedItem.getPort());

                Intent intent = new Intent(NewComplexActivity.this,
                        LoginSignUpSelectActivity.class);

                startActivity(intent);
                // Finishing here removes this screen from the back stack, so Back from the sign-up
                // selection screen does not return to it.
                finish();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityNewComplex);

        apiClient = new SaveConfigPrefs(getBaseContext());

        storage = new HomeNetPrefs(this);
        // Must be assigned before `initViews` callbacks run, because the search, row and scroll
        // handlers all dereference it.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        initViews();

        //단지 선택 안 한 상태
        selectionState = 0;
        selectedItem = null;

        // The list fills in later through onResponse.
        loadComplexes(ApiUrls.complexCallListCode);


    }

    /**
     * Starts the asynchronous request only for the complex-list code; any other name is ignored.
     * The result comes back through `onResponse`, since this activity is passed as the listener.
     */
    void loadComplexes(String apiName) {
        if (apiName.equals(ApiUrls.complexCallListCode)) {
            ApiUrls.NetworkCall networkCall = new ApiUrls.NetworkCall(this, this, TAG, apiName);
            networkCall.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, not just the first. Unless the intent explicitly carries
        // `dumpFlag` set to true, it wipes all stored preferences.
        if (!getIntent().hasExtra("dumpFlag") || !getIntent().getBooleanExtra("dumpFlag", false)) {
            //설정값 저장 정리
            HomeNetPrefs storage = new HomeNetPrefs(this);
            storage.clearAll();
            // After the wipe, only this notice flag is written back, with the value 1.
            storage.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1); //값 남겨두기
        }
    }

    /**
     * Substring matching where a typed Hangul consonant matches any syllable that starts with it,
     * and every other character must match exactly.
     */
    public static abstract class HangulMatcher {

        /**
         * 19 consonant codes ordered by initial-consonant index, so `getChoseong` can index into
         * it. They are in ascending order, which the binary search in `isJamoConsonant` requires.
         */
        private static final char[] jamoConsonants = new char[]{
                0x3131, 0x3132, 0x3134, 0x3137,
                0x3138, 0x3139, 0x3141, 0x3142,
                0x3143, 0x3145, 0x3146, 0x3147,
                0x3148, 0x3149, 0x314a, 0x314b,
                0x314c, 0x314d, 0x314e};

        /**
         * A precomposed syllable is 0xAC00 + (initial × 21 + medial) × 28 + final, so dividing the
         * offset by 588 gives the initial index. For example, offset 588 × 2 + 5 gives 1181, and
         * 1181 / 588 = 2, which selects table entry 2. The caller must first check
         * `isHangulSyllable`, or the index can fall outside 0..18.
         */
        private static char getChoseong(char c) {
            int uCode = (int) c;
            uCode -= 0xAC00;
            int cho = uCode / (21 * 28);
            return jamoConsonants[cho];
        }

        /**
         * Covers the full precomposed syllable block, whose last code 0xD7A3 decodes to initial
         * index 18, the last table entry.
         */
        private static boolean isHangulSyllable(char c) {
            return 0xAC00 <= c && c <= 0xD7A3;
        }

        /**
         * Uses binary search, which is only valid because the table is sorted ascending.
         */
        private static boolean isJamoConsonant(char c) {
            return Arrays.binarySearch(jamoConsonants, c) >= 0;
        }

        /**
         * Slides `find` across every start offset of `str` and returns true at the first offset
         * where all characters match. For example, with `str` "ABCD" and `find` "CD", `R_count` is
         * 2; offsets 0 and 1 break on the first character, and offset 2 matches. An empty `find`
         * matches at offset 0.
         */
        public static boolean matchesChoseong(String str, String find) {

            int str_length = str.length();
            int find_length = find.length();

            // The number of start offsets minus one. A negative value means `find` is longer than
            // `str` and can never match.
            int R_count = str_length - find_length;
            if (R_count < 0) return false;

            for (int L_count = 0; L_count <= R_count; ++L_count) {
                int index;
                for (index = 0; index < find_length; ++index) {
                    // The consonant rule applies only when the query character is a consonant and
                    // the text character is a full syllable. Any other pair, including consonant
                    // against consonant, falls to exact comparison.
                    if (isJamoConsonant(find.charAt(index))
                            && isHangulSyllable(str.charAt(L_count + index))) {
                        if (getChoseong(str.charAt(L_count + index))
                                != find.charAt(index)) break;
                    } else if (str.charAt(L_count + index) != find.charAt(index)) break;
                }
                // The inner loop reaches `find_length` only when no character broke the match at
                // this offset.
                if (index == find_length) return true;
            }
            return false;
        }
    }

    /**
     * A plain holder for one complex's fields. Only the code, port and name have getters.
     */
    public static class ComplexItem {

        private String complex;
        private String flag;
        private String name;
        private String address;
        private String ip;
        private String port;

        /**
         * Arguments are assigned by the parameter names shown here; callers pass values
         * positionally.
         */
        public ComplexItem(String complex, String complexName, String complexFlag, String complexAddress, String complexIp, String complexPort) {
            this.complex = complex;
            this.name = complexName;
            this.flag = complexFlag;
            this.address = complexAddress;
            this.ip = complexIp;
            this.port = complexPort;

        }

        public ComplexItem() {
        }

        public void setComplex(String complex) {
            this.complex = complex;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getComplex() {
            return complex;
        }

        public String getPort() {
            return port;
        }

        public String getName() {
            return name;
        }
    }
}
