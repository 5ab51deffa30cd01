/*
 * Checks the paged log screens of the info menu, each opened through InfoMenu from a fresh
 * AppDriver. The shared paged helper asserts that the first page shows 3 rows containing the given
 * texts. One more tap must grow the list to 4 rows, and a second tap must bring up the popup with
 * the screen's no-more string. Other tests edit driver.server.state before opening, or stop the
 * driver midway, to check a missing field and an outage.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.AppDriver;

/** The log screens of the info menu: each shows a page, more appends the next, an empty page says so. */
@RunWith(RobolectricTestRunner.class)
public class InfoListsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the menu item, checks the first page shows these texts, then pages to the end. */
    private Activity paged(int menu, Class<?> screenClass, int listId, int moreId, int noMore, String... shown) {
        Activity screen = InfoMenu.open(driver, menu);
        // Comparing the class catches a menu item that opens the wrong screen.
        assertEquals(screenClass, screen.getClass());
        ListView list = screen.findViewById(listId);
        // InfoMenu.rows waits until both the adapter count and the visible children match, so 3
        // means the first page is actually drawn.
        assertTrue(InfoMenu.rows(list, 3));
        List<String> texts = AppDriver.texts(list);
        // Each expected text must equal one of the list's texts exactly, not just appear inside
        // one.
        for (String text : shown) {
            assertTrue(texts.toString(), texts.contains(text));
        }
        // With this data, the second page adds one row (3 to 4), and the next request brings the
        // noMore popup instead of rows.
        AppDriver.tap(screen.findViewById(moreId));
        assertTrue(InfoMenu.rows(list, 4));
        AppDriver.tap(screen.findViewById(moreId));
        assertNotNull(InfoMenu.message(screen.getString(noMore)));
        return screen;
    }

    @Test
    public void goOutListPages() {
        paged(R.id.goOutMenu, NewGoOutActivity.class, R.id.go_out_list, R.id.go_out_more, R.string.no_result_message,
                "101동 현관 비상벨", "2024-03-11 22:15:00");
    }

    @Test
    public void carInOutListPages() {
        paged(R.id.carMenu, NewCarActivity.class, R.id.car_list_view, R.id.car_more_button, R.string.no_data,
                "12가3456", "입차", "2024-03-12 18:30:00");
    }

    @Test
    public void deliveryListPages() {
        paged(R.id.deliveryMenu, NewDeliveryActivity.class, R.id.delivery_list_view, R.id.delivery_more_button, R.string.no_data,
                "택배함", "도착", "A-12", " - ", "2024-03-12 14:00:00");
    }

    @Test
    public void parkingLocationListPages() {
        paged(R.id.parkLocationMenu, NewParkLocationActivity.class, R.id.park_list, R.id.park_more, R.string.no_result_message,
                "12가3456", "B1-23", "2024-03-12 18:35:00");
    }

    @Test
    public void chargingHistoryListPages() {
        paged(R.id.eCarChargingMenu, ECarChargingActivity.class, R.id.ecar_charge_list, R.id.ecar_more_button, R.string.ecar_no_data_message,
                "12가3456", "충전완료", "2024-03-12 19:00:00");
    }

    @Test
    public void chargeWithoutEndTimeIsListed() {
        // Removes Charge_End_Time from the first charge before opening; that row must still be
        // listed and is found by its other time text.
        driver.server.state.getAsJsonObject("info").getAsJsonArray("carCharges").get(0).getAsJsonObject().remove("Charge_End_Time");
        Activity screen = InfoMenu.open(driver, R.id.eCarChargingMenu);
        ListView list = screen.findViewById(R.id.ecar_charge_list);
        assertTrue(InfoMenu.rows(list, 3));
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("2024-03-12 19:00:00"));
    }

    @Test
    public void doorLockHistoryShowsEvents() {
        Activity screen = InfoMenu.open(driver, R.id.doorHistoryMenu);
        assertEquals(DoorInOutHistoryActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.door_history_list);
        assertTrue(InfoMenu.rows(list, 3));
        List<String> texts = AppDriver.texts(list);
        // containsAll ignores order and repeats, so one occurrence each of the in and out strings
        // is enough.
        assertTrue(texts.toString(), texts.containsAll(List.of("2024-03-12 18:40:00", "홍길동", "카드", "비밀번호", "-",
                screen.getString(R.string.door_status_in), screen.getString(R.string.door_status_out))));
    }

    @Test
    public void serverOutageShowsTheNetworkErrorAndLeaves() {
        Activity screen = InfoMenu.open(driver, R.id.carMenu);
        assertTrue(InfoMenu.rows(screen.findViewById(R.id.car_list_view), 3));
        // Stopping the driver after the first page makes the next more request fail; the screen
        // must show network_error and finish once the popup is answered.
        driver.stop();
        AppDriver.tap(screen.findViewById(R.id.car_more_button));
        InfoMenu.answer(screen.getString(R.string.network_error));
        assertTrue(screen.isFinishing());
    }
}
