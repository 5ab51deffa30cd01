package com.kd.One.Info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dialog.LoadingDialog;
import dialog.MessageDialog;
import testing.AppDriver;

/** Opens an info screen the way a user does: home, the info tab, then the menu item. */
final class InfoMenu {
    private InfoMenu() {
    }

    static Activity open(AppDriver driver, int menuItem) {
        return item(infoTab(driver), menuItem);
    }

    /** Home with the info tab shown. */
    static HomeMainActivity infoTab(AppDriver driver) {
        HomeMainActivity home = driver.home();
        settle();
        AppDriver.tap(home.findViewById(R.id.navDevice));
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens home opened by itself (the first start's permission request)
        }
        return home;
    }

    /** Taps the menu item of the info tab and returns the screen it opens. */
    static Activity item(HomeMainActivity home, int menuItem) {
        AppDriver.tap(home.findViewById(menuItem));
        Activity screen = AppDriver.next(home, 5000);
        if (screen == null) {
            throw new AssertionError("menu item opened nothing: " + AppDriver.shownMessageText());
        }
        return screen;
    }

    /** Waits until no request is pending and lets the screen's short timers run. */
    static void settle() {
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until the list shows this many rows. */
    static boolean rows(ListView list, int count) {
        return AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == Math.min(count, list.getLastVisiblePosition() + 1 - list.getFirstVisiblePosition()), 5000);
    }

    /** Waits for a popup showing this message (other screens' popups aside) and returns it, or null. */
    static MessageDialog message(String text) {
        MessageDialog[] found = new MessageDialog[1];
        AppDriver.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof MessageDialog && d.isShowing()
                        && text.equals(((TextView) d.findViewById(R.id.dialog_message)).getText().toString())) {
                    found[0] = (MessageDialog) d;
                    return true;
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /** Waits for the popup with this message and taps its button (the right one of two). */
    static void answer(String text) {
        MessageDialog popup = message(text);
        if (popup == null) {
            throw new AssertionError("no popup " + text + "; shown: " + AppDriver.shownMessageText());
        }
        AppDriver.tap(popup.findViewById(popup.findViewById(R.id.dialog_button).isShown() ? R.id.dialog_button : R.id.dialog_right_button));
    }
}
