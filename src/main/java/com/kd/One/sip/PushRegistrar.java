package com.kd.One.sip;

import android.content.Context;
import android.util.Log;

/**
 * Registration of the SIP user for call pushes. This build has no push service, so no
 * registration is made and register() reports false.
 */
final class PushRegistrar {

    private PushRegistrar() {
    }

    static boolean register(Context context, String senderId, String userName) {
        Log.i("PushRegistrar", "no push service; " + userName + " not registered for " + senderId);
        return false;
    }
}
