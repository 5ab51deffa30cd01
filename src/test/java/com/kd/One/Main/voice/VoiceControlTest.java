/*
 * Robolectric tests of voice control on the home screen. The command table in VoiceDB is loaded
 * from the server, and its version is kept in prefs under voiceCmdVersion; homeWithCommands waits
 * for version 1 before any phrase is spoken. say() taps the voice button and hear() hands a result
 * to the latest speech recognizer, so a phrase reaches the app without audio. Outcomes are read
 * back from the server's device and household state, from the shown message, and from the
 * analytics events list that logged() scans.
 */
package com.kd.One.Main.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.Main.voice.db.VoiceDB;
import com.kd.One.Main.voice.db.dao.VoiceDao;
import com.kd.One.Main.voice.db.entities.VoiceCmd;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.network.HomeNetPrefs;
import io.reactivex.schedulers.Schedulers;
import standin.HomeNetServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private AppDriver driver;
    private HomeNetPrefs prefs;
    /**
     * Analytics events stored as pairs of name and Bundle; setUp clears the list so events from
     * earlier tests are not counted.
     */
    private final List<Object[]> events = FirebaseAnalytics.getInstance(null).events;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        prefs = new HomeNetPrefs(app);
        events.clear();
        // The microphone permission and a service declaring the RecognitionService interface are
        // set up so the package manager reports a speech recognizer to the app.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        // The database singleton outlives a test's application: start each test from a new one.
        Field instance = VoiceDB.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((VoiceDB) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private HomeMainActivity homeWithCommands() {
        HomeMainActivity home = driver.home();
        // Every test starts from a loaded table: the version must reach 1 within 5000 ms or the
        // test fails here.
        assertTrue(AppDriver.waitFor(() -> prefs.getInt("voiceCmdVersion") == 1, 5000));
        return home;
    }

    /** Taps the voice button and has the recognizer hear the phrase. */
    private static void say(HomeMainActivity home, String phrase) {
        AppDriver.tap(home.findViewById(R.id.btn_voice));
        hear(phrase);
    }

    private static void hear(String phrase) {
        Bundle results = new Bundle();
        // One candidate phrase, under the key SpeechRecognizer uses for its results.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(phrase)));
        // Results go to the most recently created recognizer, so the voice button must have been
        // tapped before this call.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** The sheet of a finished command closes two seconds later; the next tap must come after. */
    private static void waitForSheetToClose() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String status(String type, String group, String sub, String key) {
        for (JsonElement e : driver.server.state.getAsJsonArray("devices")) {
            JsonObject device = e.getAsJsonObject();
            // The first device whose type, group and sub ids all match is used; no match returns
            // null, and a Status without the key throws. For example, status("1401", "2", "1",
            // "OnOffStatus") reads sub 1 of group 2.
            if (device.get("Device_Type").getAsString().equals(type) && device.get("Group_Id").getAsString().equals(group)
                    && device.get("Sub_Id").getAsString().equals(sub)) {
                return device.getAsJsonObject("Status").get(key).getAsString();
            }
        }
        return null;
    }

    private String household(String key) {
        // Values of the tester household on the server, such as Secure_Mode or Elevator.
        return driver.server.state.getAsJsonObject("homes").getAsJsonObject("tester").get(key).getAsString();
    }

    private boolean logged(String event, String key, String value) {
        // A copy is scanned, so events added during the scan cannot disturb it.
        for (Object[] e : new ArrayList<>(events)) {
            // A null key matches on the event name alone; otherwise the Bundle's string at key
            // must equal value, which then must not be null.
            if (e[0].equals(event) && (key == null || value.equals(((Bundle) e[1]).getString(key)))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstUseLoadsTheCommandMapAndAStaleMapIsReloaded() {
        HomeMainActivity home = homeWithCommands();
        VoiceDao dao = VoiceDB.getInstance(home).useVoiceDao();
        // The stored entry for the phrase prints its device type, then its group, sub and control:
        // here 1401 with 1, 1 and 1.
        assertEquals("1401 > group(1), sub(1), control(1)", dao.get("거실불켜").blockingFirst().get(0).toString());

        // Runs on the io scheduler and blocks until the insert is done, so the extra row exists
        // before the reload.
        dao.insertVoiceCmds(Collections.singletonList(new VoiceCmd("예전명령", "1401"))).subscribeOn(Schedulers.io()).blockingAwait();
        // Version 0 marks the table as stale, so the next voice tap shows the loading toast and
        // reloads it.
        prefs.putInt("voiceCmdVersion", 0);
        AppDriver.tap(home.findViewById(R.id.btn_voice));
        assertEquals("음성 명령을 불러오는 중입니다", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.waitFor(() -> prefs.getInt("voiceCmdVersion") == 1, 5000));
        // The extra row is gone while a command from the server is present, so a reload replaces
        // the table instead of adding to it.
        assertTrue(dao.get("예전명령").blockingFirst().isEmpty());
        assertFalse(dao.get("안방난방꺼").blockingFirst().isEmpty());
    }

    @Test
    public void spokenPhrasesControlTheDevicesAtTheServer() {
        HomeMainActivity home = homeWithCommands();
        AppDriver.tap(home.findViewById(R.id.btn_voice));
        Dialog guide = ShadowDialog.getLatestDialog();
        AppDriver.tap(guide.findViewById(R.id.checkSkipGuide));
        AppDriver.tap(guide.findViewById(R.id.btnGuideConfirm));
        // hear() follows the guide directly, with no second tap, because the tap above already
        // created the recognizer.
        hear("거실 불 꺼");
        assertTrue(AppDriver.waitFor(() -> logged("R_voice_success", "device", "1401"), 5000));
        assertTrue(logged("B_voice_call", null, null));
        assertEquals("Off", status("1401", "1", "1", "OnOffStatus"));
        // Group 2 keeps On, so the command changed only group 1.
        assertEquals("On", status("1401", "2", "1", "OnOffStatus"));

        say(home, "가스 잠가");
        assertTrue(AppDriver.waitFor(() -> logged("R_voice_success", "device", "1402"), 5000));
        assertEquals("Close", status("1402", "1", "1", "GasValveStatus"));
        // One command closes both subs of group 1.
        assertEquals("Close", status("1402", "1", "2", "GasValveStatus"));

        say(home, "환기 꺼");
        assertTrue(AppDriver.waitFor(() -> logged("R_voice_success", "device", "140B"), 5000));
        assertEquals("Off", status("140B", "1", "2", "PowerStatus"));

        say(home, "안방 난방 켜");
        assertTrue(AppDriver.waitFor(() -> logged("R_voice_success", "device", "140C"), 5000));
        assertEquals("On", status("140C", "1", "2", "Heating"));

        say(home, "방범 설정");
        assertTrue(AppDriver.waitFor(() -> "방범이 설정되었습니다".equals(AppDriver.shownMessageText()), 5000));
        assertEquals("1", household("Secure_Mode"));
        // The result popup is dismissed before the next command is spoken.
        AppDriver.tap(AppDriver.shownMessage().findViewById(R.id.dialog_button));

        say(home, "엘리베이터 호출");
        assertTrue(AppDriver.waitFor(() -> "엘리베이터를 호출했습니다".equals(AppDriver.shownMessageText()), 5000));
        assertEquals("Called", household("Elevator"));
        assertTrue(logged("R_voice_success", "device", "1902"));
    }

    @Test
    public void unknownPhrasesUnsupportedAndMissingDevicesShowTheFailure() {
        // With Elevator set to N in the install data, the elevator phrase is refused as
        // unsupported.
        driver.server.state.getAsJsonObject("install").getAsJsonObject("Device").addProperty("Elevator", "N");
        // A stored skipVoiceGuide value makes the first tap go straight to listening, without the
        // guide dialog the previous test dismisses.
        prefs.putLong("skipVoiceGuide", 1);
        HomeMainActivity home = homeWithCommands();

        say(home, "창문 열어");
        assertTrue(AppDriver.waitFor(() -> "명령을 이해하지 못했습니다. 다시 말해 주세요".equals(AppDriver.shownMessageText()), 5000));
        assertTrue(logged("R_voice_fail", "code", "err_v_not_match"));
        waitForSheetToClose();

        say(home, "엘리베이터 호출");
        assertTrue(AppDriver.waitFor(() -> "지원하지 않는 기기입니다".equals(AppDriver.shownMessageText()), 5000));
        assertTrue(logged("R_voice_fail", "code", "err_v_not_supported"));
        // Idle shows that the refused command never changed the household on the server.
        assertEquals("Idle", household("Elevator"));
        waitForSheetToClose();

        say(home, "작은방 난방 켜");
        assertTrue(AppDriver.waitFor(() -> "일치하는 기기가 없습니다".equals(AppDriver.shownMessageText()), 5000));
        assertTrue(logged("R_voice_fail", "code", "err_v_not_match_device"));
        // The last request is the device list, so the lookup ran but no control request followed.
        assertEquals("/device/list", driver.server.requests.get(driver.server.requests.size() - 1)[0]);
    }

    @Test
    public void aSpokenCommandIsNotRunAgainWhenTheCommandTableChanges() {
        prefs.putLong("skipVoiceGuide", 1);
        HomeMainActivity home = homeWithCommands();
        say(home, "거실 불 꺼");
        assertTrue(AppDriver.waitFor(() -> logged("R_voice_success", "device", "1401"), 5000));
        waitForSheetToClose();
        // Events are cleared, so only a repeated run after the table change could log a new
        // success.
        events.clear();
        VoiceDB.getInstance(home).useVoiceDao().insertVoiceCmds(Collections.singletonList(new VoiceCmd("예전명령", "1401")))
                .subscribeOn(Schedulers.io()).blockingAwait();
        // waitFor returns false after 2000 ms, meaning no success was logged in that time.
        assertFalse(AppDriver.waitFor(() -> logged("R_voice_success", null, null), 2000));
    }

    @Test
    public void aDeviceListWithoutResourcesShowsNoMatchingDevice() {
        prefs.putLong("skipVoiceGuide", 1);
        HomeMainActivity home = homeWithCommands();
        // The device list route now replies through HomeNetServer.error with OK and an empty text,
        // a reply without device resources.
        driver.server.route("/device/list", true, body -> HomeNetServer.error(HomeNetServer.OK, ""));
        say(home, "안방 난방 켜");
        assertTrue(AppDriver.waitFor(() -> "일치하는 기기가 없습니다".equals(AppDriver.shownMessageText()), 5000));
        assertTrue(logged("R_voice_fail", "code", "err_v_not_match_device"));
    }
}
