/*
 * Checks the visitor screen's two views: door-call recordings found on disk, and visitor snapshots
 * served by driver.server. record writes minimal MP4 files into the homenet folder of the media
 * directory before the screen opens. allow answers the permission prompt the screen raises. The
 * screen then lists the recordings carrying the logged-in id, leaves out the other user's file,
 * and loads the newest one into ExoPlayer. The second test shows that a recording added while the
 * screen is stopped appears after a restart, and that destroying the screen leaves the player
 * idle.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.network.AppUtils2;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewVisitorActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** A door-call recording as the call screen names it, holding just the MP4 header of a w x h video track. */
    private static void record(String name, int w, int h) throws IOException {
        File dir = new File(AppUtils2.getMediaDir(RuntimeEnvironment.getApplication()), "homenet");
        dir.mkdirs();
        ByteBuffer mp4 = ByteBuffer.allocate(108);
        mp4.putInt(108).put("moov".getBytes()).putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
        // The tkhd body starts at 24, and skipping 76 bytes lands on 100, where the last eight
        // bytes hold width and height as 16.16 fixed-point values, for example 640 << 16 for a
        // width of 640.
        mp4.position(24 + 76);
        mp4.putInt(w << 16).putInt(h << 16);
        Files.write(new File(dir, name).toPath(), mp4.array());
    }

    private static int imageWidth(Activity screen) {
        ImageView image = screen.findViewById(R.id.imageView);
        // Returns 0 until a bitmap has loaded, so the waits below poll until the snapshot arrives.
        Bitmap bitmap = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    /** Grants the permissions the screen asked for, as the user does in the system prompt. */
    private static void allow(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Both the application's granted set and the activity's callback are updated, so later
        // permission checks agree with what the screen was told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    @Test
    public void recordingsPlayAndVisitorsShowTheirSnapshot() throws Exception {
        record("Kd1-tester_20240312153000.mp4", 640, 480);
        record("Kd2-tester_20240311101000.mp4", 320, 320);
        // This recording carries another user's id and must not be listed, which is why two rows
        // are expected.
        record("Kd1-olduser_20240310090000.mp4", 640, 480);
        Activity screen = InfoMenu.open(driver, R.id.visitorMenu);
        allow(screen);

        RecyclerView files = screen.findViewById(R.id.fileList);
        SimpleExoPlayerView video = screen.findViewById(R.id.video_view);
        assertTrue(AppDriver.waitFor(() -> {
            // Idling the main looper in 16 ms steps lets the player move through preparation while
            // the condition is polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return files.getChildCount() == 2 && video.getPlayer() != null && video.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY;
        }, 5000));
        List<String> rows = AppDriver.texts(files);
        // The Kd1 and Kd2 prefixes show as the two door labels, and the yyyyMMddHHmmss part shows
        // as yyyy-MM-dd HH:mm, with the newest first.
        assertEquals(Arrays.asList("세대현관", "2024-03-12 15:30", "공동현관", "2024-03-11 10:10"), rows);
        // The player's tag names the file it loaded, and the width of 640 comes from the header
        // written by record.
        assertEquals("Kd1-tester_20240312153000.mp4", video.getTag());
        assertEquals(640, video.getPlayer().getVideoFormat().width);

        View play = screen.findViewById(R.id.play);
        AppDriver.tap(play);
        assertTrue(video.getPlayer().getPlayWhenReady());
        // After three seconds of playback, the play button has hidden itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(play.isShown());

        AppDriver.tap(files.getChildAt(1));
        // Tapping the second row loads the 320 x 320 file, which waits paused rather than carrying
        // on with playback.
        assertTrue(AppDriver.waitFor(() -> video.getPlayer().getVideoFormat() != null && video.getPlayer().getVideoFormat().width == 320, 5000));
        assertEquals("Kd2-tester_20240311101000.mp4", video.getTag());
        assertFalse(video.getPlayer().getPlayWhenReady());

        AppDriver.tap(screen.findViewById(R.id.history));
        ListView visitors = screen.findViewById(R.id.fileList1);
        assertTrue(InfoMenu.rows(visitors, 2));
        assertEquals(Arrays.asList("세대현관", "2024-03-12 15:30", "공동현관", "2024-03-11 10:10"), AppDriver.texts(visitors));
        // The server's snapshots are 4 and 6 pixels wide, so the bitmap width tells which
        // visitor's snapshot is shown.
        assertTrue(AppDriver.waitFor(() -> imageWidth(screen) == 4, 5000));
        visitors.performItemClick(visitors.getChildAt(1), 1, 1);
        assertTrue(AppDriver.waitFor(() -> imageWidth(screen) == 6, 5000));
    }

    @Test
    public void recordingMadeWhileAwayIsListedOnReturnAndThePlayerIsReleasedOnLeaving() throws Exception {
        record("Kd1-tester_20240312153000.mp4", 640, 480);
        HomeMainActivity home = InfoMenu.infoTab(driver);
        AppDriver.tap(home.findViewById(R.id.visitorMenu));
        // The controller is kept so the test can drive lifecycle steps by hand.
        ActivityController<? extends Activity> controller = AppDriver.nextController(home, 5000);
        Activity screen = controller.get();
        allow(screen);
        RecyclerView files = screen.findViewById(R.id.fileList);
        assertTrue(AppDriver.waitFor(() -> files.getChildCount() == 1, 5000));

        controller.pause().stop();
        // The new recording is written while the screen is stopped, so only the rescan on restart
        // and resume can list it, ahead of the older one.
        record("Kd1-tester_20240313080000.mp4", 640, 480);
        controller.restart().resume();
        assertTrue(AppDriver.waitFor(() -> files.getChildCount() == 2, 5000));
        assertEquals(Arrays.asList("세대현관", "2024-03-13 08:00", "세대현관", "2024-03-12 15:30"), AppDriver.texts(files));

        SimpleExoPlayerView video = screen.findViewById(R.id.video_view);
        assertTrue(AppDriver.waitFor(() -> video.getPlayer().getPlaybackState() == ExoPlayer.STATE_READY, 5000));
        ExoPlayer player = video.getPlayer();
        // The player reference is taken before destroy, so the assertion checks the instance the
        // screen held, which must end in STATE_IDLE.
        controller.pause().stop().destroy();
        assertEquals(ExoPlayer.STATE_IDLE, player.getPlaybackState());
    }
}
