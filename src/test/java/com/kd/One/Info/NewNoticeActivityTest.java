/*
 * Checks paging and row expansion on the notice list against the notices held in driver.server's
 * JSON state. The first test loads a page of three rows and asks for more twice, until the
 * no-result message appears. It then opens and closes a row's body by tapping it. The second test
 * empties the server's notices before the screen opens, then restores them so that they can only
 * arrive through More, not through a reopen.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewNoticeActivityTest {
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
    public void noticesPageWithMoreAndRowsExpand() {
        Activity screen = InfoMenu.open(driver, R.id.noticeMenu);
        assertEquals(NewNoticeActivity.class, screen.getClass());
        ListView list = screen.findViewById(R.id.notice_list);
        assertTrue(InfoMenu.rows(list, 3));
        // The rendered texts serve as the failure message, so a miss shows what the list actually
        // held.
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("2024-03-12"));

        AppDriver.tap(screen.findViewById(R.id.notice_more));
        assertTrue(InfoMenu.rows(list, 4));
        AppDriver.tap(screen.findViewById(R.id.notice_more));
        // The second More finds nothing further and raises the no-result message, which is
        // dismissed here.
        InfoMenu.answer(screen.getString(R.string.no_result_message));

        View row = AppDriver.row(list, "재활용 분리수거 요일 변경");
        // A collapsed row hides its body text, and each tap toggles it.
        assertFalse(AppDriver.texts(row).contains("분리수거는 수요일로 바뀝니다."));
        AppDriver.tap(row);
        assertTrue(AppDriver.texts(row).contains("분리수거는 수요일로 바뀝니다."));
        AppDriver.tap(row);
        assertFalse(AppDriver.texts(row).contains("분리수거는 수요일로 바뀝니다."));
    }

    @Test
    public void noticesPostedAfterAnEmptyListShowOnMore() {
        JsonArray notices = driver.server.state.getAsJsonObject("info").getAsJsonArray("notices");
        // The copy is taken before clearing because the clear empties the same array the server
        // reads from.
        JsonArray posted = notices.deepCopy();
        notices.asList().clear();
        Activity screen = InfoMenu.open(driver, R.id.noticeMenu);
        InfoMenu.answer(screen.getString(R.string.no_result_message));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notice_empty).getVisibility());

        // Putting the notices back into that same array makes them visible to the next request
        // without reopening the screen.
        notices.addAll(posted);
        AppDriver.tap(screen.findViewById(R.id.notice_more));
        ListView list = screen.findViewById(R.id.notice_list);
        assertTrue(InfoMenu.rows(list, 3));
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("엘리베이터 점검 안내"));
    }
}
