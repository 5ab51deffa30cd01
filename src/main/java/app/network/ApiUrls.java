/*
 * Holds the home-network server's endpoint URLs, request codes and result codes, and a task that
 * turns a request code plus positional string arguments into a JSON request and hands the raw
 * reply back to a listener. Each URL getter appends a fixed path to SVRURL at call time.
 * NetworkCall follows AsyncTask order: onPreExecute shows a loading dialog, doInBackground matches
 * its code against the string fields here to choose the URL and body and then sends, and
 * onPostExecute passes the reply through handleResponse. handleResponse checks for session errors
 * and fresh tokens before it notifies the listener. Tokens and the complex id come from AppConfig
 * first and from HomeNetPrefs when those are empty. Every task writes its reply to the shared
 * lastResponse field and shares one static error dialog.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.resources.LayoutRes;
import app.resources.StringRes;

import com.kd.One.Main.MainApplication;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import dialog.LoadingDialog;
import dialog.MessageDialog;

/**
 * Abstract and made only of static members plus the nested NetworkCall, so it cannot be
 * instantiated directly. Callers read its constants and getters statically and create NetworkCall
 * tasks.
 */
public abstract class ApiUrls {
    /**
     * Gson used here only to turn request bodies and replies into text for log lines. The static
     * block below enables pretty printing, so each logged JSON object spans several lines.
     */
    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        gson = builder.create();
    }

    private static final boolean DEBUG = AppUtils2.isDebug();

    private static String krhngwServerUrl = "https://gw.homenet.example:3000";
    private static String stagingServerUrl = "https://stg.homenet.example:3000";

    private static String ilps_svrurl = "https://api.homenet.example:3000";
    /**
     * SVRURL takes ilps_svrurl's value when the class initialises. Every URL getter below reads
     * SVRURL each time it is called, and so do the branches in NetworkCall. Reassigning this
     * public field therefore redirects all later requests without changes to the getters.
     */
    public static String SVRURL = ilps_svrurl;

    /**
     * These strings are also sent as Device_Type values by NetworkCall. Gas requests send
     * TOKEN_FAIL_CODE, heating sends NOT_AUTH_10, cooling sends OTHER_USER_CODE, lights send
     * AUTH_FAIL_CODE, IoT power sends NOT_AUTH_20, power sends DATA_FAIL_CODE, ventilators send
     * SESSION_FAIL_CODE and block requests send DEVICE_DELAY_CODE. Editing any one of them changes
     * the Device_Type those requests carry.
     */
    public static String AUTH_FAIL_CODE = "1401";
    public static String TOKEN_FAIL_CODE = "1402";

    public static String DEVICE_DELAY_CODE = "1407";

    public static String SESSION_FAIL_CODE = "140B";
    public static String OTHER_USER_CODE = "1423";
    public static String NOT_AUTH_10 = "140C";
    public static String DATA_FAIL_CODE = "1421";
    public static String NOT_AUTH_20 = "1431";

    /**
     * handleResponse reads the result code of every reply under the RESULT_CODE key. When a
     * session error is found, it reads the dialog text under the ERROR_NAME_CODE key.
     */
    public static String RESULT_CODE = "Error_Cd";
    public static String ERROR_NAME_CODE = "Error_Nm";

    /**
     * Result code strings are compared against the value found under RESULT_CODE. In this file,
     * handleResponse checks only ERROR_CODE_5010 and ERROR_CODE_8800 through 8803, and any of
     * those sends it down the logged-out dialog path. The other codes are only copied into the
     * aliases below.
     */
    public static String ERROR_CODE_000 = "0000";
    public static String ERROR_CODE_008 = "0008";
    public static String ERROR_CODE_1000 = "1000";
    public static String ERROR_CODE_5002 = "5002";
    public static String ERROR_CODE_5001 = "5001";
    public static String ERROR_CODE_5005 = "5005";
    public static String ERROR_CODE_5007 = "5007";
    public static String ERROR_CODE_5009 = "5009";
    public static String ERROR_CODE_5014 = "5014";

    public static String ERROR_CODE_5013 = "5013";
    public static String ERROR_CODE_5012 = "5012";
    public static String ERROR_CODE_0099 = "0099";
    public static String ERROR_CODE_5010 = "5010";
    public static String ERROR_CODE_NOJOIN = "1FFFF";
    public static String ERROR_CODE_8000 = "7777";
    public static String ERROR_CODE_0202 = "0202";
    public static String ERROR_CODE_8800 = "8800";
    public static String ERROR_CODE_8801 = "8801";
    public static String ERROR_CODE_8802 = "8802";
    /**
     * NetworkCall's door-open branch sends this value as Device_Type.
     */
    public static String DEVICE_CODE_401 = "1405"; // 출입문 코드
    public static String ERROR_CODE_3000 = "3000";
    public static String ERROR_CODE_3001 = "3001";
    public static String ERROR_CODE_3002 = "3002";
    public static String ERROR_CODE_3003 = "3003";
    public static String ERROR_CODE_8803 = "8803";

    /** The names the screens read the keys and result codes under. */
    public static String errorCodeKey = RESULT_CODE;
    /**
     * Each alias copies the referenced field's value once, when the class initialises. None of
     * these fields is final, so reassigning RESULT_CODE or ERROR_CODE_000 later leaves
     * errorCodeKey, RESULT_SUCCESS and the other aliases unchanged. Reassigning an alias likewise
     * leaves the original unchanged.
     */
    public static String errorNameKey = ERROR_NAME_CODE;
    public static String KEY_RESULT_CODE = RESULT_CODE;
    public static String KEY_RESULT_MESSAGE = ERROR_NAME_CODE;
    public static String resultCodeSuccess = ERROR_CODE_000;
    public static String RESULT_SUCCESS = ERROR_CODE_000;
    public static String RESULT_SESSION_EXPIRED = ERROR_CODE_5010;
    public static String resultCodeAccessDenied = ERROR_CODE_5001;
    public static String resultCodeUserError = ERROR_CODE_5002;
    public static String resultCodeGroupError = ERROR_CODE_5005;
    public static String resultCodeDeviceError = ERROR_CODE_5007;
    public static String resultCodeInputError = ERROR_CODE_5009;
    public static String resultCodeRetry = ERROR_CODE_5012;
    public static String resultCodeCommandError = ERROR_CODE_5013;
    public static String resultCodeUnknown = ERROR_CODE_5014;
    public static String resultCodeServerError = ERROR_CODE_0099;
    public static String resultCodeTimeout = ERROR_CODE_008;
    public static String resultCodeSubError = ERROR_CODE_NOJOIN;
    public static String resultCodeTooMany = NOT_AUTH_20;

    /**
     * Raw text of the most recent reply. Every NetworkCall writes this one static field, so it
     * holds whatever the last task assigned. Branches that catch an IOException set it to null.
     * The shared send at the end of doInBackground returns null on failure without touching it.
     */
    public static String lastResponse = "";
    /**
     * Request codes. The NetworkCall constructor takes one of these, and doInBackground compares
     * it with equals in a fixed order, so every value must stay distinct to reach its own branch.
     * The same string comes back to the listener as its code argument. In debug builds,
     * handleResponse skips logging for codes containing _LIST, so renaming a code can change
     * whether its reply is logged.
     */
    public static String boardListCode = "BOARD_LIST"; //자유게시판 리스트 조회
    public static String boardInsertCode = "BOARD_INSERT"; //자유게시판 글 작성
    public static String boardUpdateCode = "BOARD_UPDATE";//자유게시판 글 업데이트
    public static String boardRemoveCode = "BOARD_REMOVE";//자유게시판 글 삭제
    public static String boardListDetailCode = "BOARD_LIST_DETAIL";//자유게시판 상세 조회

    public static String boardCommentListCode = "BOARD_COMMENT_LIST";//자유게시판 상세 댓글 목록
    public static String boardCommentInsertCode = "BOARD_COMMENT_INSERT";//자유게시판 상세 댓글 등록
    public static String boardCommentUpdateCode = "BOARD_COMMENT_UPDATE";//자유게시판 상세 댓글 수정
    public static String boardCommentRemoveCode = "BOARD_COMMENT_REMOVE";//자유게시판 상세 댓글 삭제

    /**
     * doInBackground matches the version request against a literal string rather than this field.
     * If this value changes on its own, a task built with it no longer reaches the version branch.
     */
    public static String versionCheckCode = "VERSION_CHECK";
    public static String userInfoCode = "USER_INFO";
    public static String userInfoLogoutCode = "USER_INFO_LOGOUT";
    public static String userInfoDeleteCode = "USER_INFO_DELETE";
    public static String userInfoChangeCode = "USER_INFO_CHANGE";
    public static String userInfoDeleteOldCode = "USER_INFO_DELETE_OLD";
    public static String pushListCallCode = "PUSH_LIST_CALL";
    public static String pushListUpdateCode = "PUSH_LIST_UPDATE";
    public static String carCallListCode = "CAR_CALL_LIST";
    public static String deliveryCallListCode = "DELIVERY_CALL_LIST";
    public static String inOutHistoryListCode = "IN_OUT_HISTORY_LIST";
    public static String noticeCallListCode = "NOTICE_CALL_LIST";
    public static String parkLocationCallListCode = "PARK_LOCATION_CALL_LIST";
    public static String repairCallListCode = "REPAIR_CALL_LIST";
    public static String repairCallSeqCode = "REPAIR_CALL_SEQ";
    public static String repairSeqDeleteCode = "REPAIR_SEQ_DELETE";
    public static String repairInsertCode = "REPAIR_INSERT";
    public static String repairUpdateCode = "REPAIR_UPDATE";
    public static String crimeCallListCode = "CRIME_CALL_LIST";

    public static String expensesCallListCode = "EXPENSES_CALL_LIST";
    public static String energyTargetListCode = "ENERGY_TARGET_LIST";
    public static String energyTargetInsertCode = "ENERGY_TARGET_INSERT";

    public static String visitorCallListCode = "VISITOR_CALL_LIST";
    public static String visitorCallListDetailCode = "VISITOR_CALL_LIST_DETAIL";

    public static String voteCallListCode = "VOTE_CALL_LIST";
    /**
     * A task with this code posts to the same vote-list endpoint as voteCallListCode. It sends
     * Vote_Info_Master_Cd from params[0] in place of Page_No.
     */
    public static String voteCallMasterCode = "VOTE_CALL_MASTER_CD";
    public static String voteCallDetailCode = "VOTE_CALL_DETAIL";
    public static String voteSaveCode = "VOTE_SAVE";

    public static String eCarChargeCode = "E_CAR_CHARGE";
    public static String provisionCallListCode = "PROVISION_CALL_LIST";
    public static String provisionCallDetailCode = "PROVISION_CALL_DETAIL";


    public static String provisionAgree2Code = "PROVISION_AGREE2";
    public static String provisionAgreeListCode = "PROVISION_AGREE_LIST";


    public static String registerJoin2Code = "REGISTER_JOIN2";
    public static String loginProcessCode = "LOGIN_PROCESS";

    public static String complexCallListCode = "COMPLEX_CALL_LIST";
    public static String fineIdProcessCode = "FINE_ID_PROCESS";
    public static String certificationCallCode = "CERTIFICATION_CALL";
    public static String certificationCheckCode = "CERTIFICATION_CHECK";
    public static String pwChangeResetCode = "PW_CHANGE_RESET";
    public static String idOverlapCheckCode = "ID_OVERLAP_CEHCK";

    public static String usedCallListCode = "USED_CALL_LIST";

    /**
     * The codes from here on address device endpoints. Their branches add a fixed Device_Type. The
     * control codes also take Group_Id, Status and usually Sub_Id from the positional arguments.
     */
    public static String networkSecurityModeCode = "NETWORK_SECURITY_MODE";
    public static String networkSecuritySettingCode = "NETWORK_SECURITY_SETTING";
    public static String networkElevatorCallCode = "NETWORK_ELEVATOR_CALL";
    public static String networkDoorlockCallCode = "NETWORK_DOORLOCK_CALL";
    public static String networkDoorlockOpenCode = "NETWORK_DOORLOCK_OPEN";
    public static String networkWeatherCode = "NETWORK_WEATHER";
    public static String blockCallListCode = "BLOCK_CALL_LIST";
    public static String blockControlCode = "BLOCK_CONTROL";
    public static String coolingCallListCode = "COOLING_CALL_LIST";
    public static String coolingControlCode = "COOLING_CONTROL";
    public static String coolingControlTempCode = "COOLING_CONTROL_TEMP";
    public static String coolingAllControlCode = "COOLING_ALL_CONTROL";
    public static String coolingAllControlTempCode = "COOLING_ALL_CONTROL_TEMP";

    public static String gasCallListCode = "GAS_CALL_LIST";
    public static String gasControlCode = "GAS_CONTROL";
    public static String gasAllControlCode = "GAS_ALL_CONTROL";
    public static String gasHybridControlCode = "GAS_HYBRID_CONTROL";
    public static String gasHybridAllControlCode = "GAS_HYBRID_ALL_CONTROL";
    public static String heatCallListCode = "HEAT_CALL_LIST";
    public static String heatPowerControlCode = "HEAT_POWER_CONTROL";
    public static String heatHotWaterControlCode = "HEAT_HOT_WATER_CONTROL";
    public static String heatGoOutControlCode = "HEAT_GO_OUT_CONTROL";
    public static String heatReservationControlCode = "HEAT_RESERVATION_CONTROL";
    public static String heatTargetTempControlCode = "HEAT_TARGET_TEMP_CONTROL";
    public static String heatAllPowerControlCode = "HEAT_ALL_POWER_CONTROL";
    public static String heatAllHotWaterControlCode = "HEAT_ALL_HOT_WATER_CONTROL";
    public static String heatAllGoOutControlCode = "HEAT_ALL_GO_OUT_CONTROL";

    public static String lightCallListCode = "LIGHT_CALL_LIST";
    public static String lightPowerControlCode = "LIGHT_POWER_CONTROL";
    public static String lightDimmingControlCode = "LIGHT_DINNING_CONTROL";
    public static String lightAllPowerControlCode = "LIGHT_ALL_POWER_CONTROL";
    public static String lightAllDimmingControlCode = "LIGHT_ALL_DINNING_CONTROL";

    public static String powerCallListCode = "POWER_CALL_LIST";
    public static String powerPowerControlCode = "POWER_POWER_CONTROL";
    public static String powerAutoBlockControlCode = "POWER_AUTO_BLOCK_CONTROL";
    public static String powerAllPowerControlCode = "POWER_ALL_POWER_CONTROL";
    public static String powerAllAutoBlockControlCode = "POWER_ALL_AUTO_BLOCK_CONTROL";

    public static String iotPowerCallListCode = "IOT_POWER_CALL_LIST";
    public static String iotPowerAutoBlockControlCode = "IOT_POWER_AUTO_BLOCK_CONTROL";


    public static String ventilatorCallListCode = "VENTILATOR_CALL_LIST";
    public static String ventilatorPowerControlCode = "VENTILATOR_POWER_CONTROL";
    public static String ventilatorWindControlCode = "VENTILATOR_WIND_CONTROL";
    public static String ventilatorAllPowerControlCode = "VENTILATOR_ALL_POWER_CONTROL";
    public static String ventilatorAllWindControlCode = "VENTILATOR_ALL_WIND_CONTROL";
    public static String ventilatorModeControlCode = "VENTILATOR_MODE_CONTROL";

    public static String airInfoCallListCode = "AIRINFO_CALL_LIST";
    public static String extAirInfoCallListCode = "EXT_AIRINFO_CALL_LIST";

    public static String sceneModeInfoCode = "SCENE_MODE_INFO";
    public static String sceneModeInfoListCode = "SCENE_MODE_INFO_LIST";
    public static String sceneModeBaseInfoCode = "SCENE_MODE_BASE_INFO";
    public static String sceneModeDeleteCode = "SCENE_MODE_DELETE";
    public static String sceneModeSettingCode = "SCENE_MODE_SETTING";
    public static String sceneModeWeeklyListCode = "SCENE_MODE_WEEKLY_LIST";
    public static String sceneModeWeeklyDeleteCode = "SCENE_MODE_WEEKLY_DELETE";
    public static String sceneModeWeeklyInfoCode = "SCENE_MODE_WEEKLY_INFO";
    public static String sceneModeQuickCode = "SCENE_MODE_QUICK";


    public static String wModeListCode = "W_MODE_LIST";
    public static String wModeInfoListCode = "W_MODE_INFO_LIST";
    public static String wModeBaseInfoCode = "W_MODE_BASE_INFO";
    public static String wModeDeleteCode = "W_MODE_DELETE";
    public static String wModeSettingCode = "W_MODE_SETTING";
    public static String wModeRunCode = "W_MODE_RUN";

    /** The names the home screen uses for its request codes. */
    public static String HOME_STATUS = networkSecurityModeCode;
    /**
     * Home-screen aliases hold the same string as the code they copy, so a task built with
     * HOME_STATUS runs the networkSecurityModeCode branch. Like the result aliases, they are
     * captured once at class initialisation. The three W_RESERVATION codes that follow are codes
     * of their own, not aliases.
     */
    public static String SECURITY_SET = networkSecuritySettingCode;
    public static String ELEVATOR_CALL = networkElevatorCallCode;
    public static String DOORLOCK_AUTH = networkDoorlockCallCode;
    public static String DOORLOCK_OPEN = networkDoorlockOpenCode;
    public static String WEATHER_INFO = networkWeatherCode;
    public static String QUICK_MODE_LIST = wModeListCode;
    public static String QUICK_MODE_RUN = wModeRunCode;
    public static String wReservationDeleteCode = "W_RESERVATION_DELETE";
    public static String wReservationListCode = "W_RESERVATION_LIST";
    public static String wReservationAddCode = "W_RESERVATION_ADD";

    /**
     * One error dialog shared by every NetworkCall. showErrorDialog replaces whatever is showing,
     * and dismissErrorDialog resets the field to null. The field therefore tracks at most one
     * session or token error dialog across all running tasks.
     */
    static public MessageDialog loadingDialog;

    /**
     * Each getter concatenates SVRURL with a fixed path when it is called, so the result follows
     * any later change to SVRURL. The getters hold no state and can be called from any thread.
     */
    static public String getFreeBoardSelectUrl() {
        return SVRURL + "/info/free-board-select";
    }

    static public String getFreeBoardInsertUrl() {
        return SVRURL + "/info/free-board-insert";
    }

    static public String getFreeBoardListUrl() {
        return SVRURL + "/info/free-board-list";
    }

    static public String getFreeBoardUpdateUrl() {
        return SVRURL + "/info/free-board-update";
    }

    static public String getDoorlockEventListUrl() {
        return SVRURL + "/device/doorlock-event-list";
    }

    static public String getJoin2Url() {
        return SVRURL + "/users/join2";
    }

    static public String getLogin2Url() {
        return SVRURL + "/users/login2";
    }

    static public String getLogoutUrl() {
        return SVRURL + "/users/logout";
    }

    static public String getNoticeListUrl() {
        return SVRURL + "/info/notice-list";
    }

    static public String getOaqInfoUrl() {
        return SVRURL + "/info/oaq-info";
    }

    static public String getIdOverlapUrl() {
        return SVRURL + "/users/overlaps";
    }

    static public String getParkingListUrl() {
        return SVRURL + "/info/parking-list";
    }

    static public String getProvisionAgree2Url() {
        return SVRURL + "/users/provision-agree2";
    }

    static public String getProvisionDetailUrl() {
        return SVRURL + "/info/provision-detail";
    }

    static public String getProvisionCallListUrl() {
        return SVRURL + "/info/provision2";
    }

    /**
     * Returns the same path as getProvisionCallListUrl. The two provision request codes that use
     * these getters differ only in the body they send.
     */
    static public String getProvisionAgreeListUrl() {
        return SVRURL + "/info/provision2";
    }

    static public String getPushListUrl() {
        return SVRURL + "/info/push-list";
    }

    static public String getPushUpdateUrl() {
        return SVRURL + "/info/push-update";
    }

    static public String getRepairDeleteUrl() {
        return SVRURL + "/info/delete-repair";
    }

    static public String getRepairSelectUrl() {
        return SVRURL + "/info/repair-select";
    }

    static public String getRepairInsertUrl() {
        return SVRURL + "/info/insert-repair";
    }

    static public String getRepairListUrl() {
        return SVRURL + "/info/repair-list";
    }

    static public String getRepairUpdateUrl() {
        return SVRURL + "/info/update-repair";
    }

    static public String getResetPwUrl() {
        return SVRURL + "/users/reset-pw";
    }

    /**
     * Same path as getModeListInfoUrl further down. The scene-mode and weekly-mode info list codes
     * use one getter each.
     */
    static public String getSceneModeInfoListUrl() {
        return SVRURL + "/device/mode-info-list";
    }

    static public String getSecurityUpdateUrl() {
        return SVRURL + "/device/security-update";
    }

    static public String getEnvSensorStatusUrl() {
        return SVRURL + "/device/env-sensor-status";
    }

    static public String getMainUrl() {
        return SVRURL + "/info/main";
    }

    static public String getCarInoutListUrl() {
        return SVRURL + "/info/car-inout-list";
    }

    static public String getUsedListUrl() {
        return SVRURL + "/used/list";
    }

    static public String getCertificationUrl() {
        return SVRURL + "/users/certification";
    }

    static public String getUpdateUserUrl() {
        return SVRURL + "/users/update";
    }

    static public String getCertificationCodeUrl() {
        return SVRURL + "/users/certification-code";
    }

    static public String getPersonalInfoUrl() {
        return SVRURL + "/users/personalInfo";
    }

    static public String getComplexListUrl() {
        return SVRURL + "/info/complex-list";
    }

    static public String getVersionUrl() {
        return SVRURL + "/info/version";
    }

    static public String getCrimeListUrl() {
        return SVRURL + "/info/crime-list";
    }

    static public String getVisitorListUrl() {
        return SVRURL + "/info/visitor-list";
    }

    static public String getDeleteOldMemberUrl() {
        return SVRURL + "/users/deleteOldMember";
    }

    static public String getVisitorDetailUrl() {
        return SVRURL + "/info/visitor-detail";
    }

    static public String getDeleteUserUrl() {
        return SVRURL + "/users/delete";
    }

    static public String getVoteDetailUrl() {
        return SVRURL + "/info/citizen-vote-detail";
    }

    static public String getDeliveryListUrl() {
        return SVRURL + "/info/delivery-list";
    }

    static public String getVoteListUrl() {
        return SVRURL + "/info/citizen-vote-list";
    }

    static public String getAllControlUrl() {
        return SVRURL + "/device/all-control";
    }

    static public String getVoteItemUrl() {
        return SVRURL + "/info/citizen-vote-item";
    }

    /**
     * Single-device control endpoint. The per-device branches in NetworkCall send Group_Id,
     * Sub_Id, Status, Status_Type and Device_Type here. getAllControlUrl takes the group-wide
     * variants, which mostly omit Sub_Id.
     */
    static public String getControlUrl() {
        return SVRURL + "/device/control";
    }

    /**
     * Shared device-list endpoint. Every device list branch posts here, and the branches differ
     * only in the Device_Type value they add to the body.
     */
    static public String getDeviceListUrl() {
        return SVRURL + "/device/list";
    }

    static public String getModeBaseInfoUrl() {
        return SVRURL + "/device/mode-base-info";
    }

    static public String getOpenDoorUrl() {
        return SVRURL + "/device/open-door";
    }

    static public String getModeDeleteUrl() {
        return SVRURL + "/device/mode-delete";
    }

    static public String getDoorlockUrl() {
        return SVRURL + "/device/doorlock";
    }

    static public String getModeListInfoUrl() {
        return SVRURL + "/device/mode-info-list";
    }

    static public String getChargedListUrl() {
        return SVRURL + "/charge/charged-list";
    }

    static public String getQuickModeUrl() {
        return SVRURL + "/device/quick-mode";
    }

    static public String getElevatorCallUrl() {
        return SVRURL + "/device/elevator-call";
    }

    static public String getModeSettingUrl() {
        return SVRURL + "/device/mode-setting";
    }

    static public String getEnergyTargetInsertUrl() {
        return SVRURL + "/info/energy-used-target-insert";
    }

    static public String getModeListUrl() {
        return SVRURL + "/device/mode-list";
    }

    static public String getEnergyTargetListUrl() {
        return SVRURL + "/info/energy-used-target-list";
    }

    static public String getWeeklySettingUrl() {
        return SVRURL + "/device/weekly-setting";
    }

    static public String getAdministrativeExpensesUrl() {
        return SVRURL + "/info/administrative-expenses-list";
    }

    static public String getWeeklyDeleteUrl() {
        return SVRURL + "/device/weekly-delete";
    }

    static public String getExtAirInfoUrl() {
        return SVRURL + "/info/ext-air-info";
    }


    static public String getWeeklyListUrl() {
        return SVRURL + "/device/weekly-list";
    }

    static public String getFindIdUrl() {
        return SVRURL + "/users/find-id";
    }

    static public String getFreeBoardCommentDeleteUrl() {
        return SVRURL + "/info/free-board-comment-delete";
    }

    static public String getFreeBoardCommentInsertUrl() {
        return SVRURL + "/info/free-board-comment-insert";
    }

    static public String getFreeBoardCommentListUrl() {
        return SVRURL + "/info/free-board-comment-list";
    }

    static public String getFreeBoardCommentUpdateUrl() {
        return SVRURL + "/info/free-board-comment-update";
    }

    static public String getFreeBoardDeleteUrl() {
        return SVRURL + "/info/free-board-delete";
    }



    /**
     * One-shot task per request, since an AsyncTask instance can be executed only once. The
     * constructor fixes the request code, and execute supplies the positional String arguments in
     * the order the matching branch reads them. doInBackground returns the raw reply text or null.
     * onPostExecute routes that through handleResponse to the listener on the UI thread.
     */
    public static class NetworkCall extends AsyncTask<String, Void, String> {
        /**
         * Created in the constructor. getSessionStore recreates it whenever this public field has
         * been set to null.
         */
        public HomeNetPrefs sessionStore;
        /**
         * May be null. notifyListener checks it before every call.
         */
        public ResponseListener listener;
        Context context;
        private String tag;
        private LoadingDialog progressDialog;
        /**
         * Set by whichever branch of doInBackground matches code. On a new task it stays null when
         * no branch matches.
         */
        String url;
        String code;

        /**
         * code must be non-null, because doInBackground calls code.equals on it before anything
         * else can fail. tag is used only in log lines. The context is kept for dialogs,
         * connectivity checks and string lookups, so it needs to be one that can show a dialog.
         */
        public NetworkCall(Context context, ResponseListener listener, String tag, String code) {
            this.code = code;
            this.context = context;
            this.tag = tag;
            this.listener = listener;
            DebugLog.log("code : " + code);
            sessionStore = new HomeNetPrefs(context);
        }

        /**
         * The in-memory AppConfig token takes priority. When it is null or empty, the value stored
         * in HomeNetPrefs is used instead. handleResponse overwrites AppConfig.accessToken from
         * replies, so a refreshed token reaches the next request without a storage read.
         */
        private String getAccessToken() {
            String token = AppConfig.accessToken;
            if (TextUtils.isEmpty(token)) {
                return getSessionStore().getAccessToken();
            }
            return token;
        }

        /**
         * Same fallback order as getAccessToken: AppConfig first, HomeNetPrefs when the in-memory
         * value is null or empty.
         */
        private String getRefreshToken() {
            String token = AppConfig.refreshToken;
            if (TextUtils.isEmpty(token)) {
                return getSessionStore().getRefreshToken();
            } else {
                return token;
            }
        }

        /**
         * Returns the complex id from AppConfig, or the value stored under the "complex" key when
         * that is empty. Most info and device branches call this. The login, version,
         * certification, find-id and password-reset branches take the complex from params instead.
         */
        private String getComplexCode() {
            String complex = AppConfig.complex;
            if (TextUtils.isEmpty(complex)) {
                return getSessionStore().getString("complex");
            } else {
                return complex;
            }
        }

        /**
         * Does nothing when no listener was given. The session-error and token-error paths in
         * handleResponse show a dialog and never reach this method, so the listener hears nothing
         * for those replies.
         */
        private void notifyListener(String code, String response) {
            if (listener != null) {
                listener.onResponse(code, response);
            }
        }

        /**
         * Lazy fallback so callers never see a null store, even if the public sessionStore field
         * was cleared after construction.
         */
        private HomeNetPrefs getSessionStore() {
            if (sessionStore == null) {
                sessionStore = new HomeNetPrefs(context);
            }

            return sessionStore;
        }

        /**
         * Acts on the static loadingDialog, so it can close a dialog opened by a different task.
         * The field is cleared even when the dialog was not showing.
         */
        private void dismissErrorDialog() {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = null;
        }

        /**
         * Closes only this task's own loading dialog. Nulling the field afterwards makes a second
         * call do nothing, and several handleResponse paths can reach it.
         */
        private void dismissProgressDialog() {
            if (progressDialog != null) {
                progressDialog.dismissLoading();
            }

            progressDialog = null;
        }

        /**
         * A fresh dialog is always built here. dismissErrorDialog runs first and leaves
         * loadingDialog null, so the null check that follows always passes. A tap clears the
         * shared field and then calls MainApplication.restartApp with this task's context and
         * false.
         */
        private void showErrorDialog(String title, String msg) {
            dismissErrorDialog();

            if (loadingDialog == null) {
                loadingDialog = new MessageDialog(
                        context,
                        LayoutRes.message_dialog,
                        title,
                        msg,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissErrorDialog();
                                MainApplication.restartApp(context, false);
                            }
                        });
                loadingDialog.show();
            }
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread. It builds the client id, then walks an if-else chain on
            // code in which the first matching branch sets url and body. Most branches fall
            // through to the shared send at the end. A few branches send on their own and return
            // early with their reply.
            Logger.logError("NetworkUtil.NetworkCall doInBackground TAG(" + tag + ") code(" + code + ")");
            String cUUID = "";
            String uuid;

            // client id: stored "check" value (or, on login, one derived from the user id) joined with the stored uuid
            try {
                // Example: a stored check value "ab" and a stored uuid "u1" give "ab-u1". With no
                // check value and a non-login code, the result is just "u1". On login with no
                // stored check value, the prefix is StringUtil.shortHash of params[0], which the
                // login branch also sends as User_Id.
                cUUID = getSessionStore().getString("check");
                if (TextUtils.isEmpty(cUUID) && TextUtils.equals(code, ApiUrls.loginProcessCode)) {
                    cUUID = StringUtil.shortHash(params[0], 16);
                }
                uuid = TextUtils.isEmpty(cUUID) ? "" : cUUID + "-";
                cUUID = uuid + getSessionStore().getUuid();

            } catch (Exception e) {
                Logger.logError("NetworkUtil.NetworkCall doInBackground error:" + e.getMessage());
                e.printStackTrace();
            }

            // Starts as null. If no branch matches, both body and url stay null for a new task,
            // and the shared send below receives them that way.
            JsonObject body = null;
            // Builds the same URL as getFreeBoardListUrl inline. Page_No is the first argument,
            // passed as a string.
            if (code.equals(ApiUrls.boardListCode)) {
                url = ApiUrls.SVRURL + "/info/free-board-list";
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(boardInsertCode)) {
                url = getFreeBoardInsertUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Title", params[0]);
                body.addProperty("Notice_Board_Contents", params[1]);
            } else if (code.equals(boardUpdateCode)) {
                url = getFreeBoardUpdateUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Seq", params[0]);
                body.addProperty("Notice_Board_Title", params[1]);
                body.addProperty("Notice_Board_Contents", params[2]);
            } else if (code.equals(boardRemoveCode)) {
                url = getFreeBoardDeleteUrl();
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());

                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Seq", params[0]);
            } else if (code.equals(boardListDetailCode)) {
                url = getFreeBoardSelectUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Seq", params[0]);
            } else if (code.equals(boardCommentListCode)) {
                url = getFreeBoardCommentListUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Seq", params[0]);
                body.addProperty("Page_No", params[1]);
            } else if (code.equals(boardCommentInsertCode)) {
                url = getFreeBoardCommentInsertUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Notice_Board_Seq", params[0]);
                body.addProperty("Comment_Contents", params[1]);
            } else if (code.equals(boardCommentUpdateCode)) {
                url = getFreeBoardCommentUpdateUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Comment_Seq", params[0]);
                body.addProperty("Comment_Contents", params[1]);
                body.addProperty("Notice_Board_Seq", params[2]);
            } else if (code.equals(boardCommentRemoveCode)) {
                url = getFreeBoardCommentDeleteUrl();
                body = new JsonObject();

                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Comment_Seq", params[0]);
                body.addProperty("Notice_Board_Seq", params[1]);
            } else if (code.equals("VERSION_CHECK")) {
                url = ApiUrls.getVersionUrl();

                body = new JsonObject();
                body.addProperty("App_Type", "2");
                body.addProperty("Complex", params[0]);

            } else if (code.equals(ApiUrls.userInfoLogoutCode)) {
                url = ApiUrls.getLogoutUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("App_Type", "2");

            } else if (code.equals(ApiUrls.userInfoDeleteCode)) {
                // Sends on its own with the first argument 1, where the shared path uses 0, and
                // returns at once. An IOException stores and returns null, which handleResponse
                // then treats like any empty reply.
                url = ApiUrls.getDeleteUserUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("App_Type", "2");
                try {
                    lastResponse = AppUtils2.sendRequest(1, url, body, cUUID);
                } catch (IOException e) {
                    e.printStackTrace();
                    lastResponse = null;
                }
                return lastResponse;
            } else if (code.equals(ApiUrls.userInfoDeleteOldCode)) {
                url = ApiUrls.getDeleteOldMemberUrl();

                body = new JsonObject();
                body.addProperty("Clear_Code", params[0]);
                body.addProperty("App_Type", "2");
                try {
                    lastResponse = AppUtils2.sendRequest(1, url, body, cUUID);

                } catch (IOException e) {
                    e.printStackTrace();
                    lastResponse = null;
                }
                return lastResponse;
            } else if (code.equals(ApiUrls.userInfoCode)) {
                url = ApiUrls.getPersonalInfoUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("User_Pw", params[0]);
            } else if (code.equals(ApiUrls.userInfoChangeCode)) {
                url = ApiUrls.getUpdateUserUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("User_Pw", params[0]);
                body.addProperty("Smart_Phone", params[1]);
                if (!TextUtils.isEmpty(params[2])) {
                    body.addProperty("User_Lobby_Pw", params[2]);
                }
                body.addProperty("App_Type", "2");
            } else if (code.equals(ApiUrls.pushListCallCode)) {
                url = ApiUrls.getPushListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.pushListUpdateCode)) {
                url = ApiUrls.getPushUpdateUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Emergency_Push", params[0]);
                body.addProperty("Car_Inout_Push", params[1]);
                body.addProperty("Delivery_Push", params[2]);
                body.addProperty("Sip_Push", params[3]);
                body.addProperty("Park_Location_Push", params[4]);
            } else if (code.equals(ApiUrls.carCallListCode)) {
                url = ApiUrls.getCarInoutListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.deliveryCallListCode)) {
                url = ApiUrls.getDeliveryListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.inOutHistoryListCode)) {
                url = ApiUrls.getDoorlockEventListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.energyTargetListCode)) {
                url = ApiUrls.getEnergyTargetListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.energyTargetInsertCode)) {
                url = ApiUrls.getEnergyTargetInsertUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Insert_List", params[0]);
                body.addProperty("Alarm_Time", params[1]);
                body.addProperty("Notify_Yn", params[2]);
            } else if (code.equals(ApiUrls.crimeCallListCode)) {
                url = ApiUrls.getCrimeListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.expensesCallListCode)) {
                url = ApiUrls.getAdministrativeExpensesUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Administrative_Month", params[0]);
            } else if (code.equals(ApiUrls.noticeCallListCode)) {
                url = ApiUrls.getNoticeListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.parkLocationCallListCode)) {
                url = ApiUrls.getParkingListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.repairCallListCode)) {
                url = ApiUrls.getRepairListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.repairCallSeqCode)) {
                url = ApiUrls.getRepairSelectUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Repair_Info_Seq", params[0]);
            } else if (code.equals(ApiUrls.repairSeqDeleteCode)) {
                url = getRepairDeleteUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Repair_Info_Seq", params[0]);
            } else if (code.equals(ApiUrls.repairInsertCode)) {
                url = ApiUrls.getRepairInsertUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Repair_Remark", params[0]);
                body.addProperty("Repair_Progress", "1");
                body.addProperty("Repair_Type", params[1]);
            } else if (code.equals(ApiUrls.repairUpdateCode)) {
                url = ApiUrls.getRepairUpdateUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Repair_Remark", params[0]);
                body.addProperty("Repair_Progress", "1");
                body.addProperty("Repair_Info_Seq", params[1]);
                body.addProperty("Repair_Type", params[2]);
            } else if (code.equals(ApiUrls.visitorCallListCode)) {
                url = ApiUrls.getVisitorListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.visitorCallListDetailCode)) {
                url = getVisitorDetailUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Visitor_Video_Id", params[0]);
            } else if (code.equals(ApiUrls.voteCallListCode)) {
                url = ApiUrls.getVoteListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.voteCallMasterCode)) {
                url = ApiUrls.getVoteListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Vote_Info_Master_Cd", params[0]);
            } else if (code.equals(ApiUrls.voteCallDetailCode)) {
                url = getVoteDetailUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Vote_Info_Master_Cd", params[0]);
            } else if (code.equals(ApiUrls.voteSaveCode)) {
                url = ApiUrls.getVoteItemUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Vote_Info_Master_Cd", params[0]);
                body.addProperty("Vote_Info_Detail_Cd", params[1]);
            } else if (code.equals(ApiUrls.eCarChargeCode)) {
                url = ApiUrls.getChargedListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Page_No", params[0]);
            } else if (code.equals(ApiUrls.provisionCallListCode)) {
                url = getProvisionCallListUrl();

                body = new JsonObject();
                body.addProperty("Complex", "");
                body.addProperty("User_Id", "");
            } else if (code.equals(ApiUrls.provisionAgreeListCode)) {
                url = getProvisionAgreeListUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Id", params[1]);
            } else if (code.equals(ApiUrls.provisionCallDetailCode)) {
                url = getProvisionDetailUrl();

                body = new JsonObject();
                body.addProperty("Provision_Date", params[0]);
                body.addProperty("Provision_Flag", params[1]);
            } else if (code.equals(ApiUrls.loginProcessCode)) {
                url = ApiUrls.getLogin2Url();

                body = new JsonObject();
                body.addProperty("User_Id", params[0]);
                body.addProperty("User_Pw", params[1]);
                body.addProperty("Complex", params[2]);
                body.addProperty("App_Certify", params[3]);
                body.addProperty("App_Type", "2");
            } else if (code.equals(ApiUrls.provisionAgree2Code)) {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                Logger.logError("str : " + params[0]);
                RequestBody o = RequestBody.create(JSON, params[0]);
                url = ApiUrls.getProvisionAgree2Url();
                Request rdata = new Request.Builder()
                        .url(url)
                        .post(o)
                        .addHeader("content-type", "application/json; charset=utf-8")
                        .build();

                OkHttpClient client = new OkHttpClient();
                try {
                    // execute blocks this worker thread until the reply arrives. body().string()
                    // reads the whole reply into memory and closes the body.
                    lastResponse = client.newCall(rdata).execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    lastResponse = null;
                }

                Logger.logError("body : " + lastResponse);
                return lastResponse;

            } else if (code.equals(ApiUrls.certificationCallCode)) {
                // Reads the complex and user id from params to request a code. The check branch
                // below adds Certify_Number as a third argument.
                url = ApiUrls.getCertificationCodeUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Id", params[1]);
            } else if (code.equals(ApiUrls.certificationCheckCode)) {
                url = ApiUrls.getCertificationUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Id", params[1]);
                body.addProperty("Certify_Number", params[2]);
            } else if (code.equals(ApiUrls.complexCallListCode)) {
                url = ApiUrls.getComplexListUrl();

                body = new JsonObject();
            } else if (code.equals(ApiUrls.fineIdProcessCode)) {
                // Reads the complex, the user name and the phone number, in that order.
                url = getFindIdUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Nm", params[1]);
                body.addProperty("Smart_Phone", params[2]);
            } else if (code.equals(ApiUrls.pwChangeResetCode)) {
                // Reads the complex, user id and new password, and adds the fixed App_Type.
                url = ApiUrls.getResetPwUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Id", params[1]);
                body.addProperty("User_Pw", params[2]);
                body.addProperty("App_Type", "2");

            } else if (code.equals(ApiUrls.idOverlapCheckCode)) {
                url = ApiUrls.getIdOverlapUrl();

                body = new JsonObject();
                body.addProperty("Complex", params[0]);
                body.addProperty("User_Id", params[1]);
            } else if (code.equals(ApiUrls.registerJoin2Code)) {
                url = getJoin2Url();
                body = JsonParser.parseString(params[0]).getAsJsonObject();
            } else if (code.equals(ApiUrls.usedCallListCode)) {
                // Reads four arguments: category type, start time, end time and query type, all
                // sent as strings.
                url = ApiUrls.getUsedListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Category_Type", params[0]);
                body.addProperty("Start_Time", params[1]);
                body.addProperty("End_Time", params[2]);
                body.addProperty("Query_Type", params[3]);
            } else if (code.equals(ApiUrls.networkSecurityModeCode)) {
                // The security-mode status request posts to the main info endpoint with only
                // tokens and complex.
                url = getMainUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.networkSecuritySettingCode)) {
                // Sends only tokens and complex. No setting value is taken from params.
                url = getSecurityUpdateUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.networkElevatorCallCode)) {
                url = ApiUrls.getElevatorCallUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.networkDoorlockCallCode)) {
                url = ApiUrls.getDoorlockUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.networkDoorlockOpenCode)) {
                // Door open is a control request built entirely from fixed values: Sub_Id and
                // Group_Id "0", Status "Open", Status_Type "OpenClose" and DEVICE_CODE_401 as
                // Device_Type. No params are read.
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Sub_Id", "0");
                body.addProperty("Group_Id", "0");
                body.addProperty("Status", "Open");
                body.addProperty("Status_Type", "OpenClose");
                body.addProperty("Device_Type", DEVICE_CODE_401);
            } else if (code.equals(ApiUrls.networkWeatherCode)) {
                url = getOaqInfoUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
            } else if (code.equals(ApiUrls.blockCallListCode)) {
                url = getDeviceListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", DEVICE_DELAY_CODE);
            } else if (code.equals(ApiUrls.blockControlCode)) {
                // Single-device control branches read group id, sub id, status and status type
                // from params. The all-device variants drop Sub_Id, so their params shift to group
                // id, status and status type.
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", params[3]);
                body.addProperty("Device_Type", DEVICE_DELAY_CODE);
            } else if (code.equals(ApiUrls.gasCallListCode)) {
                url = getDeviceListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", TOKEN_FAIL_CODE);
            } else if (code.equals(ApiUrls.gasControlCode)) {
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", params[3]);
                body.addProperty("Device_Type", TOKEN_FAIL_CODE);
            } else if (code.equals(ApiUrls.gasAllControlCode)) {
                url = getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", params[2]);
                body.addProperty("Device_Type", TOKEN_FAIL_CODE);
            } else if (code.equals(ApiUrls.gasHybridControlCode)) {
                // Sends Sub_Id like the single control branch, but posts to the all-control
                // endpoint. Its four arguments follow the gasControlCode order.
                url = getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", params[3]);
                body.addProperty("Device_Type", TOKEN_FAIL_CODE);
            } else if (code.equals(ApiUrls.gasHybridAllControlCode)) {
                url = ApiUrls.getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", params[2]);
                body.addProperty("Device_Type", TOKEN_FAIL_CODE);
            } else if (code.equals(ApiUrls.heatCallListCode)) {
                url = ApiUrls.getDeviceListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatPowerControlCode)) {
                // The heating branches fix Status_Type per branch: Heating, HotWater, Mode,
                // Reservation or SettingTemp. Callers pass only group id, sub id and status.
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "Heating");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatHotWaterControlCode)) {
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "HotWater");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatGoOutControlCode)) {
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "Mode");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatReservationControlCode)) {
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "Reservation");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatTargetTempControlCode)) {
                url = getControlUrl();

                // Logs the requested status value under this task's tag before the body is built.
                Log.i(tag, "targetTemp : " + params[2]);

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "SettingTemp");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatAllPowerControlCode)) {
                // The all-device heating branches read only group id and status. Status_Type and
                // Device_Type are fixed per branch.
                url = getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "Heating");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatAllHotWaterControlCode)) {
                url = getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "HotWater");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.heatAllGoOutControlCode)) {
                url = getAllControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "Mode");
                body.addProperty("Device_Type", NOT_AUTH_10);
            } else if (code.equals(ApiUrls.coolingCallListCode)) {
                // Cooling uses OTHER_USER_CODE as its Device_Type. Its control branches use
                // OnOffStatus or SettingTemp as the Status_Type.
                url = getDeviceListUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", OTHER_USER_CODE);
            } else if (code.equals(ApiUrls.coolingControlCode)) {
                url = getControlUrl();

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "OnOffStatus");
                body.addProperty("Device_Type", OTHER_USER_CODE);
            } else if (code.equals(ApiUrls.coolingControlTempCode)) {
                // Here the body is built before url is set. The order does not matter, because
                // neither is read until the shared send after the chain.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "SettingTemp");
                body.addProperty("Device_Type", OTHER_USER_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.coolingAllControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "OnOffStatus");
                body.addProperty("Device_Type", OTHER_USER_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.coolingAllControlTempCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "SettingTemp");
                body.addProperty("Device_Type", OTHER_USER_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.lightCallListCode)) {
                // Lights use AUTH_FAIL_CODE as Device_Type. Power control uses OnOffStatus and
                // dimming uses DimmingLevel, each taking its value from the status argument.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", AUTH_FAIL_CODE);

                url = getDeviceListUrl();
            } else if (code.equals(ApiUrls.lightPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "OnOffStatus");
                body.addProperty("Device_Type", AUTH_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.lightDimmingControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "DimmingLevel");
                body.addProperty("Device_Type", AUTH_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.lightAllPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "OnOffStatus");
                body.addProperty("Device_Type", AUTH_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.lightAllDimmingControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "DimmingLevel");
                body.addProperty("Device_Type", AUTH_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.iotPowerCallListCode)) {
                // IoT power exposes only a list request and a single-device AutoBlock control,
                // both with NOT_AUTH_20 as Device_Type.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", NOT_AUTH_20);

                url = getDeviceListUrl();
            } else if (code.equals(ApiUrls.iotPowerAutoBlockControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "AutoBlock");
                body.addProperty("Device_Type", NOT_AUTH_20);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.powerCallListCode)) {
                // Power outlets use DATA_FAIL_CODE as Device_Type. Their control branches send
                // PowerSupply or AutoBlock as the Status_Type, per device or for the whole group.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", DATA_FAIL_CODE);

                url = getDeviceListUrl();
            } else if (code.equals(ApiUrls.powerPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "PowerSupply");
                body.addProperty("Device_Type", DATA_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.powerAutoBlockControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "AutoBlock");
                body.addProperty("Device_Type", DATA_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.powerAllPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "PowerSupply");
                body.addProperty("Device_Type", DATA_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.powerAllAutoBlockControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "AutoBlock");
                body.addProperty("Device_Type", DATA_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.ventilatorCallListCode)) {
                // Ventilators use SESSION_FAIL_CODE as Device_Type. Their Status_Type is
                // PowerStatus, WindPower or, in the mode branch further down, Mode.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getDeviceListUrl();
            } else if (code.equals(ApiUrls.ventilatorPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "PowerStatus");
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.ventilatorWindControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "WindPower");
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.ventilatorAllPowerControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "PowerStatus");
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.ventilatorAllWindControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Status", params[1]);
                body.addProperty("Status_Type", "WindPower");
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getAllControlUrl();
            } else if (code.equals(ApiUrls.airInfoCallListCode)) {
                // Sends no Device_Type. The indoor reading goes to the env-sensor endpoint and the
                // outdoor one to the ext-air endpoint.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getEnvSensorStatusUrl();
            } else if (code.equals(ApiUrls.extAirInfoCallListCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getExtAirInfoUrl();
            } else if (code.equals(ApiUrls.ventilatorModeControlCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Group_Id", params[0]);
                body.addProperty("Sub_Id", params[1]);
                body.addProperty("Status", params[2]);
                body.addProperty("Status_Type", "Mode");
                body.addProperty("Device_Type", SESSION_FAIL_CODE);

                url = getControlUrl();
            } else if (code.equals(ApiUrls.sceneModeInfoListCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getSceneModeInfoListUrl();
            } else if (code.equals(ApiUrls.wModeListCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getModeListUrl();

            } else if (code.equals(ApiUrls.wModeInfoListCode)) {
                DebugLog.log("###### In " + code);

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getModeListInfoUrl();
            } else if (code.equals(wModeBaseInfoCode)) {
                DebugLog.log("###### In " + code);

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getModeBaseInfoUrl();
            } else if (code.equals(wModeSettingCode)) {
                // params[0] must be the full mode JSON object text. No tokens or complex are added
                // here, so whatever the server needs must already be inside it.
                url = getModeSettingUrl();
                DebugLog.log("###### In WEEKLY_MODE_SETTING " + params[0]);

                body = JsonParser.parseString(params[0]).getAsJsonObject();
            } else if (code.equals(ApiUrls.wModeDeleteCode)) {
                // Parses params[0] and sends on its own with the first argument 1, returning
                // early. The try catches only IOException, so malformed JSON text escapes as an
                // unchecked exception.
                DebugLog.log("###### In WEEKLY_MODE_DELETE " + params[0]);

                url = ApiUrls.getModeDeleteUrl();
                try {
                    body = JsonParser.parseString(params[0]).getAsJsonObject();

                    lastResponse = AppUtils2.sendRequest(1, url, body, cUUID);

                } catch (IOException e) {
                    e.printStackTrace();
                    lastResponse = null;
                }
                return lastResponse;

            } else if (code.equals(ApiUrls.wModeSettingCode)) {
                DebugLog.log("###### In " + code);

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Mode_Info_Cd", params[0]);
                body.addProperty("Mode_Info_Nm", params[1]);
                body.addProperty("Mode_Info_Type", params[2]);

                url = getModeSettingUrl();
            } else if (code.equals(ApiUrls.wModeRunCode)) {
                // Runs a mode through the quick-mode endpoint with Mode_Info_Cd from params[0].
                // HomeNet code QUICK_MODE_RUN aliases this branch.
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Mode_Info_Cd", params[0]);

                url = getQuickModeUrl();
            } else if (code.equals(ApiUrls.wReservationListCode)) {
                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());

                url = getWeeklyListUrl();
            } else if (code.equals(wReservationAddCode)) {
                // Reads five arguments: mode code, weekly sequence, weekday value, hour and
                // minute. All are sent as strings.
                DebugLog.log("###### In " + code);

                body = new JsonObject();
                body.addProperty("Access_Token", getAccessToken());
                body.addProperty("Refresh_Token", getRefreshToken());
                body.addProperty("Complex", getComplexCode());
                body.addProperty("Mode_Info_Cd", params[0]);
                body.addProperty("Weekly_Seq", params[1]);
                body.addProperty("Weekly", params[2]);
                body.addProperty("Weekly_Hour", params[3]);
                body.addProperty("Weekly_Minute", params[4]);

                url = getWeeklySettingUrl();
            } else if (code.equals(ApiUrls.wReservationDeleteCode)) {
                // params[0] is JSON text sent as the body of an HTTP DELETE through a new
                // OkHttpClient. No header is added explicitly, so the content type comes from the
                // MediaType given to the body. cUUID is not attached.
                DebugLog.log("###### In " + code);

                url = ApiUrls.getWeeklyDeleteUrl();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody o = RequestBody.create(JSON, params[0]);

                Request rdata = new Request.Builder()
                        .url(url)
                        .delete(o)
                        .build();

                OkHttpClient client = new OkHttpClient();
                try {
                    lastResponse = client.newCall(rdata).execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.logError("WEEKLY_RESERVATION_DELETE exception : " + e.getLocalizedMessage());
                    lastResponse = null;
                }

                Logger.logError("body : " + lastResponse);
                return lastResponse;
            }

            // Only branches that did not return early reach this point, with url and body set by
            // their branch.
            DebugLog.log("##### code : " + code);

            try {
                Logger.logError("URL : " + url);
                // The request body is logged only when AppUtils2.isDebug returns true. The URL and
                // the reply are logged in every build.
                if (AppUtils2.isDebug()) {
                    Logger.logError("NetworkUtil.NetworkCall doInBackground : TAG(" + tag + ") code(" + code + ") BODY :" + gson.toJson(body));
                }
                // The shared send passes 0 as the first argument. On an IOException it returns
                // null without updating lastResponse, so that field still holds the previous
                // task's reply.
                lastResponse = AppUtils2.sendRequest(0, url, body, cUUID);
                Logger.logError("NetworkUtil activity : " + tag + "\n" + "result : " + lastResponse);
                return lastResponse;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(tag, "NetworkUtil.NetworkCall doInBackground error:" + e.getMessage());
                return null;
            }
        }

        /**
         * Runs on the UI thread by way of onPostExecute. The checks run in order: connectivity,
         * empty reply, JSON parsing, session-error codes, then the token check. The listener is
         * called on the success and failure paths, but not when either dialog is shown.
         */
        protected void handleResponse(String response) {
            // Connectivity is checked again here, after the request has run. When offline, the
            // listener receives null.
            if (AppUtils2.isNetworkAvailable(context)) {
                try {
                    // Both null and an empty string go to the listener unchanged, so listeners
                    // must accept a null response. The progress dialog closes after the listener
                    // returns.
                    if (response == null || TextUtils.isEmpty(response)) {
                        notifyListener(code, response);
                        dismissProgressDialog();
                    } else {
                        // A reply that is not a JSON object throws JSONException. The handler at
                        // the bottom catches it and passes null to the listener.
                        JSONObject resultJson = new JSONObject(response);
                        if (AppUtils2.isDebug()) {
                            // Example: replies for GAS_CALL_LIST and NETWORK_WEATHER are not
                            // logged because their codes contain _LIST or _WEATHER, while
                            // VOTE_CALL_MASTER_CD replies are logged.
                            if (!code.contains("_LIST") && !code.contains("_WEATHER")) {
                                Logger.logError("NetworkUtil.NetworkCall onPostExecute : TAG(" + tag + ") code(" + code + ") \n Response : " + gson.toJson(resultJson));
                            }
                        }

                        String error_code = AppUtils2.getJsonString(resultJson, ApiUrls.RESULT_CODE);
                        // Codes 5010 and 8800 through 8803 store loginStatus as 0, close the
                        // progress dialog and show a dialog with the server's Error_Nm text. The
                        // listener is never called for these replies.
                        if (error_code.equals(ERROR_CODE_5010) ||
                                error_code.equals(ERROR_CODE_8800) ||
                                error_code.equals(ERROR_CODE_8801) ||
                                error_code.equals(ERROR_CODE_8802) ||
                                error_code.equals(ERROR_CODE_8803)) {
                            HomeNetPrefs sessionStore = getSessionStore();
                            sessionStore.putInt("loginStatus", 0);

                            dismissProgressDialog();

                            String title;

                            // Only 5010 gets the session error title. Any of 8800 to 8803 gets the
                            // access error title.
                            if (error_code.equals(ERROR_CODE_5010))
                                title = context.getString(StringRes.session_error_title);
                            else
                                title = context.getString(StringRes.access_error_title);

                            String msg = AppUtils2.getJsonString(resultJson, ApiUrls.ERROR_NAME_CODE);
                            showErrorDialog(title, msg);
                        } else {
                            // invalidKey records which returned tokens were empty. A reply with
                            // both keys empty yields "access|refresh", and one with only an empty
                            // refresh token yields "refresh". A reply without either key leaves
                            // AppConfig untouched and invalidKey empty.
                            String invalidKey = "";

                            if (resultJson.has("Access_Token")) {
                                // The token is stored before it is checked, so an empty value
                                // clears the in-memory token. The next request's getAccessToken
                                // then falls back to the stored HomeNetPrefs value.
                                AppConfig.accessToken = AppUtils2.getJsonString(resultJson, "Access_Token");
                                if (TextUtils.isEmpty(AppConfig.accessToken)) {
                                    invalidKey = "access";
                                }
                            }

                            if (resultJson.has("Refresh_Token")) {
                                AppConfig.refreshToken = AppUtils2.getJsonString(resultJson, "Refresh_Token");
                                if (TextUtils.isEmpty(AppConfig.refreshToken)) {
                                    invalidKey = !TextUtils.isEmpty(invalidKey) ? invalidKey + "|refresh" : "refresh";
                                }
                            }

                            // Only a reply whose returned tokens are all non-empty, or that
                            // returns none, reaches the listener here.
                            if (TextUtils.isEmpty(invalidKey)) {
		    		    	    notifyListener(code, response);
                                dismissProgressDialog();
                            } else {
                                String title = context.getString(StringRes.session_error_title);
                                // The message appends the request code and invalidKey on separate
                                // lines. For example, code LOGIN_PROCESS with key refresh adds
                                // "(LOGIN_PROCESS", a newline, then "refresh)" after the token
                                // error text.
                                String msg = context.getString(StringRes.token_error_message) + "\n(" + code + "\n" + invalidKey + ")";
                                showErrorDialog(title, msg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The parse failure is logged under this task's tag. The listener then
                    // receives null, the same as for an offline or failed request.
                    e.printStackTrace();
                    Log.e(tag, "NetworkUtil.NetworkCall onPostExecute error:" + e.getMessage());
                    notifyListener(code, null);
                    dismissProgressDialog();
                }
            } else {
                // Offline at reply time: the progress dialog closes first and the listener
                // receives null, even if the request itself got an answer.
                dismissProgressDialog();
                notifyListener(code, null);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // handleResponse holds all the reply logic and is protected, so a subclass can
            // override it or call it with a reply of its own.
            handleResponse(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The loading dialog is created only when
            // the network is available, so dismissProgressDialog later has nothing to close
            // otherwise.
            super.onPreExecute();

            if (AppUtils2.isNetworkAvailable(context)) {
                progressDialog = new LoadingDialog(context);
                progressDialog.showLoading(context.getString(StringRes.loading_message));
            } else {
                // Offline, no loading dialog is created and onCancelled is invoked here. When the
                // reply arrives, handleResponse finds progressDialog null and, if still offline,
                // passes null to the listener.
                onCancelled();
            }
        }
    }
}
