/*
 * Votes through the list, detail and voting screens, and checks that a saved choice comes back
 * when the same vote is reopened. openVote follows a list row into the detail and on to the voting
 * screen. save hands results back up that chain in reverse order and waits for the list to reload.
 * Single-choice votes use radio buttons and multiple-choice votes use check boxes. A closed vote
 * shows its tallies and no voting button.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewVoteActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Taps the vote's row and the detail's vote button; returns the detail and the voting screen with its rows. */
    private static Activity[] openVote(Activity list, String title) {
        AppDriver.tap(AppDriver.row(list.findViewById(R.id.voteListView), title));
        Activity detail = AppDriver.next(list, 5000);
        assertEquals(title, ((TextView) detail.findViewById(R.id.voteDetailSubject)).getText().toString());
        AppDriver.tap(detail.findViewById(R.id.voteDetailButton));
        Activity voting = AppDriver.next(detail, 5000);
        LinearLayout rows = voting.findViewById(R.id.votingItemLayout);
        // The choice rows are added after the screen opens, so this waits for at least one of
        // them.
        assertTrue(AppDriver.waitFor(() -> rows.getChildCount() > 0, 5000));
        return new Activity[]{detail, voting};
    }

    private static boolean checked(Activity voting, String item, int buttonId) {
        // Finds the row by its item text and reads the given button id, so it serves both radio
        // rows and check-box rows.
        return ((android.widget.CompoundButton) AppDriver.row(voting.findViewById(R.id.votingItemLayout), item).findViewById(buttonId)).isChecked();
    }

    /** Saves the vote, confirms the message and goes back to the list, which reloads. */
    private void save(Activity list, Activity[] opened) {
        AppDriver.tap(opened[1].findViewById(R.id.votingButton));
        InfoMenu.answer(list.getString(R.string.info_vote_saved));
        // The voting screen's result goes to the detail first, and only then does the detail's
        // back button lead to the list.
        AppDriver.returnResult(opened[0], opened[1]);
        AppDriver.tap(opened[0].findViewById(R.id.voteDetailBackButton));
        // The count is taken just before the list receives its result, so the wait matches only
        // the reload that follows.
        int requests = driver.server.requests.size();
        AppDriver.returnResult(list, opened[0]);
        assertTrue(AppDriver.waitFor(() -> driver.server.requests.size() > requests
                && driver.server.requests.get(requests)[0].equals("/info/citizen-vote-list"), 5000));
        assertTrue(InfoMenu.rows(list.findViewById(R.id.voteListView), 3));
    }

    @Test
    public void votingWithRadioRowsAndCheckBoxesIsSavedAndShownAgain() {
        Activity list = InfoMenu.open(driver, R.id.voteMenu);
        ListView votes = list.findViewById(R.id.voteListView);
        assertTrue(InfoMenu.rows(votes, 3));
        // A closed vote's period line ends with the closed marker in parentheses.
        assertTrue(AppDriver.texts(votes).contains("투표 기간 : 2024-01-01 ~ 2024-01-31 (마감)"));

        Activity[] opened = openVote(list, "동대표 선출");
        assertEquals("진행 중", ((TextView) opened[0].findViewById(R.id.voteDetailFlag)).getText().toString());
        AppDriver.tap(AppDriver.row(opened[1].findViewById(R.id.votingItemLayout), "박영수").findViewById(R.id.voteRadioButton));
        save(list, opened);

        opened = openVote(list, "동대표 선출");
        // Reopening a vote already cast raises a retry prompt, which is answered before the
        // earlier choice is read.
        InfoMenu.answer(list.getString(R.string.messageConfirmRetry));
        assertTrue(checked(opened[1], "박영수", R.id.voteRadioButton));
        assertFalse(checked(opened[1], "김철수", R.id.voteRadioButton));

        opened = openVote(list, "편의시설 설치");
        AppDriver.tap(AppDriver.row(opened[1].findViewById(R.id.votingItemLayout), "헬스장").findViewById(R.id.voteCheckBox));
        AppDriver.tap(AppDriver.row(opened[1].findViewById(R.id.votingItemLayout), "카페").findViewById(R.id.voteCheckBox));
        save(list, opened);
        opened = openVote(list, "편의시설 설치");
        // Both boxes ticked before saving come back checked, and the unticked one stays off.
        assertTrue(checked(opened[1], "헬스장", R.id.voteCheckBox) && checked(opened[1], "카페", R.id.voteCheckBox));
        assertFalse(checked(opened[1], "독서실", R.id.voteCheckBox));

        opened = openVote(list, "관리규약 개정");
        // The closed vote hides the voting button and lists each choice with its vote count.
        assertFalse(opened[1].findViewById(R.id.votingButton).isShown());
        assertEquals(Arrays.asList("찬성", "1표", "반대", "1표"), AppDriver.texts(opened[1].findViewById(R.id.votingItemLayout)));
    }
}
