/*
 * Checks the energy settings screen opened from the info tab: target rows, their computed cost,
 * the alarm time and the notify radios. Each test sets home through InfoMenu.infoTab, and open
 * reuses it to start the screen again and settle it. Each reopen therefore shows what was last
 * saved on driver.server. Leaving with unsaved edits must raise energy_unsaved_exit, and saving
 * raises energy_saved.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewEnergyActivityTest {
    private AppDriver driver;
    /**
     * Must be set by the test before open is called; every reopen goes through this same home
     * screen.
     */
    private HomeMainActivity home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private Activity open() {
        Activity screen = InfoMenu.item(home, R.id.energyMenu);
        InfoMenu.settle();
        return screen;
    }

    private static EditText value(Activity screen, int row) {
        // row picks a child of energy_target_layout; index 0 is the 전기(kWh) row in this data.
        return ((LinearLayout) screen.findViewById(R.id.energy_target_layout)).getChildAt(row).findViewById(R.id.energy_row_value);
    }

    private static String alarm(Activity screen) {
        return ((TextView) screen.findViewById(R.id.energy_alarm_time_text)).getText().toString();
    }

    @Test
    public void targetsAndAlarmAreEditedSavedAndGuardedOnExit() {
        home = InfoMenu.infoTab(driver);
        Activity screen = open();
        assertEquals(List.of("전기(kWh)", "300", "36,150원", "수도(㎥)", "12", "9,600원"), AppDriver.texts(screen.findViewById(R.id.energy_target_layout)));
        assertEquals("오후 6시", alarm(screen));
        assertTrue(((RadioButton) screen.findViewById(R.id.energy_notify_on_radio)).isChecked());

        value(screen, 0).setText("250");
        // The cost updates as soon as the value is typed, with no save: 36,150원 for 300 is 120.5
        // per unit, so 250 gives 30,125원.
        assertEquals("30,125원", AppDriver.texts(screen.findViewById(R.id.energy_target_layout)).get(2));
        AppDriver.tap(screen.findViewById(R.id.energy_back_button));
        // Answering the unsaved-exit popup finishes the screen, and the next open shows 300, so
        // the edit was dropped.
        InfoMenu.answer(screen.getString(R.string.energy_unsaved_exit));
        assertTrue(screen.isFinishing());

        screen = open();
        assertEquals("300", value(screen, 0).getText().toString());
        value(screen, 0).setText("250");
        AppDriver.tap(screen.findViewById(R.id.energy_alarm_time_layout));
        // The alarm picker is a dialog; alarm_time_21_button sets the time to 오후 9시.
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alarm_time_21_button));
        assertEquals("오후 9시", alarm(screen));
        AppDriver.tap(screen.findViewById(R.id.energy_save_button));
        InfoMenu.answer(screen.getString(R.string.energy_saved));
        AppDriver.tap(screen.findViewById(R.id.energy_back_button));
        assertTrue(screen.isFinishing());

        screen = open();
        assertEquals("250", value(screen, 0).getText().toString());
        assertEquals("오후 9시", alarm(screen));
        // Turning notify off hides energy_target_layout; after save and reopen, energy_time_layout
        // is hidden as well.
        AppDriver.tap(screen.findViewById(R.id.energy_notify_off_radio));
        assertFalse(((RadioButton) screen.findViewById(R.id.energy_notify_on_radio)).isChecked());
        assertFalse(screen.findViewById(R.id.energy_target_layout).isShown());
        AppDriver.tap(screen.findViewById(R.id.energy_save_button));
        InfoMenu.answer(screen.getString(R.string.energy_saved));
        AppDriver.tap(screen.findViewById(R.id.energy_back_button));
        assertTrue(screen.isFinishing());

        screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.energy_notify_off_radio)).isChecked());
        assertFalse(screen.findViewById(R.id.energy_time_layout).isShown());
    }

    @Test
    public void targetSavedThenNotifyTurnedOffOnTheSameScreenKeepsTheSavedTarget() {
        home = InfoMenu.infoTab(driver);
        Activity screen = open();
        value(screen, 0).setText("250");
        AppDriver.tap(screen.findViewById(R.id.energy_save_button));
        InfoMenu.answer(screen.getString(R.string.energy_saved));
        // Notify is switched off and saved on the same screen where the target was already saved,
        // so the reopen must show 250 rather than the value the screen first loaded.
        AppDriver.tap(screen.findViewById(R.id.energy_notify_off_radio));
        AppDriver.tap(screen.findViewById(R.id.energy_save_button));
        InfoMenu.answer(screen.getString(R.string.energy_saved));
        AppDriver.tap(screen.findViewById(R.id.energy_back_button));
        assertTrue(screen.isFinishing());

        screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.energy_notify_off_radio)).isChecked());
        assertEquals("250", value(screen, 0).getText().toString());
    }
}
