/*
 * Robolectric tests of where the app lands on start, as IntroActivity routes by what is stored in
 * HomeNetPrefs and the saveconfig preferences, by the server's login and version replies, and by
 * the device build tags. Each test first writes preferences or edits driver.server.state, then
 * starts IntroActivity. launch() follows the screens it opens until one stays, and confirm() and
 * typeCode() answer the popups and code boxes on the way. Several checks read
 * driver.server.requests, whose entries hold the request path at index 0.
 */
package com.kd.One.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.network.HomeNetPrefs;
import dialog.MessageDialog;
import standin.AccountRoutes;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class IntroRoutingTest {
    private AppDriver driver;
    private HomeNetPrefs prefs;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // Built on the same application the app reads, so values written here before a launch are
        // the ones that launch sees.
        prefs = new HomeNetPrefs(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppDriver.settle();
        driver.stop();
    }

    /** Starts the launcher and follows the screens it opens by itself until one stays. */
    static Activity launch() {
        Activity screen = AppDriver.start(IntroActivity.class, new Intent());
        // Each pass waits up to 1500 ms for the current screen to open another; a null reply ends
        // the loop, so the result is the first screen that opens nothing new within that wait.
        for (Activity next; (next = AppDriver.next(screen, 1500)) != null; ) {
            screen = next;
        }
        return screen;
    }

    /** Waits for a message popup over this screen and returns it. */
    static MessageDialog popup(Activity screen) {
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownMessage(screen) != null, 5000));
        return AppDriver.shownMessage(screen);
    }

    /** Waits for a message popup over this screen, checks its text and taps its button (the left one of two). */
    static void confirm(Activity screen, String message) {
        MessageDialog popup = popup(screen);
        // The failure message is the popup's full text list, so a mismatch shows what was
        // displayed instead.
        assertTrue(AppDriver.texts(popup.getWindow().getDecorView()).toString(),
                AppDriver.texts(popup.getWindow().getDecorView()).contains(message));
        View single = popup.findViewById(R.id.dialog_button);
        // A popup shows either the single dialog_button or a pair; when the single one is not
        // shown, the left button of the pair is tapped.
        AppDriver.tap(single.isShown() ? single : popup.findViewById(R.id.dialog_left_button));
    }

    /** Waits for the code the server sent for this user (the SMS) and types it into the four boxes. */
    static void typeCode(AppDriver driver, Activity certify, String userId) {
        // Codes are keyed complex/user, and C001 matches the complex storeLogin writes; this is
        // the server's live state, so the wait below sees the code once the server stores it.
        JsonObject codes = driver.server.state.getAsJsonObject("certifications");
        assertTrue(AppDriver.waitFor(() -> codes.has("C001/" + userId), 5000));
        int[] boxes = {R.id.editCode1, R.id.editCode2, R.id.editCode3, R.id.editCode4};
        // Box i gets character i of the code, so the code needs at least four characters; a code
        // 4821 puts 4, 8, 2 and 1 in the four boxes.
        for (int i = 0; i < 4; i++) {
            ((TextView) certify.findViewById(boxes[i])).setText(codes.get("C001/" + userId).getAsString().substring(i, i + 1));
        }
    }

    /**
     * Writes what the stored-login tests need: the notice flag that skips
     * PermissionNoticeActivity, complex C001, the credentials, and loginStatus 1. Without
     * loginStatus, savedIdOrComplexWithoutAutoLoginRouteToTheirScreens ends on LoginActivity or
     * NewComplexActivity instead.
     */
    private void storeLogin(String id, String pw) {
        prefs.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);
        prefs.putString("complex", "C001");
        prefs.setUserId(id);
        prefs.setUserPw(pw);
        prefs.putInt("loginStatus", 1);
    }

    @Test
    public void firstRunShowsThePermissionNoticeThenComplexSelection() {
        Activity notice = AppDriver.next(AppDriver.start(IntroActivity.class, new Intent()), 3000);
        assertEquals(PermissionNoticeActivity.class, notice.getClass());
        AppDriver.tap(notice.findViewById(R.id.permission_confirm));
        Activity intro = AppDriver.next(notice, 3000);
        assertEquals(IntroActivity.class, intro.getClass());
        // After the notice, intro runs again and, with no complex stored, opens complex selection.
        assertEquals(NewComplexActivity.class, AppDriver.next(intro, 3000).getClass());
    }

    @Test
    public void storedLoginSignsInChecksTheVersionAndOpensHome() {
        HomeMainActivity home = driver.home();
        assertTrue(home instanceof HomeMainActivity);
        // The request log fixes the order: the login call first, then the version check.
        assertEquals("/users/login2", driver.server.requests.get(0)[0]);
        assertEquals("/info/version", driver.server.requests.get(1)[0]);
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndLaterGoesHome() {
        // The server reports 4.15.00 here, and with it the launch shows the update prompt before
        // going home.
        driver.server.state.addProperty("appVersion", "4.15.00");
        storeLogin("tester", "test1234");
        Activity intro = launch();
        confirm(intro, "새 버전이 있습니다. 업데이트하시겠습니까?");
        assertEquals(HomeMainActivity.class, AppDriver.next(intro, 3000).getClass());
    }

    @Test
    public void savedIdOrComplexWithoutAutoLoginRouteToTheirScreens() {
        Context app = RuntimeEnvironment.getApplication();
        prefs.putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);
        prefs.putString("complex", "C001");
        assertEquals(LoginActivity.class, launch().getClass());

        // commit() writes synchronously, so the saved id and password are in place before the next
        // launch reads them.
        app.getSharedPreferences("saveconfig", 0).edit().putString("SAVE_ID", "tester").putString("SAVE_PW", "test1234").commit();
        Activity complex = launch();
        assertEquals(NewComplexActivity.class, complex.getClass());
        assertTrue(complex.getIntent().getBooleanExtra("dumpFlag", false));
        // The id from saveconfig ends up in HomeNetPrefs, where getDecrypted reads it back as
        // plain text.
        assertEquals("tester", prefs.getDecrypted("userId"));
    }

    @Test
    public void loginErrorsShowTheServersMessageAndLeadOn() {
        storeLogin("tester", "wrong-pw");
        Activity intro = launch();
        confirm(intro, "아이디 또는 비밀번호가 맞지 않습니다");
        assertEquals(NewComplexActivity.class, AppDriver.next(intro, 3000).getClass());

        // Removing the first entry of the account's Provisions makes the next login answer with
        // the required-terms message.
        AccountRoutes.account(driver.server, "tester").getAsJsonArray("Provisions").remove(0);
        storeLogin("tester", "test1234");
        intro = launch();
        confirm(intro, "필수 약관에 동의해 주세요");
        Activity agree = AppDriver.next(intro, 3000);
        assertEquals(AgreeCheckActivity.class, agree.getClass());
        assertTrue(AppDriver.waitFor(() -> !agree.findViewById(R.id.check_year_layout).isShown(), 5000));
        AppDriver.tap(agree.findViewById(R.id.agree_service_chb));
        AppDriver.tap(agree.findViewById(R.id.button_next));
        assertEquals(HomeMainActivity.class, AppDriver.next(agree, 5000).getClass());

        // Setting App_Certify on the account makes the next login report an unregistered device,
        // which leads to CertifyActivity.
        AccountRoutes.account(driver.server, "tester").addProperty("App_Certify", "7391");
        storeLogin("tester", "test1234");
        intro = launch();
        confirm(intro, "등록되지 않은 기기입니다. 본인 인증을 해 주세요");
        Activity certify = AppDriver.next(intro, 3000);
        assertEquals(CertifyActivity.class, certify.getClass());
        typeCode(driver, certify, "tester");
        AppDriver.tap(certify.findViewById(R.id.btnConfirm));
        confirm(certify, "인증이 완료되었습니다");
        assertEquals(HomeMainActivity.class, AppDriver.next(certify, 5000).getClass());
    }

    @Test
    public void aRootedDeviceIsToldAndTheAppEnds() {
        // The test-keys build tag, with the application's onCreate run again, sets off the startup
        // check that shows appRestrictedMessage as a toast.
        ShadowBuild.setTags("test-keys");
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.appRestrictedMessage), ShadowToast.getTextOfLatestToast());
        // The process is killed after a delay, so the main looper is advanced 500 ms before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
