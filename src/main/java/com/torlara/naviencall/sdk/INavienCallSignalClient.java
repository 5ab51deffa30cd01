/*
 * Declares the signaling contract an app uses to run a call. It covers registering listeners,
 * reading the ICE server lists and login state, logging in and out, joining, inviting, cancelling,
 * rejecting and leaving. It also covers exchanging SDP and ICE candidates and tying signaling to
 * the activity lifecycle. Request methods report their outcome through ResultCallback, but the SDP
 * and ICE senders take no callback and return nothing, so a caller gets no result from them.
 */
package com.torlara.naviencall.sdk;

import com.torlara.naviencall.sdk.model.IceCandidateData;
import com.torlara.naviencall.sdk.model.SessionDescriptorData;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface INavienCallSignalClient {

    /*-----------------------------
                 Listener
      -----------------------------*/
    public void addP2pMessageListener(P2pMessageListener listener);

    public void removeP2pMessageListener(P2pMessageListener listener);

    public void addCallMessageListener(CallMessageListener listener);

    public void removeCallMessageListener(CallMessageListener listener);

    /*-----------------------------
             ICE Server List
    -----------------------------*/
    public String[] getStunlist();

    /**
     * STUN and TURN addresses come back as two separate string arrays rather than one combined
     * list.
     */
    public String[] getTurnlist();

    /*-----------------------------
                Credential
    -----------------------------*/
    public String getToken();

    public String getUsername();

    public boolean isLogin();

    /*-----------------------------
                Auth APIs
    -----------------------------*/
    public void requestLogin(String username, String password, Boolean ssl, @NotNull ResultCallback callback);

    public void requestLogout(@NotNull ResultCallback callback);

    /*-----------------------------
                Join APIs
    -----------------------------*/
    public void sendJoinMessage(@NotNull ResultCallback callback);

    /*-----------------------------
                Bye APIs
    -----------------------------*/
    public void sendByeMessage(@NotNull ResultCallback callback);

    /*-----------------------------
                Call APIs
    -----------------------------*/
    public void sendInviteMessage(String calleeId, String roomId, @NotNull ResultCallback callback);

    /**
     * Cancel and reject take no call or room id, unlike sendInviteMessage, which names both the
     * callee and the room.
     */
    public void sendCancelMessage(@NotNull ResultCallback callback);

    public void sendRejectMessage(@NotNull ResultCallback callback);

    /*-----------------------------
                SDP APIs
    -----------------------------*/
    public void sendSdpOfferMessage(SessionDescriptorData sessionDescriptor);

    public void sendSdpAnswerMessage(SessionDescriptorData sessionDescriptor);

    public void sendIceCandidateMessage(IceCandidateData iceCandidate);

    /*-----------------------------
                Call State API
    -----------------------------*/
    public void joinOnCall(String callerId, String calleeId, String message, String token, String roomId);

    /**
     * Both call histories are maps with wildcard key and value types, so a caller must cast the
     * entries to use them.
     */
    public Map<?, ?> getOutgoingCallHistory();

    public Map<?, ?> getIncomingCallHistory();

    /*-----------------------------
                Activity Lifecycle
    -----------------------------*/
    public void lifecycleStartSignalClient();

    public void lifecycleStopSignalClient();

    /*-----------------------------
                Debug / State
    -----------------------------*/
    public void print();

    public String getCurCallRoomId();


    /**
     * Single outcome callback for every request method that takes one: exactly one of onSucceeded,
     * or onError with a numeric code and a description.
     */
    public interface ResultCallback
    {
        void onSucceeded();
        void onError(int errorCode, String errorDesc);
    }
}
