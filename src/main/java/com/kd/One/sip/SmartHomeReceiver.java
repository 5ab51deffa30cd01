/*
 * Abstract broadcast receiver whose subclasses share one static SmartHomeviewActivity reference.
 */
package com.kd.One.sip;

import android.content.BroadcastReceiver;

public abstract class SmartHomeReceiver extends BroadcastReceiver
{
    static SmartHomeviewActivity homeActivity;
}
