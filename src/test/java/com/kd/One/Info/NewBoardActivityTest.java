/*
 * Exercises the free board end to end: the post list, writing, editing and deleting a post, and
 * paging, writing, editing and deleting comments. setUp opens the board list through InfoMenu and
 * waits for its 3 rows. post opens a detail screen by title, and write fills a write screen and
 * answers its saved popup. backTo hands a finished screen's result to its caller and waits until
 * the next request in driver.server's log is the expected path, which tells which reload followed
 * each step.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewBoardActivityTest {
    private AppDriver driver;
    /**
     * The board list screen from setUp; detail, write and edit screens are started from it or from
     * a detail screen.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        list = InfoMenu.open(driver, R.id.boardMenu);
        // The checks below depend on this first page having exactly 3 rows.
        assertTrue(InfoMenu.rows(posts(), 3));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private ListView posts() {
        return list.findViewById(R.id.board_list);
    }

    /** Hands the finished screen's result back and waits for the request that follows. */
    private void backTo(Activity caller, Activity finished, String path) {
        // The size is taken before the result is returned, so the wait checks that the first
        // request made afterwards, at that index, has the given path.
        int requests = driver.server.requests.size();
        AppDriver.returnResult(caller, finished);
        assertTrue(AppDriver.waitFor(() -> driver.server.requests.size() > requests
                && driver.server.requests.get(requests)[0].equals(path), 5000));
        // Then waits for the loading dialog to close and runs short timers so the caller's views
        // are updated before any assertion.
        InfoMenu.settle();
    }

    private Activity post(String title) {
        AppDriver.tap(AppDriver.row(posts(), title));
        Activity detail = AppDriver.next(list, 5000);
        // Polls until titleView shows this title instead of reading it once right after the screen
        // starts.
        assertTrue(AppDriver.waitFor(() -> title.equals(((TextView) detail.findViewById(R.id.titleView)).getText().toString()), 5000));
        InfoMenu.settle();
        return detail;
    }

    /** Fills the write screen's fields that are given and submits, answering the saved message. */
    private static void write(Activity write, String subject, String content, int saved) {
        // Comments are written with a null subject, which skips the subject field.
        if (subject != null) {
            ((EditText) write.findViewById(R.id.subjectInput)).setText(subject);
        }
        ((EditText) write.findViewById(R.id.contentInput)).setText(content);
        AppDriver.tap(write.findViewById(R.id.submitButton));
        // saved chooses the string the popup must show: alert_S0014 after a new post or comment,
        // alert_S0017 after an edit.
        InfoMenu.answer(write.getString(saved));
    }

    /** The comments as shown: contents of each row in order. */
    private static List<String> comments(Activity detail) {
        LinearLayout container = detail.findViewById(R.id.commentContainer);
        List<String> out = new ArrayList<>();
        // Reads commentContents from each child of commentContainer in view order; an empty
        // container gives an empty list.
        for (int i = 0; i < container.getChildCount(); i++) {
            out.add(((TextView) container.getChildAt(i).findViewById(R.id.commentContents)).getText().toString());
        }
        return out;
    }

    @Test
    public void postIsWrittenEditedAndDeletedWithTheListReloading() {
        // Paging first: more grows the list from 3 rows to 4, and the next tap brings
        // board_no_data_message.
        AppDriver.tap(list.findViewById(R.id.board_more_button));
        assertTrue(InfoMenu.rows(posts(), 4));
        AppDriver.tap(list.findViewById(R.id.board_more_button));
        InfoMenu.answer(list.getString(R.string.board_no_data_message));

        AppDriver.tap(list.findViewById(R.id.board_write));
        Activity write = AppDriver.next(list, 5000);
        write(write, "엘리베이터 거울", "거울이 깨졌어요", R.string.alert_S0014);
        // After the write screen returns, the list reloads with /info/free-board-list and shows 3
        // rows, with the new post first.
        backTo(list, write, "/info/free-board-list");
        assertTrue(InfoMenu.rows(posts(), 3));
        assertEquals("엘리베이터 거울", AppDriver.texts(posts().getChildAt(0)).get(0));

        Activity detail = post("엘리베이터 거울");
        assertEquals("홍길동", ((TextView) detail.findViewById(R.id.writerView)).getText().toString());
        assertEquals("거울이 깨졌어요", ((TextView) detail.findViewById(R.id.contentsView)).getText().toString());
        AppDriver.tap(detail.findViewById(R.id.moreButton));
        // moreButton opens a dialog; getLatestDialog returns it, and its communityButton leads to
        // the edit screen.
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.communityButton));
        Activity edit = AppDriver.next(detail, 5000);
        assertEquals("거울이 깨졌어요", ((EditText) edit.findViewById(R.id.contentInput)).getText().toString());
        write(edit, "엘리베이터 거울 파손", "거울이 깨졌어요. 조심하세요", R.string.alert_S0017);
        // Returning from the edit must reload the post through /info/free-board-select, after
        // which titleView shows the new title.
        backTo(detail, edit, "/info/free-board-select");
        assertTrue(AppDriver.waitFor(() -> "엘리베이터 거울 파손".equals(((TextView) detail.findViewById(R.id.titleView)).getText().toString()), 5000));
        AppDriver.tap(detail.findViewById(R.id.backButton));
        backTo(list, detail, "/info/free-board-list");
        assertTrue(InfoMenu.rows(posts(), 3));

        Activity again = post("엘리베이터 거울 파손");
        AppDriver.tap(again.findViewById(R.id.moreButton));
        // Deleting first asks with alert_N0024 and then reports with alert_S0018; both popups are
        // answered in that order before the list reloads.
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton));
        InfoMenu.answer(list.getString(R.string.alert_N0024));
        InfoMenu.answer(list.getString(R.string.alert_S0018));
        backTo(list, again, "/info/free-board-list");
        assertTrue(InfoMenu.rows(posts(), 3));
        assertNull(AppDriver.row(posts(), "엘리베이터 거울 파손"));

        // The moreButton must be INVISIBLE on the post 층간소음 문의.
        assertEquals(View.INVISIBLE, post("층간소음 문의").findViewById(R.id.moreButton).getVisibility());
    }

    @Test
    public void deletingTheLastPostEmptiesTheList() {
        // Leaves only 나눔합니다 in the boards array before its detail opens; deleting it must leave
        // the reloaded list at 0 rows with board_empty_layout visible, after the no-data popup is
        // answered.
        driver.server.state.getAsJsonObject("info").getAsJsonArray("boards").asList()
                .removeIf(board -> !board.getAsJsonObject().get("Notice_Board_Title").getAsString().equals("나눔합니다"));
        Activity detail = post("나눔합니다");
        AppDriver.tap(detail.findViewById(R.id.moreButton));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.deleteButton));
        InfoMenu.answer(list.getString(R.string.alert_N0024));
        InfoMenu.answer(list.getString(R.string.alert_S0018));
        backTo(list, detail, "/info/free-board-list");
        InfoMenu.answer(list.getString(R.string.board_no_data_message));
        assertTrue(InfoMenu.rows(posts(), 0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.board_empty_layout).getVisibility());
    }

    @Test
    public void commentsPageAndAreWrittenEditedAndDeleted() {
        Activity detail = post("나눔합니다");
        // Three comments show at first; one refresh adds a fourth, and a second refresh brings
        // alert_S0015 instead of more rows.
        assertEquals(List.of("아직 있나요?", "네 있습니다", "저도 원해요"), comments(detail));
        LinearLayout container = detail.findViewById(R.id.commentContainer);
        assertEquals(View.INVISIBLE, container.getChildAt(0).findViewById(R.id.editButton).getVisibility());
        AppDriver.tap(detail.findViewById(R.id.refreshButton));
        assertTrue(AppDriver.waitFor(() -> comments(detail).size() == 4, 5000));
        AppDriver.tap(detail.findViewById(R.id.refreshButton));
        InfoMenu.answer(list.getString(R.string.alert_S0015));

        AppDriver.tap(detail.findViewById(R.id.writeButtonLayout));
        Activity write = AppDriver.next(detail, 5000);
        write(write, null, "내일 가지러 갈게요", R.string.alert_S0014);
        // Returning from the comment write reloads /info/free-board-comment-list back to a first
        // page of 3, and refresh must then page up to 5 with the new comment last.
        backTo(detail, write, "/info/free-board-comment-list");
        assertEquals(3, comments(detail).size());
        AppDriver.tap(detail.findViewById(R.id.refreshButton));
        assertTrue(AppDriver.waitFor(() -> comments(detail).size() == 5, 5000));
        assertEquals("내일 가지러 갈게요", comments(detail).get(4));

        // container was taken before these reloads, so this relies on the same LinearLayout being
        // refilled rather than replaced.
        AppDriver.tap(container.getChildAt(4).findViewById(R.id.editButton));
        Activity edit = AppDriver.next(detail, 5000);
        assertEquals("내일 가지러 갈게요", ((EditText) edit.findViewById(R.id.contentInput)).getText().toString());
        write(edit, null, "모레 가지러 갈게요", R.string.alert_S0017);
        backTo(detail, edit, "/info/free-board-comment-list");
        AppDriver.tap(detail.findViewById(R.id.refreshButton));
        assertTrue(AppDriver.waitFor(() -> comments(detail).size() == 5, 5000));
        assertEquals("모레 가지러 갈게요", comments(detail).get(4));

        AppDriver.tap(container.getChildAt(4).findViewById(R.id.deleteButton));
        // Deleting a comment asks with alert_N0025 and confirms with alert_S0018; the four other
        // comments then remain in order.
        InfoMenu.answer(list.getString(R.string.alert_N0025));
        InfoMenu.answer(list.getString(R.string.alert_S0018));
        assertEquals(List.of("아직 있나요?", "네 있습니다", "저도 원해요", "먼저 오신 분께 드려요"), comments(detail));
    }
}
