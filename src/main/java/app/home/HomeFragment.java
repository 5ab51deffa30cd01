/*
 * Runs the home screen. Each resume asks the server for home status, for weather when kWeatherUse
 * is "Y", and for the quick-mode list when enabled, and every reply comes back through onResponse
 * keyed by the service code that requestData sent. Replies fill the heating and security text, the
 * weather panel (whose two faces HomeHandler swaps every three seconds) and the quick-mode pager.
 * Taps on the three-column device grid open control screens or bottom sheets that start further
 * requests. The currentDialog field lets only one message dialog show at a time, and after each
 * parsed reply, push extras left on the host activity's intent are forwarded to another screen.
 */
package app.home;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.kd.One.Control.CommunityActivity;
import com.kd.One.Control.EnvironmentDetectActivity;
import com.kd.One.Control.IotPowerSocketActivity;
import com.kd.One.Control.NewAirInfoActivity;
import com.kd.One.Control.NewBlockActivity;
import com.kd.One.Control.NewCoolingActivity;
import com.kd.One.Control.NewGasActivity;
import com.kd.One.Control.NewHeatingActivity;
import com.kd.One.Control.NewLightActivity;
import com.kd.One.Control.NewPowerActivity;
import com.kd.One.Control.NewTacLightActivity;
import com.kd.One.Control.NewVentilatorActivity;
import com.kd.One.Main.FirebasePopupActivity;
import com.kd.One.Main.MainApplication;
import com.kd.One.Main.NewWeatherDetailActivity;
import com.kd.One.Main.voice.VoiceInterface;
import com.kd.One.mode.ModeMainActivity;
import com.kd.One.naviencall.BaseActivity;
import com.kd.One.naviencall.GuardListActivity;
import com.kd.One.naviencall.NavienCallHomeViewActivity;
import com.kd.One.sip.SmartHomeviewActivity;

import app.home2.HomeCardAdapter;
import app.home2.HomeControlGridAdapter;
import app.model.CardItem;
import app.model.GridItem;
import app.network.ApiUrls;
import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.DebugLog;
import app.network.HomeNetPrefs;
import app.network.ResponseListener;
import app.quickmode.ui.QuickModeAdapter;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.resources.StyleRes;
import app.widget.FooterView;

import dialog.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.QuickModeInfo;
import model.QuickModePage;

