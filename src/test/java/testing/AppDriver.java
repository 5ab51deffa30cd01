package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.kd.One.Login.IntroActivity;
import com.kd.One.Main.HomeMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.ApiUrls;
import app.network.HomeNetPrefs;
import dialog.LoadingDialog;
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
        return home(new Intent());
    }

    /** As home(), with the launcher started by this intent (e.g. carrying a push's extras). */
    public HomeMainActivity home(Intent launch) {
        HomeNetPrefs prefs = new HomeNetPrefs(RuntimeEnvironment.getApplication());
        prefs.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);
        prefs.putString("complex", "C001");
        prefs.putEncryptedString("complexName", "한빛마을 1단지");
        prefs.putString("complexFlag", "1");
        prefs.setUserId("tester");
        prefs.setUserPw("test1234");
        prefs.putInt("loginStatus", 1);
        Activity screen = start(IntroActivity.class, launch);
        while (!(screen instanceof HomeMainActivity)) {
            Activity next = next(screen, 5000);
            if (next == null) {
                // a launch from a notification goes home after a delay on the main looper
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = next(screen, 1000);
            }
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
        ActivityController<? extends Activity> controller = nextController(from, millis);
        return controller == null ? null : controller.get();
    }

    /** As next, returning the screen's controller (to take it through pause, stop and destroy). */
    public static ActivityController<? extends Activity> nextController(Activity from, long millis) {
        Intent[] started = new Intent[1];
        // Implicit intents (the permission request, the store page) are not screens of the app: skipped.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null, millis);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, started[0]).setup();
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

    /** The newest message popup showing over this screen (not over another screen still alive), or null. */
    public static MessageDialog shownMessage(Activity screen) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner != screen && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i) instanceof MessageDialog && shown.get(i).isShowing() && owner == screen) {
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

    /** Taps the view as a user can: only while it is shown and enabled. */
    public static void tap(View view) {
        if (!view.isShown() || !view.isEnabled()) {
            throw new AssertionError("cannot tap " + view + " (shown " + view.isShown() + ", enabled " + view.isEnabled() + ")");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no request spinner shows, so no reply of this test arrives in the next one. */
    public static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 3000);
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the home grid appear (HomeFragment shows it after 700 ms), scrolls to the enabled tile showing this name, taps it and starts the screen it opens. */
    public static Activity tapTile(Activity home, String name) {
        GridView[] grid = new GridView[1];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!waitFor(() -> (grid[0] = first(home.getWindow().getDecorView(), GridView.class)) != null && grid[0].isShown()
                && grid[0].getChildCount() > 0, 5000)) {
            throw new AssertionError("home grid not shown");
        }
        for (int position = 0; position < grid[0].getCount(); position++) {
            if (texts(grid[0].getAdapter().getView(position, null, grid[0])).contains(name) && grid[0].getAdapter().isEnabled(position)) {
                int shown = position;
                grid[0].setSelection(shown);
                waitFor(() -> shown >= grid[0].getFirstVisiblePosition() && shown <= grid[0].getLastVisiblePosition(), 2000);
                grid[0].performItemClick(grid[0].getChildAt(shown - grid[0].getFirstVisiblePosition()), shown, grid[0].getItemIdAtPosition(shown));
                return next(home, 5000);
            }
        }
        throw new AssertionError("no tile " + name + " in " + texts(grid[0]));
    }

    /** The first view of this type under the root, or null. */
    public static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown child of the list that shows this text (a device row), or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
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
