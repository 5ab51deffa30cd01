/*
 * Owns one process-wide signaling client, created lazily with the host from
 * Constants.getNavienCallHost and shared by every activity. Creation and clearing are synchronized
 * on the TAG string, so concurrent first calls build a single client. Logout asks the client to
 * log out and drops the reference at once, so the next getNavienCallSignalingClient call builds a
 * new client. The start and stop methods forward lifecycle calls only when a client exists. The
 * application also registers itself with the process lifecycle.
 */
package com.kd.One.naviencall;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.network.Analytics;
import app.network.Logger;

import com.torlara.naviencall.sdk.INavienCallSignalClient;
import com.torlara.naviencall.sdk.NavienCallSignalClientFactory;

public class NavienCallApplication extends Application implements LifecycleObserver {
    private static final String TAG = "NavienCallApplication";

    private static INavienCallSignalClient sNavienSignalingClient = null;

    public static void cancelCall(String calledId) {
    }

    public static void clearCancelCall() {
        clearCancelCall(null);
    }

    public static void clearCancelCall(String calledId) {

    }

    public static boolean checkValidCall(String calledId) {
        return true;
    }

    public static void clearNavienCallSignalingClient() {
        synchronized (TAG) {
            sNavienSignalingClient = null;
        }
    }

    public static INavienCallSignalClient getNavienCallSignalingClient(Context context) {
        synchronized (TAG) {
            // The host is read only when the client is first created, so a later AppConfig change
            // takes effect only after the reference is cleared.
            if (sNavienSignalingClient == null) {
                String callHost = Constants.getNavienCallHost();
                sNavienSignalingClient = NavienCallSignalClientFactory.newInstance(context, callHost, false);
            }
            return sNavienSignalingClient;
        }
    }

    public static void requestLogoutNavienCall(Context context) {
        NavienCallApplication.clearCancelCall();
        INavienCallSignalClient navienCallSignalingClient = getNavienCallSignalingClient(context);
        // When the client is not logged in, no logout is sent and the existing client is kept.
        if (navienCallSignalingClient != null && navienCallSignalingClient.isLogin()) {
            navienCallSignalingClient.requestLogout(new INavienCallSignalClient.ResultCallback() {

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger.logErrorTagged(TAG, "requestLogout error :" + errorMessage + "," + errorCode);
                    Analytics.logNavienCallErrorEvent(context, "error", "logout_" + errorCode);
                }

                @Override
                public void onSucceeded() {
                    Logger.logErrorTagged(TAG, " requestLogout success");
                }
            });
            // The reference is cleared without waiting for the logout callback, which still runs
            // on the captured client.
            NavienCallApplication.clearNavienCallSignalingClient();
        }
    }

    public static void startNavienCallSignalClient() {
        // When no client has been created yet, nothing happens.
        if (sNavienSignalingClient != null) {
            sNavienSignalingClient.lifecycleStartSignalClient();
        }
    }

    public static void stopNavienCallSignalClient() {
        if (sNavienSignalingClient != null) {
            sNavienSignalingClient.lifecycleStopSignalClient();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopped() {
    }

}
