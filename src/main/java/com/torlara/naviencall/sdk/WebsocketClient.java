/*
 * Maintains one signalling WebSocket over OkHttp and turns WebRTC signalling data into JSON
 * messages. The constructor builds a single OkHttpClient, trusting the platform CAs plus an
 * optional private CA. connectEndpoint then opens a socket and registers the listener. The
 * anonymous WebSocketListener updates the shared websocket field and connected flag and forwards
 * open, text, close and failure events to that listener. The send methods wrap data in a typed
 * message and go through sendMessage, which drops messages while no socket exists. Callers are
 * expected to call connectEndpoint before sending and close when done.
 */
package com.torlara.naviencall.sdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torlara.naviencall.sdk.model.IceCandidateData;
import com.torlara.naviencall.sdk.model.SessionDescriptorData;
import com.torlara.naviencall.sdk.protocol.WsMessage;
import com.torlara.naviencall.sdk.protocol.WsWebRtcMessage;

import okio.ByteString;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebsocketClient {
    private static final String TAG = "NavienCall." + WebsocketClient.class.getSimpleName();
    /**
     * Built once and reused for every connection, so TLS and ping settings apply to all sockets
     * made by this instance.
     */
    private OkHttpClient client;
    /**
     * Current socket. It is set on connect and cleared only by the callbacks of that same socket,
     * so it stays non-null between close() and onClosed.
     */
    private WebSocket websocket;
    private IWebsocketEventListener websocketEventListener;
    /**
     * Atomic because it is written from OkHttp's callback threads and read by callers on other
     * threads.
     */
    private final AtomicBoolean websocketConnected = new AtomicBoolean(false);

    public WebsocketClient(Context context, byte[] hubCaCert) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (hubCaCert != null) {
            // Passes no client bundle, so the TLS connection only authenticates the server. If the
            // helper returns null, the builder keeps OkHttp's default TLS settings.
            Pair<SSLSocketFactory, TrustManager[]> pair = Utils.getSSLSocketFactoryWithCa(null, hubCaCert);
            if (pair != null) {
                clientBuilder.sslSocketFactory(pair.first, (X509TrustManager) pair.second[0]);
            }
        }

        // OkHttp sends a ping every 30 seconds and fails the socket through onFailure if the peer
        // stops answering.
        clientBuilder.pingInterval(30, TimeUnit.SECONDS);

        client = clientBuilder.build();
    }

    private void sendMessage(WsMessage data) {
        // Messages are silently dropped before connectEndpoint or after the socket has closed or
        // failed.
        if (websocket == null) {
            return;
        }
        Gson gson = new Gson();
        String jsonInString = gson.toJson(data);
        Log.d(TAG, "sendMessage::" + jsonInString);
        websocket.send(jsonInString);
    }

    public void close() {
        Log.d(TAG, "close::");
        if (this.websocket == null) {
            return;
        }
        // The flag drops at once, but the websocket field stays set until onClosed confirms the
        // closing handshake. Code 1000 marks a normal closure.
        websocketConnected.set(false);
        websocket.close(1000 /* normal closure */, "Bye");
    }

    public boolean connectEndpoint(String signalUri, String uuid, String roomId, String roomPassword, IWebsocketEventListener websocketEventListener) {
        // Returns false without touching state when any argument is null or empty. A true result
        // only means the attempt started; success or failure arrives later through the listener.
        if (TextUtils.isEmpty(signalUri) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomPassword)) {
            return false;
        }

        // The same URL is logged with the password masked, so credentials never reach the log.
        Log.d(TAG, "connectEndpoint::" + String.format("%s?uuid=%s&roomId=%s&roomPassword=%s", signalUri, uuid, roomId, "****"));
        // The query values are percent-encoded, so a roomId of "a b" becomes "a%20b", while
        // signalUri is inserted as given.
        Request endPointRequest = new Request.Builder()
                .url(String.format("%s?uuid=%s&roomId=%s&roomPassword=%s", signalUri, Uri.encode(uuid), Uri.encode(roomId), Uri.encode(roomPassword)))
                .build();
        this.websocket = this.client.newWebSocket(endPointRequest, new WebSocketListener() {
            @Override
            public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                Log.d(TAG, "onOpen::");
                websocketConnected.set(true);
                if (WebsocketClient.this.websocketEventListener != null) {
                    WebsocketClient.this.websocketEventListener.onConnected();
                }
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull String data) {
                Gson gson = new Gson();
                // Gson wraps the raw text in quotes and escapes it, only for logging.
                Log.d(TAG, "onMessage::" + gson.toJson(data));
                if (WebsocketClient.this.websocketEventListener != null) {
                    // The raw JSON text is forwarded unparsed; decoding is left to the listener.
                    WebsocketClient.this.websocketEventListener.onMessageReceived(data);
                }
            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
                Gson gson = new Gson();
                Log.d(TAG, "onMessage::" + gson.toJson(bytes));
            }

            @Override
            public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                Log.d(TAG, "onClosing::" + reason);
            }

            @Override
            public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                Log.d(TAG, "onClosed::" + reason);
                // The identity check keeps a late callback from an earlier socket from clearing a
                // newer one opened by a later connectEndpoint call.
                if (websocket == webSocket) {
                    websocket = null;
                    websocketConnected.set(false);
                }
                if (WebsocketClient.this.websocketEventListener != null) {
                    WebsocketClient.this.websocketEventListener.onDisconnected();
                }
            }

            @Override
            public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable error, @Nullable Response response) {
                Gson gson = new Gson();
                Log.d(TAG, "onFailure::Throwable=" + gson.toJson(error));
                if (websocket == webSocket) {
                    websocket = null;
                    websocketConnected.set(false);
                }
                if (WebsocketClient.this.websocketEventListener != null) {
                    // The defaults apply when the failure had no HTTP response, such as a network
                    // error. Otherwise the handshake's status is used, so a 404 from the server
                    // reports code 404 with its reason phrase.
                    int code = 999;
                    String message = "response is null";

                    if (response != null) {
                        code = response.code();
                        message = response.message();
                    }

                    WebsocketClient.this.websocketEventListener.onFailed(code, message);
                }
            }
        });

        // The listener is stored after the socket is created, so each callback checks it for null.
        this.websocketEventListener = websocketEventListener;
        return true;
    }

    /**
     * True from onOpen until close, onClosed or onFailure.
     */
    public boolean isConnected() {
        return websocketConnected.get();
    }

    public void sendIceCandidateMessage(IceCandidateData iceCandidate) {
        Log.d(TAG, "sendIceCandidateMessage::");
        WsWebRtcMessage webRtcMessage = new WsWebRtcMessage("ICE_CANDIDATE");
        // The payload is the data object's JSON as a string inside the message envelope, with HTML
        // escaping disabled so characters such as = and < stay literal.
        webRtcMessage.setMessagePayload(new GsonBuilder().disableHtmlEscaping().create().toJson(iceCandidate));
        this.sendMessage(webRtcMessage);
    }

    public void sendSdpAnswerMessage(SessionDescriptorData sdpAnswer) {
        Log.d(TAG, "sendSdpAnswerMessage::");
        // The type string labels the envelope so the peer can tell answers, offers and ICE
        // candidates apart.
        WsWebRtcMessage webRtcMessage = new WsWebRtcMessage("SDP_ANSWER");
        webRtcMessage.setMessagePayload(new GsonBuilder().disableHtmlEscaping().create().toJson(sdpAnswer));
        this.sendMessage(webRtcMessage);
    }

    public void sendSdpOfferMessage(SessionDescriptorData sdpOffer) {
        Log.d(TAG, "sendSdpOfferMessage::");
        WsWebRtcMessage webRtcMessage = new WsWebRtcMessage("SDP_OFFER");
        webRtcMessage.setMessagePayload(new GsonBuilder().disableHtmlEscaping().create().toJson(sdpOffer));
        this.sendMessage(webRtcMessage);
    }

    /**
     * The methods are called from OkHttp's threads, not the main thread, so implementations must
     * switch threads before touching UI.
     */
    interface IWebsocketEventListener {
        void onConnected();

        void onDisconnected();

        void onFailed(int code, String text);

        void onMessageReceived(String message);
    }
}
