/*
 * Static helpers shared by the screens. JSON reads and the debug switch delegate to CommonUtils.
 * Both transport methods go through send on one shared OkHttpClient and block until the reply text
 * arrives. Result codes are judged only against ApiUrls.resultCodeSuccess. AppConfig is global
 * state here: init turns its null public static String fields into "", and loadDeviceSettings runs
 * init and then copies device flags into the tiles' Use flags.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.resources.StringRes;
import dialog.MessageDialog;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import request.JsonBody;

/** Shared helpers of the screens: JSON reads, the HTTP transport, flags, extras, toasts, dates and files. */
public abstract class AppUtils2 {
    /** The value of a device or service flag that the complex has. */
    public static String USE_YES = CommonUtils.deviceUseValue;
    /**
     * Both copy CommonUtils.deviceUseValue once, at class load; later changes to it do not reach
     * them.
     */
    public static String enabledValue = CommonUtils.deviceUseValue;
    public static String currentService = CommonUtils.deviceUseValue;
    /** The value of an EMS flag that the complex does not have. */
    public static String deviceType = "N";
    public static String ENVIRONMENT_DETECT_TAG = "EnvironmentDetect";

    /** Markers stored under ApiUrls.resultCodeInputError and KEY_CERTIFY_STATE. */
    public static String PROVISION_PENDING = "provisionPending";
    public static String KEY_CERTIFY_STATE = "certifyState";
    public static String CERTIFY_STATE_REQUIRED = "certifyRequired";
    public static String autoLoginKey = "autoLogin";
    public static String autoLoginEnabled = "Y";

    /** Intent extras and their values. */
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_READ_ONLY = "readOnly";
    public static String EXTRA_SHOW_HEADER = "showHeader";
    public static String EXTRA_AGREE_MODE = "agreeMode";
    public static String EXTRA_PERSONAL_INFO = "personalInfo";
    public static String EXTRA_BYPASS_SAVED = "bypassSaved";
    public static String AGREE_MODE_VIEW = "view";
    public static String extraDateType = "dateType";
    public static String dateTypeValue = "month";
    /** Provision_Flag values of the terms. */
    public static String FLAG_TAB1 = "1";
    public static String FLAG_TAB2 = "2";
    public static String FLAG_TAB3 = "3";

    /**
     * Codes 101 to 107 are all distinct, so each result maps back to one call.
     */
    public static int REQUEST_CODE_DETAIL = 101;
    public static int REQUEST_CODE_WRITE = 102;
    public static int detailRequestCode = 103;
    public static int voteRequestCode = 104;
    public static int requestCodeWrite = 105;
    public static int requestCodeComment = 106;
    public static int requestCodeBoardEdit = 107;

