/*
 * Walks one repair request through writing, editing and deleting. After each step the finishing
 * screen hands its result back, and the test checks that the screen below reloads from
 * driver.server. The helpers share the list field, which each test sets first. backTo snapshots
 * the request count before returning a result, then waits until the first new request has the
 * expected path, which ties the reload to that result. The second test checks that a handled
 * repair refuses both menu actions and opens no screen.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewRepairActivityTest {
    private AppDriver driver;
    /**
     * Holds the list screen the current test opened; rows() and detail() read it, so it must be
     * set before either is called.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private ListView rows() {
        return list.findViewById(R.id.repairListView);
    }

    /** Hands the finished screen's result back and waits for the list that follows. */
    private void backTo(Activity caller, Activity finished, String listPath) {
        // Counting before the hand-back means only a request made afterwards can satisfy the wait,
        // and get(requests) pins the check to the first such request.
        int requests = driver.server.requests.size();
        AppDriver.returnResult(caller, finished);
        assertTrue(AppDriver.waitFor(() -> driver.server.requests.size() > requests
                && driver.server.requests.get(requests)[0].equals(listPath), 5000));
        InfoMenu.settle();
    }

    /**
     * Replaces the text and submits it with the complete button; the same helper serves both the
     * write screen and the edit screen.
     */
    private static void type(Activity write, String text) {
        ((EditText) write.findViewById(R.id.repair_edit)).setText(text);
        AppDriver.tap(write.findViewById(R.id.complete_button));
    }

    /**
     * Opens the detail for the row matching remark, then waits until the detail shows that remark,
     * since its fields are filled after the screen opens.
     */
    private Activity detail(String remark) {
        AppDriver.tap(AppDriver.row(rows(), remark));
        Activity detail = AppDriver.next(list, 5000);
        assertTrue(AppDriver.waitFor(() -> remark.equals(((TextView) detail.findViewById(R.id.repairDetailRemarkText)).getText().toString()), 5000));
        return detail;
    }

    /** Opens the detail's menu sheet and taps one of its buttons. */
    private static void menu(Activity detail, int button) {
        AppDriver.tap(detail.findViewById(R.id.repairDetailMenuButton));
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppDriver.tap(sheet.findViewById(button));
    }

    @Test
    public void repairIsWrittenEditedAndDeletedWithTheListReloading() {
        list = InfoMenu.open(driver, R.id.repairMenu);
        assertTrue(InfoMenu.rows(rows(), 3));

        AppDriver.tap(list.findViewById(R.id.repairListWriteButton));
        Activity write = AppDriver.next(list, 5000);
        AppDriver.tap(write.findViewById(R.id.repair_type_text));
        // The repair type comes from a row in a dialog picked by its label, and the type field
        // then shows that label.
        AppDriver.tap(AppDriver.row(ShadowDialog.getLatestDialog().findViewById(R.id.type_layout), "건축시설"));
        assertEquals("건축시설", ((TextView) write.findViewById(R.id.repair_type_text)).getText().toString());
        type(write, "현관문 도어클로저 고장");
        InfoMenu.answer(list.getString(R.string.repair_insert_success));
        // Writing returns to the list, which must reload with the list request.
        backTo(list, write, "/info/repair-list");
        assertTrue(InfoMenu.rows(rows(), 3));
        // The new repair appears as the first row, with its text, its type and its received
        // status.
        assertTrue(AppDriver.texts(rows().getChildAt(0)).containsAll(java.util.List.of("현관문 도어클로저 고장", "건축시설", "접수")));

        Activity edited = detail("현관문 도어클로저 고장");
        assertEquals("홍길동", ((TextView) edited.findViewById(R.id.repairDetailNameText)).getText().toString());
        menu(edited, R.id.repairMenuEditButton);
        Activity edit = AppDriver.next(edited, 5000);
        assertEquals("현관문 도어클로저 고장", ((EditText) edit.findViewById(R.id.repair_edit)).getText().toString());
        type(edit, "현관문이 저절로 닫히지 않습니다");
        InfoMenu.answer(list.getString(R.string.repair_update_success));
        // Editing returns to the detail rather than to the list, so the reload here is the
        // detail's select request, after which the remark shows the new text.
        backTo(edited, edit, "/info/repair-select");
        assertTrue(AppDriver.waitFor(() -> "현관문이 저절로 닫히지 않습니다".equals(
                ((TextView) edited.findViewById(R.id.repairDetailRemarkText)).getText().toString()), 5000));
        AppDriver.tap(edited.findViewById(R.id.repairDetailBackButton));
        // Backing out of the detail returns to the list, which reloads again.
        backTo(list, edited, "/info/repair-list");
        assertTrue(InfoMenu.rows(rows(), 3));

        Activity detail = detail("현관문이 저절로 닫히지 않습니다");
        menu(detail, R.id.repairMenuDeleteButton);
        // Deleting first asks for confirmation and then reports completion; both dialogs are
        // answered in that order.
        InfoMenu.answer(list.getString(R.string.deleteConfirmMessage));
        InfoMenu.answer(list.getString(R.string.deleteCompleteMessage));
        backTo(list, detail, "/info/repair-list");
        assertTrue(InfoMenu.rows(rows(), 3));
        // The list still holds three rows after the delete, but the deleted remark is no longer
        // among them.
        assertTrue(AppDriver.row(rows(), "현관문이 저절로 닫히지 않습니다") == null);

        detail = detail("복도 전등 고장");
        // This other repair's detail hides its menu button, so it offers no edit or delete.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.repairDetailMenuButton).getVisibility());
    }

    @Test
    public void handledRepairCannotBeEditedOrDeleted() {
        list = InfoMenu.open(driver, R.id.repairMenu);
        assertTrue(InfoMenu.rows(rows(), 3));
        // On this repair, both menu actions answer with the cannot-modify message instead of
        // opening a screen.
        Activity detail = detail("월패드 화면이 꺼집니다");
        menu(detail, R.id.repairMenuEditButton);
        InfoMenu.answer(list.getString(R.string.cannotModifyMessage));
        menu(detail, R.id.repairMenuDeleteButton);
        InfoMenu.answer(list.getString(R.string.cannotModifyMessage));
        // A null from next within 500 ms shows that neither action started a screen.
        assertEquals(null, AppDriver.next(detail, 500));
    }
}
