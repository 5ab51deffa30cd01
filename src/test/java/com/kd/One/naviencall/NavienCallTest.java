/*
 * Robolectric tests that drive the home screen and the call screens against a call signalling
 * server started in this JVM on port 6503. They check login, invitations, relayed negotiation,
 * answering, recording, door opening, the guard call timer and teardown. Each test starts with the
 * application's static signalling client cleared and the keyguard locked, and tearDown clears that
 * client again before stopping the driver and then the server. A call reaches the app in one of
 * two ways: as a "call_info" extra in the intent that starts home, or through the subscription
 * that the tests see only after a first call has ended, which endFirstCall sets up. The connect
 * helper holds the steps shared by several tests, and now lets waitFor poll checks that throw
 * checked exceptions.
 */
package com.kd.One.naviencall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.call.CallParty;
import standin.call.CallSignalServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NavienCallTest {
    private AppDriver driver;
    private CallSignalServer call;
    private HomeMainActivity home;

    @Before
    public void setUp() throws Exception {
        CallSignalServer.trustInThisJvm();
        NavienCallApplication.clearNavienCallSignalingClient();
        call = new CallSignalServer();
        call.start(6503);
        driver = new AppDriver();
        // Every test runs with the keyguard locked, so the call screens are tested as they open
        // over a locked device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        NavienCallApplication.clearNavienCallSignalingClient();
        // The driver is stopped before the server it talks to.
        driver.stop();
        call.stop();
    }

    @Test
    public void homeLogsTheSignalClientIn() throws Exception {
        home = driver.home();
        // Polls for up to 10 s until home reports that the signalling client has logged in.
        assertTrue(AppDriver.waitFor(home::checkLoginNavienCall, 10000));
        // requests keeps each request as a path and body pair in the order it arrived, so the
        // first entry must be the login.
        assertEquals("/api/login", call.requests.get(0)[0]);
        JsonObject login = JsonParser.parseString(call.requests.get(0)[1]).getAsJsonObject();
        assertEquals("tester", login.get("username").getAsString());
        assertEquals("101@1001", login.get("token").getAsString());
        // Login alone is expected not to subscribe the user within 500 ms. In the other tests a
        // subscription appears only after a first call has ended, as endFirstCall shows.
        assertFalse(call.awaitSubscribed("tester", 500));
    }

    @Test
    public void mqttInvitationIsAnsweredRecordedOpensTheDoorAndTheNextOneArrives() throws Exception {
        // The first call is what leaves home subscribed, so this second invitation can arrive over
        // that subscription instead of through a notification extra.
        endFirstCall();
        CallParty lobby = call.invite("tester", "lobby01", "PHONE_CALL", "");
        // The controller is kept so the test can drive pause, stop and destroy itself once the
        // screen finishes.
        ActivityController<? extends Activity> controller = AppDriver.nextController(home, 10000);
        Activity screen = controller.get();
        TextView title = connect(lobby, screen, "LOBBY");
        assertTrue(AppDriver.waitFor(() -> "공동현관".contentEquals(title.getText()), 10000));
        List<String> relayed = new ArrayList<>();
        // In each relayed frame, index 3 holds the JSON message, and only its messageType is
        // collected.
        call.relayed().forEach(frame -> relayed.add(JsonParser.parseString(frame[3]).getAsJsonObject().get("messageType").getAsString()));
        // The offer, the answer and ICE candidates must all pass through the server, so the app
        // negotiates media through the relay.
        assertTrue(relayed.containsAll(Arrays.asList("SDP_OFFER", "SDP_ANSWER", "ICE_CANDIDATE")));
        lobby.sendFrame(160, 120);
        // One 160 by 120 frame from the lobby is enough to hide the loading indicator.
        assertEquals(View.GONE, screen.findViewById(R.id.loadingProgress).getVisibility());
        AppDriver.tap(screen.findViewById(R.id.callButton));
        // Tapping the call button must deliver ANSWER_CALL data to the lobby party within 5 s.
        assertNotNull(lobby.awaitData("ANSWER_CALL", 5000));

        // With external storage mounted, the recording is expected under getExternalFilesDir; the
        // test at 172 covers the removed case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The recording button is pressed once to start, two frames are sent, then it is pressed
        // again to stop.
        AppDriver.tap(screen.findViewById(R.id.recordVideoButton));
        lobby.sendFrame(160, 120);
        lobby.sendFrame(160, 120);
        AppDriver.tap(screen.findViewById(R.id.recordVideoButton));
        File[] saved = new File[1];
        // The one-element array lets the lambda hand the found file back. The poll ends only when
        // a file exists under homenet and is not empty.
        assertTrue(AppDriver.waitFor(() -> (saved[0] = recording(screen.getExternalFilesDir(null))) != null && saved[0].length() > 0, 10000));
        assertTrue(saved[0].getName().startsWith("Kd2-tester_"));

        AppDriver.tap(screen.findViewById(R.id.openDoorButton));
        assertTrue(AppDriver.waitFor(() -> "문이 열렸습니다".equals(AppDriver.shownMessageText()), 5000));
        // Opening the door shows the message and also makes the app leave the room, so the lobby
        // receives LEFT.
        assertNotNull(lobby.awaitNotice("LEFT", 5000));
        AppDriver.tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));
        // Dismissing the message dialog finishes the call screen.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();

        // After the call ends, the user must be subscribed again; each poll waits 20 ms on the
        // server.
        assertTrue(AppDriver.waitFor(() -> now(() -> call.awaitSubscribed("tester", 20)), 10000));
        CallParty door = call.invite("tester", "door01", "PHONE_CALL", "");
        Activity second = AppDriver.next(home, 10000);
        // Passing 0 makes awaitNotice check only once per poll, and now turns its checked
        // exception into an unchecked one.
        assertTrue(AppDriver.waitFor(() -> now(() -> door.awaitNotice("JOINED", 0) != null), 10000));
        AppDriver.tap(second.findViewById(R.id.backButton));
        // The back button on the second call screen must also make the app leave, and the door
        // party sees LEFT.
        assertNotNull(door.awaitNotice("LEFT", 5000));
    }

    @Test
    public void guardCallFromTheListShowsItsTimerAndIsCutAfterThreeMinutes() throws Exception {
        home = driver.home();
        assertTrue(AppDriver.waitFor(home::checkLoginNavienCall, 10000));
        AppDriver.tap(home.findViewById(R.id.btn_guard));
        Activity list = AppDriver.next(home, 5000);
        RecyclerView rows = list.findViewById(R.id.guardRecyclerView);
        // The guard list is expected to show exactly two rows, in this order.
        assertEquals(Arrays.asList("경비실 1", "경비실 2"), AppDriver.texts(rows));
        AppDriver.tap(rows.getChildAt(0));
        AppDriver.tap(list.findViewById(R.id.callButton));
        CallParty[] guard = new CallParty[1];
        // Selecting the first row and pressing call must make the server see an invitation for
        // guard01.
        assertTrue(AppDriver.waitFor(() -> now(() -> (guard[0] = call.awaitInvite("guard01", 0)) != null), 10000));
        assertTrue(call.awaitSubscribed("tester", 1000));
        List<String> paths = new ArrayList<>();
        call.requests.forEach(request -> paths.add(request[0]));
        // Only the first five paths are compared: login, room creation, ICE servers, endpoint,
        // then call_state, which carries the invite.
        assertEquals(Arrays.asList("/api/login", "/api/create_room", "/api/iceservers", "/api/endpoint", "/api/call_state"), paths.subList(0, 5));
        JsonObject invite = JsonParser.parseString(call.requests.get(4)[1]).getAsJsonObject();
        // The fifth request body, at index 4, must be an INVITE whose calleeId is guard01.
        assertEquals("INVITE guard01", invite.get("messageType").getAsString() + " " + invite.get("calleeId").getAsString());
        Activity screen = AppDriver.next(list, 10000);
        // The list finishes once the call screen has been started.
        assertTrue(list.isFinishing());
        // Here the guard connects, joins, opens its peer and sends the offer itself, while in
        // connect the app's JOIN and offer follow the party's peer.
        guard[0].connect();
        guard[0].join();
        guard[0].openPeer(RuntimeEnvironment.getApplication(), "GUARD", "");
        guard[0].offer();
        TextView title = screen.findViewById(R.id.titleText);
        TextView time = screen.findViewById(R.id.callTimeText);
        assertTrue(AppDriver.waitFor(() -> "경비실".contentEquals(title.getText()), 10000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guardView).getVisibility());
        JsonObject answer = new JsonObject();
        answer.addProperty("target", "GUARD");
        // The guard sends ANSWER_CALL with target GUARD, and the call timer starts from this
        // answer.
        assertTrue(guard[0].sendData("ANSWER_CALL", answer));
        // Within 5 s the timer text must read 00:01, which is one second of talk.
        assertTrue(AppDriver.waitFor(() -> "00:01".contentEquals(time.getText()), 5000));
        // Advancing the main looper by three minutes of fake time must end the call with the
        // no-answer toast and a LEFT notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(AppDriver.waitFor(screen::isFinishing, 5000));
        assertEquals("응답이 없습니다", ShadowToast.getTextOfLatestToast());
        assertNotNull(guard[0].awaitNotice("LEFT", 5000));
    }

    @Test
    public void callFromANotificationJoinsItsRoom() throws Exception {
        CallParty lobby = call.invite("tester", "lobby01", "PHONE_CALL", "");
        // This is the notification path: home is started with the party's push info as call_info,
        // and no subscription is needed.
        home = driver.home(new Intent().putExtra("call_info", lobby.pushInfo()));
        Activity screen = AppDriver.next(home, 10000);
        TextView title = connect(lobby, screen, "LOBBY");
        assertTrue(AppDriver.waitFor(() -> "공동현관".contentEquals(title.getText()), 10000));
        // A lobby call shows the open-door button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.openDoorButton).getVisibility());
        // The server's room must list the uuid of the tester's session, which confirms that the
        // app joined this room.
        assertTrue(lobby.room().members.contains(call.session("tester").uuid));
    }

    @Test
    public void withoutExternalStorageARecordingIsKeptInTheAppFiles() throws Exception {
        // With external storage removed, the recording is expected under getFilesDir instead of
        // the external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CallParty lobby = call.invite("tester", "lobby01", "PHONE_CALL", "");
        home = driver.home(new Intent().putExtra("call_info", lobby.pushInfo()));
        Activity screen = AppDriver.next(home, 10000);
        TextView title = connect(lobby, screen, "LOBBY");
        assertTrue(AppDriver.waitFor(() -> "공동현관".contentEquals(title.getText()), 10000));
        // A frame arrives before recording starts, and two more arrive while it runs.
        lobby.sendFrame(160, 120);
        AppDriver.tap(screen.findViewById(R.id.recordVideoButton));
        lobby.sendFrame(160, 120);
        lobby.sendFrame(160, 120);
        AppDriver.tap(screen.findViewById(R.id.recordVideoButton));
        File[] saved = new File[1];
        assertTrue(AppDriver.waitFor(() -> (saved[0] = recording(screen.getFilesDir())) != null && saved[0].length() > 0, 10000));
        assertTrue(saved[0].getName().startsWith("Kd2-tester_"));
    }

    @Test
    public void theCallScreenLetsTheDeviceSleepOnceTheCallEnds() throws Exception {
        CallParty lobby = call.invite("tester", "lobby01", "PHONE_CALL", "");
        home = driver.home(new Intent().putExtra("call_info", lobby.pushInfo()));
        ActivityController<? extends Activity> pushed = AppDriver.nextController(home, 10000);
        assertTrue(AppDriver.waitFor(() -> now(() -> lobby.awaitNotice("JOINED", 0) != null), 10000));
        // While the app is joined to the call, the latest wake lock must be held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        lobby.bye();
        assertTrue(AppDriver.waitFor(pushed.get()::isFinishing, 10000));
        // The release is checked only after the screen has been taken through destroy.
        pushed.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void deniedPermissionsAndNoFirstFrameEndTheCall() throws Exception {
        CallParty lobby = call.invite("tester", "lobby01", "PHONE_CALL", "");
        home = driver.home(new Intent().putExtra("call_info", lobby.pushInfo()));
        ActivityController<? extends Activity> pushed = AppDriver.nextController(home, 10000);
        assertTrue(AppDriver.waitFor(() -> now(() -> lobby.awaitNotice("JOINED", 0) != null), 10000));
        String[] asked = shadowOf(pushed.get()).getLastRequestedPermission().requestedPermissions;
        // The result is -1 (denied) for the requested permissions, given with request code 1234.
        // It must end the call with a toast and finish the screen.
        pushed.get().onRequestPermissionsResult(1234, asked, new int[]{-1});
        assertEquals("권한 사용에 동의하지 않아 통화를 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(pushed.get().isFinishing());
        pushed.pause().stop().destroy();
        // A call ended by denied permissions must still leave the room.
        assertNotNull(lobby.awaitNotice("LEFT", 5000));

        shadowOf(home).clearNextStartedActivities(); // as in endFirstCall
        // As after endFirstCall, the user must be subscribed again before the next invitation is
        // sent.
        assertTrue(AppDriver.waitFor(() -> now(() -> call.awaitSubscribed("tester", 20)), 10000));
        CallParty door = call.invite("tester", "door01", "PHONE_CALL", "");
        Activity screen = AppDriver.next(home, 10000);
        assertTrue(AppDriver.waitFor(() -> now(() -> door.awaitNotice("JOINED", 0) != null), 10000));
        // The door party joins but sends no frame. After 20 s of fake time, the app must show the
        // no-video toast, finish and leave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("상대방 영상을 표시할 수 없습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.waitFor(screen::isFinishing, 5000));
        assertNotNull(door.awaitNotice("LEFT", 5000));
    }

    /** A first call comes by notification (it connects MQTT); the door hangs up and the screen closes. */
    private void endFirstCall() throws Exception {
        // The first call goes to door00, which keeps it apart from the lobby01 and door01 parties
        // used later.
        CallParty first = call.invite("tester", "door00", "PHONE_CALL", "");
        home = driver.home(new Intent().putExtra("call_info", first.pushInfo()));
        ActivityController<? extends Activity> pushed = AppDriver.nextController(home, 10000);
        // Waits until the app has joined the room before the party hangs up.
        assertTrue(AppDriver.waitFor(() -> now(() -> first.awaitNotice("JOINED", 0) != null), 10000));
        first.bye();
        assertTrue(AppDriver.waitFor(pushed.get()::isFinishing, 10000));
        // The test finishes the lifecycle itself, because it holds the controller.
        pushed.pause().stop().destroy();
        // home's onInvited relaunch of the call screen (without call_info; a singleTop screen ignores it)
        shadowOf(home).clearNextStartedActivities();
        // This subscription is what later invitations in the calling test depend on.
        assertTrue(AppDriver.waitFor(() -> now(() -> call.awaitSubscribed("tester", 20)), 10000));
    }

    /** The party joins the relay with its WebRTC end; the app's JOIN and offer follow. */
    private static TextView connect(CallParty party, Activity screen, String target) throws Exception {
        // The party connects and opens its peer with the given target and the value "4321", then
        // waits until the app joins.
        party.connect();
        party.openPeer(RuntimeEnvironment.getApplication(), target, "4321");
        assertTrue(AppDriver.waitFor(() -> now(() -> party.awaitNotice("JOINED", 0) != null), 10000));
        // Runs main-looper tasks posted within the next 200 ms of fake time before the title view
        // is handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen.findViewById(R.id.titleText);
    }

    private static File recording(File root) {
        // listFiles returns null when homenet does not exist, and that case is read as no
        // recording yet.
        File[] files = new File(root, "homenet").listFiles();
        // The first listed entry is taken, so the directory is expected to hold only the one
        // recording.
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Lets waitFor take checks that declare checked exceptions. A failure is rethrown as
     * IllegalStateException instead of being read as false.
     */
    private static boolean now(Callable<Boolean> check) {
        try {
            return check.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
