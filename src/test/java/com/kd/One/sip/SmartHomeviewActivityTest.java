/*
 * Robolectric tests, run with native graphics, that open SmartHomeviewActivity from a door push
 * delivered to HomeMainActivity. They drive it against a WallPad SIP peer built from the state of
 * the driver's server, which also has the door routes registered. Each test calls open, usually
 * grants permissions through grant, and then waits for talking, which needs both the app's
 * CallSession state and the wall pad's call to be connected. Flags on wallPad are set before open:
 * callOnRegister false is used where no call should follow registration, and interFrames,
 * proxyAuth and password change what the wall pad sends. The touch, shown, blue and red helpers
 * send raw touches and sample the drawn centre pixel.
 */
package com.kd.One.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.sip.DoorRoutes;
import standin.sip.WallPad;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartHomeviewActivityTest {
    private AppDriver driver;
    private WallPad wallPad;
    private SmartHomeviewActivity view;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The routes are registered before the wall pad is built from that same server state.
        DoorRoutes.register(driver.server);
        wallPad = WallPad.fromState(driver.server.state);
        wallPad.start();
    }

    @After
    public void tearDown() {
        // view is set only by open, so tests that never reach it skip onDestroy.
        if (view != null) {
            view.onDestroy();
        }
        wallPad.stop();
        driver.stop();
    }

    @Test
    public void doorPushOpensTheHomeViewAsksPermissionsAndLeavesWhenNoCallComesInSixSeconds() {
        // With no incoming call, the view's 6 s wait for a call decides whether it closes.
        wallPad.callOnRegister = false;
        open("Door", "");
        assertEquals("현관", text(R.id.titleText));
        // The push button layout stays hidden for a Door push; the Lobby tests touch it.
        assertEquals(View.GONE, view.findViewById(R.id.pushLayout).getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        // 1234 is the request code that grant and the denial tests pass back.
        assertEquals(1234, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.RECORD_AUDIO"));

        grant();
        // After the grant, the app must send a REGISTER that carries Digest authorization.
        assertTrue(AppDriver.waitFor(() -> wallPad.received("REGISTER").stream().anyMatch(m -> m.contains("Authorization: Digest")), 5000));
        // The view must still be open at 5900 ms and finished at 6100 ms, which brackets the 6 s
        // limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertFalse(view.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(view.isFinishing());
    }

    @Test
    public void startRegistersAnswersTheWallPadAndShowsItsVideo() {
        wallPad.interFrames = true;
        open("Door", "");
        grant();
        assertTrue(AppDriver.waitFor(this::talking, 15000));
        String answer = wallPad.received("SIP/2.0 200").get(0);
        // The app's 200 OK must answer the first INVITE, with CSeq 1, and must offer video on
        // StreamState.videoPort.
        assertTrue(answer.contains("CSeq: 1 INVITE") && answer.contains("m=video " + StreamState.videoPort));

        MoviePlayView movie = view.findViewById(R.id.moviePlayView);
        // The key frames are drawn first as the wall pad's blue colour.
        assertTrue(AppDriver.waitFor(() -> blue(shown(movie)), 15000));
        // the inter frames that follow each key frame turn the picture red
        assertTrue(AppDriver.waitFor(() -> red(shown(movie)), 15000));
        // Seven seconds of fake time during a call must not trigger the 6 s leave that applies
        // when no call comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(view.isFinishing());
    }

    @Test
    public void theWallPadHangingUpClosesTheView() throws Exception {
        open("Door", "");
        grant();
        assertTrue(AppDriver.waitFor(this::talking, 15000));
        wallPad.hangUp();
        assertTrue(AppDriver.waitFor(() -> "ended".equals(wallPad.call().state), 5000));
        assertTrue(AppDriver.waitFor(view::isFinishing, 5000));
    }

    @Test
    public void talkSavesTheVideoAndHangsUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "homenet");
        // Ten one-byte recordings are made with older names, from ...0 to ...9. After saving, the
        // count stays at 10 and the ...0 file is gone: 10 + 1 new − 1 oldest = 10.
        dir.mkdirs();
        for (int i = 0; i < 10; i++) {
            Files.write(new File(dir, "Kd1-tester_2024010112000" + i + ".mp4").toPath(), new byte[1]);
        }
        open("Door", "");
        grant();
        assertTrue(AppDriver.waitFor(this::talking, 15000));

        View talk = view.findViewById(R.id.soundLayout);
        // Holding the talk layout unmutes audio, and releasing it mutes audio again.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertFalse(AudioController.muted);
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue(AudioController.muted);

        View save = view.findViewById(R.id.saveLayout);
        MoviePlayView movie = view.findViewById(R.id.moviePlayView);
        // The first click starts saving. The second click, given only after frames have been
        // buffered, ends it with the saved toast.
        save.performClick();
        assertTrue(AppDriver.waitFor(() -> movie.frames.size() > 0, 15000));
        save.performClick();
        assertEquals("영상이 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        // The filter leaves out the seeded names, so only the new recording matches.
        FilenameFilter fresh = (d, n) -> !n.startsWith("Kd1-tester_2024010112");
        assertTrue(AppDriver.waitFor(() -> dir.list(fresh).length == 1 && dir.list(fresh)[0].startsWith("Kd"), 30000));
        assertEquals(10, dir.list().length);
        assertFalse(new File(dir, "Kd1-tester_20240101120000.mp4").exists());
        File saved = new File(dir, dir.list(fresh)[0]);
        // The bytes are decoded as ISO-8859-1 so that each byte becomes one char. The file must
        // begin with two 0xFE bytes and contain 00 00 00 01 followed by 'g'.
        String bytes = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        // The new name is Kd1-tester_ followed by 14 digits.
        assertTrue(saved.getName().matches("Kd1-tester_\\d{14}\\.mp4"));
        assertTrue(bytes.startsWith("\u00fe\u00fe") && bytes.contains("\0\0\0\1g"));

        movie.performClick();
        View stop = view.findViewById(R.id.stopButton);
        // Tapping the video shows the stop button.
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertTrue(AppDriver.waitFor(() -> "ended".equals(wallPad.call().state), 5000));
        // Stopping must end the wall pad's call with exactly one BYE.
        assertEquals(1, wallPad.received("BYE").size());
        assertTrue(AppDriver.waitFor(view::isFinishing, 3000));
    }

    @Test
    public void aProxyThatKeepsRefusingTheCredentialsIsAskedOnlyUpToTheRetryCap() throws Exception {
        wallPad.callOnRegister = false;
        wallPad.proxyAuth = true;
        wallPad.password = "not-the-phone's";
        open("Door", "");
        grant();
        // The wall pad keeps refusing the password. Once five REGISTERs are seen, a further 2 s
        // pass to confirm that no sixth one follows.
        assertTrue(AppDriver.waitFor(() -> wallPad.received("REGISTER").size() >= 5, 5000));
        Thread.sleep(2000);
        assertEquals(5, wallPad.received("REGISTER").size());
        // Of the five, four carry Proxy-Authorization, so only the first is sent without
        // credentials.
        assertEquals(4, wallPad.received("REGISTER").stream().filter(m -> m.contains("Proxy-Authorization: Digest")).count());
    }

    @Test
    public void lobbyPushOpensTheDoorWithItsPassword() {
        open("Lobby", "5823");
        assertEquals("공동현관", text(R.id.titleText));
        touch(view.findViewById(R.id.pushLayout), MotionEvent.ACTION_DOWN);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The dialog message includes the push password, here 5823.
        assertEquals("5823 을 입력해주세요.", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ((TextView) ask.findViewById(R.id.dialog_input)).setText("5823");
        ask.findViewById(R.id.dialog_right_button).performClick();

        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("문열림", ((TextView) result.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("문이 열렸습니다.", ((TextView) result.findViewById(R.id.dialog_message)).getText().toString());
        // A correct Lobby password must leave doorPushes empty and record one door open of type
        // Lobby.
        assertEquals(0, driver.server.state.getAsJsonArray("doorPushes").size());
        assertEquals("Lobby", driver.server.state.getAsJsonArray("doorOpens").get(0).getAsJsonObject().get("Type").getAsString());
        result.findViewById(R.id.dialog_button).performClick();
        assertFalse(result.isShowing());
    }

    @Test
    public void wrongOrStaleDoorPasswordsDoNotOpen() {
        wallPad.callOnRegister = false;
        open("Lobby", "1111");
        grant();
        touch(view.findViewById(R.id.pushLayout), MotionEvent.ACTION_DOWN);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.dialog_input)).setText("1112");
        ask.findViewById(R.id.dialog_right_button).performClick();
        // A wrong entry, 1112 against 1111, is rejected with a toast; the result check below shows
        // no door push recorded for it.
        assertEquals("비밀번호를 다시 입력해주세요.", ShadowToast.getTextOfLatestToast());

        touch(view.findViewById(R.id.pushLayout), MotionEvent.ACTION_DOWN);
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.dialog_input)).setText("1111");
        again.findViewById(R.id.dialog_right_button).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != again, 5000));
        // The second entry matches the pushed password, yet the reply dialog reports a mismatch,
        // and one door push is recorded.
        assertEquals("인증번호가 맞지 않습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(1, driver.server.state.getAsJsonArray("doorPushes").size());
    }

    @Test
    public void deniedPermissionsOfferTheSettingsOrLeave() {
        open("Door", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(view).getLastRequestedPermission();
        // The denial array is filled with -1 (denied) for every permission that was asked for.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, -1);
        view.onRequestPermissionsResult(1234, asked.requestedPermissions, denied);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the negative button in the settings prompt closes the view.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isFinishing());
        // A view closed this way has sent nothing to the wall pad.
        assertTrue(wallPad.received.isEmpty());
    }

    @Test
    public void permissionsGrantedInTheSettingsScreenConnect() {
        open("Door", "");
        String[] asked = shadowOf(view).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, -1);
        view.onRequestPermissionsResult(1234, asked, denied);
        // The permission request is also queued as a started activity, so the queue is drained
        // first; only the settings screen is taken from it afterwards.
        while (shadowOf(view).getNextStartedActivityForResult() != null) {
            // the permission request itself
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(view).getNextStartedActivityForResult();
        // 7777 is the request code the view uses for the settings screen.
        assertEquals(7777, settings.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Permissions are granted before the settings screen returns RESULT_CANCELED. The view
        // checks them again, stays open and goes on to talk.
        shadowOf(view).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(view.isFinishing());
        assertTrue(AppDriver.waitFor(this::talking, 15000));
    }

    private void open(String type, String password) {
        // The driver's home screen is opened first, and then a second HomeMainActivity is started
        // with pushType and pushPw.
        driver.home();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class)
                .putExtra("pushType", type).putExtra("pushPw", password);
        Activity home = AppDriver.start(HomeMainActivity.class, push);
        // The activity that home starts next is expected to be this view.
        view = (SmartHomeviewActivity) AppDriver.next(home, 5000);
    }

    private void grant() {
        String[] asked = shadowOf(view).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] is filled with zeros, and 0 is PERMISSION_GRANTED, so every permission is
        // reported granted.
        view.onRequestPermissionsResult(1234, asked, new int[asked.length]);
    }

    private boolean talking() {
        // The app's call must be in TALK_STATE and the wall pad's call must be "connected"; both
        // have to hold.
        return CallSession.callState == SipConstants.TALK_STATE && wallPad.call() != null && "connected".equals(wallPad.call().state);
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (1, 1) with no meta state is dispatched, with the same down and event
        // times.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The wall-pad's camera colour (WallPad.YCBCR) after decoding. */
    private static boolean blue(int c) {
        // A pixel counts as blue only above 200 in blue and below 40 in red and green.
        return Color.blue(c) > 200 && Color.red(c) < 40 && Color.green(c) < 40;
    }

    /** The inter frames' colour (WallPad.INTER_YCBCR) after decoding. */
    private static boolean red(int c) {
        // A pixel counts as red only above 200 in red and below 60 in green and blue.
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    /** The colour in the middle of the view as drawn. */
    private static int shown(View v) {
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height,
        // which an unmeasured view would give.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The centre pixel is sampled, for example (50, 30) in a 100 by 60 view.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