    /**
     * Shared SimpleDateFormat objects keep parse state, so use them from one thread at a time.
     */
    public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
    public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.KOREA);
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.KOREA);
    public static SimpleDateFormat loginYearFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
    public static SimpleDateFormat loginMonthFormat = new SimpleDateFormat("MM", Locale.KOREA);

    /**
     * formatDate picks by length, since each pattern is as long as a value in it. An 8-char value
     * tries only yyyyMMdd; a 10-char value tries yyyy-MM-dd, then yyyy.MM.dd.
     */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMdd", "yyyy-MM-dd", "yyyy.MM.dd"
    };
    /**
     * copyNotificationExtras moves these keys as strings; isFromNotification checks only pushType
     * and call_info.
     */
    private static final String[] NOTIFICATION_EXTRAS = {"pushType", "pushPw", "call_info", "message"};
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls, so connections are pooled. A call fails with IOException after 10
     * s connecting or 30 s without data.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static boolean isDebug() {
        return CommonUtils.isDebugMode();
    }

    public static boolean isDebugMode() {
        return CommonUtils.isDebugMode();
    }

    // JSON

    /** The string under the key, or "" when the object or the key is missing. */
    public static String getJsonString(JSONObject json, String key) {
        // Also "" when the key is null or its value is JSON null.
        return CommonUtils.getJsonString(json, key);
    }

    public static String getJsonValue(JSONObject json, String key) {
        return getJsonString(json, key);
    }

    public static String getErrorCode(JSONObject json, String key) {
        return getJsonString(json, key);
    }

    /**
     * 0 when json is null, the key is missing or the value cannot be read as an int; a numeric
     * string such as "12" gives 12.
     */
    public static int getJsonInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static double getJsonDouble(JSONObject json, String key) {
        return json == null ? 0 : json.optDouble(key, 0);
    }

    // Transport

    /**
     * Sends the JSON body to the url and returns the reply's text. Method 0 posts, 1 deletes with
     * the body. The client id goes in the "cUUID" header.
     */
    public static String sendRequest(int method, String url, JsonObject body, String clientId) throws IOException {
        // A null body is sent as an empty string; network IOExceptions pass to the caller.
        return send(method, url, body == null ? "" : body.toString(), clientId);
    }

    /**
     * json must not be null, since its toString is called.
     */
    public static String postJson(int method, String url, JsonBody json, String clientId) throws IOException {
        return send(method, url, json.toString(), clientId);
    }

    /**
     * execute() blocks the calling thread until the reply or a timeout, so this belongs off the
     * main thread.
     */
    private static String send(int method, String url, String json, String clientId) throws IOException {
        // The media type carries charset utf-8, so the JSON text is encoded as UTF-8.
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        Request.Builder builder = new Request.Builder().url(url);
        // Only 1 selects DELETE; 0 and any other value post.
        if (method == 1) {
            builder.delete(body);
        } else {
            builder.post(body);
        }
        // The header is left out when clientId is null or empty.
        if (clientId != null && !clientId.isEmpty()) {
            builder.addHeader("cUUID", clientId);
        }
        // try-with-resources closes the response even if reading throws. The HTTP status is not
        // checked, so error text is returned too.
        try (okhttp3.Response response = client.newCall(builder.build()).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }

    /**
     * false when the connectivity service is missing, there is no active network, or it is not yet
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the result code is the success code. */
    public static boolean isResultSuccess(String code, HomeNetPrefs prefs) {
        // Calls equals on the constant, so a null code gives false instead of throwing.
        return ApiUrls.resultCodeSuccess.equals(code);
    }

    /**
     * isResultOk and isLoginSuccess are this same check.
     */
    public static boolean isResultOk(String code, HomeNetPrefs prefs) {
        return isResultSuccess(code, prefs);
    }

    public static boolean isLoginSuccess(String code, HomeNetPrefs prefs) {
        return isResultSuccess(code, prefs);
    }

    /** Shows the error popup for a result code; its one button runs the listener. */
    public static MessageDialog createPopupDialog(Context context, String code, View.OnClickListener listener) {
        // The message is result_code_message with the code filled in. The dialog is shown before
        // it is returned, so the caller holds it to dismiss later.
        MessageDialog dialog = new MessageDialog(context, app.resources.LayoutRes.message_dialog, context.getString(StringRes.dialog_title),
                context.getString(com.kd.One.R.string.result_code_message, code), listener);
        dialog.show();
        return dialog;
    }

    // State

    /** Gives every unset AppConfig text field "", so the screens can compare them. */
    public static void init(Context context) {
        // getFields includes inherited public fields. Only static String fields still null change.
        // A field that refuses access is logged and the loop goes on.
        for (Field field : AppConfig.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class && field.get(null) == null) {
                    field.set(null, "");
                }
            } catch (IllegalAccessException e) {
                Logger.logError("AppUtils2.init error:" + e.getMessage());
            }
        }
    }

    public static void loadConfig(Context context) {
        init(context);
    }

    /** Derives the home tiles' flags from the device flags of the login reply. */
    public static void loadDeviceSettings(Context context) {
        // init runs first so each copied flag is "" rather than null. Values are copied once; a
        // later flag change needs another call.
        init(context);
        AppConfig.lightUse = AppConfig.light;
        AppConfig.gasUse = AppConfig.gasValve;
        AppConfig.inductionUse = AppConfig.induction;
        AppConfig.hybridUse = AppConfig.hybrid;
        AppConfig.batchControlUse = AppConfig.batchBreak;
        AppConfig.tacLightUse = AppConfig.tacLight;
        AppConfig.ventilatorUse = AppConfig.ventilator;
        AppConfig.coolingUse = AppConfig.aircon;
        AppConfig.heatingUse = AppConfig.heater;
        AppConfig.standbyPowerUse = AppConfig.standByPower;
        AppConfig.powerSocketUse = AppConfig.zigbeeStandByPower;
        AppConfig.elevatorUse = AppConfig.elevator;
        AppConfig.doorlockUse = AppConfig.doorLock;
        // airInfoUse and environmentSensorUse both come from envSensor; environmentDetectUse comes
        // from envDetectSensor.
        AppConfig.airInfoUse = AppConfig.envSensor;
        AppConfig.environmentDetectUse = AppConfig.envDetectSensor;
        AppConfig.environmentSensorUse = AppConfig.envSensor;
        AppConfig.communityUse = AppConfig.community;
    }

    /** True on a rooted device; the screen then closes. */
    public static boolean isAppBlocked(Activity activity) {
        // finish() does not stop the caller's code, so callers return when this gives true.
        if (SecurityCheck.isCompromised()) {
            Toast.makeText(activity, activity.getString(StringRes.appRestrictedMessage), Toast.LENGTH_SHORT).show();
            activity.finish();
            return true;
        }
        return false;
    }

    /** True while the phone is in a call. */
    public static boolean isCallBusy(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_COMMUNICATION covers VoIP and video calls as well as phone calls; a missing
        // AudioManager gives false.
        return audio != null && (audio.getMode() == AudioManager.MODE_IN_CALL
                || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION);
    }

    public static boolean isCallBlocked(Context context) {
        return isCallBusy(context);
    }

    // Intents

    public static void copyExtras(Intent from, Intent to) {
        // getExtras is null when from has none; putExtras overwrites keys that to already holds.
        if (from.getExtras() != null) {
            to.putExtras(from.getExtras());
        }
    }

    public static boolean isFromNotification(Intent intent) {
        // A null intent gives false; an intent with only pushPw or message does not count.
        return intent != null && (intent.hasExtra("pushType") || intent.hasExtra("call_info"));
    }

    public static void copyNotificationExtras(Intent from, Intent to) {
        for (String key : NOTIFICATION_EXTRAS) {
            if (from.hasExtra(key)) {
                // getStringExtra gives null for a non-string value, so such a key arrives as null.
                to.putExtra(key, from.getStringExtra(key));
            }
        }
    }

    // Window

    public static void setupActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Messages

    public static void showSuccessToast(Context context, LayoutInflater inflater) {
        showCustomToast(context, inflater, com.kd.One.R.string.control_success);
    }

    public static void showCustomToast(Context context, LayoutInflater inflater, int message) {
        showCustomToast(context, inflater, context.getString(message));
    }

    public static void showCustomToast(Context context, LayoutInflater inflater, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showFeatureUnavailable(Context context) {
        Toast.makeText(context, context.getString(com.kd.One.R.string.feature_unavailable), Toast.LENGTH_SHORT).show();
    }

    // Views

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundTint(View view, int color) {
        setBackgroundTint(view, ColorStateList.valueOf(color));
    }

    public static void setBackgroundTint(View view, ColorStateList colors) {
        ViewCompat.setBackgroundTintList(view, colors);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Typeface getFont(Context context) {
        return Typeface.DEFAULT;
    }

    // Text

    public static String checkNull(String text) {
        return text == null ? "" : text;
    }

    public static String truncate(String text, int length) {
        text = checkNull(text);
        // The cut text gains "..", so truncate("abcdef", 3) gives "abc.."; a negative length makes
        // substring throw.
        return text.length() > length ? text.substring(0, length) + ".." : text;
    }

    /** The server's line breaks as "\n". */
    public static String normalizeText(String text) {
        // Only CRLF pairs change; a lone carriage return stays.
        return checkNull(text).replace("\r\n", "\n");
    }

    public static String normalizeCode(String code) {
        return checkNull(code).trim();
    }

    /** The text with its n-th character hidden: maskText(2, "홍길동") gives "홍*동". */
    public static String maskText(int n, String text) {
        text = checkNull(text);
        // n is 1-based: maskText(3, "abc") gives "ab*". Text shorter than n is returned unchanged;
        // n below 1 makes substring throw.
        if (text.length() < n) {
            return text;
        }
        return text.substring(0, n - 1) + "*" + text.substring(n);
    }

    // Dates and numbers

    /** A server date (yyyyMMddHHmmss, yyyy-MM-dd HH:mm:ss, yyyyMMdd ...) in the given pattern; as given when it does not parse. */
    public static String formatDate(String value, String pattern) {
        // null becomes "", and surrounding spaces are trimmed before matching.
        value = checkNull(value).trim();
        for (String in : SERVER_DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(in, Locale.KOREA);
            // Strict parsing, so a value with month 13 fails here and the next pattern of the same
            // length is tried.
            format.setLenient(false);
            try {
                // Only a pattern as long as the value is parsed: a 19-char value reaches only
                // yyyy-MM-dd HH:mm:ss.
                if (value.length() == in.length()) {
                    // An invalid output pattern throws IllegalArgumentException, which is not
                    // caught.
                    return new SimpleDateFormat(pattern, Locale.KOREA).format(format.parse(value));
                }
            } catch (ParseException e) {
                // try the next format
            }
        }
        // No pattern fitted: the trimmed value is returned, "" for null.
        return value;
    }

    public static String formatDate(String value, SimpleDateFormat format) {
        return formatDate(value, format.toPattern());
    }

    public static String convertDateFormat(String inPattern, String value, String outPattern) {
        try {
            // Parsing is lenient by default, so out-of-range fields roll over. A null value or
            // pattern lands in the catch.
            return new SimpleDateFormat(outPattern, Locale.KOREA).format(new SimpleDateFormat(inPattern, Locale.KOREA).parse(value));
        } catch (ParseException | NullPointerException e) {
            return checkNull(value);
        }
    }

    /** Whole days from the first date to the second (yyyy-MM-dd or yyyyMMdd). */
    public static long daysBetween(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            // Dashes and dots are removed so yyyy-MM-dd, yyyy.MM.dd and yyyyMMdd all parse with
            // one pattern.
            Date from = format.parse(start.replace("-", "").replace(".", ""));
            Date to = format.parse(end.replace("-", "").replace(".", ""));
            // Truncates toward zero and is negative when end precedes start; bad input gives 0.
            return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The 0-based month of "01".."12". */
    public static int monthIndex(String month) {
        // "01" gives 0 and "12" gives 11; null or non-numeric text throws.
        return Integer.parseInt(month.trim()) - 1;
    }

    public static String formatAmount(float amount) {
        // Rounds half up with grouping commas: 1234.5f gives "1,235".
        return String.format(Locale.KOREA, "%,.0f", amount);
    }

    public static String formatMoney(int amount) {
        return String.format(Locale.KOREA, "%,d", amount);
    }

    // Files

    public static byte[] decodeBase64(String text) {
        // null decodes as "", giving an empty array; non-Base64 text throws
        // IllegalArgumentException.
        return Base64.decode(checkNull(text), Base64.DEFAULT);
    }

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    public static File getMediaDir(Context context) {
        // The external files directory can be null when shared storage is unavailable; internal
        // storage is used then.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static void deleteFile(File file) {
        // listFiles is null for a plain file or an unreadable directory, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first, since a non-empty directory cannot be deleted.
        file.delete();
    }

    public static byte[] readFileBytes(String path) throws IOException {
        // Reads the whole file into memory; a missing file throws IOException.
        return Files.readAllBytes(new File(path).toPath());
    }
}
