/*
 * Application class that runs a device check at startup and ends the process if the check fails.
 * It also holds static helpers for leaving the signed-in state and for the in-app review prompt.
 * Logout and sign-out clear stored login data and the session, then start a login or sign-up
 * selection screen as a fresh task. The review path runs maybeRequestReview, which gates on the
 * stored first-launch and last-shown times, then requestReviewFlow, launchReviewFlow and
 * onReviewLaunched in turn through task listeners.
 */
package com.kd.One.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.kd.One.Login.LoginActivity;
import com.kd.One.Login.LoginSignUpSelectActivity;
import com.kd.One.naviencall.BaseActivity;
import com.kd.One.naviencall.NavienCallApplication;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.HomeNetPrefs;
import app.network.SecurityCheck;

import app.resources.StringRes;

public class MainApplication extends NavienCallApplication {

    /**
     * Clears the stored login and the session, then starts LoginActivity. NEW_TASK allows starting
     * from a non-activity context, and CLEAR_TASK drops the existing back stack so back cannot
     * return to earlier screens.
     */
    public static void logout(Context context) {
        HomeNetPrefs prefs = new HomeNetPrefs(context);
        prefs.clearLogin();
        AppUtils.clearSession(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    public int counter = 0;
    public boolean enabled = true;

    public TabHost tabHost = null;

    public Map cache = new HashMap<>();

    public String currentTab = "tab1";
    public Map params = null;

    public static void goToLogin(Context context) {
        logout(context);
    }

    public static void restartApp(Context context, boolean isSignOut) {
        restartSignUpSelect(context, isSignOut);
    }

    public static void requestInAppReview(Activity activity) {
        maybeRequestReview(activity);
    }

    public static void signOut(Context context) {
        restartSignUpSelect(context, true);
    }

    /**
     * Only a sign-out clears the stored login and the certification entry for
     * ApiUrls.userInfoDeleteCode. The session is cleared in both cases before the sign-up
     * selection screen starts in a cleared task.
     */
    public static void restartSignUpSelect(Context context, boolean isSignOut) {
        if (isSignOut) {
            HomeNetPrefs prefs = new HomeNetPrefs(context);
            prefs.clearLogin();
            prefs.clearCertify(ApiUrls.userInfoDeleteCode);
        }

        AppUtils.clearSession(context);

        Intent intent = new Intent(context, LoginSignUpSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * The completion listener fires on both success and failure, so the time is stored only for a
     * successful task; that stored time feeds the 30-day check in maybeRequestReview. The rate
     * dialog appears only when isTestMode is true.
     */
    private static void onReviewLaunched(HomeNetPrefs prefs, long currentTime, boolean isTestMode, Activity activity, Task task) {
        if (!task.isSuccessful()) return;
        prefs.putLongAndVerify("last_review_shown_time", currentTime);

        Log.d("InAppReview", "InAppReview Success");
        if (isTestMode) {
            showRateAppDialog(activity);
        }

    }

    private static void logReviewFlowFailure(Exception e) {
        Log.e("InAppReview", "InAppReview.launchReviewFlow Fail: " + e.getMessage());
        e.printStackTrace();
    }

    private static void launchReviewFlow(
            ReviewManager manager,
            Activity activity,
            HomeNetPrefs prefs,
            long currentTime,
            boolean isTestMode,
            ReviewInfo reviewInfo
    ) {
        // Failures are logged by logReviewFlowFailure, while the completion listener still runs
        // and sees an unsuccessful task.
        manager.launchReviewFlow(activity, reviewInfo)
                .addOnCompleteListener(result -> onReviewLaunched(prefs, currentTime, isTestMode, activity, result))
                .addOnFailureListener(MainApplication::logReviewFlowFailure);
    }

    private static void logReviewRequestFailure(Exception e) {
        Log.e("InAppReview", "InAppReview.requestReviewFlow 실패: " + e.getMessage());
        e.printStackTrace();
    }

    public static void maybeRequestReview(Activity activity) {
        if (activity == null) return;

        HomeNetPrefs prefs = new HomeNetPrefs(activity);
        long currentTime = System.currentTimeMillis();

        // 최초 실행시각 기록
        long firstLaunchTime = prefs.getLong("app_first_launch_time");
        // A stored value of 0 is taken as no first launch yet, so the current time is recorded and
        // the diff below becomes 0, which always falls under the 7-day gate on that call.
        if (firstLaunchTime == 0) {
            long firstTime = currentTime;
            prefs.putLongAndVerify("app_first_launch_time", firstTime);
            firstLaunchTime = firstTime;
        }

        long diffFirstLaunchMills = currentTime - firstLaunchTime;
        boolean isTestMode = false;
        // Only after 7 days since the first launch
        if (diffFirstLaunchMills < 604800000L) {
            Log.d("InAppReview", "Skip InAppReview, it can only be executed after a certain time has passed since the app launch time. diff time:" + (diffFirstLaunchMills / 1000));
            return;
        }

        // This is checked after the time gate and before any review request, since the review flow
        // is launched on this activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            Log.d("InAppReview", "InAppReview Fail: Activity is destroyed");
            return;
        }

        // 마지막 실행시각이 30일 이내면 스킵
        long lastShownTime = prefs.getLong("last_review_shown_time");
        long diffLastShownTimeMils = currentTime - lastShownTime;
        // With no review shown yet, the stored time reads 0, so the diff is the whole current
        // epoch time and passes. A review shown 10 days ago gives 864000000, which is skipped.
        if (diffLastShownTimeMils < 2592000000L) {
            Log.d("InAppReview", "Skip InAppReview!!! after lastShownTime, diff time:" + (diffLastShownTimeMils / 1000));
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(activity);

        // The request runs asynchronously. On success, its ReviewInfo goes to launchReviewFlow
        // with the values captured here; failures are only logged.
        manager.requestReviewFlow()
                .addOnSuccessListener(reviewInfo -> {
                    launchReviewFlow(manager, activity, prefs, currentTime, isTestMode, reviewInfo);
                })
                .addOnFailureListener(MainApplication::logReviewRequestFailure);
    }

    private static void showRateAppDialog(Activity activity) {
        String strTitle = activity.getString(StringRes.rateAppTitle);
        String strMessage = "App Store에서 평가해주세요.";

        // A BaseActivity shows the title and message through its own alert. Any other activity
        // gets a plain AlertDialog with the message and no title.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAlertDialog(strTitle, strMessage);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage(strMessage)
                    .setPositiveButton("확인", null).show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super so classes from secondary dex files can load before onCreate
        // runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("MainApplication", "onCreate");

        // Notify and terminate the app when the check fails
        if (SecurityCheck.isCompromised()) {
            Toast.makeText(this, getString(StringRes.appRestrictedMessage), Toast.LENGTH_SHORT).show();
            // The 500 ms delay gives the toast time to appear before the process is killed;
            // onCreate itself returns normally in the meantime.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 500);
        }
    }
}
