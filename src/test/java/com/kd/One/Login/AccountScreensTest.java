/*
 * Runs the account screens from the launcher: complex selection, login, sign-up with terms and
 * certification, ID and password recovery, the renewal notice, logout, withdrawal and an expired
 * session. Helpers imported from IntroRoutingTest launch the app, confirm messages, find popups
 * and type certification codes. chooser, signUpForm and pwFindCertify build on each other to reach
 * deeper screens. Each test checks the screen that follows and, through AccountRoutes, the account
 * stored on driver.server. Where a request is refused, the test checks that no account was created
 * or changed.
 */
package com.kd.One.Login;

import static com.kd.One.Login.IntroRoutingTest.confirm;
import static com.kd.One.Login.IntroRoutingTest.launch;
import static com.kd.One.Login.IntroRoutingTest.popup;
import static com.kd.One.Login.IntroRoutingTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.network.HomeNetPrefs;
import standin.AccountRoutes;
import standin.HomeNetServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        // The preference is written before any screen starts, so every test begins with it set to
        // 1.
        new HomeNetPrefs(RuntimeEnvironment.getApplication()).putInt("SAVE_DATA_PERMISSION_NOTICE_FLAG", 1);
    }

    @After
    public void tearDown() {
        AppDriver.settle();
        driver.stop();
    }

    /**
     * setText fires the screens' text watchers just as typing would, which is what switches
     * buttons on and off below.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Taps the view and returns the activity it started, waiting up to 5000 ms.
     */
    private static Activity tapAndFollow(Activity screen, int id) {
        AppDriver.tap(screen.findViewById(id));
        return AppDriver.next(screen, 5000);
    }

    /** From the launcher: the complex list, typed filter, tap on 한빛마을 1단지, Next. */
    private Activity chooser() {
        Activity complex = launch();
        assertEquals(NewComplexActivity.class, complex.getClass());
        ViewGroup list = complex.findViewById(R.id.complexListLayout);
        // Both complexes load after a server reply, and the filter is typed only once the two rows
        // are shown.
        assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2, 5000));
        // The filter is made of Korean initial consonants and narrows the two rows to one.
        type(complex, R.id.complexSearchEdit, "ㅎㅂ");
        assertEquals("[한빛마을 1단지]", AppDriver.texts(list).toString());
        AppDriver.tap(AppDriver.row(list, "한빛마을 1단지"));
        return tapAndFollow(complex, R.id.complexNextButton);
    }

    @Test
    public void complexSelectionFiltersTheListAndOpensTheChooser() {
        Activity chooser = chooser();
        assertEquals(LoginSignUpSelectActivity.class, chooser.getClass());
        // Choosing a complex stores its code in HomeNetPrefs under complex.
        assertEquals("C001", new HomeNetPrefs(chooser).getString("complex"));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPasswordThenOpensHome() {
        Activity login = tapAndFollow(chooser(), R.id.btnSelectLogin);
        type(login, R.id.edtUserId, "tester");
        // With only the id filled in, the login button stays disabled, so an empty field is never
        // sent.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.edtPw, "wrong-pw");
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        // A wrong password keeps the user on the login screen and shows the check-your-credentials
        // message.
        confirm(login, "아이디와 비밀번호를 확인해 주세요");
        type(login, R.id.edtPw, "test1234");
        assertEquals(HomeMainActivity.class, tapAndFollow(login, R.id.btnLogin).getClass());
    }

    /** Fills the sign-up form, with the id checked first, and submits it. */
    private static void register(Activity regist, String id, String password, String name, String phoneMiddle, String phoneLast) {
        type(regist, R.id.idInput, id);
        AppDriver.tap(regist.findViewById(R.id.checkIdButton));
        TextView idStatus = regist.findViewById(R.id.idStatusText);
        // The id check is answered by the server, and waiting for its status text keeps the later
        // submit from running ahead of it.
        assertTrue(AppDriver.waitFor(() -> idStatus.getText().length() > 0, 5000));
        type(regist, R.id.passwordInput, password);
        type(regist, R.id.passwordConfirmInput, password);
        type(regist, R.id.nameInput, name);
        type(regist, R.id.birthInput, "19900101");
        type(regist, R.id.phoneMiddleInput, phoneMiddle);
        type(regist, R.id.phoneLastInput, phoneLast);
        AppDriver.tap(regist.findViewById(R.id.submitButton));
    }

    @Test
    public void signUpAgreesRegistersCertifiesAndOpensHome() {
        Activity agree = tapAndFollow(chooser(), R.id.btnNewUser);
        assertEquals(AgreeCheckActivity.class, agree.getClass());
        Activity terms = tapAndFollow(agree, R.id.agree_service);
        TextView content = terms.findViewById(R.id.contentText);
        // The terms screen first shows the current version; the change button's dialog lists other
        // versions, and picking one reloads the content.
        assertTrue(AppDriver.waitFor(() -> content.getText().toString().equals("서비스 이용약관 (2024-03-01)"), 5000));
        AppDriver.tap(terms.findViewById(R.id.changeButton));
        Dialog dates = ShadowDialog.getLatestDialog();
        AppDriver.tap(AppDriver.row(dates.findViewById(R.id.optionLayout), "2022-01-01"));
        assertTrue(AppDriver.waitFor(() -> content.getText().toString().equals("서비스 이용약관 (2022-01-01)"), 5000));

        // Tapping agree_txt is what lets Next go on to the sign-up form here.
        AppDriver.tap(agree.findViewById(R.id.agree_txt));
        Activity regist = tapAndFollow(agree, R.id.button_next);
        assertEquals(RegistActivity.class, regist.getClass());
        register(regist, "younghee", "Spring2024!", "김영희", "5555", "6666");
        confirm(regist, "회원가입이 완료되었습니다");
        Activity certify = AppDriver.next(regist, 5000);
        assertEquals(CertifyActivity.class, certify.getClass());
        // typeCode fills in the code the server issued for the new id, which is what enables the
        // confirm button.
        typeCode(driver, certify, "younghee");
        Activity done = tapAndFollow(certify, R.id.btnConfirm);
        assertEquals(JoinSuccessActivity.class, done.getClass());
        Activity home = tapAndFollow(done, R.id.joinGoHomeButton);
        assertEquals(HomeMainActivity.class, home.getClass());
        TextView security = home.findViewById(R.id.tv_security_status);
        // Home has finished its first server exchange once the security status text is shown.
        assertTrue(AppDriver.waitFor(() -> "방범 해제".contentEquals(security.getText()), 5000));
        JsonObject account = AccountRoutes.account(driver.server, "younghee");
        // The server's copy of the account holds the agreed provision ids in this order, together
        // with a dong of 102.
        assertEquals("[\"3\",\"1\",\"4\",\"5\"]", account.get("Provisions").toString());
        assertEquals("102", account.get("Dong").getAsString());
    }

    /** From the chooser: 신규 회원, everything agreed, Next; the sign-up form. */
    private Activity signUpForm() {
        Activity agree = tapAndFollow(chooser(), R.id.btnNewUser);
        AppDriver.settle();
        AppDriver.tap(agree.findViewById(R.id.agree_txt));
        return tapAndFollow(agree, R.id.button_next);
    }

    @Test
    public void signUpOfSomeoneWhoIsNoResidentShowsTheRefusalAndGoesBackToTheChooser() {
        Activity regist = signUpForm();
        register(regist, "stranger", "Spring2024!", "박철수", "9999", "0000");
        // This applicant is refused with an error code in the message and is sent back to the
        // chooser, and no account is stored.
        confirm(regist, "요청을 처리하지 못했습니다 (1FFFF)");
        assertEquals(LoginSignUpSelectActivity.class, AppDriver.next(regist, 5000).getClass());
        assertNull(AccountRoutes.account(driver.server, "stranger"));
    }

    @Test
    public void withoutTheAgreementListEveryBoxIsToBeCheckedBeforeNext() {
        // The agreement-list route is replaced with an OK reply and empty content, and ticking the
        // service box alone then fails to reach the sign-up form.
        driver.server.route("/info/provision2", false, body -> HomeNetServer.error(HomeNetServer.OK, ""));
        Activity agree = tapAndFollow(chooser(), R.id.btnNewUser);
        AppDriver.settle();
        AppDriver.tap(agree.findViewById(R.id.agree_service_chb));
        AppDriver.tap(agree.findViewById(R.id.button_next));
        // A null from next within 500 ms shows that Next started no screen.
        assertNull(AppDriver.next(agree, 500));
        AppDriver.tap(agree.findViewById(R.id.agree_txt));
        assertEquals(RegistActivity.class, tapAndFollow(agree, R.id.button_next).getClass());
    }

    @Test
    public void signUpWithAPasswordOffTheRulesIsNotSent() {
        Activity regist = signUpForm();
        register(regist, "younghee", "spring24", "김영희", "5555", "6666");
        // A password made only of lowercase letters and digits is refused with the format message,
        // and no account is stored.
        confirm(regist, "비밀번호 형식이 올바르지 않습니다");
        assertNull(AccountRoutes.account(driver.server, "younghee"));
    }

    @Test
    public void findIdThenResetThePasswordAfterCertification() {
        Activity login = tapAndFollow(chooser(), R.id.btnSelectLogin);
        Activity findId = tapAndFollow(login, R.id.tvFindId);
        type(findId, R.id.idFindFirstEdit, "홍길동");
        type(findId, R.id.idFindSecondEdit, "01012345678");
        AppDriver.tap(findId.findViewById(R.id.idFindSubmitButton));
        // The found id is shown in a message, and after it closes the screen returns to login.
        confirm(findId, "회원님의 아이디는 tester");
        login = AppDriver.next(findId, 3000);
        assertEquals(LoginActivity.class, login.getClass());

        Activity pwFind = tapAndFollow(login, R.id.tvFindPw);
        type(pwFind, R.id.pw_find_id_input, "tester");
        Activity certify = tapAndFollow(pwFind, R.id.pw_find_submit);
        typeCode(driver, certify, "tester");
        AppDriver.tap(certify.findViewById(R.id.btnConfirm));
        // Certification for a password reset ends with a completion message, followed by the
        // change screen.
        confirm(certify, "인증이 완료되었습니다");
        Activity change = AppDriver.next(certify, 3000);
        assertEquals(NewPwChangeActivity.class, change.getClass());
        type(change, R.id.new_pw_input, "Autumn2024!");
        type(change, R.id.new_pw_confirm_input, "Autumn2024!");
        AppDriver.tap(change.findViewById(R.id.new_pw_submit));
        confirm(change, "비밀번호가 변경되었습니다");
        login = AppDriver.next(change, 3000);
        type(login, R.id.edtUserId, "tester");
        type(login, R.id.edtPw, "Autumn2024!");
        assertEquals(HomeMainActivity.class, tapAndFollow(login, R.id.btnLogin).getClass());
    }

    /** From the login screen: 비밀번호 찾기 for tester, on to the certification screen with the code typed. */
    private Activity pwFindCertify() {
        Activity pwFind = tapAndFollow(tapAndFollow(chooser(), R.id.btnSelectLogin), R.id.tvFindPw);
        type(pwFind, R.id.pw_find_id_input, "tester");
        Activity certify = tapAndFollow(pwFind, R.id.pw_find_submit);
        typeCode(driver, certify, "tester");
        return certify;
    }

    @Test
    public void emptyingACodeBoxTurnsConfirmOff() {
        Activity certify = pwFindCertify();
        assertTrue(certify.findViewById(R.id.btnConfirm).isEnabled());
        // Clearing the fourth code box disables confirm again, so every box must be filled in.
        type(certify, R.id.editCode4, "");
        assertFalse(certify.findViewById(R.id.btnConfirm).isEnabled());
    }

    @Test
    public void aNewPasswordOffTheRulesIsNotSentWhenItsConfirmationIsTypedLast() {
        // The stored password is read first so that it can be compared after the refused change.
        String stored = AccountRoutes.account(driver.server, "tester").get("User_Pw").getAsString();
        Activity certify = pwFindCertify();
        AppDriver.tap(certify.findViewById(R.id.btnConfirm));
        confirm(certify, "인증이 완료되었습니다");
        Activity change = AppDriver.next(certify, 3000);
        type(change, R.id.new_pw_input, "autumn");
        type(change, R.id.new_pw_confirm_input, "autumn");
        AppDriver.tap(change.findViewById(R.id.new_pw_submit));
        // No message appears within 2000 ms, and the stored password is unchanged.
        assertFalse(AppDriver.waitFor(() -> AppDriver.shownMessage(change) != null, 2000));
        assertEquals(stored, AccountRoutes.account(driver.server, "tester").get("User_Pw").getAsString());
    }

    @Test
    public void renewalNoticeCancelDeletesTheOldMember() {
        HomeNetPrefs prefs = new HomeNetPrefs(RuntimeEnvironment.getApplication());
        prefs.putString("complex", "C001");
        prefs.setUserId("olduser");
        prefs.setUserPw("old12345");
        // These preferences make the intro start as an already logged-in old member, and it routes
        // to the renewal notice.
        prefs.putInt("loginStatus", 1);
        Activity intro = AppDriver.start(IntroActivity.class, new Intent());
        Activity renewal = AppDriver.next(intro, 5000);
        assertEquals(RenewalNoticeActivity.class, renewal.getClass());
        AppDriver.tap(renewal.findViewById(R.id.cancelButton));
        // Cancelling asks for confirmation in a popup whose right button accepts, after which the
        // notice finishes.
        AppDriver.tap(popup(renewal).findViewById(R.id.dialog_right_button));
        assertTrue(renewal.isFinishing());
        // The finished notice's result goes back to the intro, which moves on to complex
        // selection, and the old member is gone from the server.
        AppDriver.returnResult(intro, renewal);
        assertEquals(NewComplexActivity.class, AppDriver.next(intro, 5000).getClass());
        assertNull(AccountRoutes.account(driver.server, "olduser"));
    }

    /** Home, the 더보기 tab, then the account menu. */
    private static Activity accountScreen(Activity home) {
        AppDriver.tap(home.findViewById(R.id.navMore));
        return tapAndFollow(home, R.id.userInfoChangeMenu);
    }

    @Test
    public void logoutThenWithdrawFromTheAccountScreen() {
        Activity info = accountScreen(driver.home());
        AppDriver.tap(info.findViewById(R.id.logoutText));
        AppDriver.tap(popup(info).findViewById(R.id.dialog_right_button));
        Activity login = AppDriver.next(info, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        // After logout the id field is empty, so the credentials are typed in again.
        assertEquals("", ((TextView) login.findViewById(R.id.edtUserId)).getText().toString());
        type(login, R.id.edtUserId, "tester");
        type(login, R.id.edtPw, "test1234");
        info = accountScreen(tapAndFollow(login, R.id.btnLogin));
        AppDriver.tap(info.findViewById(R.id.withdrawText));
        AppDriver.tap(popup(info).findViewById(R.id.dialog_right_button));
        // Withdrawal lands on the chooser and removes the account from the server.
        assertEquals(LoginSignUpSelectActivity.class, AppDriver.next(info, 5000).getClass());
        assertNull(AccountRoutes.account(driver.server, "tester"));
    }

    @Test
    public void anExpiredSessionRestartsAtLoginAndTheReviewRequestFails() {
        HomeNetPrefs prefs = new HomeNetPrefs(RuntimeEnvironment.getApplication());
        // The first launch is set eight days back: 8 * 86400000 ms.
        prefs.putLong("app_first_launch_time", System.currentTimeMillis() - 8 * 86400000L);
        Activity home = driver.home();
        // Clearing the server's sessions makes the next account request come back as expired.
        driver.server.sessions.clear();
        Activity info = accountScreen(home);
        confirm(info, "세션이 만료되었습니다");
        Activity chooser = AppDriver.next(info, 5000);
        assertEquals(LoginSignUpSelectActivity.class, chooser.getClass());
        // The chooser moves on to login by itself within 3000 ms.
        Activity login = AppDriver.next(chooser, 3000);
        // Login is tapped without typing anything, and the test expects home to open.
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        ActivityController<? extends Activity> back = AppDriver.nextController(login, 5000);
        assertEquals(HomeMainActivity.class, back.get().getClass());

        AppDriver.tapTile(back.get(), "조명");
        // The log is cleared just before pause and resume, so only entries written by the resume
        // count.
        ShadowLog.clear();
        back.pause().resume();
        assertTrue(AppDriver.waitFor(() -> ShadowLog.getLogsForTag("InAppReview").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.startsWith("InAppReview.requestReviewFlow")), 5000));
        // The review request logs an error, and last_review_shown_time stays at 0.
        assertEquals(0, prefs.getLong("last_review_shown_time"));
    }
}
