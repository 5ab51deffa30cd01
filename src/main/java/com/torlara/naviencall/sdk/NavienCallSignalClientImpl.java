/*
 * Runs a client through login, a push-message (MQTT) link and per-call setup against HTTP and
 * websocket servers. A single main-looper Handler acts as the state machine. Most public methods
 * and network callbacks just store data in fields and post EVENT_UPDATE_STATE, EVENT_CALL_END,
 * EVENT_APP_BACKGROUND or EVENT_LOGOUT through updateMsgState, and the handler moves internalState
 * one step per message. A call passes through CALL_TRIGGERED, fetches the STUN/TURN lists, fetches
 * the websocket endpoint and connects to it, then either sends an HTTP invite (caller) or raises
 * onInvited (callee). Incoming MQTT and websocket messages are parsed with Gson and passed to the
 * registered CallMessageListener and P2pMessageListener instances on the main thread.
 * clearCallInformation resets the per-call fields when a call ends, the app goes to the background
 * or the user logs out.
 */
package com.torlara.naviencall.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torlara.naviencall.sdk.model.IceCandidateData;
import com.torlara.naviencall.sdk.model.SessionDescriptorData;
import com.torlara.naviencall.sdk.protocol.CreateRoomResponse;
import com.torlara.naviencall.sdk.protocol.EndPointResponse;
import com.torlara.naviencall.sdk.protocol.LoginResponse;
import com.torlara.naviencall.sdk.protocol.MqttMessage;
import com.torlara.naviencall.sdk.protocol.ServerListResponse;
import com.torlara.naviencall.sdk.protocol.WsEvent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

/**
 * NavienCall Signaling Protocol implementation for client
 */
public class NavienCallSignalClientImpl implements INavienCallSignalClient, CallMessageListener, P2pMessageListener {
  private final String TAG = NavienCallSignalClientImpl.class.getSimpleName();

  /**
   * Both handlers are bound to the main looper. stateHandler runs the state machine, while
   * eventHandler carries listener fan-out posts and the stale-client disconnect. Because they
   * share one looper, listener callbacks and state steps run one at a time, in the order they were
   * posted.
   */
  private final Handler eventHandler;
  private final Handler stateHandler;
  private final MqttClient mqttClient;
  private final HttpClient httpClient;
  private final WebsocketClient websocketClient;

  /**
   * Each list is guarded by synchronizing on the list itself for add and remove, and add rejects a
   * listener that is already present.
   */
  private final ArrayList<CallMessageListener> mCallMessageListener = new ArrayList<>();
  private final ArrayList<P2pMessageListener> mP2pMessageListener = new ArrayList<>();
  /**
   * Holds one of the CALLING_STATE_* values. sendInviteMessage sets it to caller,
   * procInvitedMessage sets it to callee and clearCallInformation sets it back to idle. The
   * CONNECTED_TO_SIGNALING_SERVER step branches on it.
   */
  private final AtomicInteger isCallingState = new AtomicInteger(CALLING_STATE_IDLE);
  /**
   * The current step of the state machine. The object also serves as the lock for field writes in
   * the HTTP response handlers. EVENT_CALL_END relies on the enum's ordinal order.
   */
  private final AtomicReference<InternalState> internalState = new AtomicReference<>(InternalState.INTERNAL_STATE_INITIALIZED);
  /**
   * Set by a successful sendJoinMessage. WAITING_ACCEPTANCE moves on to CALLING only once this is
   * true, and clearCallInformation resets it.
   */
  private final AtomicBoolean isAccepted = new AtomicBoolean(false);
  /**
   * When true, the step that moves INITIALIZED to LOGIN immediately posts another update, so the
   * MQTT connection starts without an outside trigger.
   */
  private final AtomicBoolean CONNECT_ONLINE_WHEN_LOGIN = new AtomicBoolean(true);

  /**
   * Session id taken from the login response. isLogin and most HTTP requests depend on it. It is
   * cleared on logout, on a stale-client notice and on token errors (codes whose value mod 1000 is
   * 103).
   */
  private String uuid;
  private String username;
  private String token;
  /**
   * Push-message host from the login response. The LOGIN step connects only when this is
   * non-empty.
   */
  private String mqttHost;
  /**
   * Per-call endpoint filled in by updateEndPoint. It must be empty when TURN_SERVER_UPDATED is
   * reached and non-empty after the endpoint request completes.
   */
  private String websocketHost;
  /**
   * STUN/TURN lists fetched per call. UPDATING_TURN_SERVER proceeds when at least one of them is
   * non-null.
   */
  private String[] stunlist;
  private String[] turnlist;
  /**
   * Set by createRoom for a caller, or by procInvitedMessage for a callee.
   * CONNECTED_TO_MESSAGE_SERVER starts call setup only when both roomId and roomPassword are
   * non-empty.
   */
  private String roomId;
  private String roomPassword;
  private String calleeId;
  private String callType;
  private String metadata;
  /**
   * The callback passed to sendInviteMessage, kept so that later state steps can report setup
   * failures or the invite result back to it. clearCallInformation drops it.
   */
  private ResultCallback inviteCallback = null;
  private Map<?, ?> incomingCallHistory;
  private Map<?, ?> outgoingCallHistory;
  Boolean gotOutgoingHistory = false;
  Boolean gotIncomingHistory = false;
  /**
   * Event codes carried in Message.what to stateHandler.
   */
  private static final int EVENT_UPDATE_STATE = 0;
  private static final int EVENT_CALL_END = 1;
  private static final int EVENT_APP_BACKGROUND = 2;
  private static final int EVENT_LOGOUT = 3;
  /**
   * Values for isCallingState.
   */
  private static final int CALLING_STATE_IDLE = 0;
  private static final int CALLING_STATE_AS_CALLER = 1;
  private static final int CALLING_STATE_AS_CALLEE = 2;