/**
 * Acts as the ResponseListener for every NetworkCall that requestData starts and as the click
 * listener of the weather card, so both network replies and that tap come back to this one object.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ResponseListener {

    /**
     * Passed as the log tag of each NetworkCall that requestData creates.
     */
    private String logTag = "NewHomeFragment";

    private HomeCardAdapter menuAdapter;
    /**
     * Filled by addStatusItems in onCreate with three cards of viewType 0, 1 and 2 before
     * onCreateView hands the list to HomeCardAdapter.
     */
    private ArrayList statusItems = new ArrayList<CardItem>();

    /**
     * Hidden in onCreateView and again in onResume when kWeatherUse is not "Y"; the weather reply
     * reveals it after a 30 ms post when notUseWallpad is set. HomeCardAdapter also receives this
     * view.
     */
    private ConstraintLayout weatherLayout;
    private LinearLayout weatherInfoLayout;
    private ViewGroup weatherContainer;
    /**
     * Clicking this card reaches onClick, which opens the weather detail screen.
     */
    private LinearLayout weatherCard;
    private TextView weatherTitleText;
    private TextView dateText;
    private TextView tempLabel;
    private TextView tempValue;
    private TextView humidityLabel;
    private TextView humidityValue;
    private ImageView tempIcon;
    private ImageView humidityIcon;

    /**
     * Comes from the separately inflated mode card, not from the fragment layout, and is handed to
     * HomeCardAdapter. It starts hidden, and a quick-mode reply with four or more entries shows
     * it.
     */
    private RelativeLayout modeLayout;
    private LinearLayout modeButton;
    private LinearLayout quickModeLayout;
    private TextView quickModeLabelFirst;
    private TextView quickModeCounter;
    private TextView quickModeLabelSecond;
    /**
     * Page changes drive setQuickModeIndicator through the page transformer set up in
     * onCreateView.
     */
    private ViewPager2 quickModePager;
    private HomeQuickModeAdapter quickModeAdapterView;

    private TextView securityStatusText;
    private TextView summaryText;
    private TextView tempText;
    private View emptyView;

    /**
     * Selects the face the next HomeHandler tick draws: true for temperature and humidity, false
     * for the two dust readings. Each tick flips it after drawing.
     */
    private boolean showTempFirst = true;
    /**
     * Set only when the user confirms the security-set bottom sheet (type 1). showSecurityPopup
     * consumes it once, and each error path in onResponse, onCreate and onDestroy clears it, so a
     * failed request cannot leave a popup waiting.
     */
    private boolean securityPopupPending;

    /**
     * Weather reply fields. regDate is the formatted Reg_Date shown in dateText; pm10Value and
     * pm25Value feed the dust ranges in updateWeatherPanel, where zero or below reads as no data.
     */
    private String regDate = "";
    private String temperature;
    private String humidity;
    private int pm10Value;
    private int pm25Value;
    /**
     * Holds the last Secure_Mode from HOME_STATUS. While it is still the empty start value, a tap
     * on the security grid item matches none of "0", "1" or "2" and does nothing.
     */
    private String secureMode = "";
    /**
     * The Auth_Code from the last DOORLOCK_AUTH reply. authListener compares the user's input
     * against it before sending DOORLOCK_OPEN.
     */
    private String authCode;

    /**
     * Pages of up to four quick modes. The same list object is given to HomeQuickModeAdapter, and
     * parseQuickModes refills it in place before notifying that adapter.
     */
    private ArrayList quickModeMains = new ArrayList();
    /**
     * Created in onCreateView only when the fragment is attached. Its item count drives emptyView,
     * and its measuredHeight sizes gridContainer.
     */
    private HomeControlGridAdapter homeGridAdapter;
    /**
     * Wraps gridView and is passed to HomeCardAdapter. It stays INVISIBLE until the delayed sizing
     * step in onCreateView gives it a height.
     */
    private FooterView gridContainer;
    private GridView gridView;
    private RecyclerView menuListView;
    /**
     * Used for the delayed layout steps: sizing the grid, revealing the weather card and revealing
     * the mode card with its grid margin.
     */
    private Handler uiHandler = new Handler();

    /**
     * Read for the "complexFlag" value, which decides between the security set text and the alert
     * text in both the status line and the security dialogs.
     */
    private HomeNetPrefs userSettings;

    // Set when another screen is opened; checked on return to ask for an in-app review
    private boolean pendingCallCheck = false;

    /**
     * The one message dialog the fragment tracks. New dialogs are built only while it is null, and
     * each listener that dismisses it also sets it back to null so the next dialog can appear.
     * showSecurityPopup is the only place that replaces a dialog that is still showing.
     */
    private MessageDialog currentDialog;
    /**
     * Drives the weather panel rotation. The weather reply clears and restarts it, and onPause
     * removes its pending tick.
     */
    private final HomeHandler pageHandler = new HomeHandler(this);

    // Alternates the weather panel between temperature/humidity and dust values
    private static class HomeHandler extends Handler {

        /**
         * Holds the fragment only weakly, so a tick waiting in the queue does not keep a destroyed
         * fragment reachable. Once the reference is cleared, handleMessage stops rescheduling and
         * the cycle ends.
         */
        private final WeakReference activityRef;

        public HomeHandler(HomeFragment home) {
            // Bound to the main looper, so each tick runs on the UI thread and may touch views.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(home);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment home = (HomeFragment) activityRef.get();
            if (home != null) {
                // Draws the current face, flips the flag and queues the next tick 3000 ms later.
                // For example, showTempFirst true shows temperature and humidity now and dust
                // values three seconds later.
                home.updateWeatherPanel(home.showTempFirst);
                home.showTempFirst = !home.showTempFirst;
                sendEmptyMessageDelayed(0, 3000L);
            }
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by every plain message dialog. Clearing currentDialog here is what lets the
            // next response open a dialog.
            currentDialog.dismiss();
            currentDialog = null;
        }
    };

    private View.OnClickListener authListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares the code typed into the auth dialog with the code the server returned. Only
            // on a match does it close the dialog and ask the server to open the door lock.
            if (TextUtils.equals(MessageDialog.inputCode, authCode)) {
                currentDialog.dismiss();
                currentDialog = null;
                requestData(ApiUrls.DOORLOCK_OPEN, "");

            } else {
                // On a mismatch the dialog stays open and currentDialog stays set, so the user can
                // retry. Other dialogs stay blocked meanwhile.
                Toast.makeText(getActivity(), "\ube44\ubc00\ubc88\ud638\ub97c \ub2e4\uc2dc \uc785\ub825\ud574\uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Used only for the session-expired dialog. It closes the dialog and then logs out
            // through MainApplication.
            currentDialog.dismiss();
            currentDialog = null;
            MainApplication.logout(getActivity());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Home status is requested on every resume, so the heating and security texts refresh each
        // time the screen returns.
        requestData(ApiUrls.HOME_STATUS, "");
        DebugLog.log("KDUserInfo.KD_K_WEATHER_USE : " + AppConfig.kWeatherUse);
        DebugLog.log("KDUserInfo.KD_MODE_WEEKLY : " + AppConfig.modeWeekly);
        if (AppConfig.kWeatherUse.equals("Y")) {
            // The weather reply also restarts the panel rotation that onPause stopped, so the
            // rotation resumes only when weather is enabled.
            requestData(ApiUrls.WEATHER_INFO, "");
        } else {
            weatherInfoLayout.setVisibility(View.GONE);
            weatherLayout.setVisibility(View.GONE);
        }
        if (!AppConfig.notUseWallpad) {
            // The weather container is made visible only when the wallpad is in use. With
            // notUseWallpad set, its visibility stays as the layout left it.
            weatherContainer.setVisibility(View.VISIBLE);
        }
        // Quick modes are fetched only without a wallpad and with modeWeekly exactly "Yes"; in
        // every other case the mode card is hidden.
        if (AppConfig.notUseWallpad && TextUtils.equals(AppConfig.modeWeekly, "Yes")) {
            requestData(ApiUrls.QUICK_MODE_LIST, "");
        } else {
            modeLayout.setVisibility(View.GONE);
        }
        DebugLog.log("KDUserInfo.KD_K_WEATHER_USE : " + AppConfig.kWeatherUse);
        // pendingCallCheck was armed by startActivity when another screen opened. On return the
        // review is offered unless the host intent still carries a pending call. The flag is then
        // cleared either way, so one opened screen gives at most one check.
        if (pendingCallCheck && getActivity() != null && isAdded()) {
            if (!getActivity().getIntent().hasExtra("call_info")) {
                MainApplication.maybeRequestReview(requireActivity());
            }
            setPendingCallCheck(false);
        }
    }

    /**
     * Every screen opened from this fragment arms the review check except FirebasePopupActivity.
     * That screen is opened by the push forwarding in onResponse, so showing a notification does
     * not arm a review.
     */
    @Override
    public void startActivity(Intent intent) {
        // The activity is started first. The review flag is armed afterwards, and a failure
        // reading the component is only logged, so it cannot stop the launch. An intent with no
        // explicit component still arms the flag.
        super.startActivity(intent);
        try {
            ComponentName cn = intent.getComponent();
            if (cn != null && TextUtils.equals(FirebasePopupActivity.class.getName(), cn.getClassName())) {
                Log.d("InAppReview", "FirebasePopupActivity is being started. skip");
            } else {
                setPendingCallCheck(true);
            }
        } catch (Exception e) {
            Log.e("InAppReview", "startActivity e:" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the next rotation tick is removed. onResume restarts the rotation indirectly
        // through the weather request.
        pageHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        // Cleared here as well as in onCreate, so a popup armed earlier cannot show afterwards.
        securityPopupPending = false;
        // Clearing the flag before super.onDestroy keeps a reply that arrives late from showing
        // the security popup.
        super.onDestroy();
    }


    /**
     * Does nothing when the host activity does not implement VoiceInterface.
     */
    private void onVoiceClick(View view) {
        if (getActivity() instanceof VoiceInterface) {
            ((VoiceInterface) getActivity()).onClickVoice();
        }
    }

    /**
     * The counter stays visible. true (first page) hides the first label and shows the second, and
     * false does the reverse.
     */
    private void setQuickModeIndicator(boolean quickModeLabelShowFirst) {
        quickModeCounter.setVisibility(View.VISIBLE);
        if (quickModeLabelShowFirst) {
            quickModeLabelFirst.setVisibility(View.GONE);
            quickModeLabelSecond.setVisibility(View.VISIBLE);
        } else {
            quickModeLabelFirst.setVisibility(View.VISIBLE);
            quickModeLabelSecond.setVisibility(View.GONE);
        }
    }

    private void setQuickModeVisible(boolean visible) {
        // Guarded because quickModeLayout comes from findViewById on the mode card and may be
        // absent from that layout.
        if (quickModeLayout != null) {
            quickModeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // Splits the quick modes into pages of four
    private void parseQuickModes(JSONArray resources) {
        // Clearing first means a repeated quick-mode reply replaces the pages rather than
        // appending to them.
        quickModeMains.clear();
        try {
            int _ea = resources.length();
            // Rounds the page count up. For 10 modes, 10 / 4 = 2 with remainder 2, so _loop
            // becomes 3.
            int _loop = _ea / 4;
            if ((_ea % 4) > 0) {
                _loop++;
            }
            DebugLog.log("_ea : " + _ea + ", _loop : " + _loop);
            for (int i = 0; i < _loop; i++) {
                QuickModePage _mdQuickModeMain = new QuickModePage();
                for (int j = 0; j < 4; j++) {
                    QuickModeInfo _mdQuickMode = new QuickModeInfo();
                    // Reads index i*4+j. With 10 modes, pages 0 and 1 take indexes 0–3 and 4–7,
                    // and page 2 takes 8 and 9.
                    JSONObject resource = resources.getJSONObject((i * 4) + j);
                    _mdQuickMode.code = AppUtils2.getJsonString(resource, "Mode_Info_Cd");
                    _mdQuickMode.name = AppUtils2.getJsonString(resource, "Mode_Info_Nm");
                    _mdQuickMode.type = AppUtils2.getJsonString(resource, "Mode_Info_Type");
                    _mdQuickModeMain.modes.add(_mdQuickMode);
                    DebugLog.log("_mdQuickMode Mode_Info_Nm : " + _mdQuickMode.name);
                    DebugLog.log("_mdQuickModeMain.mData size : " + _mdQuickModeMain.modes.size());
                    // Stops the inner loop after the last array index has been read, so the final
                    // page may hold fewer than four modes (two in the 10-mode example).
                    if ((i * 4) + j >= resources.length() - 1) {
                        break;
                    }
                }
                // Records each page's position in the list before adding it, giving indexes 0, 1,
                // 2 in order.
                _mdQuickModeMain.index = quickModeMains.size();
                quickModeMains.add(_mdQuickModeMain);
                DebugLog.log("mdQuickModeMains size : " + quickModeMains.size());
            }
            quickModeAdapterView.notifyDataSetChanged();
            // The quick-mode layout shows only with two or more pages. Exactly four modes makes
            // one page and hides it, and an empty array makes no pages at all.
            setQuickModeVisible(quickModeMains.size() > 1);
        } catch (Exception e2) {
            // A JSON error partway through leaves the pages parsed so far in the list, but skips
            // the adapter notification and the visibility update.
            DebugLog.log("mSetQuickModeList error : " + e2.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any popup flag before a new instance starts. addStatusItems must run here, before
        // onCreateView passes statusItems to HomeCardAdapter.
        securityPopupPending = false;
        addStatusItems();
    }

    /**
     * Adds three cards in a fixed order (security with viewType 0, temperature with 1, air with
     * 2), each starting in state 0.
     */
    private void addStatusItems() {
        CardItem secureItem = new CardItem();
        secureItem.viewType = 0;
        secureItem.state = 0;
        CardItem tempItem = new CardItem();
        tempItem.viewType = 1;
        tempItem.state = 0;
        CardItem airItem = new CardItem();
        airItem.viewType = 2;
        airItem.state = 0;
        statusItems.add(secureItem);
        statusItems.add(tempItem);
        statusItems.add(airItem);
        DebugLog.log("Item Add!!!!!!");
    }

    @Override
    public void onClick(View v) {
        // Only the weather card is routed here. Grid taps, the mode button and the voice and guard
        // buttons use their own listeners.
        if (v.getId() == ResourceIds.layout_weather_card) {
            Intent newWeatherDetailActivity = new Intent(getActivity(), NewWeatherDetailActivity.class);
            startActivity(newWeatherDetailActivity);
            DebugLog.log("mGridView.getMeasuredHeight() : " + gridView.getMeasuredHeight());
        }
    }

    public void setPendingCallCheck(boolean check) {
        this.pendingCallCheck = check;
    }

    private void setupGuardButton(View view, boolean show) {
        // Returns quietly when either view is missing from the layout.
        View btnGuard = view.findViewById(ResourceIds.btn_guard);
        View btnGuardLabel = view.findViewById(ResourceIds.guard_label);
        if (btnGuard == null || btnGuardLabel == null) {
            return;
        }
        if (show) {
            btnGuard.setVisibility(View.VISIBLE);
            btnGuardLabel.setVisibility(View.VISIBLE);
            btnGuard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The active call is checked again at tap time, so a call that ended after the
                    // view was built opens nothing.
                    if (AppConfig.hasActiveCall()) {
                        startActivity(new Intent(getActivity(), GuardListActivity.class));
                    }
                }
            });
            return;
        }
        btnGuard.setVisibility(View.GONE);
        btnGuardLabel.setVisibility(View.GONE);
    }

    private void setupVoiceButton(View view, boolean visible) {
        // Visibility follows AppConfig.notUseWallpad directly: the voice button, its text and its
        // divider show together without a wallpad and hide together with one.
        if (AppConfig.notUseWallpad) {
            view.findViewById(ResourceIds.voice_text).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds.voice_divider).setVisibility(View.VISIBLE);
            View voiceButton = view.findViewById(ResourceIds.btn_voice);
            voiceButton.setVisibility(View.VISIBLE);
            voiceButton.setOnClickListener(v -> onVoiceClick(v));
            return;
        }
        view.findViewById(ResourceIds.btn_voice).setVisibility(View.GONE);
        view.findViewById(ResourceIds.voice_text).setVisibility(View.GONE);
        view.findViewById(ResourceIds.voice_divider).setVisibility(View.GONE);
    }


    private void setTemperatureText(String value) {
        String text = value;
        // Shows "-" when the value is empty, and also whenever the wallpad is in use, whatever the
        // server sent.
        if (TextUtils.isEmpty(value) || !AppConfig.notUseWallpad) {
            text = "-";
        }
        if (tempText != null) {
            tempText.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the layout, builds the device grid from the AppConfig flags, and schedules the
        // grid sizing. The weather and mode layouts start hidden until their replies arrive.
        View view = inflater.inflate(LayoutRes.fragment_new_home, container, false);
        this.weatherLayout = view.findViewById(ResourceIds.layout_weather);
        this.weatherContainer = view.findViewById(ResourceIds.layout_weather_container);
        this.weatherInfoLayout = view.findViewById(ResourceIds.layout_weather_info);
        this.weatherCard = view.findViewById(ResourceIds.layout_weather_card);
        this.weatherTitleText = view.findViewById(ResourceIds.tv_weather_title);
        this.dateText = view.findViewById(ResourceIds.tv_weather_date);
        this.tempLabel = view.findViewById(ResourceIds.tv_temp_label);
        this.tempValue = view.findViewById(ResourceIds.tv_temp_value);
        this.humidityLabel = view.findViewById(ResourceIds.tv_humidity_label);
        this.humidityValue = view.findViewById(ResourceIds.tv_humidity_value);
        this.tempIcon = view.findViewById(ResourceIds.iv_temp_icon);
        this.humidityIcon = view.findViewById(ResourceIds.iv_humidity_icon);
        // Inflated with attachToRoot false, so the mode card is not added to the fragment layout
        // here. HomeCardAdapter receives its modeLayout instead.
        View modeCardView = inflater.inflate(LayoutRes.item_mode_card, container, false);
        this.modeLayout = modeCardView.findViewById(ResourceIds.layout_mode);
        this.modeButton = modeCardView.findViewById(ResourceIds.btn_mode);
        this.modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModeMainActivity.class));
            }
        });
        this.quickModeLayout = modeCardView.findViewById(ResourceIds.layout_quick_mode);
        this.quickModeLabelFirst = modeCardView.findViewById(ResourceIds.tv_quick_mode_first);
        this.quickModeCounter = modeCardView.findViewById(ResourceIds.tv_quick_mode_counter);
        this.quickModeLabelSecond = modeCardView.findViewById(ResourceIds.tv_quick_mode_second);
        this.quickModePager = modeCardView.findViewById(ResourceIds.vp_quick_mode);
        // Starts the indicator in its first-page state before any page has settled.
        setQuickModeIndicator(true);
        this.quickModeAdapterView = new HomeQuickModeAdapter(this.quickModeMains, this);
        this.quickModePager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                DebugLog.log("getCurrentItem : " + quickModePager.getCurrentItem());
                // Position 0.0 is the page that has fully settled, so the indicator updates once
                // per settled page rather than during a swipe.
                if (position == 0.0f) {
                    if (quickModePager.getCurrentItem() == 0) {
                        setQuickModeIndicator(true);
                    } else {
                        setQuickModeIndicator(false);
                    }
                }
            }
        });
        this.quickModePager.setAdapter(quickModeAdapterView);
        this.tempText = view.findViewById(ResourceIds.tv_heating);
        this.securityStatusText = view.findViewById(ResourceIds.tv_security_status);
        this.summaryText = view.findViewById(ResourceIds.tv_summary);
        setupVoiceButton(view, AppConfig.notUseWallpad);
        setupGuardButton(view, AppConfig.hasActiveCall());
        // The grid and its container are built in code from the activity's base context, not from
        // the layout.
        Context context = getActivity().getBaseContext();
        this.gridView = new GridView(context);
        this.gridView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Three columns: the delayed sizing step below uses the same divisor when it counts rows.
        this.gridView.setNumColumns(3);
        this.gridView.setVerticalSpacing(1);
        this.gridView.setHorizontalSpacing(1);
        this.gridView.setVerticalScrollBarEnabled(false);
        this.gridContainer = new FooterView(context);
        this.gridContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.gridContainer.addView(this.gridView);
        // Kept INVISIBLE so the grid does not appear at a wrong height before the delayed sizing
        // runs.
        this.gridContainer.setVisibility(View.INVISIBLE);
        this.menuListView = view.findViewById(ResourceIds.new_menu_list);
        this.menuAdapter = new HomeCardAdapter(context, this.statusItems, this.gridContainer, this.weatherLayout, this.modeLayout);
        // The status list has a fixed size of three cards, which fits setHasFixedSize(true).
        this.menuListView.setHasFixedSize(true);
        this.menuListView.setLayoutManager(new LinearLayoutManager(context));
        this.menuListView.setAdapter(this.menuAdapter);
        this.emptyView = view.findViewById(ResourceIds.layout_empty);
        this.weatherLayout.setVisibility(View.GONE);
        this.modeLayout.setVisibility(View.GONE);
        // userSettings and homeGridAdapter exist only when this guard passes. The code below uses
        // homeGridAdapter without a further check.
        if (getActivity() != null && isAdded()) {
            this.userSettings = new HomeNetPrefs(getActivity());
            this.homeGridAdapter = new HomeControlGridAdapter(getActivity());
            this.homeGridAdapter.setCountListener(new HomeControlGridAdapter.ItemCountListener() {
                @Override
                public void onCountChanged(int count) {
                    // Shows emptyView while the grid has no items and hides it once at least one
                    // is counted.
                    if (count > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Loads the device settings before any of the use flags below are read.
        AppUtils2.loadDeviceSettings(getActivity());
        // Each device whose use flag equals USE_YES is appended in this fixed order, which is the
        // order of the grid cells.
        if (AppConfig.lightUse.equals(AppUtils2.USE_YES)) {
            GridItem lightItem = new GridItem();
            lightItem.setIcon(DrawableIds.ic_light);
            lightItem.setName(getString(StringRes.light));
            lightItem.setType("Light");
            this.homeGridAdapter.addItem(lightItem);
        }
        if (AppConfig.gasUse.equals(AppUtils2.USE_YES)) {
            GridItem gasItem = new GridItem();
            gasItem.setIcon(DrawableIds.ic_gas);
            gasItem.setName(getString(StringRes.gas_valve));
            gasItem.setType("Gasvalve");
            this.homeGridAdapter.addItem(gasItem);
        }
        if (AppConfig.inductionUse.equals(AppUtils2.USE_YES)) {
            GridItem inductionItem = new GridItem();
            inductionItem.setIcon(DrawableIds.ic_induction);
            inductionItem.setName(getString(StringRes.induction));
            inductionItem.setType("Induction");
            this.homeGridAdapter.addItem(inductionItem);
        }
        if (AppConfig.hybridUse.equals(AppUtils2.USE_YES)) {
            GridItem hybridItem = new GridItem();
            hybridItem.setIcon(DrawableIds.ic_hybrid);
            hybridItem.setName(getString(StringRes.hybrid));
            hybridItem.setType("Hybrid");
            this.homeGridAdapter.addItem(hybridItem);
        }
        if (AppConfig.batchControlUse.equals(AppUtils2.USE_YES)) {
            GridItem blockItem = new GridItem();
            blockItem.setIcon(DrawableIds.ic_batch);
            blockItem.setName(getString(StringRes.batch_control));
            blockItem.setType("Batchcontrol");
            this.homeGridAdapter.addItem(blockItem);
        }
        // Tac light takes priority. When its flag is on, the ventilator item is skipped even if
        // the ventilator flag is also on, and both items use the "Ventilator" type.
        if (AppConfig.tacLightUse.equals(AppUtils2.USE_YES)) {
            GridItem tacLightItem = new GridItem();
            tacLightItem.setIcon(DrawableIds.ic_tac_light);
            tacLightItem.setName(getString(StringRes.tac_light));
            tacLightItem.setType("Ventilator");
            this.homeGridAdapter.addItem(tacLightItem);
        } else if (AppConfig.ventilatorUse.equals(AppUtils2.USE_YES)) {
            GridItem ventilatorItem = new GridItem();
            ventilatorItem.setIcon(DrawableIds.ic_ventilator);
            ventilatorItem.setName(getString(StringRes.ventilator));
            ventilatorItem.setType("Ventilator");
            this.homeGridAdapter.addItem(ventilatorItem);
        }
        if (AppConfig.coolingUse.equals(AppUtils2.USE_YES)) {
            GridItem coolingItem = new GridItem();
            coolingItem.setIcon(DrawableIds.ic_aircon);
            coolingItem.setName(getString(StringRes.aircon));
            coolingItem.setType("Aircon");
            this.homeGridAdapter.addItem(coolingItem);
        }
        if (AppConfig.heatingUse.equals(AppUtils2.USE_YES)) {
            GridItem heatingItem = new GridItem();
            heatingItem.setIcon(DrawableIds.ic_heater);
            heatingItem.setName(getString(StringRes.heating));
            heatingItem.setType("Heater");
            this.homeGridAdapter.addItem(heatingItem);
        }
        if (AppConfig.standbyPowerUse.equals(AppUtils2.USE_YES)) {
            GridItem standbyPowerItem = new GridItem();
            standbyPowerItem.setIcon(DrawableIds.ic_standby_power);
            standbyPowerItem.setName(getString(StringRes.standby_power));
            standbyPowerItem.setType("Standbypower");
            this.homeGridAdapter.addItem(standbyPowerItem);
        }
        if (AppConfig.powerSocketUse.equals(AppUtils2.USE_YES)) {
            GridItem powerSocketItem = new GridItem();
            powerSocketItem.setIcon(DrawableIds.ic_power_socket);
            powerSocketItem.setName(getString(StringRes.power_socket));
            powerSocketItem.setType(getString(StringRes.power_socket_type));
            this.homeGridAdapter.addItem(powerSocketItem);
        }
        if (AppConfig.elevatorUse.equals(AppUtils2.USE_YES)) {
            GridItem elevatorItem = new GridItem();
            elevatorItem.setIcon(DrawableIds.ic_elevator);
            elevatorItem.setName(getString(StringRes.elevator));
            elevatorItem.setType("Elevator");
            this.homeGridAdapter.addItem(elevatorItem);
        }
        if (AppConfig.doorlockUse.equals(AppUtils2.USE_YES)) {
            GridItem doorlockItem = new GridItem();
            doorlockItem.setIcon(DrawableIds.ic_doorlock);
            doorlockItem.setName(getString(StringRes.doorlock));
            doorlockItem.setType("Doorlock");
            this.homeGridAdapter.addItem(doorlockItem);
        }
        if (AppConfig.airInfoUse.equals(AppUtils2.USE_YES)) {
            GridItem airInfoItem = new GridItem();
            airInfoItem.setIcon(DrawableIds.ic_air_info);
            airInfoItem.setName(getString(StringRes.air_info));
            airInfoItem.setType("AirInfo");
            this.homeGridAdapter.addItem(airInfoItem);
        }
        // Adds a second air-info item with the environment tag. The grid click reads this tag back
        // from the title view to pick the environment screen over the plain air-info screen.
        if (AppConfig.environmentDetectUse.equals(AppUtils2.USE_YES) || AppConfig.environmentSensorUse.equals(AppUtils2.USE_YES)) {
            GridItem environmentAirInfoItem = new GridItem();
            environmentAirInfoItem.setIcon(DrawableIds.ic_air_info);
            environmentAirInfoItem.setName(getString(StringRes.air_info));
            environmentAirInfoItem.setType("AirInfo");
            environmentAirInfoItem.setTag(AppUtils2.ENVIRONMENT_DETECT_TAG);
            this.homeGridAdapter.addItem(environmentAirInfoItem);
        }
        if (AppConfig.communityUse.equals(AppUtils2.USE_YES)) {
            GridItem communityItem = new GridItem();
            communityItem.setIcon(DrawableIds.ic_community);
            communityItem.setName(getString(StringRes.community));
            communityItem.setType(getString(StringRes.community_type));
            this.homeGridAdapter.addItem(communityItem);
        }
        // Without any configured device, show light, gas and heating by default
        if (!(AppConfig.lightUse.equals(AppUtils2.USE_YES) || AppConfig.gasUse.equals(AppUtils2.USE_YES) || AppConfig.inductionUse.equals(AppUtils2.USE_YES) || AppConfig.hybridUse.equals(AppUtils2.USE_YES) || AppConfig.batchControlUse.equals(AppUtils2.USE_YES) || AppConfig.ventilatorUse.equals(AppUtils2.USE_YES) || AppConfig.coolingUse.equals(AppUtils2.USE_YES) || AppConfig.heatingUse.equals(AppUtils2.USE_YES) || AppConfig.standbyPowerUse.equals(AppUtils2.USE_YES) || AppConfig.elevatorUse.equals(AppUtils2.USE_YES) || AppConfig.doorlockUse.equals(AppUtils2.USE_YES))) {
            // The check above covers eleven flags. Tac light, power socket, air info, environment
            // and community are not among them, so these three defaults can appear beside items
            // added for those flags.
            GridItem defaultLightItem = new GridItem();
            defaultLightItem.setIcon(DrawableIds.ic_light);
            defaultLightItem.setName(getString(StringRes.light));
            defaultLightItem.setType("Light");
            this.homeGridAdapter.addItem(defaultLightItem);
            GridItem defaultGasItem = new GridItem();
            defaultGasItem.setIcon(DrawableIds.ic_gas);
            defaultGasItem.setName(getString(StringRes.gas_valve));
            defaultGasItem.setType("Gasvalve");
            this.homeGridAdapter.addItem(defaultGasItem);
            GridItem defaultHeatingItem = new GridItem();
            defaultHeatingItem.setIcon(DrawableIds.ic_heater);
            defaultHeatingItem.setName(getString(StringRes.heating));
            defaultHeatingItem.setType("Heater");
            this.homeGridAdapter.addItem(defaultHeatingItem);
        }
        // The security item is added last and unconditionally, so the grid never becomes empty and
        // emptyView stays hidden once this adapter is built.
        GridItem securityItem = new GridItem();
        securityItem.setIcon(DrawableIds.ic_security);
        securityItem.setName(getString(StringRes.security));
        securityItem.setType("Security");
        this.homeGridAdapter.addItem(securityItem);
        if (!AppConfig.notUseWallpad) {
            // With a wallpad, every grid item is disabled; the security and heating texts also
            // show "-" in that mode.
            this.homeGridAdapter.disableItems();
        }
        this.gridView.setAdapter(this.homeGridAdapter);
        String dong = AppConfig.dong;
        // Drops one leading zero and keeps the next three characters, so "0101" becomes "101".
        // This expects at least four characters whenever the first one is '0'.
        if (dong.charAt(0) == '0') {
            dong = dong.substring(1, 4);
        }
        String ho = AppConfig.ho;
        if (ho.charAt(0) == '0') {
            ho = ho.substring(1, 4);
        }
        // Builds the header from the complex name, the trimmed dong and ho numbers, and their
        // localized suffixes.
        this.summaryText.setText(AppConfig.complexName + " " + dong + getString(StringRes.dong_suffix) + " " + ho + getString(StringRes.ho_suffix));
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Chooses the action by matching the cell's visible title against string
                // resources, not by the item type. An item whose title matches no branch does
                // nothing on tap.
                String deviceName = null;
                TextView nameText = (TextView) view.findViewById(ResourceIds.gridTitle);
                String name = nameText.getText().toString();
                if (!TextUtils.isEmpty(name)) {
                    if (name.equals(getString(StringRes.light))) {
                        startActivity(new Intent(getActivity(), NewLightActivity.class));
                    } else if (name.equals(getString(StringRes.gas_valve))) {
                        // Gas valve, induction and hybrid all open the same gas screen, which is
                        // told the device by its "type" extra.
                        Intent intent = new Intent(getActivity(), NewGasActivity.class);
                        intent.putExtra("type", "gasValve");
                        startActivity(intent);
                    } else if (name.equals(getString(StringRes.induction))) {
                        Intent intent = new Intent(getActivity(), NewGasActivity.class);
                        intent.putExtra("type", "induction");
                        startActivity(intent);
                    } else if (name.equals(getString(StringRes.hybrid))) {
                        Intent intent = new Intent(getActivity(), NewGasActivity.class);
                        intent.putExtra("type", "hybrid");
                        startActivity(intent);
                    } else if (name.equals(getString(StringRes.block))) {
                        startActivity(new Intent(getActivity(), NewBlockActivity.class));
                    } else if (name.equals(getString(StringRes.ventilator))) {
                        startActivity(new Intent(getActivity(), NewVentilatorActivity.class));
                    } else if (name.equals(getString(StringRes.aircon))) {
                        startActivity(new Intent(getActivity(), NewCoolingActivity.class));
                    } else if (name.equals(getString(StringRes.heating))) {
                        startActivity(new Intent(getActivity(), NewHeatingActivity.class));
                    } else if (name.equals(getString(StringRes.standby_power))) {
                        startActivity(new Intent(getActivity(), NewPowerActivity.class));
                    } else if (name.equals(getString(StringRes.power_socket))) {
                        startActivity(new Intent(getActivity(), IotPowerSocketActivity.class));
                    } else if (name.equals(getString(StringRes.elevator))) {
                        // Elevator and door lock ask for confirmation in a bottom sheet first. Its
                        // button sends the request, and the result arrives in onResponse.
                        showDeviceDialog(3, getString(StringRes.elevator_call_question), getString(StringRes.elevator_call_button));
                    } else if (name.equals(getString(StringRes.security))) {
                        // Mode "0" offers to set security (bottom sheet type 1, which arms
                        // securityPopupPending). Modes "1" and "2" only show an information
                        // dialog, whose text depends on complexFlag and is swapped between the two
                        // modes.
                        if (secureMode.equals("0")) {
                            showDeviceDialog(1, getString(StringRes.security_set_question), getString(StringRes.security_set_button));
                        } else if (secureMode.equals("1")) {
                            // The information dialog is skipped while another tracked dialog is
                            // open.
                            if (currentDialog == null) {
                                if (userSettings.getString("complexFlag").equals("1")) {
                                    currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), getString(StringRes.security_set_message), dismissListener);
                                    currentDialog.show();
                                } else {
                                    currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), getString(StringRes.security_alert_message), dismissListener);
                                    currentDialog.show();
                                }
                            }
                        } else if (secureMode.equals("2") && currentDialog == null) {
                            if (userSettings.getString("complexFlag").equals("1")) {
                                currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), getString(StringRes.security_alert_message), dismissListener);
                                currentDialog.show();
                            } else {
                                currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), getString(StringRes.security_set_message), dismissListener);
                                currentDialog.show();
                            }
                        }
                    } else if (name.equals(getString(StringRes.doorlock))) {
                        showDeviceDialog(4, getString(StringRes.doorlock_open_question), getString(StringRes.doorlock_open_button));
                    } else if (name.equals(getString(StringRes.air_info))) {
                        // The tag exists only on the environment-detect item. An untagged air-info
                        // item, or one with any other tag, opens the plain air-info screen.
                        if (nameText.getTag() != null) {
                            deviceName = (String) nameText.getTag();
                        }
                        if (TextUtils.isEmpty(deviceName) || !TextUtils.equals(deviceName, AppUtils2.ENVIRONMENT_DETECT_TAG)) {
                            startActivity(new Intent(getActivity(), NewAirInfoActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), EnvironmentDetectActivity.class));
                        }
                    } else if (name.equals(getString(StringRes.tac_light))) {
                        startActivity(new Intent(getActivity(), NewTacLightActivity.class));
                    } else if (name.equals(getString(StringRes.community))) {
                        startActivity(new Intent(getActivity(), CommunityActivity.class));
                    }
                }
            }
        });
        // The fragment itself handles the weather card click through onClick.
        this.weatherCard.setOnClickListener(this);
        // Size the grid container to the number of rows once the item height is known
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int _h = 0;
                DebugLog.log("!!!!!! mHomeControlGridAdapter h : " + homeGridAdapter.measuredHeight);
                if (homeGridAdapter.getCount() > 0) {
                    // Row count is a ceiling division by the three columns. For 7 items, 7 / 3 = 2
                    // with remainder 1, so 3 rows; with no items _h stays 0 and the container gets
                    // zero height.
                    _h = (homeGridAdapter.getCount() / 3) + (homeGridAdapter.getCount() % 3 == 0 ? 0 : 1);
                }
                // Height equals the per-item height the adapter measured times the rows. Running
                // 700 ms after creation gives the grid time to lay out before measuredHeight is
                // read.
                gridContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, homeGridAdapter.measuredHeight * _h));
                gridContainer.setVisibility(View.VISIBLE);
            }
        }, 700L);
        return view;
    }

    /**
     * Called by HomeHandler on the UI thread. It skips drawing once the fragment has no activity,
     * because getString needs one.
     */
    void updateWeatherPanel(boolean isTemperature) {
        if (getActivity() != null) {
            if (isTemperature) {
                this.tempLabel.setText(getString(StringRes.temperature));
                // Appends the unit strings to the raw temperature and humidity text taken from the
                // last weather reply.
                this.tempValue.setText(this.temperature + getString(StringRes.temperature_unit));
                this.humidityLabel.setText(getString(StringRes.humidity));
                this.humidityValue.setText(this.humidity + getString(StringRes.humidity_unit));
                this.tempIcon.setImageResource(DrawableIds.ic_temperature);
                this.humidityIcon.setImageResource(DrawableIds.ic_humidity);
            } else {
                this.tempLabel.setText(getString(StringRes.fine_dust));
                int pm10 = this.pm10Value;
                // PM10 bands: zero or less is no data, 1–30 good, 31–80 normal (the final else),
                // 81–150 bad and above 150 very bad. For example, 45 fails both the first test and
                // the third, so it lands in normal.
                if (pm10 <= 0) {
                    this.tempValue.setText(getString(StringRes.dust_no_data));
                    this.tempIcon.setImageResource(DrawableIds.ic_dust_none);
                } else if (pm10 < 31) {
                    this.tempValue.setText(getString(StringRes.dust_good));
                    this.tempIcon.setImageResource(DrawableIds.ic_dust_good);
                } else if (pm10 <= 30 || pm10 >= 81) {
                    if (pm10 > 80 && pm10 < 151) {
                        this.tempValue.setText(getString(StringRes.dust_bad));
                        this.tempIcon.setImageResource(DrawableIds.ic_dust_bad);
                    } else if (pm10 > 150) {
                        this.tempValue.setText(getString(StringRes.dust_very_bad));
                        this.tempIcon.setImageResource(DrawableIds.ic_dust_very_bad);
                    }
                } else {
                    this.tempValue.setText(getString(StringRes.dust_normal));
                    this.tempIcon.setImageResource(DrawableIds.ic_dust_normal);
                }
                this.humidityLabel.setText(getString(StringRes.ultrafine_dust));
                int pm25 = this.pm25Value;
                // PM2.5 bands follow the same pattern: zero or less is no data, 1–15 good, 16–35
                // normal, 36–75 bad and above 75 very bad. For example, 20 lands in normal.
                if (pm25 <= 0) {
                    this.humidityValue.setText(getString(StringRes.dust_no_data));
                    this.humidityIcon.setImageResource(DrawableIds.ic_dust_none);
                } else if (pm25 < 16) {
                    this.humidityValue.setText(getString(StringRes.dust_good));
                    this.humidityIcon.setImageResource(DrawableIds.ic_dust_good);
                } else if (pm25 <= 15 || pm25 >= 36) {
                    if (pm25 > 35 && pm25 < 76) {
                        this.humidityValue.setText(getString(StringRes.dust_bad));
                        this.humidityIcon.setImageResource(DrawableIds.ic_dust_bad);
                    } else if (pm25 > 75) {
                        this.humidityValue.setText(getString(StringRes.dust_very_bad));
                        this.humidityIcon.setImageResource(DrawableIds.ic_dust_very_bad);
                    }
                } else {
                    this.humidityValue.setText(getString(StringRes.dust_normal));
                    this.humidityIcon.setImageResource(DrawableIds.ic_dust_normal);
                }
            }
        }
    }

    @Override
    public void onResponse(String code, String result) {
        // A null result means the call produced no body, so only the server-error dialog is shown.
        // Otherwise the result code picks between the success branches keyed by the service code
        // and the error dialogs.
        if (result != null) {
            try {
                JSONObject jObject = new JSONObject(result);
                // On success, the branch is chosen by the same service code that requestData sent.
                if (TextUtils.equals(AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_CODE), ApiUrls.RESULT_SUCCESS)) {
                    JSONArray jsonArray;
                    DebugLog.log("processFinish mCode : " + code + ", mResult : " + result);
                    if (code.equals(ApiUrls.HOME_STATUS)) {
                        if (jObject.has("Resources")) {
                            jsonArray = jObject.getJSONArray("Resources");
                        } else {
                            jsonArray = new JSONArray();
                        }
                        // On an empty Resources array, getJSONObject(0) throws JSONException. The
                        // catch below handles it, and the push forwarding step is skipped for that
                        // reply.
                        JSONObject data = jsonArray.getJSONObject(0);
                        // The heating text is updated before the wallpad check, and
                        // setTemperatureText itself shows "-" when a wallpad is used.
                        setTemperatureText(AppUtils2.getJsonString(data, "Heating"));
                        this.secureMode = AppUtils2.getJsonString(data, "Secure_Mode");
                        if (AppConfig.notUseWallpad) {
                            // Without a wallpad, mode "0" shows the off text. For mode "1",
                            // complexFlag "1" shows the set text, and any other flag shows the
                            // alert text and tries the pending popup.
                            if (AppUtils2.getJsonString(data, "Secure_Mode").equals("0")) {
                                this.securityStatusText.setText(getString(StringRes.security_off));
                                this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_active));
                            } else if (AppUtils2.getJsonString(data, "Secure_Mode").equals("1")) {
                                if (this.userSettings.getString("complexFlag").equals("1")) {
                                    this.securityStatusText.setText(getString(StringRes.security_set));
                                    this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_safe));
                                } else {
                                    this.securityStatusText.setText(getString(StringRes.security_set_alert));
                                    this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_warning));
                                    showSecurityPopup();
                                }
                            } else if (this.userSettings.getString("complexFlag").equals("1")) {
                                this.securityStatusText.setText(getString(StringRes.security_set_alert));
                                this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_warning));
                                showSecurityPopup();
                            } else {
                                this.securityStatusText.setText(getString(StringRes.security_set));
                                this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_safe));
                            }
                        } else {
                            // With a wallpad, the security status shows "-" in the inactive
                            // colour, and showSecurityPopup is not reached.
                            this.securityStatusText.setText("-");
                            this.securityStatusText.setTextColor(getActivity().getResources().getColor(ColorRes.color_inactive));
                        }
                    } else if (code.equals(ApiUrls.SECURITY_SET)) {
                        // A successful set is not shown directly. A fresh HOME_STATUS is
                        // requested, and its reply updates the text and shows the pending popup.
                        requestData(ApiUrls.HOME_STATUS, "");
                    } else {
                        if (code.equals(ApiUrls.ELEVATOR_CALL)) {
                            // The elevator confirmation shows only when no other tracked dialog is
                            // open.
                            if (currentDialog == null) {
                                currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.elevator), getString(StringRes.elevator_called), dismissListener);
                                currentDialog.show();
                            }
                        } else if (code.equals(ApiUrls.DOORLOCK_AUTH)) {
                            if (jObject.has("Resources")) {
                                jsonArray = jObject.getJSONArray("Resources");
                            } else {
                                jsonArray = new JSONArray();
                            }
                            JSONObject data = jsonArray.getJSONObject(0);
                            // The code is kept in authCode for authListener, and it is also shown
                            // in the auth dialog's message with its suffix.
                            this.authCode = AppUtils2.getJsonString(data, "Auth_Code");
                            if (this.currentDialog == null) {
                                // This dialog has two buttons: cancel dismisses it, and confirm
                                // runs the code check in authListener.
                                this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_auth_code, getString(StringRes.doorlock_open), AppUtils2.getJsonString(data, "Auth_Code") + getString(StringRes.auth_code_suffix), getString(StringRes.cancel), getString(StringRes.confirm), this.dismissListener, this.authListener);
                                this.currentDialog.show();
                            }
                        } else if (code.equals(ApiUrls.DOORLOCK_OPEN)) {
                            if (this.currentDialog == null) {
                                // The door-open result shows the server's result message as given.
                                this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.doorlock_open), AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE), this.dismissListener);
                                this.currentDialog.show();
                            }
                        } else if (code.equals(ApiUrls.WEATHER_INFO)) {
                            if (jObject.has("Resources")) {
                                jsonArray = jObject.getJSONArray("Resources");
                            } else {
                                jsonArray = new JSONArray();
                            }
                            JSONObject data = jsonArray.getJSONObject(0);
                            // The raw Reg_Date is reformatted for display. The four weather values
                            // are stored for updateWeatherPanel to read on each tick.
                            this.regDate = AppUtils2.formatDate(AppUtils2.getJsonString(data, "Reg_Date"), "yyyy-MM-dd HH:mm:ss");
                            this.temperature = AppUtils2.getJsonString(data, "Temp");
                            this.humidity = AppUtils2.getJsonString(data, "Humi");
                            this.pm10Value = AppUtils2.getJsonInt(data, "Pm10");
                            this.pm25Value = AppUtils2.getJsonInt(data, "Pm25");
                            this.dateText.setText(this.regDate);
                            // Clears any running rotation before a new one starts, so repeated
                            // weather responses never run two cycles at once. The rotation starts
                            // whenever at least one resource entry arrives.
                            this.pageHandler.removeCallbacksAndMessages(null);
                            if (jsonArray.length() > 0) {
                                this.pageHandler.sendEmptyMessage(0);
                            }
                            // The 30 ms post reveals the weather card after the current layout
                            // pass. It is skipped when the card is already visible or a wallpad is
                            // used.
                            if (AppConfig.notUseWallpad && this.weatherLayout.getVisibility() != View.VISIBLE) {
                                this.uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        weatherLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 30L);
                            }
                        } else if (code.equals(ApiUrls.QUICK_MODE_LIST)) {
                            if (jObject.has("Resources")) {
                                jsonArray = jObject.getJSONArray("Resources");
                                // Four or more modes add a 10 dp top margin above the grid and
                                // reveal the mode card; with fewer, the card keeps its current
                                // visibility.
                                if (jsonArray.length() >= 4) {
                                    this.uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (gridView != null) {
                                                ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) gridView.getLayoutParams();
                                                params.setMargins(0, AppUtils2.dpToPx(gridView.getContext(), 10), 0, 0);
                                                gridView.setLayoutParams(params);
                                            }
                                            modeLayout.setVisibility(View.VISIBLE);
                                        }
                                    }, 30L);
                                }
                                // The pages are built whatever the count, so the pager adapter is
                                // refreshed even when the mode card stays hidden.
                                parseQuickModes(jsonArray);
                            }
                        }
                    }
                } else if (TextUtils.equals(AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_CODE), ApiUrls.RESULT_SESSION_EXPIRED)) {
                    // A session-expired reply drops any pending popup. Its dialog uses
                    // loginListener, so dismissing it logs the user out.
                    this.securityPopupPending = false;
                    if (this.currentDialog == null) {
                        this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.session_expired), AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE), this.loginListener);
                        this.currentDialog.show();
                    }
                } else if (code.equals(ApiUrls.HOME_STATUS) || code.equals(ApiUrls.SECURITY_SET)) {
                    // Failed status or security-set replies show the server message under the
                    // security title and drop the pending popup.
                    this.securityPopupPending = false;
                    if (this.currentDialog == null) {
                        String message = AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE);
                        this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), message, this.dismissListener);
                        this.currentDialog.show();
                    }
                } else if (code.equals(ApiUrls.DOORLOCK_OPEN) || code.equals(ApiUrls.DOORLOCK_AUTH)) {
                    // Failed door-lock replies reuse the door-open title for both the auth step
                    // and the open step.
                    if (this.currentDialog == null) {
                        this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.doorlock_open), AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE), this.dismissListener);
                        this.currentDialog.show();
                    }
                } else if (code.equals(ApiUrls.ELEVATOR_CALL)) {
                    if (this.currentDialog == null) {
                        this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.elevator), AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE), this.dismissListener);
                        this.currentDialog.show();
                    }
                } else {
                    // Any other failure, including a failed weather or quick-mode reply, shows a
                    // generic "Error" dialog and clears the popup flag.
                    this.securityPopupPending = false;
                    if (this.currentDialog == null) {
                        this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, "Error", AppUtils2.getJsonString(jObject, ApiUrls.KEY_RESULT_MESSAGE), this.dismissListener);
                        this.currentDialog.show();
                    }
                }
                // Forward a pending push (call, home view or message) from the launching intent
                if (!(getActivity() == null || !isAdded())) {
                    // This block runs after every reply that parses, successful or not. Each
                    // branch removes the extras it consumed, so the same push is forwarded only
                    // once even though onResume sends several requests.
                    Intent intent = getActivity().getIntent();
                    // A pending call takes priority over pushType and message extras.
                    if (intent.hasExtra("call_info")) {
                        // While another call is busy, the call extras are removed and an alert is
                        // shown. The return skips the other push branches for this reply.
                        if (AppUtils2.isCallBusy(this.getContext())) {
                            getActivity().getIntent().removeExtra("pushType");
                            getActivity().getIntent().removeExtra("call_info");
                            ((BaseActivity) getActivity()).showAlertDialog(getString(StringRes.call_busy_title), getString(StringRes.call_busy_message));
                            return;
                        }
                        // Goes through the startActivity override, so opening the call screen arms
                        // the review check.
                        Intent navienCallHomeViewIntent = new Intent(this.getActivity(), NavienCallHomeViewActivity.class);
                        navienCallHomeViewIntent.putExtra("call_info", intent.getStringExtra("call_info"));
                        navienCallHomeViewIntent.putExtra("isPushCall", true);
                        this.startActivity(navienCallHomeViewIntent);
                        // Removing both extras stops the next reply from forwarding the call
                        // again, and lets onResume's review check run on a later return.
                        getActivity().getIntent().removeExtra("pushType");
                        getActivity().getIntent().removeExtra("call_info");
                    } else if (intent.hasExtra("pushType")) {
                        // The push type and password from the host intent are copied onto the
                        // home-view intent. Only pushType is removed from the host afterwards.
                        Intent smartHomeviewIntent = new Intent(this.getActivity(), SmartHomeviewActivity.class);
                        smartHomeviewIntent.putExtra("pushType", getActivity().getIntent().getStringExtra("pushType"));
                        smartHomeviewIntent.putExtra("pushPw", getActivity().getIntent().getStringExtra("pushPw"));
                        smartHomeviewIntent.putExtra("isPushCall", true);
                        this.startActivity(smartHomeviewIntent);
                        getActivity().getIntent().removeExtra("pushType");
                    } else if (intent.hasExtra("message")) {
                        Intent firebasePopupIntent = new Intent(this.getActivity(), FirebasePopupActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP is added to this launch. The startActivity
                        // override leaves the review flag unarmed for this screen.
                        firebasePopupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        firebasePopupIntent.putExtra("message", getActivity().getIntent().getStringExtra("message"));
                        this.startActivity(firebasePopupIntent);
                        getActivity().getIntent().removeExtra("message");
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                // A JSON error drops any pending popup and shows no dialog.
                this.securityPopupPending = false;
            }
        } else {
            // A null result clears the pending popup and shows the server-error dialog if none is
            // open.
            this.securityPopupPending = false;
            if (this.currentDialog == null) {
                this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, "server error", getString(StringRes.server_error_message), this.dismissListener);
                this.currentDialog.show();
            }
        }
    }

    // Shown once after the user has requested to set the security mode
    private void showSecurityPopup() {
        // Runs once per armed request: the flag is cleared before the dialog is built, so later
        // status replies showing the same alert do not repeat it.
        if (this.securityPopupPending) {
            this.securityPopupPending = false;
            // Unlike the other dialog paths, this replaces a dialog that is showing, so the popup
            // cannot be blocked by an earlier message.
            if (this.currentDialog != null && this.currentDialog.isShowing()) {
                this.currentDialog.dismiss();
                this.currentDialog = null;
            }
            this.currentDialog = new MessageDialog(getActivity(), LayoutRes.dialog_message, getString(StringRes.security), getString(StringRes.security_popup_message), this.dismissListener);
            this.currentDialog.show();
        }
    }

    /**
     * Starts a NetworkCall for the known service codes, which answers through onResponse with the
     * same code. Only QUICK_MODE_RUN passes serviceKey on, as its single argument; other codes
     * ignore it, and an unknown code sends nothing.
     */
    void requestData(String service, String serviceKey) {
        DebugLog.log("NetworkCall code : " + service);
        if (service.equals(ApiUrls.HOME_STATUS) || service.equals(ApiUrls.SECURITY_SET) || service.equals(ApiUrls.ELEVATOR_CALL) || service.equals(ApiUrls.DOORLOCK_AUTH) || service.equals(ApiUrls.DOORLOCK_OPEN) || service.equals(ApiUrls.WEATHER_INFO)) {
            new ApiUrls.NetworkCall(getActivity(), this, this.logTag, service).execute(new String[0]);
        } else if (service.equals(ApiUrls.QUICK_MODE_LIST)) {
            new ApiUrls.NetworkCall(getActivity(), this, this.logTag, service).execute(new String[0]);
        } else if (service.equals(ApiUrls.QUICK_MODE_RUN)) {
            new ApiUrls.NetworkCall(getActivity(), this, this.logTag, service).execute(new String[]{serviceKey});
        }
    }

    /**
     * Shows a bottom sheet with one message and one action button whose tint follows type: 1
     * warning, 2 safe, 3 elevator, 4 active. Nothing is shown once the fragment has no activity.
     */
    void showDeviceDialog(int type, String msg, String buttonText) {
        if (getActivity() != null) {
            final Dialog dialog = new BottomSheetDialog(getActivity(), StyleRes.bottom_sheet_dialog_theme);
            View content = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.dialog_bottom_sheet, null);
            TextView _tv = content.findViewById(ResourceIds.tv_dialog_message);
            Button _bt = content.findViewById(ResourceIds.btn_dialog_ok);
            _tv.setText(msg);
            _bt.setText(buttonText);
            if (type == 1) {
                AppUtils2.setBackgroundTint(_bt, ContextCompat.getColor(getActivity(), ColorRes.color_warning));
            } else if (type == 2) {
                AppUtils2.setBackgroundTint(_bt, ContextCompat.getColor(getActivity(), ColorRes.color_safe));
            } else if (type == 3) {
                AppUtils2.setBackgroundTint(_bt, ContextCompat.getColor(getActivity(), ColorRes.color_elevator));
            } else if (type == 4) {
                AppUtils2.setBackgroundTint(_bt, ContextCompat.getColor(getActivity(), ColorRes.color_active));
            }
            dialog.setContentView(content);
            dialog.show();
            // The listener is attached after show(). The dialog cannot be tapped before this
            // method returns on the UI thread, so the order is harmless.
            _bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 arms securityPopupPending before sending SECURITY_SET, so the status
                    // refresh that follows can show the popup. Types 3 and 4 send the elevator
                    // call and the door-lock auth request. Each case dismisses the sheet once its
                    // request has started.
                    switch (type) {
                        case 1:
                            securityPopupPending = true;
                            requestData(ApiUrls.SECURITY_SET, "");
                            dialog.dismiss();
                            break;
                        case 3:
                            requestData(ApiUrls.ELEVATOR_CALL, "");
                            dialog.dismiss();
                            break;
                        case 4:
                            requestData(ApiUrls.DOORLOCK_AUTH, "");
                            dialog.dismiss();
                            break;
                    }
                }
            });
            ((Button) content.findViewById(ResourceIds.btn_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Connects the quick-mode pager to this fragment: the base adapter shows the pages, and a
     * selected mode is sent back here to run.
     */
    private class HomeQuickModeAdapter extends QuickModeAdapter {

        HomeFragment homeFragment;

        public HomeQuickModeAdapter(ArrayList layouts, HomeFragment homeFragment) {
            super(layouts);
            this.homeFragment = homeFragment;
        }

        @Override
        public void onModeSelected(QuickModeInfo item) {
            DebugLog.log("event _quickMode : " + item.code);
            // The mode's code goes to the server as the serviceKey of QUICK_MODE_RUN. onResponse
            // has no success branch for this code, so a successful run only goes on to the push
            // forwarding step.
            homeFragment.requestData(ApiUrls.QUICK_MODE_RUN, item.code);
        }
    }

}
