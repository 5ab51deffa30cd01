/*
 * Callbacks for call signalling: an invitation carrying call and party IDs, string-tagged peer
 * state changes, errors and a lost MQTT connection.
 */
package com.torlara.naviencall.sdk;

public interface CallMessageListener {

    void onInvited(String callID, String callerid, String calleeid);

    void onCancelled(String method);

    void onRejected(String method);

    void onNotResponded(String method);

    void onJoined(String method);

    void onLeft(String method);

    void onStaleClient();

    void onCallError(int errCode, String errTxt);

    void onDismiss();

    void onConnectionLostMqtt();
}