  /**
   * Steps of the call state machine, in order. Each EVENT_UPDATE_STATE message runs the case for
   * the current step. EVENT_CALL_END compares ordinals with
   * INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER, so any new value must be placed with that
   * comparison in mind.
   */
  private enum InternalState {
    INTERNAL_STATE_INITIALIZED,                      // 초기화 된 상태
    INTERNAL_STATE_LOGIN,                            // 로그인 된 상태
    INTERNAL_STATE_CONNECTING_TO_MESSAGE_SERVER,     // Push 메시지를 수신받기 위해 Push 서버에 접속 중
    INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER,      // Push 메시지를 수신받기 위해 Push 서버 접속 됨
    INTERNAL_STATE_CALL_TRIGGERED,                   // 통화 할 준비가 된 상태
    INTERNAL_STATE_UPDATING_TURN_SERVER,             // RTC 커넥션을 위해 STUN/TURN 서버 리스트를 업데이트 하는 중
    INTERNAL_STATE_TURN_SERVER_UPDATED,              // RTC 커넥션을 위해 STUN/TURN 서버 리스트를 업데이트 된 상태
    INTERNAL_STATE_UPDATING_SIGNALING_SERVER,        // RTC 커넥션을 위해 Signaling 서버 정보를 업데이트 하는 중
    INTERNAL_STATE_SIGNALING_SERVER_UPDATED,         // RTC 커넥션을 위해 Signaling 서버 정보를 업데이트 된 상태
    INTERNAL_STATE_CONNECTING_SIGNALING_SERVER,      // Signaling 서버에 접속 중
    INTERNAL_STATE_CONNECTED_TO_SIGNALING_SERVER,    // Signaling 서버 접속 됨
    INTERNAL_STATE_WAITING_ACCEPTANCE,               // 수신 측의 사용자의 액션을 기다리는 상태
    INTERNAL_STATE_CALLING                           // 통화 중임
  }

  /**
   * NavienCall Signaling Protocol Client.
   * @param context Context
   * @param hostname Hostname of NavienCall signaling server
   * @param certificate public certificate content.
   */
  public NavienCallSignalClientImpl(Context context, String hostname, byte[] certificate) {
    // Delegates with TLS left enabled for the HTTP client.
    this(context, hostname, certificate, false);
  }

