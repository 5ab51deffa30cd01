/*
 * Sends analytics events to Firebase Analytics and, in debug mode, also writes each one to logcat
 * as JSON. Every public helper ends in logEventWithParams; logEvent just passes no parameters. The
 * call-event helper builds its bundle from the application's call signaling client and from
 * HomeNetPrefs (device UUID and complex), so the Context it gets must reach both. The voice
 * helpers log fixed event names with a device and, for failures, an error code.
 */
package app.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.kd.One.naviencall.NavienCallApplication;
import com.torlara.naviencall.sdk.INavienCallSignalClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public abstract class Analytics {

    /**
     * Returns "" for a null bundle. A key whose value JSONObject rejects is skipped without
     * notice, so the JSON can hold fewer keys than the bundle.
     */
    private static String bundleToJson(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        return json.toString();
    }

    public static void logEvent(Context context, String event) {
        logEventWithParams(context, event, null);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {

        // The event is sent whether or not debug mode is on; only the logcat output below depends
        // on it.
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
        if (CommonUtils.isDebugMode()) {
            String json = "";
            if (params != null) {
                // Gives a log line such as "login, {"method":"x"}"; with no params only the event
                // name is printed.
                json = ", " + bundleToJson(params);
            }
            Log.e("GAUtil", event + json);
        }
    }

    public static void logNavienCallEvent(Context context, String method, String code) {
        // With no method nothing is logged at all, not even an event without parameters.
        if (TextUtils.isEmpty(method)) {
            return;
        }
        INavienCallSignalClient client = NavienCallApplication.getNavienCallSignalingClient(context);
        String complexUser = null;
        String roomid = null;
        String mobile = null;
        String cpx = null;
        // A failure reading preferences is only logged; mobile and cpx then stay null, so the
        // mobile key is left out of the bundle.
        try {
            HomeNetPrefs preferences = new HomeNetPrefs(context);
            mobile = preferences.getUuid();
            cpx = preferences.getString("complex");
        } catch (Exception e) {
            Logger.logError("navienCallEvent error:" + e.getMessage());
        }
        if (client != null) {
            // Built as complex, '_' and the client's user name, e.g. "1001_user7", and only when a
            // client exists.
            complexUser = cpx + "_" + client.getUsername();
            roomid = client.getCurCallRoomId();
        }

        Bundle bundle = new Bundle();
        bundle.putString("method", method);
        if (!TextUtils.isEmpty(code)) {
            // Error codes get a prefix, so code "408" is sent as "a_err_408".
            bundle.putString("code", "a_err_" + code);
        }
        // Each optional field is added only when it is non-empty, so the event never carries empty
        // strings.
        if (!TextUtils.isEmpty(roomid)) {
            bundle.putString("room_id", roomid);
        }
        if (!TextUtils.isEmpty(mobile)) {
            bundle.putString("mobile", mobile);
        }
        if (!TextUtils.isEmpty(complexUser)) {
            bundle.putString("complex_user_info", complexUser);
        }
        logEventWithParams(context, "NC_event", bundle);
    }

    public static void logNavienCallErrorEvent(Context context, String method, String code) {
        logNavienCallEvent(context, method, code);
    }

    public static void logVoiceCall(Context context) {
        logEvent(context, "B_voice_call");
    }

    public static void logVoiceFail(Context context, String device, String code) {
        // Nothing is logged unless both device and code are non-empty.
        if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(code)) {
            Bundle bundle = new Bundle();
            bundle.putString("device", device);
            bundle.putString("code", code);
            logEventWithParams(context, "R_voice_fail", bundle);
        }
    }

    public static void logVoiceSuccess(Context context, String device) {
        Bundle bundle = new Bundle();
        bundle.putString("device", device);
        logEventWithParams(context, "R_voice_success", bundle);
    }
}
