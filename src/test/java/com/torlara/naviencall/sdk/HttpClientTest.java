/*
 * Serves two API paths from a local HTTP server with error statuses and no JSON body, points an
 * HttpClient at it, and checks that each request reaches the listener's onError with the status as
 * its cause. Callbacks go into a queue read with timed polls, so a reply that never arrives fails
 * the test after five seconds instead of blocking it.
 */
package com.torlara.naviencall.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** A gateway's error page and an empty error reply reach the listener as their HTTP status. */
    @Test
    public void errorRepliesWithoutAJsonBodyReachTheListener() throws Exception {
        // Port 0 lets the system pick a free port, which the client's base URL reads back through
        // getAddress().
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/api/logout", exchange -> {
            byte[] out = "<html>Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(502, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        gateway.createContext("/api/endpoint", exchange -> {
            // A length of -1 sends the 503 with no body at all.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        gateway.start();
        try {
            HttpClient client = new HttpClient(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + gateway.getAddress().getPort(), null);
            BlockingQueue<String> errors = new ArrayBlockingQueue<>(2);
            HttpClient.IHttpClientListener listener = new HttpClient.IHttpClientListener() {
                @Override
                public void onMessageReceived(String message) {
                    // A success is queued too, with an "ok" prefix, so it fails the assertions
                    // rather than going unnoticed.
                    errors.add("ok " + message);
                }

                @Override
                public void onError(int cause, String message) {
                    errors.add(cause + " " + message);
                }
            };
            client.requestLogout("app", listener);
            assertEquals("502 Bad Gateway", errors.poll(5, TimeUnit.SECONDS));
            client.requestEndPoint("app", listener);
            String empty = errors.poll(5, TimeUnit.SECONDS);
            assertNotNull(empty);
            // Only the status is checked, since this test fixes no message for an empty body.
            assertEquals("503", empty.split(" ")[0]);
        } finally {
            gateway.stop(0);
        }
    }
}
