/*
 * Routes lifecycle events from a LifecycleOwner to the held NavienCallApplication: ON_START calls
 * started() and ON_STOP calls stopped(), while other events and onAny passes do nothing.
 */
package com.kd.One.naviencall;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NavienCallApplication_LifecycleAdapter implements GeneratedAdapter {
    final NavienCallApplication mReceiver;

    NavienCallApplication_LifecycleAdapter(NavienCallApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a MethodCallsLogger, approveCall with the handler name and call type 1 decides
            // whether the call runs, so duplicate dispatches are skipped; without one it always
            // runs.
            if (!hasLogger || logger.approveCall("started", 1)) {
                mReceiver.started();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("stopped", 1)) {
                mReceiver.stopped();
            }
            return;
        }
    }
}
