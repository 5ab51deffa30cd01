/*
 * Robolectric test that switches the home screen to the navDevice tab and taps each info menu and
 * the video player button in a fixed order. It checks the short class name of the activity each
 * tap starts against an expected list. A fresh AppDriver is built before each test and stopped
 * after it.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void infoMenuOpensEachCommunityScreenAndTheVideoPlayer() {
        HomeMainActivity home = driver.home();
        AppDriver.tap(home.findViewById(R.id.navDevice));
        // getNextStartedActivity removes one intent per call, so this loop empties the queue and
        // each tap below is matched with its own intent.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the permission request of the first start
        }
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.noticeMenu, R.id.goOutMenu, R.id.visitorMenu, R.id.doorHistoryMenu, R.id.carMenu, R.id.deliveryMenu,
                R.id.voteMenu, R.id.parkLocationMenu, R.id.repairMenu, R.id.manageMoneyMenu, R.id.boardMenu, R.id.energyMenu,
                R.id.eCarChargingMenu, R.id.exoplayerButton}) {
            AppDriver.tap(home.findViewById(id));
            // A tap that starts nothing gives null here, and the test then fails with an exception
            // rather than an assertion.
            opened.add(shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".Info.NewNoticeActivity", ".Info.NewGoOutActivity", ".Info.NewVisitorActivity",
                ".Info.DoorInOutHistoryActivity", ".Info.NewCarActivity", ".Info.NewDeliveryActivity", ".Info.NewVoteActivity",
                ".Info.NewParkLocationActivity", ".Info.NewRepairActivity", ".Info.NewManageMoneyActivity", ".Info.NewBoardActivity",
                ".Info.NewEnergyActivity", ".Info.ECarChargingActivity", ".naviencall.exoplayer.ExoplayerMainActivity"), opened);
    }
}
