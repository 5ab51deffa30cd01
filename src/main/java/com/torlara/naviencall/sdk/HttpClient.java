/*
 * Sends JSON POST requests to a call-signalling REST server through OkHttp and reports each
 * outcome to a listener passed with that request. Each public request method checks its required
 * arguments, fills a protocol object, serializes it with Gson, and posts it to httpHost plus a
 * fixed API path. The call is then enqueued, and its callback passes a success body on as a string
 * or turns a failure into an error code, using readError for non-success replies. All requests
 * share one OkHttpClient, built once by the constructor, and a debug flag that controls request
 * logging. The invite, join, bye, cancel and reject messages all go to the same call-state path
 * and differ only in their message type.
 */
package com.torlara.naviencall.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torlara.naviencall.sdk.protocol.CallHistoryRequest;
import com.torlara.naviencall.sdk.protocol.CallStateUpdateRequest;
import com.torlara.naviencall.sdk.protocol.CreateRoomRequest;
import com.torlara.naviencall.sdk.protocol.DeleteRoomRequest;
import com.torlara.naviencall.sdk.protocol.EndPointRequest;
import com.torlara.naviencall.sdk.protocol.HttpErrorMessage;
import com.torlara.naviencall.sdk.protocol.LoginRequest;
import com.torlara.naviencall.sdk.protocol.LogoutRequest;
import com.torlara.naviencall.sdk.protocol.ServerListRequest;

