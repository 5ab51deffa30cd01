package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kd.One.Login.IntroActivity;
import com.kd.One.Main.HomeMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.ApiUrls;
import app.network.HomeNetPrefs;
import dialog.MessageDialog;
import standin.HomeNetServer;

/** Drives the app's real screens under Robolectric against the stand-in server. */
public class AppDriver {
    public final HomeNetServer server;

    public AppDriver() throws Exception {
        server = new HomeNetServer();
        ApiUrls.SVRURL = server.start(Integer.getInteger("homenet.port", 0));
    }

    public void stop() {
        server.stop();
    }

    /**
     * Stores a signed-in session for the seeded account ("tester" in complex C001) the way login
     * does, starts the launcher and follows the screens the app opens until home.
     */
    public HomeMainActivity home() {
        HomeNetPrefs prefs = new HomeNetPrefs(RuntimeEnvironment.getApplication());
        prefs.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);
        prefs.putString("complex", "C001");
        prefs.setUserId("tester");
        prefs.setUserPw("test1234");
        prefs.putInt("loginStatus", 1);
        Activity screen = start(IntroActivity.class, new Intent());
        while (!(screen instanceof HomeMainActivity)) {
            Activity next = next(screen, 5000);
            if (next == null) {
                throw new AssertionError("stopped at " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
            }
            screen = next;
        }
        return (HomeMainActivity) screen;
    }

    /** Runs the main looper until the condition holds (requests run on real background threads). */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another screen and starts that one; null when none comes. */
    public static Activity next(Activity from, long millis) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        if (started[0] == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return start(cls, started[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest message popup that is showing, or null. */
    public static MessageDialog shownMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MessageDialog && shown.get(i).isShowing()) {
                return (MessageDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of the popup that is showing, or null. */
    public static String shownMessageText() {
        MessageDialog dialog = shownMessage();
        return dialog == null ? null : ((TextView) dialog.findViewById(com.kd.One.R.id.dialog_message)).getText().toString();
    }

    /** The texts of the shown views under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
