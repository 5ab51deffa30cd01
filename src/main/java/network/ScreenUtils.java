package network;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.kd.One.Main.MainApplication;

import org.json.JSONObject;

import app.network.AppConfig;
import app.network.AppUtils2;
import app.network.HomeNetPrefs;

/**
 * Helpers of the breaker, air-info and power-socket screens; the shared ones are AppUtils2's.
 */
public class ScreenUtils {

    public static String optString(JSONObject json, String key) {
        return AppUtils2.getJsonString(json, key);
    }

    public static void setBackgroundTint(View view, ColorStateList tint) {
        AppUtils2.setBackgroundTint(view, tint);
    }

    public static void showSuccessToast(Context context, LayoutInflater inflater) {
        AppUtils2.showSuccessToast(context, inflater);
    }

    /**
     * With no access token in memory or in the stored session, the user is sent back to the
     * sign-up/login start and the screen is closed. Returns true in that case.
     */
    public static boolean checkSession(Activity activity) {
        if (TextUtils.isEmpty(AppConfig.accessToken)
                && TextUtils.isEmpty(new HomeNetPrefs(activity).getAccessToken())) {
            MainApplication.restartSignUpSelect(activity, false);
            activity.finish();
            return true;
        }
        return false;
    }
}
