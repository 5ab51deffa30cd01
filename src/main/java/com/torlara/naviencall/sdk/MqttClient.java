/*
 * Wraps a Paho MQTT client for signaling. connect builds a fresh client per call and installs a
 * callback; on connection the callback subscribes to the user's two topics, publishes a connected
 * notice and forwards the event. The same callback forwards connection loss and JSON-decoded
 * messages to the one IMqttEventListener. mqttConnected is written by that callback and by
 * disconnect, and isConnected reads it. releaseClient tears down any earlier client before a new
 * one is built and after failures, detaching its callback first so the old client raises no
 * further events.
 */
package com.torlara.naviencall.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torlara.naviencall.sdk.protocol.MqttMessage;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;

import com.google.gson.Gson;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

class MqttClient {
    private final static String TAG = "VideoCall." + MqttClient.class.getSimpleName();
    private byte[] cert = null;
    /**
     * CA bytes supplied at construction; getConnectionOptions uses them to build the SSL socket
     * factory when the endpoint is mqtts.
     */
    private byte[] ca = null;
    private IMqttEventListener mqttEventListener;
    private org.eclipse.paho.client.mqttv3.MqttClient mqttClient;
    /**
     * Atomic because the Paho callback thread writes this flag while callers read it through
     * isConnected. It turns true only in connectComplete, so it tracks the broker session, not the
     * return value of connect.
     */
    private final AtomicBoolean mqttConnected = new AtomicBoolean(false);

    public MqttClient(Context context, byte[] ca) {
        this.ca = ca;
    }

    /**
     * Uses a 5-second connect timeout and a 10-second keepalive, with automatic reconnect off, so
     * a lost connection stays down until connect is called again. If Utils returns no factory,
     * Paho's default socket factory is kept. The will asks the broker to publish to the user's
     * disconnected topic at QoS 0, not retained, if the client drops without a clean disconnect.
     */
    private MqttConnectOptions getConnectionOptions(String kid, String username, String password, boolean useSsl) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setConnectionTimeout(5);
        options.setKeepAliveInterval(10);
        options.setAutomaticReconnect(false);
        if (useSsl) {
            Pair sslInfo = null;
                if (null != ca || null != cert) {
                    sslInfo = Utils.getSSLSocketFactoryWithCa(cert, ca);
                }
                if (null != sslInfo) {
                    options.setSocketFactory((SocketFactory) sslInfo.first);
                }
        }
        options.setUserName(username);
        // password must be non-null: a null throws NullPointerException here, and connect catches
        // only MqttException.
        options.setPassword(password.toCharArray());
        options.setWill(String.format("mqtt/realm/signal.example/user/%s/disconnected", kid), "Byeeee".getBytes(), 0, false);
        return options;
    }

    /**
     * Each notify helper drops the event silently when no listener is set.
     */
    private void notifyMqttConnected(){
        Log.d(TAG, "notifyMqttConnected");
        if(mqttEventListener != null){
            mqttEventListener.onConnected();
        }
    }

    private void notifyMqttDisconnected(){
        Log.d(TAG, "notifyMqttDisconnected");
        if(mqttEventListener != null){
            mqttEventListener.onDisconnected();
        }
    }

    private void notifyMqttMessage(MqttMessage mqttMessage){
        Log.d(TAG, "notifyMqttMessage ");
        if(mqttEventListener != null){
            mqttEventListener.onMessageReceived(mqttMessage);
        }
    }

    public boolean isConnected(){
        return mqttConnected.get();
    }
    /**
     * Returns false without touching any state when endpoint or kid is empty. Otherwise it
     * replaces the listener before connecting, so a listener from an earlier connect stops
     * receiving events even if this attempt fails.
     */
    public boolean connect(String endpoint, String kid, String username, String password,
                           IMqttEventListener listener){
        if(TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(kid)) return false;
        mqttEventListener = listener;

        try {
            String target = endpoint.replace("mqtt://", "tcp://").replace("mqtts://", "ssl://");
            boolean useSSL = target.contains("ssl://");
            // Releases the previous client first so its callback cannot fire into the new session.
            releaseClient();
            // kid is used as the MQTT client id and in every per-user topic, so disconnect must
            // receive the same kid.
            mqttClient = new org.eclipse.paho.client.mqttv3.MqttClient(target, kid, new MemoryPersistence());
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    mqttConnected.set(true);
                    // A failed subscribe or publish is only logged; the listener is still told the
                    // connection is up.
                    try {
                        mqttClient.subscribe(String.format("mqtt/realm/signal.example/user/%s", kid));
                        mqttClient.subscribe(String.format("mqtt/realm/signal.example/user/%s/stale", kid));
                        mqttClient.publish(String.format("mqtt/realm/signal.example/user/%s/connected", kid), "Hiiiii".getBytes() , 1, false);
                    }catch (org.eclipse.paho.client.mqttv3.MqttException e1){
                        e1.printStackTrace();
                        Log.e(TAG, e1.getMessage());
                    }
                    notifyMqttConnected();
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "connectionLost " + cause.getMessage());
                    if(mqttClient != null) {
                        // Detaches the callback so the dead client delivers nothing more; a new
                        // connect call is needed to resume.
                        mqttClient.setCallback(null);
                    }
                    mqttConnected.set(false);
                    notifyMqttDisconnected();
                }

                @Override
                public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                    // Payload bytes are decoded with the platform default charset before JSON
                    // parsing.
                    String strMessage = new String(message.getPayload());
                    Log.d(TAG, "messageArrived " + new Gson().toJson(message));
                    Log.d(TAG, "\t payload  " + strMessage);
                    // The JSON payload is deserialized straight into the protocol message
                    MqttMessage mqttMessage = (MqttMessage) new Gson().fromJson(strMessage, MqttMessage.class);
                    notifyMqttMessage(mqttMessage);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(TAG, "MqttClient.deliveryComplete");
                }
            });
            MqttConnectOptions connectOptions = getConnectionOptions(kid, username, password, useSSL);
            // Paho's synchronous connect blocks until the broker accepts or the attempt fails, so
            // true means this call did not throw.
            mqttClient.connect(connectOptions);
        } catch (MqttException e) {
            e.printStackTrace();
            releaseClient();
            return false;
        }

        return true;
    }

    /**
     * Does nothing and returns true when there is no client or it is not connected. A clean
     * disconnect does not trigger the will, so the disconnected notice is published explicitly
     * first.
     */
    public boolean disconnect(String kid){
        Log.d(TAG, "disconnect " + kid);
        try {
            if(null != mqttClient && mqttClient.isConnected()){
                mqttClient.publish(String.format("mqtt/realm/signal.example/user/%s/disconnected", kid), "Byeeee".getBytes() , 0, false);
                mqttConnected.set(false);
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
            // On failure the flag is cleared and the client is released, so a later connect starts
            // from a clean state.
            mqttConnected.set(false);
            releaseClient();
            return false;
        }
        return true;
    }

    /**
     * Each step catches its own exception so the reference is always cleared; detaching the
     * callback first keeps the forced disconnect from reaching the listener as connectionLost.
     */
    private void releaseClient() {
        if (mqttClient == null) return;
        mqttClient.setCallback(null);
        try {
            if (mqttClient.isConnected()) mqttClient.disconnectForcibly();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        try {
            mqttClient.close();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        mqttClient = null;
    }

    /* Callbacks for MQTT connection state and incoming messages */
    interface IMqttEventListener {
        public void onConnected();
        public void onMessageReceived(MqttMessage mqttMessage);
        public void onDisconnected();
    }
}