  /**
   * NavienCall Signaling Protocol Client.
   * @param context Context
   * @param hostname Hostname of NavienCall signaling server
   * @param certificate public certificate content.
   * @param disabledTls disable tls for http client
   */
  public NavienCallSignalClientImpl(Context context, String hostname, byte[] certificate, boolean disabledTls) {
    // if there is no hostname argument,
    // the default server address is used.
    String baseUrl;
    if (hostname == null) {
      Log.d(TAG, "Hostname is missing. use default(dev) server address automatically");
      baseUrl = Utils.getDefaultSignalServerUri();
    }
    else
      baseUrl = "https://" + hostname;

    Log.d(TAG, "=================================================================");
    Log.d(TAG, "  * SDK Version - " + Utils.getVersion());
    Log.d(TAG, "  * SDK Build Date - " + Utils.getBuildTime());
    Log.d(TAG, "  * Connecting to " + baseUrl);
    Log.d(TAG, "=================================================================");

    eventHandler = new Handler(context.getMainLooper());

    // All state transitions run here on the main thread. Steps therefore execute one after
    // another, even when they are posted from network callbacks.
    stateHandler = new Handler(context.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        try {
          Log.d(TAG, "STATE handleMessage:: msg.what:" +
                  InternalState.values()[msg.what] +
                  ",    Internal:" + internalState.get().name());
        } catch (Exception e){
          //ignore
        }

        InternalState currentStatus;
        switch (msg.what) {
          // Each message advances at most one step. A step that can continue at once reposts
          // EVENT_UPDATE_STATE instead of looping. A step that waits on the network leaves its
          // state set, and the network callback posts the next update.
          case EVENT_UPDATE_STATE:
            currentStatus = internalState.get();
            Log.d(TAG, "CurrentStatus="+currentStatus.name());

            switch (currentStatus) {
              // A non-empty uuid means login succeeded. For example, after requestLogin stores a
              // uuid, one update moves INITIALIZED to LOGIN. With CONNECT_ONLINE_WHEN_LOGIN true,
              // a second, self-posted update then reaches the LOGIN case and starts the MQTT
              // connect.
              case INTERNAL_STATE_INITIALIZED: {
                String uuid = getUUID();
                if(!TextUtils.isEmpty(uuid)) {
                  internalState.set(InternalState.INTERNAL_STATE_LOGIN);
                  if(Boolean.TRUE.equals(CONNECT_ONLINE_WHEN_LOGIN.get())) {
                    updateMsgState(EVENT_UPDATE_STATE);
                  }
                }
              }
              break;

              // The state is set to CONNECTING before connecting, so the listener's onConnected
              // update lands in the CONNECTING case. If connectMessageServer returns false, the
              // state rolls back to LOGIN and error 901 is reported.
              case INTERNAL_STATE_LOGIN: {
                if(!TextUtils.isEmpty(mqttHost) && !mqttClient.isConnected()) {
                  internalState.set(InternalState.INTERNAL_STATE_CONNECTING_TO_MESSAGE_SERVER);
                  if(!connectMessageServer()) {
                    internalState.set(InternalState.INTERNAL_STATE_LOGIN);
                    onCallError(901, "SDK::connectMessageServer fail");
                  }
                }
                else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_LOGIN");
                  onCallError(801, "Unprocessed event::mqtt is already connected");
                }
              }
              break;

              // Reached through the MQTT onConnected callback. It confirms the link is up before
              // moving on.
              case INTERNAL_STATE_CONNECTING_TO_MESSAGE_SERVER: {
                if(mqttClient.isConnected()) {
                  internalState.set(InternalState.INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
                else {
                  // 예외 상황,   Wrong flow
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_CONNECTING_TO_MESSAGE_SERVER, mqtt is not connected");
                  onCallError(802, "Unprocessed event::mqtt is not connected after connectMessageServer");
                }
              }
              break;

              // The idle, online step. A dropped MQTT link sends the machine back to LOGIN so it
              // reconnects. Stored room credentials, from an invite sent or received, start call
              // setup. Any other update here reports 807.
              case INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER: {
                if(!mqttClient.isConnected()) {
                  internalState.set(InternalState.INTERNAL_STATE_LOGIN);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
                else if(!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomPassword)) {
                  internalState.set(InternalState.INTERNAL_STATE_CALL_TRIGGERED);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
                else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER");
                  onCallError(807, "Unprocessed event in INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER");
                }
              }
              break;

              // UPDATING_TURN_SERVER is set before the request, so the success update reaches the
              // check of the fetched lists. On failure the error goes to inviteCallback and, with
              // 1000 added to the code, to the listeners, and then the call ends.
              case INTERNAL_STATE_CALL_TRIGGERED: {
                internalState.set(InternalState.INTERNAL_STATE_UPDATING_TURN_SERVER);
                updateTurnServerList(new ResultCallback() {
                  @Override
                  public void onSucceeded() {
                    updateMsgState(EVENT_UPDATE_STATE);
                  }

                  @Override
                  public void onError(int code, String message) {
                    if(inviteCallback != null) {
                      inviteCallback.onError(code, message);
                    }
                    onCallError(code + 1000, "SDK::updateTurnServerList::" + message);
                    updateMsgState(EVENT_CALL_END);
                  }
                });
              }
              break;

              // Proceeds when at least one list came back non-null. If both are null it stops with
              // 803.
              case INTERNAL_STATE_UPDATING_TURN_SERVER: {
                if(stunlist != null || turnlist != null) {
                  internalState.set(InternalState.INTERNAL_STATE_TURN_SERVER_UPDATED);
                  updateMsgState(EVENT_UPDATE_STATE);
                } else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_UPDATING_TURN_SERVER");
                  onCallError(803, "Unprocessed event::stun, turn list is invalid");
                }
              }
              break;

              // The endpoint is expected to be empty at this point, and a non-empty value stops
              // with 804. A failed endpoint request has 2000 added to its code, so 103 becomes
              // 2103, which onCallError still treats as a token error.
              case INTERNAL_STATE_TURN_SERVER_UPDATED: {
                if(!TextUtils.isEmpty(websocketHost)) {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_TURN_SERVER_UPDATED");
                  onCallError(804, "Unprocessed event::websocketHost is not empty before updateEndPoint");
                } else {
                  internalState.set(InternalState.INTERNAL_STATE_UPDATING_SIGNALING_SERVER);
                  updateEndPoint(new ResultCallback() {
                    @Override
                    public void onSucceeded() {
                      // Success moves straight to SIGNALING_SERVER_UPDATED. The
                      // UPDATING_SIGNALING_SERVER case below therefore runs only if another update
                      // arrives while the request is still in flight.
                      internalState.set(InternalState.INTERNAL_STATE_SIGNALING_SERVER_UPDATED);
                      updateMsgState(EVENT_UPDATE_STATE);
                    }

                    @Override
                    public void onError(int code, String message) {
                      if(inviteCallback != null) {
                        inviteCallback.onError(code, message);
                      }
                      onCallError(code + 2000, "SDK::updateEndPoint::" + message);
                      updateMsgState(EVENT_CALL_END);
                    }
                  });
                }
              }
              break;

              case INTERNAL_STATE_UPDATING_SIGNALING_SERVER: {
                if(!TextUtils.isEmpty(websocketHost)) {
                  internalState.set(InternalState.INTERNAL_STATE_SIGNALING_SERVER_UPDATED);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
                else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_UPDATING_SIGNALING_SERVER");
                  onCallError(805, "Unprocessed event::websocketHost is empty after updateEndPoint");
                }
              }
              break;

              // Connects only when no websocket is open. The listener's onConnected posts the
              // update that the CONNECTING case checks. If connectSignalServer returns false,
              // error 902 is reported and the call ends.
              case INTERNAL_STATE_SIGNALING_SERVER_UPDATED: {
                if( !websocketClient.isConnected() ) {
                  internalState.set(InternalState.INTERNAL_STATE_CONNECTING_SIGNALING_SERVER);
                  if(!connectSignalServer()) {
                    onCallError(902, "SDK::connectSignalServer::connectionFailed");
                    updateMsgState(EVENT_CALL_END);
                  }
                }
                else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_SIGNALING_SERVER_UPDATED");
                  onCallError(806, "Unprocessed event::websocketHost is empty after updateEndPoint");
                }
              }
              break;

              case INTERNAL_STATE_CONNECTING_SIGNALING_SERVER: {
                // Reached through the websocket onConnected callback, which confirms the link
                // before the role-specific step.
                if(websocketClient.isConnected()) {
                  internalState.set(InternalState.INTERNAL_STATE_CONNECTED_TO_SIGNALING_SERVER);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
                else {
                  Log.e(TAG, "Unprocessed event: INTERNAL_STATE_CONNECTING_SIGNALING_SERVER, websocketClient is not connected");
                  onCallError(808, "Unprocessed event::websocketClient is not connected");
                }
              }
              break;

              // Splits by role. A caller sends the HTTP invite and waits in WAITING_ACCEPTANCE
              // until the response, which moves straight to CALLING. A callee raises onInvited and
              // waits for sendJoinMessage.
              case INTERNAL_STATE_CONNECTED_TO_SIGNALING_SERVER: {
                switch (isCallingState.get()) {
                  case CALLING_STATE_AS_CALLER:
                    Log.d(TAG, "Send Invite");
                    internalState.set(InternalState.INTERNAL_STATE_WAITING_ACCEPTANCE);
                    // The call type sent is fixed to PHONE_CALL. On failure, 4000 is added to the
                    // code and the call ends.
                    httpClient.requestInviteMessage(getUUID(), username, roomId, roomPassword, calleeId, "PHONE_CALL", metadata, new HttpClient.IHttpClientListener() {
                      @Override
                      public void onMessageReceived(String response) {
                        internalState.set(InternalState.INTERNAL_STATE_CALLING);
                        if(inviteCallback != null) {
                          inviteCallback.onSucceeded();
                        }
                      }

                      @Override
                      public void onError(int code, String message) {
                        if(inviteCallback != null) {
                          inviteCallback.onError(code, message);
                        }
                        onCallError(code + 4000, "SDK::requestInviteMessage::" + message);
                        updateMsgState(EVENT_CALL_END);
                      }
                    });
                    break;

                  case CALLING_STATE_AS_CALLEE:
                    internalState.set(InternalState.INTERNAL_STATE_WAITING_ACCEPTANCE);
                    Log.d(TAG, "Invoke onInvited");
                    // On the callee side, calleeId holds the id stored by procInvitedMessage;
                    // joinOnCall passes its callerId argument into that field.
                    onInvited(calleeId, callType, metadata);
                    break;

                  // An idle role at this point means no invite was sent or received, so the call
                  // is ended.
                  default:
                    // 예외 상황,   Wrong flow
                    onCallError(800, "SDK::Invalid internal state");
                    updateMsgState(EVENT_CALL_END);
                    break;
                }
              }
              break;

              // Advances only once sendJoinMessage has set isAccepted. Other updates in this state
              // change nothing.
              case INTERNAL_STATE_WAITING_ACCEPTANCE: {
                if(isAccepted.get())
                {
                  internalState.set(InternalState.INTERNAL_STATE_CALLING);
                  updateMsgState(EVENT_UPDATE_STATE);
                }
              }
              break;
              default:
                break;
            }
            break;

          // Going to the background drops both connections and all call data but keeps uuid.
          // lifecycleStartSignalClient can then restart from LOGIN and reconnect MQTT.
          case EVENT_APP_BACKGROUND:
            // 앱이 백그라운드로 전환됨
            internalState.set(InternalState.INTERNAL_STATE_LOGIN);

            if(mqttClient.isConnected()) {
              mqttClient.disconnect(getUUID());
            }

            if(websocketClient.isConnected())
              websocketClient.close();

            clearCallInformation();
            break;

          // Logout returns to INITIALIZED and clears uuid. isLogin then turns false, and the
          // lifecycle methods stop posting events.
          case EVENT_LOGOUT:
            internalState.set(InternalState.INTERNAL_STATE_INITIALIZED);

            if(mqttClient.isConnected()) {
              mqttClient.disconnect(getUUID());
            }
            uuid = null;

            if(websocketClient.isConnected())
              websocketClient.close();

            clearCallInformation();
            break;

          // A call end changes state only when the state is past CONNECTED_TO_MESSAGE_SERVER. It
          // drops to CONNECTING_TO_MESSAGE_SERVER so the next update re-checks the MQTT link and,
          // if the link is up, returns to CONNECTED_TO_MESSAGE_SERVER. Call fields are cleared
          // either way.
          case EVENT_CALL_END:
            // 상태가 INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER 보다 큰 경우
            if(internalState.get().ordinal() > InternalState.INTERNAL_STATE_CONNECTED_TO_MESSAGE_SERVER.ordinal()) {
              internalState.set(InternalState.INTERNAL_STATE_CONNECTING_TO_MESSAGE_SERVER);

              // signaling 서버에 접속 중일 때 종료할 수 있기 때문에 websocket 까지 종료 한다.
              if(websocketClient.isConnected())
                websocketClient.close();
            }
            else {
              Log.e(TAG, "Unprocessed event: EVENT_CALL_END");
            }

            clearCallInformation();
            break;
        }
      }
    };

