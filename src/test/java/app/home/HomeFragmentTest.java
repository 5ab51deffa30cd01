/*
 * Robolectric tests of the home screen against the local server held by AppDriver. The app changes
 * that server's state JSON, and its requests list records each call as a path and body pair. setUp
 * starts home, waits for the mode-list request and lets the delayed grid layout run, so every test
 * begins with tiles laid out. The tests tap tiles, cards and quick modes, then check the started
 * activity, the shown text, the sent request or the stored household state.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.kd.One.Main.FirebasePopupActivity;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.Main.NewWeatherDetailActivity;
import com.kd.One.R;
import com.kd.One.mode.ModeMainActivity;
import com.kd.One.naviencall.GuardListActivity;
import com.kd.One.naviencall.NavienCallHomeViewActivity;
import com.kd.One.sip.SmartHomeviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.MessageDialog;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppDriver driver;
    private HomeMainActivity home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        home = driver.home();
        // Waits up to 5000 ms for home to ask for the mode list. r[0] of each recorded request is
        // its path.
        AppDriver.waitFor(() -> driver.server.requests.stream().anyMatch(r -> r[0].equals("/device/mode-list")), 5000);
        // the grid is sized and shown 700 ms after the tab is built
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void deviceTilesOpenTheirScreens() {
        // The first GridView under the decor view is taken as the device tile grid.
        GridView grid = AppDriver.first(home.getWindow().getDecorView(), GridView.class);
        List<String> opened = new ArrayList<>();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request of the first start
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            grid.performItemClick(tile, i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            // Tiles that open a bottom sheet instead, as confirmTile uses for the security,
            // elevator and doorlock tiles, start no activity and are left out.
            if (started != null) {
                String type = started.getStringExtra("type");
                // Each entry joins the tile's first text, the short class name and any "type"
                // extra, e.g. "가스밸브>.Control.NewGasActivity:gasValve". The extra tells apart tiles
                // that share one screen.
                opened.add(AppDriver.texts(tile).get(0) + ">" + started.getComponent().getShortClassName() + (type == null ? "" : ":" + type));
            }
        }
        assertEquals(Arrays.asList("조명>.Control.NewLightActivity", "가스밸브>.Control.NewGasActivity:gasValve",
                "인덕션>.Control.NewGasActivity:induction", "일괄소등>.Control.NewBlockActivity", "조명타이머>.Control.NewTacLightActivity",
                "에어컨>.Control.NewCoolingActivity", "난방>.Control.NewHeatingActivity", "대기전력>.Control.NewPowerActivity",
                "스마트 콘센트>.Control.IotPowerSocketActivity", "공기질>.Control.NewAirInfoActivity",
                "공기질>.Control.EnvironmentDetectActivity"), opened);
    }

    @Test
    public void securityTileSetsTheSecurityMode() {
        TextView status = home.findViewById(R.id.tv_security_status);
        // The initial status text comes from the household state. After confirming, both the text
        // and Secure_Mode must change.
        assertEquals("방범 해제", status.getText().toString());
        confirmTile("방범", "설정");
        assertTrue(AppDriver.waitFor(() -> status.getText().toString().equals("방범 설정"), 5000));
        assertEquals("1", household().get("Secure_Mode").getAsString());
    }

    @Test
    public void elevatorTileCallsTheElevator() {
        confirmTile("엘리베이터", "호출");
        assertTrue(AppDriver.waitFor(() -> "엘리베이터를 호출했습니다".equals(AppDriver.shownMessageText()), 5000));
        assertEquals("Called", household().get("Elevator").getAsString());
    }

    @Test
    public void doorlockOpensOnlyWithTheIssuedAuthCode() {
        confirmTile("도어락", "열기");
        // The doorlock first shows a message dialog with an input field, and its text begins with
        // the household's issued auth code.
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownMessage() != null && AppDriver.shownMessage().findViewById(R.id.dialog_input) != null, 5000));
        MessageDialog auth = AppDriver.shownMessage();
        String code = household().get("Auth_Code").getAsString();
        assertTrue(AppDriver.shownMessageText().startsWith(code));
        ((EditText) auth.findViewById(R.id.dialog_input)).setText(code.equals("0000") ? "1111" : "0000");
        AppDriver.tap(auth.findViewById(R.id.dialog_right_button));
        assertEquals("비밀번호를 다시 입력해주세요.", ShadowToast.getTextOfLatestToast());
        // A wrong code must leave the dialog open for another try and show only a toast.
        assertTrue(auth.isShowing());

        ((EditText) auth.findViewById(R.id.dialog_input)).setText(code);
        AppDriver.tap(auth.findViewById(R.id.dialog_right_button));
        assertTrue(AppDriver.waitFor(() -> "문이 열렸습니다".equals(AppDriver.shownMessageText()), 5000));
        // The open command must be the last request sent: a control call naming device type 1405
        // with status Open.
        String[] open = driver.server.requests.get(driver.server.requests.size() - 1);
        assertEquals("/device/control", open[0]);
        assertTrue(open[1].contains("\"Device_Type\":\"1405\"") && open[1].contains("\"Status\":\"Open\""));
    }

    @Test
    public void weatherModeAndGuardCardsOpenTheirScreens() {
        AppDriver.tap(home.findViewById(R.id.btn_mode));
        // The mode and guard cards start their screens at once, so each intent is read straight
        // off the queue.
        assertEquals(ModeMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppDriver.tap(home.findViewById(R.id.btn_guard));
        assertEquals(GuardListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppDriver.tap(home.findViewById(R.id.layout_weather_card));
        // The weather card's screen is awaited for up to 3000 ms and must show the reading 12.5℃.
        Activity weather = AppDriver.next(home, 3000);
        assertTrue(weather instanceof NewWeatherDetailActivity);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(weather.getWindow().getDecorView()).contains("12.5℃"), 5000));
    }

    @Test
    public void weatherPanelShowsASingleReading() {
        // Dropping the second weather entry before a new home starts leaves the panel only one
        // reading, which must still show 12.5℃.
        driver.server.state.getAsJsonArray("weather").remove(1);
        HomeMainActivity single = driver.home();
        TextView temperature = single.findViewById(R.id.tv_temp_value);
        assertTrue(AppDriver.waitFor(() -> temperature.getText().toString().equals("12.5℃"), 5000));
    }

    @Test
    public void quickModeRunsTheChosenMode() {
        // Quick mode pages live in the ViewPager's inner RecyclerView. The first page's nested
        // RecyclerView holds the quickModeList rows, which are searched for the row labelled "취침".
        View page = AppDriver.first(home.findViewById(R.id.vp_quick_mode), androidx.recyclerview.widget.RecyclerView.class);
        View sleep = AppDriver.row((android.view.ViewGroup) AppDriver.first(page, androidx.recyclerview.widget.RecyclerView.class)
                .findViewById(R.id.quickModeList), "취침");
        AppDriver.tap(sleep.findViewById(R.id.quickModeSelect));
        // Success means the server marks a mode as running, and the last request must be the
        // quick-mode call.
        assertTrue(AppDriver.waitFor(() -> driver.server.state.has("modeRunning"), 5000));
        String[] run = driver.server.requests.get(driver.server.requests.size() - 1);
        assertEquals("/device/quick-mode", run[0]);
    }

    @Test
    public void pushExtrasOfTheLaunchAreForwarded() {
        // A launch with a "message" extra opens the push popup showing that text. Tapping its
        // button must finish the popup.
        HomeMainActivity pushed = driver.home(new Intent().putExtra("message", "택배가 도착했습니다"));
        Activity popup = AppDriver.next(pushed, 5000);
        assertTrue(popup instanceof FirebasePopupActivity);
        assertEquals("택배가 도착했습니다", AppDriver.shownMessageText());
        AppDriver.tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));
        assertTrue(popup.isFinishing());

        assertEquals(NavienCallHomeViewActivity.class.getName(), forwarded(new Intent().putExtra("call_info", "{}")).getComponent().getClassName());
        // pushType "1" leads to the smart home view screen, and the password extra is passed on to
        // it.
        Intent homeView = forwarded(new Intent().putExtra("pushType", "1").putExtra("pushPw", "1234"));
        assertEquals(SmartHomeviewActivity.class.getName(), homeView.getComponent().getClassName());
        assertEquals("1234", homeView.getStringExtra("pushPw"));
    }

    /** The screen home opens for a launch with these extras (as the launcher hands them on). */
    private Intent forwarded(Intent extras) {
        HomeMainActivity pushed = AppDriver.start(HomeMainActivity.class, extras);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand back the intent. Intents with no component
        // are popped and skipped until an explicit one arrives or 5000 ms pass.
        AppDriver.waitFor(() -> (started[0] = shadowOf(pushed).getNextStartedActivity()) != null && started[0].getComponent() != null, 5000);
        return started[0];
    }

    /** Taps the tile and confirms its bottom sheet with the button showing this label. */
    private void confirmTile(String name, String button) {
        GridView grid = AppDriver.first(home.getWindow().getDecorView(), GridView.class);
        View tile = AppDriver.row(grid, name);
        int position = grid.indexOfChild(tile);
        grid.performItemClick(tile, position, position);
        BottomSheetDialog sheet = null;
        // Keeps the last showing bottom sheet among every dialog shown so far, since earlier
        // dialogs stay in that list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing()) {
                sheet = (BottomSheetDialog) d;
            }
        }
        assertNotNull(sheet);
        TextView ok = sheet.findViewById(R.id.btn_dialog_ok);
        assertEquals(button, ok.getText().toString());
        AppDriver.tap(ok);
    }

    private JsonObject household() {
        // The household under test is homes.tester in the server state.
        return driver.server.state.getAsJsonObject("homes").getAsJsonObject("tester");
    }
}
