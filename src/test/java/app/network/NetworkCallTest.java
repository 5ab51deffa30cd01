/*
 * Robolectric tests of ApiUrls.NetworkCall, run against a local server through a version check
 * call. The listener records each reply as "code:response" and notes whether it ran on the main
 * looper. The tests check a normal reply, and that session error codes 5010 and 8801 and an empty
 * access token show dialogs instead of reaching the listener. They also check that a non-JSON body
 * or a failed connection reaches the listener as null. Two tests point ApiUrls.SVRURL at a server
 * of their own.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.kd.One.Login.LoginSignUpSelectActivity;
import com.kd.One.Login.PermissionNoticeActivity;
import com.kd.One.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.HomeNetServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NetworkCallTest {
    private AppDriver driver;
    private Activity activity;
    private final List<String> replies = new ArrayList<>();
    private boolean onMainThread;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The permission notice screen serves as the activity that each call runs from.
        activity = AppDriver.start(PermissionNoticeActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void versionCheck() {
        // The execute argument is sent as the Complex field of the request, as the first test
        // checks.
        new ApiUrls.NetworkCall(activity, (code, response) -> {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            replies.add(code + ":" + response);
        }, "test", ApiUrls.versionCheckCode).execute("C001");
    }

    @Test
    public void replyReachesTheListenerOnTheUiThread() {
        versionCheck();
        assertTrue(AppDriver.waitFor(() -> !replies.isEmpty(), 5000));
        assertTrue(onMainThread);
        assertTrue(replies.get(0).startsWith(ApiUrls.versionCheckCode + ":{"));
        assertTrue(replies.get(0).contains("4.14.04"));
        // The regex keeps only the quoted value that follows "Complex":.
        assertEquals("C001", driver.server.requests.get(0)[1].replaceAll(".*\"Complex\":\"([^\"]*)\".*", "$1"));
    }

    @Test
    public void sessionErrorsShowTheRestartDialogInsteadOfReplying() {
        for (String code : new String[]{"5010", "8801"}) {
            // Each pass routes the version call to an error with this code and sets loginStatus to
            // 1, so its reset to 0 can be seen.
            driver.server.route("/info/version", false, body -> HomeNetServer.error(code, "expired " + code));
            new HomeNetPrefs(activity).putInt("loginStatus", 1);
            versionCheck();
            AppDriver.waitFor(() -> ("expired " + code).equals(AppDriver.shownMessageText()), 5000);
            Dialog dialog = AppDriver.shownMessage();
            assertEquals("expired " + code, AppDriver.shownMessageText());
            // 5010 must use the session error title, and 8801 the access error title.
            assertEquals(activity.getString(code.equals("5010") ? R.string.session_error_title : R.string.access_error_title),
                    ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            assertEquals(0, new HomeNetPrefs(activity).getInt("loginStatus"));
            dialog.findViewById(R.id.dialog_button).performClick();
            assertFalse(dialog.isShowing());
            // Closing the dialog must start the sign-up select screen from the application.
            assertEquals(LoginSignUpSelectActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // Neither error may reach the listener.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void emptyTokenShowsTheTokenErrorDialog() {
        driver.server.route("/info/version", false, body -> {
            com.google.gson.JsonObject reply = HomeNetServer.ok();
            // An ok reply whose Access_Token is empty.
            reply.addProperty("Access_Token", "");
            return reply;
        });
        versionCheck();
        AppDriver.waitFor(() -> AppDriver.shownMessage() != null, 5000);
        String message = AppDriver.shownMessageText();
        // The shown text must end with the call's code, a newline and "access", all inside
        // parentheses.
        assertTrue(message, message.endsWith("(" + ApiUrls.versionCheckCode + "\naccess)"));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void malformedReplyGivesNull() throws Exception {
        // Port 0 lets the system pick a free port. Every path answers 200 with an HTML body that
        // is not JSON.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] out = "<html>gateway error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        broken.start();
        ApiUrls.SVRURL = "http://127.0.0.1:" + broken.getAddress().getPort();
        versionCheck();
        assertTrue(AppDriver.waitFor(() -> !replies.isEmpty(), 5000));
        broken.stop(0);
        // A body that cannot be parsed reaches the listener as null.
        assertEquals(ApiUrls.versionCheckCode + ":null", replies.get(0));
    }

    @Test
    public void failedDeleteGivesNullNotTheLastReply() throws Exception {
        // A first successful reply fills replies[0], so a null at index 1 shows the failing call
        // did not hand back the earlier response.
        versionCheck();
        assertTrue(AppDriver.waitFor(() -> !replies.isEmpty(), 5000));
        // Binding and then closing a socket yields a local port with nothing listening, so the
        // delete call's connection fails.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        ApiUrls.SVRURL = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        new ApiUrls.NetworkCall(activity, (code, response) -> replies.add(code + ":" + response), "test",
                ApiUrls.wReservationDeleteCode).execute("{}");
        assertTrue(AppDriver.waitFor(() -> replies.size() > 1, 5000));
        assertEquals(ApiUrls.wReservationDeleteCode + ":null", replies.get(1));
    }
}
