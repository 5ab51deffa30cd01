/*
 * Drives the money screen from the info menu through its year and month picker and checks what it
 * renders. The screen starts empty with a zero total. Picking a year and month in the bottom sheet
 * relabels the date field. The test then waits for the fee rows the server returns and checks each
 * row's amount and change, the summed total and change, and which arrows and empty views are
 * shown.
 */
package com.kd.One.Info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.resources.ResourceIds;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NewManageMoneyActivityTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id belongs to another kind of
     * view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedMonthShowsItsFeesAndTotals() {
        Activity screen = InfoMenu.open(driver, R.id.manageMoneyMenu);
        InfoMenu.settle();
        assertTrue(screen.findViewById(R.id.money_empty).isShown());
        assertEquals("0", text(screen, R.id.money_current_total));

        AppDriver.tap(screen.findViewById(R.id.money_date));
        Dialog sheet = ShadowDialog.getLatestDialog();
        NumberPicker year = sheet.findViewById(ResourceIds.picker_year);
        // The year is chosen by the index of its label in the displayed values, so the value set
        // matches whatever range the picker was given.
        year.setValue(Arrays.asList(year.getDisplayedValues()).indexOf("2024"));
        ((NumberPicker) sheet.findViewById(ResourceIds.picker_month)).setValue(1);
        AppDriver.tap(sheet.findViewById(ResourceIds.picker_confirm));
        // A month picker value of 1 is labelled 02, after the year and its localized suffix.
        assertEquals("2024" + screen.getString(R.string.year_suffix) + " 02" + screen.getString(R.string.month_suffix), text(screen, R.id.money_date));

        LinearLayout items = screen.findViewById(R.id.money_item_container);
        // The fee rows arrive after a server reply, so the test polls up to 5000 ms for exactly
        // three children.
        assertTrue(AppDriver.waitFor(() -> items.getChildCount() == 3, 5000));
        assertEquals(Arrays.asList("일반관리비", "52,000", "2,000", "난방비", "81,000", "-15,000", "수도료", "18,500", "0"), AppDriver.texts(items));
        // A zero change, as on the third row, leaves that row's arrow invisible while it still
        // takes up layout space.
        assertEquals(View.INVISIBLE, items.getChildAt(2).findViewById(R.id.money_item_arrow).getVisibility());
        // The total is the sum of the three amounts: 52,000 + 81,000 + 18,500 = 151,500.
        assertEquals("151,500", text(screen, R.id.money_current_total));
        // The overall change is the sum of the per-row changes: 2,000 - 15,000 + 0 = -13,000.
        assertEquals("-13,000", text(screen, R.id.money_increase));
        assertTrue(screen.findViewById(R.id.money_arrow).isShown());
        assertTrue(!screen.findViewById(R.id.money_empty).isShown());
    }
}