import java.io.IOException;
import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.jetbrains.annotations.NotNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class HttpClient {
    /**
     * Log tag for all output here; the simple class name makes it "NavienCall.HttpClient".
     */
    private static final String TAG = "NavienCall." + HttpClient.class.getSimpleName();

    /**
     * Set only by the constructor; checkDebugMode reads it, and buildRequest logs each request
     * body only when it is true.
     */
    private boolean DEBUG;
    /**
     * Built once in the constructor and used by every request method through newCall and enqueue,
     * so every request shares its connection pool and TLS settings.
     */
    private OkHttpClient client;
    /**
     * Base URL prepended to each API path with no slash added or removed: a base "B" and
     * "/api/login" give "B/api/login", and a base that ends in "/" gives a double slash.
     */
    private final String httpHost;

    /**
     * Same as the four-argument constructor with debug logging off.
     */
    public HttpClient(Context context, String apiUrl, byte[] clientCert) {
        this(context, apiUrl, clientCert, false);
    }

    /**
     * Chooses the transport once for the life of the object: an OkHttpClient whose TLS trusts the
     * supplied certificate, or OkHttp's defaults when no certificate is given.
     */
    public HttpClient(Context context, String apiUrl, byte[] clientCert, boolean debug) {
        httpHost = apiUrl;
        DEBUG = debug;

        if (clientCert != null) {
            // Client that trusts the supplied CA certificate
            Pair<SSLSocketFactory, TrustManager[]> ssl = Utils.getSSLSocketFactoryWithCa(null, clientCert);

            if (ssl != null) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(ssl.first, (X509TrustManager)ssl.second[0])
                        .build();
            }
        } else {
            // The default builder uses the platform trust store and OkHttp's default timeouts.
            client = new OkHttpClient.Builder().build();
        }
    }

    /**
     * Plain string concatenation, so the full URL is exactly httpHost followed by the path each
     * request method passes in.
     */
    private String buildApiTarget(String api) {
        return httpHost + api;
    }

    /**
     * Despite its name, api is already the full URL from buildApiTarget. Every request is a POST.
     * Because the media type has no charset, OkHttp's RequestBody.create encodes the string as
     * UTF-8 and adds that charset to the Content-Type.
     */
    private Request buildRequest(String api, String content) {
        // The body is logged before the request is built, so a URL that Request.Builder rejects
        // still leaves the content in the log.
        if (checkDebugMode()) {
            Log.d(TAG, "Request(" + api + ") :" + content);
        }

        return new Request.Builder()
                .url(api)
                .post(RequestBody.create(MediaType.parse("application/json"), content))
                .build();
    }

    private boolean checkDebugMode() {
        return DEBUG;
    }

    /**
     * Here api is a log label such as "API_LOGIN", not the URL; the label shows which endpoint's
     * transport failed.
     */
    private void printError(String api, String message) {
        Log.e(TAG, api + ", error + Connect Server Error is " + message);
    }

    /**
     * The HttpErrorMessage of a non-success reply. An empty or non-JSON body (a gateway's error
     * page, for example) gives the HTTP status code and reason phrase instead.
     */
    private HttpErrorMessage readError(Response response, String json) {
        try {
            // Gson returns null rather than throwing when the body is empty, which is why null is
            // checked as well as the exception.
            HttpErrorMessage error = new Gson().fromJson(json, HttpErrorMessage.class);
            if (error != null) {
                return error;
            }
        } catch (JsonParseException e) {
            // No HttpErrorMessage in the body: the status line stands in below.
        }
        // A 502 reply with an HTML body gives onError(502, "Bad Gateway"). Under HTTP/2 the reason
        // phrase can be empty, so the message may be "".
        return new HttpErrorMessage(response.code(), response.message());
    }

    /**
     * Error codes seen by onError: 701 means an argument check failed and nothing was sent; 998
     * comes from onFailure; 999 means an exception was thrown while building or starting the call.
     * Any other code is the server's errCode, passed through unchanged, so server codes share this
     * int space, or the HTTP status of an error reply whose body carries none.
     */
    interface IHttpClientListener {
        /**
         * Gets the raw body of a 2xx reply as one string; nothing here parses it, so each caller
         * decodes the payload it expects.
         */
        void onMessageReceived(String message);
        /**
         * cause follows the code scheme above; message can be null when the exception or the
         * server reply carried none.
         */
        void onError(int cause, String message);
    }

    /**
     * Reports that userId leaves roomId by sending a BYE call-state update. All three ids are
     * required; if any is null or empty, onError(701) runs at once on the caller's thread and no
     * request is made.
     */
    public void requestByeMessage(String appId, String roomId, String userId, @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestByeMessage, argument is invalid");
            return;
        }

        Log.d(TAG, "requestByeMessage::");

        try {
            CallStateUpdateRequest msg = new CallStateUpdateRequest(CallStateUpdateRequest.CallMsgType.CALL_MSG_TYPE_BYE, appId, roomId, userId);

            Request request = buildRequest(buildApiTarget("/api/call_state"), new Gson().toJson(msg));

            // enqueue returns at once, and the callback runs later on an OkHttp dispatcher thread.
            // Listener code that touches views must therefore post to the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CALL_STATE.BYE", e.toString());
                    // IOException.getMessage() can be null, for example for some socket errors, so
                    // listeners should not assume a message with code 998.
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // response.message() is the HTTP reason phrase such as "OK", not the body. The
                    // body is read separately below, because it can be consumed only once.
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it; each branch calls it
                        // exactly once.
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        // A non-success reply carrying a JSON body in the HttpErrorMessage shape
                        // has its errCode and message forwarded as they are; see readError.
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            // Catches exceptions from building the message, serializing it, building the request
            // (Request.Builder.url throws IllegalArgumentException for a malformed URL) or
            // enqueuing it. Exceptions thrown later inside the callbacks run on another thread and
            // never reach this catch.
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Fetches call history for userId between startDate and endDate. All four arguments must be
     * non-empty; the date strings are passed through without any format check.
     */
    public void requestCallHistory(String appId, String startDate, String endDate, String userId,
                                   @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)
                || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestCallHistory, argument is invalid");
            return;
        }

        Log.d(TAG, "requestCallHistory::");

        try {
            CallHistoryRequest msg = new CallHistoryRequest(appId, startDate, endDate, userId);

            // Posts to /api/call_history, the only endpoint here that takes a date range.
            Request request = buildRequest(buildApiTarget("/api/call_history"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CALL_HISTORY", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Sends a CANCEL call-state update to /api/call_state, the same endpoint and argument checks
     * as bye, join and reject; only the CallMsgType differs.
     */
    public void requestCancelMessage(String appId, String roomId, String userId,
                                     @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestCancelMessage, argument is invalid");
            return;
        }

        Log.d(TAG, "requestCancelMessage::");

        try {
            CallStateUpdateRequest msg = new CallStateUpdateRequest(CallStateUpdateRequest.CallMsgType.CALL_MSG_TYPE_CANCEL,appId, roomId, userId);

            Request request = buildRequest(buildApiTarget("/api/call_state"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CALL_STATE.CANCEL", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Asks the server to create a room. appId is the only input checked and sent; whatever the
     * server replies about the room arrives unparsed in onMessageReceived.
     */
    public void requestCreateRoom(String appId, @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(701, "requestCreateRoom, uuid is invalid");
            return;
        }

        Log.d(TAG, "requestCreateRoom::");

        try {
            CreateRoomRequest msg = new CreateRoomRequest(appId);

            // Room creation and deletion use their own endpoints rather than the call-state path.
            Request request = buildRequest(buildApiTarget("/api/create_room"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CREATE_ROOM", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Deletes roomId for userId; appId, roomId and userId are all required, or onError(701) is
     * reported and nothing is sent.
     */
    public void requestDeleteRoom(String appId, String roomId, String userId,
                                  @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestDeleteRoom, argument is invalid");
            return;
        }

        Log.d(TAG, "requestDeleteRoom::");

        try {
            DeleteRoomRequest msg = new DeleteRoomRequest(appId, roomId, userId);

            Request request = buildRequest(buildApiTarget("/api/delete_room"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_DELETE_ROOM", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Requests endpoint data for appId from /api/endpoint; only appId is checked.
     */
    public void requestEndPoint(String appId, @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(701, "requestEndPoint, uuid is invalid");
            return;
        }

        Log.d(TAG, "requestEndPoint::");

        try {
            EndPointRequest msg = new EndPointRequest(appId);

            Request request = buildRequest(buildApiTarget("/api/endpoint"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_ENDPOINT", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Sends an INVITE call-state update. Only appId, roomId and userId are checked; targetUserId,
     * callType, roomPassword and metadata pass unchecked and may be null. Gson omits null fields
     * by default, so a null extra does not appear in the JSON at all.
     */
    public void requestInviteMessage(String appId, String roomId, String userId, String roomPassword,
                                     String targetUserId, String callType, String metadata,
                                     @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestInviteMessage, argument is invalid");
            return;
        }

        Log.d(TAG, "requestInviteMessage::");

        try {
            CallStateUpdateRequest msg = new CallStateUpdateRequest(CallStateUpdateRequest.CallMsgType.CALL_MSG_TYPE_INVITE, appId, roomId, userId);
            // The optional invite fields are set after construction so that they are in place
            // before toJson serializes the message.
            msg.setCalleeId(targetUserId);
            msg.setCallType(callType);
            msg.setRoomPassword(roomPassword);
            msg.setMetadata(metadata);

            Request request = buildRequest(buildApiTarget("/api/call_state"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CALL_STATE.INVITE", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Sends a JOIN call-state update for userId entering roomId, with the same required ids as
     * bye, cancel and reject.
     */
    public void requestJoinMessage(String appId, String roomId, String userId,
                                   @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestJoinMessage, argument is invalid");
            return;
        }

        Log.d(TAG, "requestJoinMessage::");

        try {
            CallStateUpdateRequest msg = new CallStateUpdateRequest(CallStateUpdateRequest.CallMsgType.CALL_MSG_TYPE_JOIN,appId, roomId, userId);

            Request request = buildRequest(buildApiTarget("/api/call_state"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // This failure path logs through Log.e directly, without an API label; the
                    // listener still gets code 998.
                    Log.e(TAG, "error + Connect Server Error is " + e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Logs appId in against the login endpoint. Only appId is checked, so userId may be empty or
     * null and is sent as given. When mobile is true the device type is set to "mobile"; otherwise
     * LoginRequest keeps its own default.
     */
    public void requestLogin(String appId, String userId, Boolean mobile,
                             @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(701, "requestLogin, username is invalid");
            return;
        }

        // Writes appId and userId to logcat whether or not debug mode is on.
        Log.d(TAG, "login::" + appId + "/" + userId);

        try {
            LoginRequest msg = new LoginRequest(appId, userId);
            if (mobile) {
                msg.setDeviceType("mobile");
            }
            Request request = buildRequest(buildApiTarget("/api/login"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_LOGIN", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Logs appId out through /api/logout; only appId is checked and sent.
     */
    public void requestLogout(String appId, @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(701, "requestLogout, uuid is invalid");
            return;
        }

        Log.d(TAG, "logout::");

        try {
            LogoutRequest msg = new LogoutRequest(appId);

            Request request = buildRequest(buildApiTarget("/api/logout"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_LOGOUT", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    /**
     * Sends a REJECT call-state update for userId in roomId; all three ids are required.
     */
    public void requestRejectMessage(String appId, String roomId, String userId,
                                     @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userId)) {
            listener.onError(701, "requestRejectMessage, argument is invalid");
            return;
        }

        Log.d(TAG, "requestRejectMessage::");

        try {
            CallStateUpdateRequest msg = new CallStateUpdateRequest(CallStateUpdateRequest.CallMsgType.CALL_MSG_TYPE_REJECT, appId, roomId, userId);

            Request request = buildRequest(buildApiTarget("/api/call_state"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_CALL_STATE.REJECT", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }

    public void requestReport(String json, @NotNull IHttpClientListener listener) {

    }

    /**
     * Fetches the ICE server list for appId from /api/iceservers. Its failure log label is
     * "API_ICESERVER", and its reply reaches onMessageReceived as a raw JSON string.
     */
    public void requestServerList(String appId, @NotNull IHttpClientListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onError(701, "requestServerList, uuid is invalid");
            return;
        }

        Log.d(TAG, "requestServerList::");

        try {
            ServerListRequest msg = new ServerListRequest(appId);

            // Only appId goes into the request body; the result depends on the server's
            // configuration for that appId.
            Request request = buildRequest(buildApiTarget("/api/iceservers"), new Gson().toJson(msg));

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    printError("API_ICESERVER", e.toString());
                    listener.onError(998, e.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    Log.d(TAG, "Response Body is " + response.message());
                    if (response.isSuccessful()) {
                        listener.onMessageReceived(Objects.requireNonNull(response.body()).string());
                    } else {
                        String json = Objects.requireNonNull(response.body()).string();
                        HttpErrorMessage error = readError(response, json);

                        listener.onError(error.getErrCode(), error.getMessage());
                    }
                }
            });
        } catch (Exception exception) {
            listener.onError(999, exception.getMessage());
        }
    }
}
