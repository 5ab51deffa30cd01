/*
 * Robolectric tests of the menus behind the home screen's More tab: user info change, push
 * settings, version check, information and terms. setUp reaches home, taps navMore and drains the
 * activities already started. Each test then opens one menu with open(), acts on that screen, and
 * checks the server's account or push settings. account() reads the tester account from the
 * server's live state, so reads made after a save see the change.
 */
package com.kd.One.MyPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kd.One.Login.AgreeActivity;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.network.CodecUtil;
import app.network.HomeNetPrefs;
import standin.AccountRoutes;
import standin.HomeNetServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    private AppDriver driver;
    private HomeMainActivity home;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        home = driver.home();
        AppDriver.tap(home.findViewById(R.id.navMore));
        // Draining every queued start leaves later getNextStartedActivity calls, as in
        // informationAndTermsOpen, seeing only the starts the test itself causes.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request of the first start
        }
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void userInfoChangeNeedsMatchingPasswordsAndSavesTheChange() {
        Activity info = open(R.id.userInfoChangeMenu);
        EditText lobby = info.findViewById(R.id.lobbyPasswordEdit);
        // The lobby password 1234 comes from the server, so its arrival shows the screen has
        // loaded.
        assertTrue(AppDriver.waitFor(() -> lobby.getText().toString().equals("1234"), 5000));
        ((EditText) info.findViewById(R.id.newPasswordEdit)).setText("Abcdefgh1!");
        ((EditText) info.findViewById(R.id.confirmPasswordEdit)).setText("Abcdefgh2!");
        ((EditText) info.findViewById(R.id.nameEdit)).setText("01099998888");
        // The value typed into nameEdit is what the server then stores as Smart_Phone, as the
        // check below shows.
        AppDriver.tap(info.findViewById(R.id.userInfoConfirmButton));
        // No wait is needed because the check runs on the tap itself; a confirmation that differs
        // gets the same format message.
        assertEquals("비밀번호 형식이 올바르지 않습니다", AppDriver.shownMessageText());
        AppDriver.tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));

        ((EditText) info.findViewById(R.id.confirmPasswordEdit)).setText("Abcdefgh1!");
        AppDriver.tap(info.findViewById(R.id.userInfoConfirmButton));
        assertTrue(AppDriver.waitFor(() -> account().get("Smart_Phone").getAsString().equals("01099998888"), 5000));
        // The server keeps the password in CodecUtil-encoded form.
        assertEquals(CodecUtil.encode("Abcdefgh1!"), account().get("User_Pw").getAsString());
        // the screen keeps the new password once the reply has come back, then closes a second later
        assertTrue(AppDriver.waitFor(() -> CodecUtil.encode("Abcdefgh1!").equals(new HomeNetPrefs(info).getDecrypted("userPw")), 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(info.isFinishing());
    }

    @Test
    public void aWeakPasswordTypedTwiceIsNotSent() {
        Activity info = open(R.id.userInfoChangeMenu);
        EditText lobby = info.findViewById(R.id.lobbyPasswordEdit);
        assertTrue(AppDriver.waitFor(() -> lobby.getText().toString().equals("1234"), 5000));
        // Kept to show below that the rejected password never replaced the stored one.
        String saved = account().get("User_Pw").getAsString();
        ((EditText) info.findViewById(R.id.newPasswordEdit)).setText("abcd1234");
        ((EditText) info.findViewById(R.id.confirmPasswordEdit)).setText("abcd1234");
        // abcd1234 has no capital letter or symbol and is refused, while Abcdefgh1! in the first
        // test is accepted.
        AppDriver.tap(info.findViewById(R.id.userInfoConfirmButton));
        assertEquals("비밀번호 형식이 올바르지 않습니다", AppDriver.shownMessageText());
        assertEquals(saved, account().get("User_Pw").getAsString());
    }

    @Test
    public void pushSettingsAreLoadedAndSaved() {
        Activity push = open(R.id.pushSettingMenu);
        Switch emergency = push.findViewById(R.id.emergencyPushSwitch);
        Switch car = push.findViewById(R.id.carInoutPushSwitch);
        // The emergency switch turning on marks the settings as loaded.
        assertTrue(AppDriver.waitFor(emergency::isChecked, 5000));
        assertFalse(car.isChecked());
        AppDriver.tap(car);
        AppDriver.tap(push.findViewById(R.id.pushSaveButton));
        assertTrue(AppDriver.waitFor(() -> "저장되었습니다".equals(AppDriver.shownMessageText()), 5000));
        JsonObject saved = driver.server.state.getAsJsonObject("pushSettings").getAsJsonObject("tester");
        assertEquals("Y", saved.get("Car_Inout_Push").getAsString());
        assertEquals("Y", saved.get("Emergency_Push").getAsString());
        // Car flips to Y, emergency keeps its loaded Y, and park location stays N.
        assertEquals("N", saved.get("Park_Location_Push").getAsString());
    }

    @Test
    public void pushSettingsWithoutAListShowTheError() {
        // The push list route replies through HomeNetServer.error with OK and an empty text, which
        // the screen reports as a network problem.
        driver.server.route("/info/push-list", true, body -> HomeNetServer.error(HomeNetServer.OK, ""));
        open(R.id.pushSettingMenu);
        assertTrue(AppDriver.waitFor(() -> "네트워크 연결을 확인해 주세요".equals(AppDriver.shownMessageText()), 5000));
    }

    @Test
    public void versionCheckComparesWithTheLatestVersion() {
        Activity version = open(R.id.versionCheckMenu);
        TextView latest = version.findViewById(R.id.latestVersionText);
        // 4.14.04 is the server's latest version, and with it the update button stays disabled.
        assertTrue(AppDriver.waitFor(() -> latest.getText().toString().endsWith("4.14.04"), 5000));
        assertFalse(version.findViewById(R.id.updateButton).isEnabled());
    }

    @Test
    public void informationAndTermsOpen() {
        Activity information = open(R.id.informationMenu);
        AppDriver.tap(information.findViewById(R.id.infoBackButton));
        assertTrue(information.isFinishing());

        AppDriver.tap(home.findViewById(R.id.agreeMenu));
        // The terms screen is started straight from home, so the started-intent queue is read
        // instead of waiting with AppDriver.next.
        assertEquals(AgreeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity open(int menu) {
        // Returns the activity that the menu tap starts, waiting up to 5000 ms for it.
        AppDriver.tap(home.findViewById(menu));
        return AppDriver.next(home, 5000);
    }

    private JsonObject account() {
        return AccountRoutes.account(driver.server, "tester");
    }
}
