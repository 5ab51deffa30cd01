/*
 * Drives each device screen through its home tile with Robolectric, using an AppDriver that each
 * test creates and then stops. A test calls open to tap a tile and wait for a named row, then
 * calls tap to press a control in a row. tap counts the /device/list requests recorded by
 * driver.server and waits until one more arrives and no LoadingDialog is showing, so each
 * assertion reads the row rebuilt after that reload. Tests that need other data edit
 * driver.server.state before opening, through device, removeDevices or keepGas, and active,
 * checked, text and litSteps read a row's widgets.
 */
package com.kd.One.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.resources.ColorRes;
import dialog.LoadingDialog;
import testing.AppDriver;

/** Each device screen opened from its home tile: the list, its controls, and the list again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Created anew before each test and stopped after it, so server state and the request log do
     * not carry over between tests.
     */
    private AppDriver driver;
    /**
     * Set by open, and read by row, tap and active, so open must run before any of them.
     */
    private Activity screen;
    private ViewGroup list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the screen of this home tile and waits for its list to show the row. */
    private void open(String tile, int listId, String row) {
        screen = AppDriver.tapTile(driver.home(), tile);
        assertNotNull(screen);
        list = screen.findViewById(listId);
        // On a timeout, the failure message lists every text in the window, showing what the
        // screen rendered instead of the row.
        assertTrue(AppDriver.texts(screen.getWindow().getDecorView()).toString(), waitFor(() -> row(row) != null));
    }

    /**
     * Searches the list that open stored; it returns null when no row has the text, as the
     * refused-control test asserts.
     */
    private View row(String text) {
        return AppDriver.row(list, text);
    }

    /** Taps the view of the row, waits for the list that follows the control and returns the row as shown then. */
    private View tap(String text, int viewId) {
        // The count is taken before the tap so the wait below can tell a new /device/list request
        // from the ones already made by open or by earlier taps.
        int lists = lists();
        AppDriver.tap(row(text).findViewById(viewId));
        // One check covers both a request beyond the count and every LoadingDialog being closed;
        // "no reload" is the message when AppDriver.waitFor gives up.
        assertTrue("no reload", waitFor(() -> lists() > lists && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof LoadingDialog && d.isShowing())));
        // A further 50 ms of main-looper time lets the refreshed rows lay out before the row is
        // looked up again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return row(text);
    }

    /** Waits letting frames pass too, so lists that lay out their rows (RecyclerView) draw them. */
    private static boolean waitFor(BooleanSupplier condition) {
        // Each poll advances the main looper by 16 ms before checking, so posted tasks and frame
        // callbacks run between checks; the result is false when the 5000 limit passes.
        return AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        }, 5000);
    }

    private int lists() {
        // Takes the same lock on driver.server that removeDevices holds while it edits state.
        synchronized (driver.server) {
            // Only entries whose first element equals /device/list are counted.
            return (int) driver.server.requests.stream().filter(r -> r[0].equals("/device/list")).count();
        }
    }

    /**
     * The cast is unchecked: the id must name a TextView inside that view, or this throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lightsSwitchPerLightAndGroupAndDim() {
        open("조명", R.id.B4, "거실등");
        // The count starts at 3, becomes 4 after the reload that follows the E2 tap, and returns
        // to 3 after D2.
        assertEquals(3, litSteps(row("거실등")));
        assertEquals(4, litSteps(tap("거실등", R.id.E2)));
        assertEquals(3, litSteps(tap("거실등", R.id.D2)));
        assertEquals("켜짐", text(tap("주방등", R.id.t7), R.id.ua));
        // The group tap itself is not checked on the tapped row; its effect is read on the member
        // 안방등 and on the group row after the same reload.
        tap("그룹 2 일괄제어", R.id.t7);
        assertEquals("꺼짐", text(row("안방등"), R.id.ua));
        assertEquals("꺼짐", text(row("그룹 2 일괄제어"), R.id.ua));
    }

    @Test
    public void aLightWhoseNameHoldsTheGroupLabelSwitchesOnlyItself() {
        // Renames 주방등 in the server state before open so that its name contains 일괄제어; the later
        // check on 거실등 shows this light was not handled as a group row.
        device("주방등").addProperty("Device_Remark", "주방 일괄제어등");
        open("조명", R.id.B4, "주방 일괄제어등");
        tap("거실등", R.id.t7);
        assertEquals("켜짐", text(tap("주방 일괄제어등", R.id.t7), R.id.ua));
        assertEquals("꺼짐", text(row("거실등"), R.id.ua));
    }

    @Test
    public void heatingSwitchesPerRoomAndGroupAndSetsTheTargetTemperature() {
        open("난방", R.id.recycler_view, "난방 1");
        // A plain tap on 난방 1 is followed by a wait for the 안방 row rather than by tap(), since no
        // /device/list reload is awaited here.
        AppDriver.tap(row("난방 1"));
        assertTrue(waitFor(() -> row("안방") != null));
        assertTrue(active(tap("거실", R.id.secondButton), R.id.secondButton));
        assertTrue(active(tap("거실", R.id.thirdButton), R.id.thirdButton));
        // The two plusButton presses go through AppDriver.tap without waiting for a reload; the
        // submit tap then waits for one, after which itemQuantity reads 25.0.
        AppDriver.tap(row("거실").findViewById(R.id.plusButton));
        AppDriver.tap(row("거실").findViewById(R.id.plusButton));
        assertEquals("25.0", text(tap("거실", R.id.submit), R.id.itemQuantity));
        // Group buttons must also turn active on the member 안방, and firstButton tapped on 안방 must
        // turn inactive on both the room row and the group row.
        assertTrue(active(tap("그룹 1 일괄제어", R.id.firstButton), R.id.firstButton));
        assertTrue(active(row("안방"), R.id.firstButton));
        assertTrue(active(tap("그룹 1 일괄제어", R.id.thirdButton), R.id.thirdButton));
        assertTrue(active(row("안방"), R.id.thirdButton));
        assertFalse(active(tap("안방", R.id.firstButton), R.id.firstButton));
        assertFalse(active(row("그룹 1 일괄제어"), R.id.firstButton));
    }

    @Test
    public void coolingSwitchesStepsTemperaturesAndAppliesThem() {
        open("에어컨", R.id.coolingList, "거실 에어컨");
        // tempDownButton is pressed without a reload; applyButton then sends the value, and the
        // reloaded row shows 23.5.
        AppDriver.tap(row("거실 에어컨").findViewById(R.id.tempDownButton));
        assertEquals("23.5", text(tap("거실 에어컨", R.id.applyButton), R.id.settingTemp));
        assertTrue(checked(tap("안방 에어컨", R.id.itemSwitch), R.id.itemSwitch));
        AppDriver.tap(row("안방 에어컨").findViewById(R.id.tempUpButton));
        assertEquals("27.0", text(tap("안방 에어컨", R.id.applyButton), R.id.settingTemp));
        assertFalse(checked(tap("일괄제어", R.id.itemSwitch), R.id.itemSwitch));
        // Switching the 일괄제어 row off is checked on both air conditioners: neither itemSwitch may
        // stay checked.
        assertFalse(checked(row("거실 에어컨"), R.id.itemSwitch) || checked(row("안방 에어컨"), R.id.itemSwitch));
    }

    @Test
    public void coolingListsAnAirConditionerThatReportsNoHalfSteps() {
        // Removing Float from the Status of 거실 에어컨 before open must still leave that row listed,
        // and its target must step to 23.0 without a reload while 안방 에어컨 shows 26.
        device("거실 에어컨").getAsJsonObject("Status").remove("Float");
        open("에어컨", R.id.coolingList, "안방 에어컨");
        AppDriver.tap(row("거실 에어컨").findViewById(R.id.tempDownButton));
        assertEquals("23.0", text(row("거실 에어컨"), R.id.settingTemp));
        assertEquals("26", text(row("안방 에어컨"), R.id.settingTemp));
    }

    @Test
    public void ventilatorSetsPowerAndWindPerDeviceAndPowerForItsGroup() {
        driver.server.state.getAsJsonObject("install").getAsJsonObject("Device").addProperty("Tac_Light", "N");
        open("환기", R.id.container, "거실 환기");
        assertEquals("자동", text(row("안방 환기"), R.id.textview_auto));
        assertFalse(row("안방 환기").findViewById(R.id.radio_level_3).isEnabled());
        // The level radio is picked without a reload; button_control sends it, and after the
        // reload textview_highest reads 강.
        AppDriver.tap(row("거실 환기").findViewById(R.id.radio_level_3));
        assertEquals("강", text(tap("거실 환기", R.id.button_control), R.id.textview_highest));
        assertEquals("꺼짐", text(tap("안방 환기", R.id.switch_status), R.id.textview_on));
        // The first tap on the 전체 switch turns every member to 꺼짐; the second turns them back to
        // 켜짐, including 안방 환기, which had been switched off on its own.
        assertEquals("꺼짐", text(tap("전체", R.id.switch_status), R.id.textview_on));
        assertEquals("꺼짐", text(row("거실 환기"), R.id.textview_on));
        assertEquals("켜짐", text(tap("전체", R.id.switch_status), R.id.textview_on));
        assertEquals("켜짐", text(row("안방 환기"), R.id.textview_on));
    }

    @Test
    public void tacLightSetsWindModeAndPowerPerDevice() {
        open("조명타이머", R.id.linearlayout_newtaclight_main, "거실 환기");
        // Picking radio 4 triggers no reload; only apply does, and the reloaded row must still
        // show radio 4 checked.
        AppDriver.tap(row("거실 환기").findViewById(R.id.radiobutton_row_newtac_device_4));
        assertTrue(checked(tap("거실 환기", R.id.button_row_newtac_device_apply), R.id.radiobutton_row_newtac_device_4));
        View auto = tap("거실 환기", R.id.button_row_newtac_device_auto);
        // After auto, radio 1 must be checked and radio 2 disabled; after pleasant on 안방 환기, that
        // row's radio 2 must be enabled.
        assertTrue(checked(auto, R.id.radiobutton_row_newtac_device_1) && !auto.findViewById(R.id.radiobutton_row_newtac_device_2).isEnabled());
        assertTrue(tap("안방 환기", R.id.button_row_newtac_device_pleasant).findViewById(R.id.radiobutton_row_newtac_device_2).isEnabled());
        assertEquals("꺼짐", text(tap("안방 환기", R.id.switch_row_newtac_device), R.id.textview_row_newtac_device_status_text));
    }

    @Test
    public void tacLightKeepsEachDevicesModeWhenOneReportsNoMode() {
        // Removing Mode from the Status of the 전체 row must not change the device rows: radio 2
        // stays enabled on 거실 환기 and disabled on 안방 환기.
        device("전체").getAsJsonObject("Status").remove("Mode");
        open("조명타이머", R.id.linearlayout_newtaclight_main, "안방 환기");
        assertTrue(row("거실 환기").findViewById(R.id.radiobutton_row_newtac_device_2).isEnabled());
        assertFalse(row("안방 환기").findViewById(R.id.radiobutton_row_newtac_device_2).isEnabled());
    }

    @Test
    public void standbyPowerSwitchesSupplyAndAutoBlockPerOutletAndGroup() {
        open("대기전력", R.id.home_scrollView_deviceListLayout, "주방 콘센트");
        assertTrue(checked(tap("주방 콘센트", R.id.deviceSwitch), R.id.deviceSwitch));
        // Choosing deviceOnRadioButton on one member must also show as checked on the group row,
        // and the group's off choice must reach 거실 콘센트.
        assertTrue(checked(tap("거실 콘센트", R.id.deviceOnRadioButton), R.id.deviceOnRadioButton));
        assertTrue(checked(row("그룹 1 일괄제어"), R.id.deviceOnRadioButton));
        assertTrue(checked(tap("그룹 1 일괄제어", R.id.deviceOffRadioButton), R.id.deviceOffRadioButton));
        assertTrue(checked(row("거실 콘센트"), R.id.deviceOffRadioButton));
        // Switching the group off must clear deviceSwitch on both members, including 주방 콘센트, which
        // was switched on at the start.
        assertFalse(checked(tap("그룹 1 일괄제어", R.id.deviceSwitch), R.id.deviceSwitch));
        assertFalse(checked(row("거실 콘센트"), R.id.deviceSwitch) || checked(row("주방 콘센트"), R.id.deviceSwitch));
    }

    @Test
    public void iotSocketSwitchesAutoBlockOfAConnectedSocket() {
        open("스마트 콘센트", R.id.powerSocketList, "스마트 콘센트 1");
        assertEquals("120w", text(row("스마트 콘센트 1"), R.id.powerSocketLimit));
        assertFalse(row("스마트 콘센트 2").findViewById(R.id.powerSocketRadioOn).isEnabled());
        // The off and on radios are tapped in turn on the same socket, and each reload must show
        // the chosen radio checked.
        assertTrue(checked(tap("스마트 콘센트 1", R.id.powerSocketRadioOff), R.id.powerSocketRadioOff));
        assertTrue(checked(tap("스마트 콘센트 1", R.id.powerSocketRadioOn), R.id.powerSocketRadioOn));
    }

    @Test
    public void blockSwitchTurnsTheBreakerOffAndOnAgain() {
        open("일괄소등", R.id.blockList, "일괄소등 스위치");
        // Two taps on the same blockSwitch are checked in sequence: the first reload shows 꺼짐 and
        // the second 켜짐.
        assertEquals("꺼짐", text(tap("일괄소등 스위치", R.id.blockSwitch), R.id.blockState));
        assertEquals("켜짐", text(tap("일괄소등 스위치", R.id.blockSwitch), R.id.blockState));
    }

    @Test
    public void airInfoShowsTheIndoorSensor() {
        // Uses tapTile directly instead of open and waits for the window's airTemperature to read
        // 23.5.
        screen = AppDriver.tapTile(driver.home(), "공기질");
        assertTrue(waitFor(() -> "23.5".equals(text(screen.getWindow().getDecorView(), R.id.airTemperature))));
        assertEquals("45", text(screen.getWindow().getDecorView(), R.id.airHumidity));
        assertEquals(screen.getString(R.string.airLevel2), text(screen.getWindow().getDecorView(), R.id.airPm10Level));
    }

    @Test
    public void aRefusedControlReloadsWithoutTheDeviceAndAnEmptyListLeavesTheScreen() {
        open("조명", R.id.B4, "주방등");
        // Removes 주방등 from the server state while its row is still shown, so the next tap acts on
        // a device that state no longer holds; the reload must drop the row.
        removeDevices(d -> d.get("Device_Remark").getAsString().equals("주방등"));
        // The toast count is taken before the tap, so any toast raised by the refused control
        // makes the equality below fail.
        int toasts = ShadowToast.shownToastCount();
        tap("주방등", R.id.t7);
        assertNull(row("주방등"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Removes every device whose Device_Type is 1401, leaving the list empty after the next
        // reload; the screen must then show its message and finish once dialog_button is tapped.
        removeDevices(d -> d.get("Device_Type").getAsString().equals("1401"));
        tap("거실등", R.id.t7);
        assertEquals("등록된 조명이 없습니다", AppDriver.shownMessageText());
        AppDriver.tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gasValveTileClosesOneValveThenItsGroup() {
        // keepGas removes every 1402 device whose GasType differs from GasValve, so the tile lists
        // only the matching ones.
        keepGas("GasValve");
        open("가스밸브", R.id.container, "주방 가스밸브");
        assertEquals("차단", text(tap("주방 가스밸브", R.id.controlSwitch), R.id.statusText));
        // Closing one valve must leave the group row 전체 at 사용 중, and closing 전체 must then reach
        // 보일러 가스밸브.
        assertEquals("사용 중", text(row("전체"), R.id.statusText));
        assertEquals("차단", text(tap("전체", R.id.controlSwitch), R.id.statusText));
        assertEquals("차단", text(row("보일러 가스밸브"), R.id.statusText));
    }

    @Test
    public void inductionTileTurnsOffOneInductionThenItsGroup() {
        keepGas("Induction");
        open("인덕션", R.id.container, "주방 인덕션");
        assertEquals("차단", text(tap("주방 인덕션", R.id.controlSwitch), R.id.statusText));
        assertEquals("차단", text(tap("전체", R.id.controlSwitch), R.id.statusText));
        assertEquals("차단", text(row("아일랜드 인덕션"), R.id.statusText));
    }

    @Test
    public void hybridTileClosesTheValveThenTheInductionOfAHybridCooktop() {
        driver.server.state.getAsJsonObject("install").getAsJsonObject("Device").addProperty("Hybrid", "Y");
        open("하이브리드", R.id.container, "가스레인지 가스밸브");
        // After the controlSwitch reload the valve reads 차단 while hybridDescription still reads 사용
        // 중; after the inductionSwitch reload both inductionStatusText and hybridDescription read
        // 차단.
        View cooktop = tap("가스레인지 가스밸브", R.id.controlSwitch);
        assertEquals("차단", text(cooktop, R.id.statusText));
        assertEquals("사용 중", text(cooktop, R.id.hybridDescription));
        cooktop = tap("가스레인지 가스밸브", R.id.inductionSwitch);
        assertEquals("차단", text(cooktop, R.id.inductionStatusText));
        assertEquals("차단", text(cooktop, R.id.hybridDescription));
    }

    private boolean active(View row, int buttonId) {
        // The text color is compared with ColorRes.activeText, resolved through screen, which open
        // must already have set.
        return ((TextView) row.findViewById(buttonId)).getCurrentTextColor() == screen.getColor(ColorRes.activeText);
    }

    private static boolean checked(View row, int id) {
        // The id must name a CompoundButton, such as a switch or radio, or the cast throws.
        return ((CompoundButton) row.findViewById(id)).isChecked();
    }

    /** Drops the devices the condition picks from the stand-in's state. */
    private void removeDevices(Predicate<JsonObject> which) {
        // Holds the same lock as lists(); asList is a live view of the Gson array, so removeIf
        // removes the entries from the devices array itself.
        synchronized (driver.server) {
            driver.server.state.getAsJsonArray("devices").asList().removeIf(e -> which.test(e.getAsJsonObject()));
        }
    }

    /** The stand-in's state of the device with this remark. */
    private JsonObject device(String remark) {
        // Reads without the lock, and get() throws NoSuchElementException when no device has this
        // Device_Remark; the returned object is the one held in state, so edits to it change what
        // the screen later loads.
        return driver.server.state.getAsJsonArray("devices").asList().stream().map(e -> e.getAsJsonObject())
                .filter(d -> d.get("Device_Remark").getAsString().equals(remark)).findFirst().get();
    }

    private void keepGas(String gasType) {
        // Only entries with Device_Type 1402 are tested for GasType; every other device is kept.
        removeDevices(d -> d.get("Device_Type").getAsString().equals("1402") && !d.getAsJsonObject("Status").get("GasType").getAsString().equals(gasType));
    }

    private static int litSteps(View lightRow) {
        // Counts the children of E4 whose drawable Robolectric records as created from
        // R.drawable.a0; a row with three such images among its children gives 3, and every child
        // must be an ImageView or the cast fails.
        ViewGroup steps = lightRow.findViewById(R.id.E4);
        int lit = 0;
        for (int i = 0; i < steps.getChildCount(); i++) {
            lit += shadowOf(((ImageView) steps.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.a0 ? 1 : 0;
        }
        return lit;
    }
}
