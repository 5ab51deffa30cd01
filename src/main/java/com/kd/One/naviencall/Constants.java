/*
 * Holds call-related keys and flags, plus helpers that classify a call state and choose the
 * signaling host from AppConfig when it is available.
 */
package com.kd.One.naviencall;

import android.text.TextUtils;

import app.network.AppConfig;

public class Constants {

    public static final boolean ENABLE_INVITE_FOREGROUND = false;
    public static final String KEY_CALL_TIME = "ncall_time";

    public static final String KEY_MESSAGE_TYPE = "ncall_msg_type";

    public static final String KEY_CALL_INFO = "call_info";

    public static final int PUSH_CALL_EXPIRED = 1000 * 40;

    public static final boolean FORECE_SUPPORT_NAVIENCALL = false;

    public static String NAVIENCALL_HOST = "signal-dev.example:6503";

    // service ID of incoming call notification
    public static int NAVIENCALL_INCOMING_CALL_NOTIFICATION_ID = 1000;

    public static boolean checkEndCall(String state) {
        // Null, empty and "INVITED" give false; any other text, such as "ENDED", gives true.
        return (!TextUtils.isEmpty(state) && !TextUtils.equals(state, "INVITED"));
    }

    public static String getNavienCallHost() {
        String host = NAVIENCALL_HOST;
        // When AppConfig.callInfo is set, its ip and port replace the default, so ip "h" and port
        // 7000 give "h:7000".
        if (AppConfig.callInfo != null) {
            host = AppConfig.callInfo.getIp() + ":" + AppConfig.callInfo.getPort();
        }
        return host;
    }
}
