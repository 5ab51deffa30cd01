/*
 * Stand-in for the call signalling service's MQTT message server (the messageHost of the login
 * reply, used by com.torlara.naviencall.sdk.MqttClient): a Moquette broker on 127.0.0.1 that
 * takes only clients whose id, user name and password are a logged-in uuid, user name and token,
 * and through which the signalling server publishes call-state messages to a user's topic.
 */
package standin.call;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class MessageBroker {
    static final String USER_TOPIC = "mqtt/realm/signal.example/user/%s";

    private final Server broker = new Server();
    /** "clientId topic" of every live subscription. */
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    /** What clients published: topic and payload, in order. */
    final List<String[]> published = Collections.synchronizedList(new ArrayList<>());

    /** Starts on 127.0.0.1 at a free port and returns the port. */
    int start(IAuthenticator authenticator) throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = probe.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.IMMEDIATE_BUFFER_FLUSH_PROPERTY_NAME, "true");
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "callsrv";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                subscriptions.add(msg.getClientID() + " " + msg.getTopicFilter());
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                forget(msg.getClientID());
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                forget(msg.getClientID());
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                published.add(new String[]{msg.getTopicName(), msg.getPayload().toString(StandardCharsets.UTF_8)});
            }
        }), null, authenticator, null);
        return port;
    }

    void stop() {
        broker.stopServer();
        subscriptions.clear();
    }

    private void forget(String clientId) {
        subscriptions.removeIf(s -> s.startsWith(clientId + " "));
    }

    boolean isSubscribed(String uuid) {
        return subscriptions.contains(uuid + " " + String.format(USER_TOPIC, uuid));
    }

    /** Publishes a payload at QoS 1 to the user topic of uuid. */
    void publish(String uuid, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(String.format(USER_TOPIC, uuid))
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "callsrv");
    }
}
