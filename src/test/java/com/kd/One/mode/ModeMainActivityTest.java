/*
 * Robolectric tests of the mode screen reached from the home screen's mode button: its list of
 * modes, its weekly reservation tab, the editors for both, delete mode, and the refusals and
 * failure notice. openModes() brings up the screen and waits for a known row. row() finds a list
 * row by its text, scrolling because the list builds row views only near the visible part. Editors
 * are separate activities; after one finishes, AppDriver.returnResult hands its result back to the
 * mode screen, and the tests then wait for the list to show the change. requested() checks the
 * server's request log by path.
 */
package com.kd.One.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AppDriver.tap;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import dialog.LoadingDialog;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ModeMainActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Home, then the mode card, then the loaded mode screen. */
    private Activity openModes() {
        Activity home = driver.home();
        // The mode button may not be shown yet when home opens, so the test waits for it before
        // tapping.
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.btn_mode).isShown(), 5000));
        tap(home.findViewById(R.id.btn_mode));
        Activity modes = AppDriver.next(home, 5000);
        assertTrue(modes instanceof ModeMainActivity);
        // The 기상 row appearing marks the list as loaded from the server.
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.modeRecyclerView, "기상"), 5000));
        return modes;
    }

    /** Scrolls the list until a row shows the text; that row, or null. */
    private static View row(Activity screen, int listId, String text) {
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions are scrolled to one at a time, with a zero-length waitFor before each
            // search, so rows off the first screen can be found; an empty list or no match gives
            // null.
            list.scrollToPosition(i);
            AppDriver.waitFor(() -> true, 0);
            View row = AppDriver.row(list, text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static boolean hasRow(Activity screen, int listId, String text) {
        return row(screen, listId, text) != null;
    }

    private void confirmDialog() {
        // Taps the right button of the two popup buttons, which confirms the deletes in these
        // tests.
        tap(AppDriver.shownMessage().findViewById(R.id.dialog_right_button));
    }

    private boolean requested(String path) {
        // Matches the path anywhere in the log, so it cannot tell how often or when the request
        // was sent.
        return driver.server.requests.stream().anyMatch(r -> r[0].equals(path));
    }

    @Test
    public void listsModesAndDeletesAUserMode() {
        Activity modes = openModes();
        assertTrue(hasRow(modes, R.id.modeRecyclerView, "외출"));
        assertTrue(hasRow(modes, R.id.modeRecyclerView, "영화"));

        // deleteButton switches the list to delete mode, where tapping a row's title selects it
        // instead of opening its editor.
        tap(modes.findViewById(R.id.deleteButton));
        tap(row(modes, R.id.modeRecyclerView, "영화").findViewById(R.id.itemTitle));
        tap(modes.findViewById(R.id.deleteModeButton));
        confirmDialog();

        assertTrue(AppDriver.waitFor(() -> !hasRow(modes, R.id.modeRecyclerView, "영화"), 5000));
        assertTrue(requested("/device/mode-delete"));
        assertTrue(hasRow(modes, R.id.modeRecyclerView, "외출"));
        // Four rows remain after the delete.
        assertEquals(4, ((RecyclerView) modes.findViewById(R.id.modeRecyclerView)).getAdapter().getItemCount());
    }

    /** Opens the heating row of the mode editor, picks the temperature and confirms it. */
    private void setHeating(Activity editor, String from, String to) {
        tap(row(editor, R.id.device_list, "난방").findViewById(R.id.itemTitle));
        Activity setting = AppDriver.next(editor, 3000);
        assertTrue(setting instanceof ModeDeviceSettingActivity);
        View heating = row(setting, R.id.device_list, from);
        // If the starting temperature is not shown, the failure message lists the texts the list
        // does show.
        assertNotNull(AppDriver.texts(setting.findViewById(R.id.device_list)).toString(), heating);
        tap(heating);
        // The picker's root view is the sheet dialog's window, which holds the sheet's confirm
        // button.
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.number_picker).getRootView();
        NumberPicker picker = sheet.findViewById(R.id.number_picker);
        // The picker holds indexes into its displayed values, so the target text is turned into
        // its index; to must be one of those values.
        picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(to));
        tap(sheet.findViewById(R.id.confirm_button));
        // The first confirm closes the sheet; the second saves the device setting and finishes its
        // screen.
        tap(setting.findViewById(R.id.confirm_button));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void leavingADeviceSettingAfterFlippingASwitchAsksFirst() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.addModeButton));
        Activity editor = AppDriver.next(modes, 3000);
        tap(row(editor, R.id.device_list, "난방").findViewById(R.id.itemTitle));
        Activity setting = AppDriver.next(editor, 3000);
        // tv_btn_switch flips the switch of the heating row, which counts as an unsaved change.
        tap(row(setting, R.id.device_list, "22.0°").findViewById(R.id.tv_btn_switch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(setting.findViewById(R.id.back_button));
        assertEquals(setting.getString(R.string.unsaved_changes_message), AppDriver.shownMessageText());
        // The question keeps the screen open until it is answered.
        assertFalse(setting.isFinishing());
    }

    private void save(Activity modes, Activity editor) {
        tap(editor.findViewById(R.id.confirm_button));
        assertTrue(AppDriver.waitFor(editor::isFinishing, 5000));
        // The finished editor's result is handed to the mode screen, whose list then shows the
        // change.
        AppDriver.returnResult(modes, editor);
    }

    @Test
    public void addsAModeWithAHeatingSettingAndEditsIt() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.addModeButton));
        Activity editor = AppDriver.next(modes, 3000);
        assertTrue(editor instanceof ModeAddAndModifyActivity);
        ((EditText) editor.findViewById(R.id.mode_name_edit)).setText("독서");
        // 22.0° is the temperature a new mode starts with in this editor.
        setHeating(editor, "22.0°", "24.0°");
        save(modes, editor);
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.modeRecyclerView, "독서"), 5000));

        tap(row(modes, R.id.modeRecyclerView, "독서").findViewById(R.id.itemTitle));
        Activity edit = AppDriver.next(modes, 3000);
        EditText name = edit.findViewById(R.id.mode_name_edit);
        assertEquals("독서", name.getText().toString());
        // The edit screen starts from the saved 24.0°, showing that the first save kept the chosen
        // value.
        setHeating(edit, "24.0°", "25.5°");
        name.setText("독서실");
        save(modes, edit);

        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.modeRecyclerView, "독서실"), 5000));
        assertFalse(hasRow(modes, R.id.modeRecyclerView, "독서"));
        // The server stores the temperature as 25.5, without the degree sign shown on screen.
        assertTrue(driver.server.state.getAsJsonArray("modeInfos").toString().contains("\"Status\":\"25.5\""));
    }

    @Test
    public void addsEditsAndDeletesAWeeklyReservation() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.reservationTab));
        tap(modes.findViewById(R.id.addReservationButton));
        Activity add = AppDriver.next(modes, 3000);
        assertTrue(add instanceof ReservationAddAndModifyActivity);
        tap(add.findViewById(R.id.tv_SelectMode));
        ((Spinner) add.findViewById(R.id.mode_spinner)).setSelection(2);
        AppDriver.waitFor(() -> true, 0);
        View sunday = add.findViewById(R.id.tvBtnWeek01);
        // A weekday tap toggles, so Sunday is tapped only when it is not already selected; tapping
        // a preselected day would clear it.
        if (!sunday.isSelected()) {
            tap(sunday);
        }
        ((NumberPicker) add.findViewById(R.id.am_pm)).setValue(1);
        ((NumberPicker) add.findViewById(R.id.hour)).setValue(6);
        ((NumberPicker) add.findViewById(R.id.minute)).setValue(30);
        // am_pm 1 with hour 6 and minute 30 appears in the list as 오후 6:30.
        tap(add.findViewById(R.id.submit));
        assertTrue(AppDriver.waitFor(add::isFinishing, 5000));
        AppDriver.returnResult(modes, add);
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.reservationRecyclerView, "오후 6:30"), 5000));
        assertTrue(AppDriver.texts(row(modes, R.id.reservationRecyclerView, "오후 6:30")).contains("귀가"));

        // Outside delete mode, tapping a row's tv_toggle opens that row's editor.
        tap(row(modes, R.id.reservationRecyclerView, "오후 6:30").findViewById(R.id.tv_toggle));
        Activity edit = AppDriver.next(modes, 3000);
        ((NumberPicker) edit.findViewById(R.id.minute)).setValue(45);
        tap(edit.findViewById(R.id.submit));
        assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
        AppDriver.returnResult(modes, edit);
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.reservationRecyclerView, "오후 6:45"), 5000));

        tap(modes.findViewById(R.id.deleteButton));
        tap(row(modes, R.id.reservationRecyclerView, "오후 6:45").findViewById(R.id.tv_toggle));
        tap(modes.findViewById(R.id.deleteReservationButton));
        confirmDialog();
        assertTrue(AppDriver.waitFor(() -> requested("/device/weekly-delete") && !hasRow(modes, R.id.reservationRecyclerView, "오후 6:45"), 5000));
        // The reservation already on the server is left in place.
        assertTrue(hasRow(modes, R.id.reservationRecyclerView, "오전 7:00"));
    }

    @Test
    public void aReservationEditedAcrossARotationIsSavedInPlace() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.reservationTab));
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.reservationRecyclerView, "오전 7:00"), 5000));
        tap(row(modes, R.id.reservationRecyclerView, "오전 7:00").findViewById(R.id.tv_toggle));
        // recreate() rebuilds the edit screen the way a rotation would, before any change is made.
        Activity edit = AppDriver.nextController(modes, 3000).recreate().get();
        ((NumberPicker) edit.findViewById(R.id.minute)).setValue(15);
        tap(edit.findViewById(R.id.submit));
        assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
        AppDriver.returnResult(modes, edit);
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.reservationRecyclerView, "오전 7:15"), 5000));
        // 7:00 is gone, so the edit updated the reservation instead of adding a new one.
        assertFalse(hasRow(modes, R.id.reservationRecyclerView, "오전 7:00"));
    }

    @Test
    public void aReservationCheckedInDeleteModeIsDeletedAndTheSpinnerCloses() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.reservationTab));
        assertTrue(AppDriver.waitFor(() -> hasRow(modes, R.id.reservationRecyclerView, "오전 7:00"), 5000));
        tap(modes.findViewById(R.id.deleteButton));
        AppDriver.waitFor(() -> true, 0);
        // In delete mode, the row's cb_enabled checkbox selects it for deletion.
        tap(row(modes, R.id.reservationRecyclerView, "오전 7:00").findViewById(R.id.cb_enabled));
        tap(modes.findViewById(R.id.deleteReservationButton));
        confirmDialog();
        assertTrue(AppDriver.waitFor(() -> requested("/device/weekly-delete") && !hasRow(modes, R.id.reservationRecyclerView, "오전 7:00"), 5000));
        // No LoadingDialog may still be showing once the delete is done.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 3000));
    }

    @Test
    public void aModeWithoutNameOrAReservationWithoutModeIsRefusedUnsent() {
        Activity modes = openModes();
        tap(modes.findViewById(R.id.addModeButton));
        Activity editor = AppDriver.next(modes, 3000);
        tap(editor.findViewById(R.id.confirm_button));
        // The refusal shows at once on the tap, with no wait.
        assertEquals(editor.getString(R.string.mode_name_empty), AppDriver.shownMessageText());
        tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));
        tap(editor.findViewById(R.id.back_button));

        tap(modes.findViewById(R.id.reservationTab));
        tap(modes.findViewById(R.id.addReservationButton));
        Activity add = AppDriver.next(modes, 3000);
        tap(add.findViewById(R.id.submit));
        assertEquals(add.getString(R.string.msg_select_mode), AppDriver.shownMessageText());
        // Neither refusal sent a save request to the server.
        assertFalse(requested("/device/mode-setting") || requested("/device/weekly-setting"));
    }

    @Test
    public void anUnreachableServerShowsTheFailureNotice() {
        Activity home = driver.home();
        assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.btn_mode).isShown(), 5000));
        // Stopping the driver after home has loaded leaves the mode screen without a reachable
        // server.
        driver.stop();
        tap(home.findViewById(R.id.btn_mode));
        Activity modes = AppDriver.next(home, 5000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownMessage() != null, 5000));
        assertEquals(modes.getString(R.string.requestFailedMessage), AppDriver.shownMessageText());
    }
}
