/*
 * Non-instantiable holder of protocol, server and API endpoint constants for the signalling SDK.
 */
package com.torlara.naviencall.sdk;

public final class Constants {

    /**
     * Private constructor blocks instantiation, so the class only serves its static members.
     */
    private Constants()
    {

    }
    final public static String PROTOCOL_VERSION = "1.0";
    final public static String DEFAULT_HTTP_PROTOCOL = "https";
    final public static int DEFAULT_SIGNAL_SERVER_PORT = 6503;
    final public static String DEFAULT_SIGNAL_SERVER_IP = "sigserver.example";

    /**
     * Each API path is built by prefixing API_ROOT, so API_LOGIN resolves to "/api/login".
     */
    final public static String API_ROOT = "/api";
    final public static String API_LOGIN = API_ROOT + "/login";
    final public static String API_LOGOUT = API_ROOT + "/logout";
    final public static String API_ICESERVER = API_ROOT + "/iceservers";
    final public static String API_CREATE_ROOM = API_ROOT + "/create_room";
    final public static String API_DELETE_ROOM = API_ROOT + "/delete_room";
    final public static String API_CALL_HISTORY = API_ROOT + "/call_history";
    final public static String API_CALL_STATE = API_ROOT + "/call_state";
    final public static String API_ENDPOINT = API_ROOT + "/endpoint";

    /**
     * Ends with a slash, so text appended directly forms the subscription topic.
     */
    final public static String MQTT_SUBSCRIPTION_TOPIC_PREFIX = "mqtt/realm/vendor.example/user/";
}
