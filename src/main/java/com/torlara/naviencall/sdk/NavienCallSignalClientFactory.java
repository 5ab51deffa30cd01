/*
 * Provides four factory overloads; every one constructs NavienCallSignalClientImpl with the given
 * MQTT endpoint. Overloads without a CA pass null for it, and those without sslTrustUseAssets use
 * the three-argument constructor.
 */
package com.torlara.naviencall.sdk;

import android.content.Context;

public class NavienCallSignalClientFactory {
    public static INavienCallSignalClient newInstance(Context context, String mqttEndpoint, byte[] ca)
    {
        return new NavienCallSignalClientImpl(context, mqttEndpoint, ca);
    }

    public static INavienCallSignalClient newInstance(Context context, String mqttEndPoint)
    {
        return new NavienCallSignalClientImpl(context, mqttEndPoint, null);
    }

    /**
     * Passes a null CA while still forwarding the sslTrustUseAssets flag.
     */
    public static INavienCallSignalClient newInstance(Context context, String mqttEndPoint, boolean sslTrustUseAssets)
    {
        return new NavienCallSignalClientImpl(context, mqttEndPoint, null, sslTrustUseAssets);
    }

    public static INavienCallSignalClient newInstance(Context context, String mqttEndPoint, byte[] ca, boolean sslTrustUseAssets)
    {
        return new NavienCallSignalClientImpl(context, mqttEndPoint, ca, sslTrustUseAssets);
    }
}
