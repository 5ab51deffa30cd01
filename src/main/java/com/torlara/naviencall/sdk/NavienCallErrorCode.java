/*
 * Defines the SDK's numeric error codes and maps them to Korean descriptions for display, plus a
 * rule for which errors should not raise a popup. Top-level codes cover 101–118 and 700, 701, 998
 * and 999; the nested Internal class holds local signaling codes. getDescription returns a default
 * "unknown error" text for any code without a case, and skipErrorPopup returns true for the state
 * codes 801–808 and for the MQTT connect failure 901.
 */
package com.torlara.naviencall.sdk;

public class NavienCallErrorCode {
    /**
     * 700 has its own case in getDescription but keeps the default unknown-error text.
     */
    public static final int ERROR_UNKNOWN                       = 700;
    /**
     * 998 and 999 are described as HTTP call failures and exceptions in getDescription.
     */
    public static final int ERROR_EXTRA_HTTP_CONNECT_ERROR      = 998;
    public static final int ERROR_EXTRA_HTTP_UNKNOWN_GENERIC    = 999;
    public static final int ERROR_EXTRA_INVALID_CALL            = 701;


    /*
        이 값은 로컬에서 사용하는 값이다.
        signaling 처리에서 발생하는 에러들은 (Internal error, Connection error)

        서버에 반영할 에러코드가 아니고,

        해당 에러코드를 이용해서
            1. 에러처리를 한다.
            2. 사용자에게 화면에 보여줄 메시지를 결정한다.
    */
    public class Internal {
        /**
         * 901 has no case in getDescription, so it gets the default text, but skipErrorPopup
         * returns true for it.
         */
        public static final int ERROR_MQTT_CONNECT_FAIL                    = 901;      //mqtt connection failed.
        /**
         * 900 has no case in getDescription and falls back to the default text.
         */
        public static final int ERROR_SDP_ANSWER_NOT_RECEIVED              = 900;      //sdp answer 를 받지 못함
        /**
         * 800 shares the generic internal-state text with 801–808, but unlike them skipErrorPopup
         * returns false for it.
         */
        public static final int ERROR_INVALID_STATE                        = 800;      // 현재 state에서 처리할 수 없는 message
        public static final int ERROR_INVALID_STATE_IN_LOGIN               = 801;      //현재 상태가 login 처리를 할 수 없는 상태임.
        public static final int ERROR_INVALID_STATE_IN_CONNECTING_TO_MESSAGE_SERVER    = 802;
        public static final int ERROR_INVALID_STATE_IN_UPDATING_TURN_SERVER            = 803;
        public static final int ERROR_INVALID_STATE_IN_TURN_SERVER_UPDATED             = 804;
        public static final int ERROR_INVALID_STATE_IN_UPDATING_SIGNALING_SERVER       = 805;
        public static final int ERROR_INVALID_STATE_IN_SIGNALING_SERVER_UPDATED        = 806;
        public static final int ERROR_INVALID_STATE_IN_CONNECTED_TO_MESSAGE_SERVER     = 807;
        public static final int ERROR_INVALID_STATE_IN_CONNECTING_SIGNALING_SERVER     = 808;
        /**
         * Codes 1000, 2000, 3000 and 4000 each have their own description naming the failed
         * request.
         */
        public static final int ERROR_UPDATE_TURN_SERVER_LIST_FAILED                   = 1000;
        public static final int ERROR_UPDATE_END_POINT_FAILED                          = 2000;
        public static final int ERROR_SIGNAL_SERVER_CONNECTION_FAILED                  = 3000;
        public static final int ERROR_INVITE_FAILED                                    = 4000;
        /**
         * 902, 903 and 912 have no case in getDescription and get the default text; skipErrorPopup
         * returns false for them.
         */
        public static final int ERROR_CONNECTING_SIGNAL_SERVER_FAILED                  = 902;
        public static final int ERROR_SIGNAL_SERVER_DISCONNECTED                       = 903;
        public static final int ERROR_PEER_CONNECTION_FAILED                           = 912;
    }


    /**
     * Codes 101 through 118 are contiguous, and each has its own description.
     */
    public static final int ERROR_PARAMS                        = 101;
    public static final int ERROR_CREDENTIAL_INFO               = 102;
    public static final int ERROR_FIRST_LOGIN_AND_TRY           = 103;
    public static final int ERROR_INTERNAL                      = 104;
    public static final int ERROR_CALLEE_OFFLINE                = 105;
    public static final int ERROR_CALL_TO_SELF                  = 106;
    public static final int ERROR_CALLER_OFFLINE                = 107;
    public static final int ERROR_INVALID_DEVICES               = 108;
    public static final int ERROR_NOW_ON_CALL                   = 109;
    public static final int ERROR_UNEXPECTED_REASON             = 110;
    public static final int ERROR_INVALID_DEVICES_BROADCASTER   = 111;
    public static final int ERROR_CALLEE_NOT_EXIST              = 112;
    public static final int ERROR_CALLEE_PERMISSION_DENIED      = 113;
    public static final int ERROR_CALLEE_NO_ALTERNATIVES        = 114;
    public static final int ERROR_REQUEST_TIMEOUT               = 115;
    public static final int ERROR_INVALID_ROOM                  = 116;
    public static final int ERROR_NOT_HAVE_PERMISSION_FOR_ROOM  = 117;
    public static final int ERROR_NOT_SUPPORTED                 = 118;