    // All three clients receive the certificate bytes. Only the HTTP client gets the base URL and
    // the TLS switch; the MQTT and websocket hosts arrive later from the login and endpoint
    // responses.
    mqttClient = new MqttClient(context, certificate);
    httpClient = new HttpClient(context, baseUrl, certificate, disabledTls);
    websocketClient = new WebsocketClient(context, certificate);
  }

  /**
   * Resets per-call data only. uuid, username, token and mqttHost survive, so the session stays
   * logged in. Clearing websocketHost lets the next call pass the TURN_SERVER_UPDATED check.
   */
  private void clearCallInformation() {
    websocketHost = null;
    turnlist = null;
    stunlist = null;
    roomId = null;
    roomPassword = null;
    calleeId = null;
    metadata = null;
    inviteCallback = null;
    isCallingState.set(CALLING_STATE_IDLE);
    isAccepted.set(false);
  }

  /**
   * Drops any existing MQTT link first, then connects with the stored host, uuid, username and
   * token. The LOGIN case uses the boolean result to decide whether to proceed or roll back, and
   * further progress arrives through the listener.
   */
  private boolean connectMessageServer() {
    // 다른 서버에 접속된 상태라면 종료 한다.
    if(mqttClient.isConnected()) {
      mqttClient.disconnect(getUUID());
    }

    return mqttClient.connect(mqttHost, getUUID(), username, token, new MqttClient.IMqttEventListener() {
      @Override
      public void onConnected() {
        Log.d(TAG, "connectMessageServer, onConnected");
        // Posts the update that the CONNECTING_TO_MESSAGE_SERVER case turns into CONNECTED.
        updateMsgState(EVENT_UPDATE_STATE);
      }

      @Override
      public void onDisconnected() {
        Log.e(TAG, "connectMessageServer, onDisconnected");
        // A lost link only notifies listeners. The state machine notices at the next update, when
        // CONNECTED_TO_MESSAGE_SERVER sees the link down and returns to LOGIN.
        onConnectionLostMqtt();
      }

      @Override
      public void onMessageReceived(MqttMessage mqttMessage) {
        Log.d(TAG, "connectMessageServer onMessageReceived, msg type:"+mqttMessage.getMessageType());
        switch (mqttMessage.getMessageType()) {
          // Stores the invite for the callee role and posts an update. From
          // CONNECTED_TO_MESSAGE_SERVER, this starts call setup because the room id and password
          // are now set.
          case MQTT_MSG_TYPE_INVITED:
            // AS CALLEE
            procInvitedMessage(mqttMessage.getRoomId(),
                    mqttMessage.getRoomPassword(),
                    mqttMessage.getCalleeId(),
                    mqttMessage.getCallType(),
                    mqttMessage.getMetadata());
            updateMsgState(EVENT_UPDATE_STATE);
            break;

          // Terminal messages from the other side notify listeners first and then post
          // EVENT_CALL_END. Both go through the main looper, so the notification is queued before
          // the call data is cleared.
          case MQTT_MSG_TYPE_NOTRESPONDED:
            onNotResponded(mqttMessage.getCalleeId());
            updateMsgState(EVENT_CALL_END);
            break;

          // JOINED only notifies listeners. The caller already moved to CALLING when the invite
          // response arrived.
          case MQTT_MSG_TYPE_JOINED:
            onJoined(mqttMessage.getUsername());
            break;

          case MQTT_MSG_TYPE_CANCELLED:
            // The other client cancelled the invitation.
            onCancelled(mqttMessage.getUsername());
            updateMsgState(EVENT_CALL_END);
            break;

          case MQTT_MSG_TYPE_REJECTED:
            // The other client rejected the invitation.
            onRejected(mqttMessage.getUsername());
            updateMsgState(EVENT_CALL_END);
            break;

          case MQTT_MSG_TYPE_LEFT:
            // The other client left the call.
            onLeft(mqttMessage.getUsername());
            updateMsgState(EVENT_CALL_END);
            break;

          // onStaleClient clears uuid at once and queues the MQTT disconnect, which runs before
          // this call-end message is handled.
          case MQTT_MSG_TYPE_STALE_CLIENT:
            onStaleClient();
            updateMsgState(EVENT_CALL_END);
            break;

          case MQTT_MSG_TYPE_DISMISS:
            onDismiss();
            updateMsgState(EVENT_CALL_END);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Connects to the endpoint from updateEndPoint and joins the room with its credentials. Progress
   * and failures come back through the listener.
   */
  private boolean connectSignalServer() {
    return websocketClient.connectEndpoint(websocketHost, getUUID(), roomId, roomPassword, new WebsocketClient.IWebsocketEventListener() {
      @Override
      public void onConnected() {
        updateMsgState(EVENT_UPDATE_STATE);
      }

      @Override
      public void onDisconnected() {
        // A close is only logged and does not change state.
        Log.e(TAG, "connectEndpoint.onDisconnected");
      }

      @Override
      public void onFailed(int errorCode, String errorMessage) {
        Log.e(TAG, "connectEndpoint.onFailed " + errorCode + ":" + errorMessage);
        // Connection failures add 3000 to the code and end the call.
        onCallError(errorCode + 3000, "SDK::connectSignalServer::connectionFailure::" + errorMessage);
        updateMsgState(EVENT_CALL_END);
      }

      @Override
      public void onMessageReceived(String message) {
        // Each websocket frame is a WsEvent whose payload is itself a JSON string, so it is parsed
        // twice. Empty payloads and unknown types are dropped.
        WsEvent event = new Gson().fromJson(message, WsEvent.class);
        switch (event.getMessageType()) {
          case "SDP_OFFER":
            if (!TextUtils.isEmpty(event.getMessagePayload())) {
              SessionDescriptorData sessionDescriptorData = new Gson().fromJson(event.getMessagePayload(), SessionDescriptorData.class);
              onSdpOffer(sessionDescriptorData);
            }
            break;

          case "SDP_ANSWER":
            if (!TextUtils.isEmpty(event.getMessagePayload())) {
              SessionDescriptorData sessionDescriptorData = new Gson().fromJson(event.getMessagePayload(), SessionDescriptorData.class);
              onSdpAnswer(sessionDescriptorData);
            }
            break;

          case "ICE_CANDIDATE":
            if (!TextUtils.isEmpty(event.getMessagePayload())) {
              IceCandidateData iceCandidate = null;
              // A literal "null" payload becomes an IceCandidateData built from ("", "0", 0)
              // rather than a null object, so listeners always receive a non-null value.
              if(event.getMessagePayload().equals("null")) {
                iceCandidate = new IceCandidateData("","0",0);
              } else {
                iceCandidate = new Gson().fromJson(event.getMessagePayload(), IceCandidateData.class);
              }
              onIceCandidate(iceCandidate);
            }
            break;

          default:
            break;
        }
      }
    });
  }

  /**
   * Asks the server for a new room and stores its id and password under the state lock. Once set,
   * these make CONNECTED_TO_MESSAGE_SERVER start call setup.
   */
  private void createRoom(@NotNull ResultCallback callback) {
    httpClient.requestCreateRoom(getUUID(), new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        CreateRoomResponse createRoomResponse = new Gson().fromJson(response, CreateRoomResponse.class);
        synchronized (internalState) {
          roomId = createRoomResponse.getRoomId();
          roomPassword = createRoomResponse.getRoomPassword();
        }

        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  private void disconnectSignalServer() {
    if(websocketClient.isConnected())
      websocketClient.close();
  }

  private String getUUID() {
    return this.uuid;
  }

  /**
   * Only clears uuid. State and connections are left to the caller.
   */
  private void logoutForcibly() {
    setUUID(null);
  }

  /**
   * Marks this side as the callee and stores the room data. Both MQTT invites and joinOnCall use
   * this path.
   */
  private void procInvitedMessage(String roomId, String roomPassword, String calleeId, String callType, String metadata) {
    isCallingState.set(CALLING_STATE_AS_CALLEE);
    this.roomId = roomId;
    this.roomPassword = roomPassword;
    this.callType = callType;
    this.calleeId = calleeId;
    this.metadata = metadata;
  }

  private void requestReport(String reportPayload) {
    Log.d(TAG, "requestReport::");
    httpClient.requestReport(reportPayload, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {

      }

      @Override
      public void onError(int code, String message) {
        Log.e(TAG, "requestReport error:" + code + ", message" + reportPayload);
      }
    });
  }

  /**
   * A null uuid makes isLogin false.
   */
  private void setUUID(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Fetches the websocket endpoint and stores it under the state lock before reporting success, so
   * the next step already sees websocketHost.
   */
  private void updateEndPoint(@NotNull ResultCallback callback) {
    httpClient.requestEndPoint(getUUID(), new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        EndPointResponse endPointResponse = new Gson().fromJson(response, EndPointResponse.class);
        synchronized (internalState) {
          websocketHost = endPointResponse.getWss();
        }

        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  /**
   * Queues the event instead of calling the handler directly. A step that posts the next step
   * finishes first, and steps never nest.
   */
  private void updateMsgState(int newState) {
    Message msg = new Message();
    msg.what = newState;

    stateHandler.sendMessage(msg);
  }

  /**
   * Fetches both server lists and stores them under the state lock before reporting success, so
   * the UPDATING_TURN_SERVER check sees them.
   */
  private void updateTurnServerList(@NotNull ResultCallback callback) {
    httpClient.requestServerList(getUUID(), new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        ServerListResponse serverListResponse = new Gson().fromJson(response, ServerListResponse.class);
        synchronized (internalState) {
          stunlist = serverListResponse.getStunlist();
          turnlist = serverListResponse.getTurnlist();
        }

        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  /**
   * CallMessageListener
   * Multicast Call related messages to all the addCallMessageListener.
   * This listener runs on main thread for UI access.
   * @param listener the instance of CallMessageListener
   */
  @Override
  public void addCallMessageListener(CallMessageListener listener) {
    // The lock covers the contains check and the add together, so concurrent registrations cannot
    // add the same listener twice.
    synchronized (mCallMessageListener) {
      if(!mCallMessageListener.contains(listener)) {
        mCallMessageListener.add(listener);
      }
    }
  }

  @Override
  public void addP2pMessageListener(P2pMessageListener listener) {
    synchronized (mP2pMessageListener) {
      if(!mP2pMessageListener.contains(listener)) {
        mP2pMessageListener.add(listener);
      }
    }
  }

  @Override
  public String getCurCallRoomId() {
    // Null outside a call, since clearCallInformation resets it.
    return roomId;
  }

  @Override
  public Map<?,?> getIncomingCallHistory() {
    return incomingCallHistory;
  }

  @Override
  public Map<?,?> getOutgoingCallHistory() {
    return outgoingCallHistory;
  }

  @Override
  public String[] getStunlist() {
    return stunlist;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public String[] getTurnlist() {
    return turnlist;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public boolean isLogin() {
    // True while a uuid from login is held; cleared by logout, by a stale-client notice and by
    // token errors.
    return !TextUtils.isEmpty(getUUID());
  }

  @Override
  public void joinOnCall(String roomId, String roomPassword, String callerId, String callType, String metadata) {
    Log.d(TAG, "joinOnCall::");
    procInvitedMessage(roomId, roomPassword, callerId, callType, metadata);
    updateMsgState(EVENT_UPDATE_STATE);
  }

  /**
   * Resume the state machine while logged in.
   */
  @Override
  public void lifecycleStartSignalClient() {
    // From LOGIN (after backgrounding), this update reconnects MQTT. From INITIALIZED with a uuid
    // already present, it moves to LOGIN.
    if(isLogin()) {
      Log.d(TAG, "lifecycleStartSignalClient::");
      updateMsgState(EVENT_UPDATE_STATE);
    }
  }

  /**
   * Move to the background state while logged in.
   */
  @Override
  public void lifecycleStopSignalClient() {
    // Queues the background event, which closes both links and clears call data but keeps the
    // login.
    if(isLogin()) {
      Log.d(TAG, "lifecycleStopSignalClient::");
      updateMsgState(EVENT_APP_BACKGROUND);
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   * @param code Error code
   * @param description Error description
   */
  @Override
  public void onCallError(int code, String description) {
    // Token errors clear the session before listeners hear of them. The check uses the code mod
    // 1000, so offset codes also match. For example, a TURN list request failing with 103 arrives
    // as 1103, and 1103 % 1000 == 103 clears uuid and call data; 901 % 1000 is 901 and does not.
    Log.e(TAG, "onCallError::" + code + ":" + description);

    // 토큰 관련 에러는 UUID 를 null 로 변경 함.
    if(code != 0 && code % 1000 == 103) {
      setUUID(null);
      clearCallInformation();
    }

    synchronized (mCallMessageListener) {
      // Listener calls are posted rather than made inline, so they run on the main thread after
      // the current step.
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onCallError(code, description));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onCancelled(String reason) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onCancelled(reason));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onConnectionLostMqtt() {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onConnectionLostMqtt());
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onDismiss() {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onDismiss());
      });
    }
  }

  @Override
  public void onIceCandidate(IceCandidateData iceCandidate) {
    synchronized (mP2pMessageListener) {
      // ICE candidates from the websocket are posted to every P2P listener on the main thread.
      eventHandler.post(() -> {
        mP2pMessageListener.forEach(listener -> {
            listener.onIceCandidate(iceCandidate);
        });
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onInvited(String calleeId, String callType, String metadata) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onInvited(calleeId, callType, metadata));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onJoined(String username) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onJoined(username));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onLeft(String username) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onLeft(username));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onNotResponded(String reason) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onNotResponded(reason));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onRejected(String reason) {
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mCallMessageListener.forEach(listener -> listener.onRejected(reason));
      });
    }
  }

  /**
   * P2pMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onSdpAnswer(SessionDescriptorData data) {
    synchronized (mP2pMessageListener) {
      eventHandler.post(() -> {
        mP2pMessageListener.forEach(listener -> listener.onSdpAnswer(data));
      });
    }
  }

  /**
   * P2pMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onSdpOffer(SessionDescriptorData data) {
    synchronized (mP2pMessageListener) {
      eventHandler.post(() -> {
        mP2pMessageListener.forEach(listener -> listener.onSdpOffer(data));
      });
    }
  }

  /**
   * CallMessageListener
   * This listener runs on main thread for UI access.
   */
  @Override
  public void onStaleClient() {
    // uuid is read before logoutForcibly clears it, because the posted disconnect still needs the
    // old id.
    String uuid = getUUID();

    logoutForcibly();
    synchronized (mCallMessageListener) {
      eventHandler.post(() -> {
        mqttClient.disconnect(uuid);
        mCallMessageListener.forEach(listener -> listener.onStaleClient());
      });
    }
  }

  @Override
  public void print() {
    Log.d(TAG, "Print ===========================================================");
    // Secrets are logged as <hidden>. Other fields are logged only when they are set.
    if (!TextUtils.isEmpty(username)) {
      Log.d(TAG, "  username :" + username);
    }

    if (!TextUtils.isEmpty(token)) {
      Log.d(TAG, "  token :" + "<hidden>");
    }

    if (!TextUtils.isEmpty(getUUID())) {
      Log.d(TAG, "  uuid :" + getUUID());
    }

    if (!TextUtils.isEmpty(roomId)) {
      Log.d(TAG, "  roomId :" + roomId);
    }

    if (!TextUtils.isEmpty(roomPassword)) {
      Log.d(TAG, "  roomPassword :" + "<hidden>");
    }

    if (!TextUtils.isEmpty(calleeId)) {
      Log.d(TAG, "  calleeId :" + calleeId);
    }

    if (!TextUtils.isEmpty(callType)) {
      Log.d(TAG, "  callType :" + callType);
    }

    if (!TextUtils.isEmpty(metadata)) {
      Log.d(TAG, "  metadata :" + metadata);
    }

    if (stunlist != null && stunlist.length > 0) {
      for (String stun : stunlist) {
        Log.d(TAG, "  stunlist  stunItem :" + stun);
      }
    }

    if (turnlist != null && turnlist.length > 0) {
      for (String turn : turnlist) {
        Log.d(TAG, "  turnlist  turn :" + turn);
      }
    }

    // Null checks guard the connection-state lines.
    Log.d(TAG, " WebsocketClient isConnected : " + (websocketClient != null && websocketClient.isConnected()));
    Log.d(TAG, " MqttClient isConnected : " + (mqttClient != null && mqttClient.isConnected()));
    Log.d(TAG, " InternalState :" + internalState.get().name());

    Log.d(TAG, "=================================================================");
  }

  /**
   * CallMessageListener
   * Stop the delivery subscribed MQTT message type to caller.
   * @param listener the instance of CallMessageListener
   */
  @Override
  public void removeCallMessageListener(CallMessageListener listener) {
    synchronized (mCallMessageListener) {
      mCallMessageListener.remove(listener);
    }
  }

  @Override
  public void removeP2pMessageListener(P2pMessageListener listener) {
    synchronized (mP2pMessageListener) {
      mP2pMessageListener.remove(listener);
    }
  }

  /**
   * Login to the NavienCall HostService.
   * @param username Username
   * @param token Credential
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void requestLogin(String username, String token, Boolean connectOnline, @NotNull ResultCallback callback) {
    Log.d(TAG, "login::" + username);
    // Credentials are stored before the request so that connectMessageServer can use them later.
    this.username = username;
    this.token = token;

    if(connectOnline) {
      CONNECT_ONLINE_WHEN_LOGIN.set(false);
    }

    httpClient.requestLogin(username, token, connectOnline, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
        Log.d(TAG, "requestLogin response : " + response);
        // uuid and the MQTT host are stored together under the state lock. The update posted next
        // moves INITIALIZED to LOGIN, and it is queued before the caller's callback runs.
        synchronized (internalState) {
          setUUID(loginResponse.getUuid());
          mqttHost = loginResponse.getMessageHost();
        }
        updateMsgState(EVENT_UPDATE_STATE);

        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
  }

  /**
   * Logout from NavienCall HostService
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void requestLogout(@NotNull ResultCallback callback) {
    Log.d(TAG, "logout::");
    // Both the success and the error branch post EVENT_LOGOUT, so the local session ends whatever
    // the server replies.
    httpClient.requestLogout(getUUID(), new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        updateMsgState(EVENT_LOGOUT);
        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        updateMsgState(EVENT_LOGOUT);
        callback.onError(code, message);
      }
    });
  }

  /**
   * Send BYE message for terminating RTC connection.
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void sendByeMessage(@NotNull ResultCallback callback) {
    Log.d(TAG, "sendByeMessage::");
    // roomId is read when the request is built. EVENT_CALL_END is posted right away without
    // waiting for the reply, and the handler clears the call data afterwards.
    httpClient.requestByeMessage(getUUID(), username, roomId, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });

    updateMsgState(EVENT_CALL_END);
  }

  /**
   * Send CANCEL message that is final state of The Caller
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void sendCancelMessage(@NotNull ResultCallback callback) {
    Log.d(TAG, "sendCancelMessage::");
    // Like sendByeMessage, this ends the local call at once and reports the server result to the
    // callback separately.
    httpClient.requestCancelMessage(getUUID(), username, roomId, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });

    updateMsgState(EVENT_CALL_END);
  }

  @Override
  public void sendIceCandidateMessage(IceCandidateData iceCandidate) {
    Log.d(TAG, "sendIceCandidateMessage::");
    // Goes over the open websocket, which exists only between CONNECTING_SIGNALING_SERVER and call
    // end.
    websocketClient.sendIceCandidateMessage(iceCandidate);
  }

  /**
   * Send INVITE message to start call.
   * @param calleeId Callee ID
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void sendInviteMessage(String calleeId, String metadata, @NotNull ResultCallback callback) {
    Log.d(TAG, "sendInviteMessage::"+calleeId);
    // Role, callee and callback are stored before the room is created. Room success posts the
    // update that starts setup from CONNECTED_TO_MESSAGE_SERVER. inviteCallback is answered after
    // the invite request, or earlier if a setup step fails.
    isCallingState.set(CALLING_STATE_AS_CALLER);
    this.calleeId = calleeId;
    this.metadata = metadata;
    this.inviteCallback = callback;

    // 방생성
    createRoom(new ResultCallback() {
      @Override
      public void onSucceeded() {
        updateMsgState(EVENT_UPDATE_STATE);
      }

      @Override
      public void onError(int code, String message) {
        updateMsgState(EVENT_CALL_END);

        // Token problem
        if(code == 103){
          // A token error from room creation clears uuid here, because this path reports straight
          // to the callback rather than through onCallError.
          setUUID(null);
        }

        callback.onError(code, message);
      }
    });
  }

  /**
   * Send JOIN message to join to the call
   * @param callback AsyncFunction to receive the result.
   */
  @Override
  public void sendJoinMessage(@NotNull ResultCallback callback) {
    Log.d(TAG, "sendJoinMessage::");
    // Success sets isAccepted and posts the update that moves WAITING_ACCEPTANCE to CALLING.
    httpClient.requestJoinMessage(getUUID(), username, roomId, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        isAccepted.set(true);
        updateMsgState(EVENT_UPDATE_STATE);

        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        // On code 117 the room id is dropped immediately. The call end posted after the callback
        // clears the rest of the call data.
        if(code == 117) {
          roomId = null;
        }

        callback.onError(code, message);
        updateMsgState(EVENT_CALL_END);
      }
    });
  }

  /**
   * Send REJECT message to reject the call.
   */
  @Override
  public void sendRejectMessage(@NotNull ResultCallback callback) {
    Log.d(TAG, "sendRejectMessage::");
    // As with bye and cancel, the local call ends at once without waiting for the server reply.
    httpClient.requestRejectMessage(getUUID(), username, roomId, new HttpClient.IHttpClientListener() {
      @Override
      public void onMessageReceived(String response) {
        callback.onSucceeded();
      }

      @Override
      public void onError(int code, String message) {
        callback.onError(code, message);
      }
    });
    updateMsgState(EVENT_CALL_END);
  }

  @Override
  public void sendSdpAnswerMessage(SessionDescriptorData sdp) {
    Log.d(TAG, "sendSdpAnswerMessage::");
    // Answers go out over the signaling websocket opened for this call.
    websocketClient.sendSdpAnswerMessage(sdp);
  }

  @Override
  public void sendSdpOfferMessage(SessionDescriptorData sdp) {
    Log.d(TAG, "sendSdpOfferMessage::");
    // Offers go out over the same websocket, so the state machine must have reached the signaling
    // connection first.
    websocketClient.sendSdpOfferMessage(sdp);
  }
}
