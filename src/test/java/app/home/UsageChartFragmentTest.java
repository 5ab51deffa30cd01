/*
 * Robolectric tests of the usage chart tab, reached through navVoice. The first request must ask
 * for electricity use. Picking a year fills a two-set bar chart and an average. Switching mode and
 * then picking a year and month fills a daily line chart and sends a day query starting from that
 * month's first day. A reply with no Resources must show a no-data message and "-" as the average.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.kd.One.Main.HomeMainActivity;
import com.kd.One.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import standin.HomeNetServer;
import testing.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class UsageChartFragmentTest {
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
    public void monthlyAndDailyUsageAreCharted() {
        HomeMainActivity home = driver.home();
        AppDriver.tap(home.findViewById(R.id.navVoice));
        assertTrue(AppDriver.waitFor(() -> lastRequest().contains("\"Category_Type\":\"Electricity\""), 5000));

        AppDriver.tap(home.findViewById(R.id.date_text));
        pick("2024", null);
        BarChart bars = home.findViewById(R.id.bar_chart);
        // Waits on one value of the second data set because the chart is refilled when the reply
        // lands. The other values are read only after that.
        assertTrue(AppDriver.waitFor(() -> bars.getData() != null && bars.getData().getDataSetByIndex(1).getValues().get(2).getY() == 122.75f, 5000));
        assertEquals(120.5f, bars.getData().getDataSetByIndex(0).getValues().get(2).getY(), 0f);
        assertEquals(160f, bars.getData().getDataSetByIndex(1).getValues().get(6).getY(), 0f);
        assertEquals("141.38", ((TextView) home.findViewById(R.id.average_text)).getText().toString());

        // Tapping mode_text switches to the daily view before the date sheet is opened again.
        AppDriver.tap(home.findViewById(R.id.mode_text));
        AppDriver.tap(home.findViewById(R.id.date_text));
        pick("2024", "3월");
        LineChart line = home.findViewById(R.id.line_chart);
        assertTrue(AppDriver.waitFor(() -> line.getData() != null && line.getData().getDataSetByIndex(0).getValues().size() == 6, 5000));
        List<Entry> days = line.getData().getDataSetByIndex(0).getValues();
        // Six daily points in chart order, the first four of them zero.
        assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 110.25f, 12.5f), Arrays.asList(days.stream().map(Entry::getY).toArray()));
        assertTrue(lastRequest().contains("\"Start_Time\":\"2024-03-01T00:00:00\"") && lastRequest().contains("\"Query_Type\":\"Day\""));
    }

    @Test
    public void usageReplyWithoutResourcesShowsNoData() {
        // Replaces the /used/list handler with an ok reply minus Resources before home starts.
        driver.server.route("/used/list", true, body -> {
            JsonObject reply = HomeNetServer.ok();
            reply.remove("Resources");
            return reply;
        });
        HomeMainActivity home = driver.home();
        AppDriver.tap(home.findViewById(R.id.navVoice));
        assertTrue(AppDriver.waitFor(() -> "데이터가 없습니다".equals(AppDriver.shownMessageText()), 5000));
        assertEquals("-", ((TextView) home.findViewById(R.id.average_text)).getText().toString());
    }

    /** Picks the year (and month) in the date sheet and confirms. */
    private void pick(String year, String month) {
        // The date sheet is the dialog opened by the preceding tap on date_text.
        Dialog sheet = ShadowDialog.getLatestDialog();
        NumberPicker years = sheet.findViewById(R.id.year_picker);
        // Picker values are indices into the displayed labels, so the label's position is what
        // gets set.
        years.setValue(Arrays.asList(years.getDisplayedValues()).indexOf(year));
        if (month != null) {
            NumberPicker months = sheet.findViewById(R.id.month_picker);
            months.setValue(Arrays.asList(months.getDisplayedValues()).indexOf(month));
        }
        AppDriver.tap(sheet.findViewById(R.id.ok_button));
    }

    private String lastRequest() {
        return driver.server.requests.get(driver.server.requests.size() - 1)[1];
    }
}