    /**
     * Starts from the default text and overwrites it only on a matching case. For example, 105
     * returns the callee-offline text, while 912 returns the default. All case labels must stay
     * distinct constants, so adding a code that duplicates an existing value will not compile.
     */
    public static String getDescription(int error) {
        String result = "알 수 없는 에러";
        switch (error)
        {
            case ERROR_PARAMS:
                result = "요청 파라미터가 올바르지 않음";
                break;
            case ERROR_UNKNOWN:
                break;
            case ERROR_CREDENTIAL_INFO:
                result = "로그인 요청시 Credential 정보가 잘못됨";
                break;
            case ERROR_FIRST_LOGIN_AND_TRY:
                result = "로그인 되지 않은 상태에서 Rest API 요청";
                break;
            case ERROR_INTERNAL:
                result = "서버 사이드 에러";
                break;
            case ERROR_CALLEE_OFFLINE:
                result = "전화 통화 요청 대상이 접속하고 있지 않음";
                break;
            case ERROR_CALL_TO_SELF:
                result = "자기 자신에게 통화 시도";
                break;
            case ERROR_CALLER_OFFLINE:
                result = "통화 요청자가 서버에 접속 상태가 아님";
                break;
            case ERROR_INVALID_DEVICES:
                result = "통화 요청자 혹은 통화 수신자가 요청을 수행할 수 없는 기기";
                break;
            case ERROR_NOW_ON_CALL:
                result = "전화 통화 요청 대상이 전화 중인 상태";
                break;
            case ERROR_UNEXPECTED_REASON:
                result = "서버가 전화 통화 요청 대상에게 Invite 를 시도했으나, 알 수 없는 원인으로 실패";
                break;
            case ERROR_INVALID_DEVICES_BROADCASTER:
                result = "전화 통화 대상이 Broadcaster 타입이며, 전화를 걸 수 있는 대상이 아님";
                break;
            case ERROR_CALLEE_NOT_EXIST:
                result = "전화 통화 대상이 존재하지 않음";
                break;
            case ERROR_CALLEE_PERMISSION_DENIED:
                result = "전화 수신자가 해당 요청을 수행할 수 있는 권한이 없음";
                break;
            case ERROR_CALLEE_NO_ALTERNATIVES:
                // This description contains an embedded blank line ("\n\n"), so it spans several
                // lines when displayed.
                result = "특정 동/호수를 Callee로 지정하여 전화 시도 시 해당 디바이스가 외출/Offline/Maintenence 상태에서\n\n전화를 포워딩 할 모바일도 없는 경우 발생하는 에러";
                break;
            case ERROR_REQUEST_TIMEOUT:
                result = "Request timeout";
                break;
            case ERROR_INVALID_ROOM:
                result = "Room 이 유효하지 않음";
                break;

            case ERROR_NOT_HAVE_PERMISSION_FOR_ROOM:
                result = "Room 에 대한 제어 권한을 가지고 있지 않음";
                break;
            case ERROR_NOT_SUPPORTED:
                result = "현재 지원하지 않거나 구현 중인 기능";
                break;
            case ERROR_EXTRA_INVALID_CALL:
                result = "api요청시 argument 인자 오류";
                break;
            case ERROR_EXTRA_HTTP_CONNECT_ERROR:
                result = "api요청 실패시 오류(HttpClient.onFailure)";
                break;
            case ERROR_EXTRA_HTTP_UNKNOWN_GENERIC:
                result = "api요청 exception";
                break;

            /*
                Internal errors (800 ~ 808)
            */
            case Internal.ERROR_INVALID_STATE:
            case Internal.ERROR_INVALID_STATE_IN_LOGIN:
            case Internal.ERROR_INVALID_STATE_IN_CONNECTING_TO_MESSAGE_SERVER:
            case Internal.ERROR_INVALID_STATE_IN_UPDATING_TURN_SERVER:
            case Internal.ERROR_INVALID_STATE_IN_TURN_SERVER_UPDATED:
            case Internal.ERROR_INVALID_STATE_IN_UPDATING_SIGNALING_SERVER:
            case Internal.ERROR_INVALID_STATE_IN_SIGNALING_SERVER_UPDATED:
            case Internal.ERROR_INVALID_STATE_IN_CONNECTED_TO_MESSAGE_SERVER:
            case Internal.ERROR_INVALID_STATE_IN_CONNECTING_SIGNALING_SERVER:
                // All nine codes 800–808 share this one internal-state text.
                result = "내부 상태 오류";
                break;

            /*
                Connection errors (1000 ~ 4000)
            */
            case Internal.ERROR_UPDATE_TURN_SERVER_LIST_FAILED:
                result = "api(/iceservers) 요청시 오류";
                break;

            case Internal.ERROR_UPDATE_END_POINT_FAILED:
                result = "api(/endpoint) 요청시 오류";
                break;

            case Internal.ERROR_SIGNAL_SERVER_CONNECTION_FAILED:
                result = "Signal server연결시 실패";
                break;

            case Internal.ERROR_INVITE_FAILED:
                result = "api(/call_state, invite) 요청시 오류";
                break;
        }

        return result;
    }

    /**
     * Returns true for 801–808 and 901 and false for everything else; for example, 805 gives true,
     * while 800 and 903 give false.
     */
    public static boolean skipErrorPopup(int errorCode){
        switch (errorCode)
        {
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_LOGIN:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_CONNECTING_TO_MESSAGE_SERVER:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_UPDATING_TURN_SERVER:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_TURN_SERVER_UPDATED:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_UPDATING_SIGNALING_SERVER:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_SIGNALING_SERVER_UPDATED:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_CONNECTED_TO_MESSAGE_SERVER:
            case NavienCallErrorCode.Internal.ERROR_INVALID_STATE_IN_CONNECTING_SIGNALING_SERVER:
            // 901 suppresses the popup even though getDescription has no specific text for it.
            case NavienCallErrorCode.Internal.ERROR_MQTT_CONNECT_FAIL:
                return true;
        }
        return false;
    }
}
