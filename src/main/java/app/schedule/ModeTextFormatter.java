/*
 * Turns schedule data into display text. formatDays maps comma-separated day indices to short day
 * names, and formatTime turns a 24-hour hour plus a minute into a 12-hour string with an am or pm
 * label.
 */
package app.schedule;

import android.content.Context;

import com.kd.One.R;

import app.resources.StringRes;

public class ModeTextFormatter {
    private static final String[] DAY_NAMES = {"일", "월", "화", "수", "목", "금", "토"};

    public static String formatDays(String weeklyCsv) {
        StringBuilder days = new StringBuilder();
        for (String day : weeklyCsv.split(",")) {
            try {
                // Indices 0 to 6 pick from DAY_NAMES. "0,2,9" gives "일, 화", because 9 and
                // non-numbers are skipped.
                String name = DAY_NAMES[Integer.parseInt(day.trim())];
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(name);
            } catch (Exception ignored) {
            }
        }
        return days.toString();
    }

    public static String formatTime(Context context, String hour, String minute) {
        int h = Integer.parseInt(hour);
        String ampm = context.getString(h < 12 ? StringRes.am : R.string.pm);
        // Hours 0 and 12 both show as 12, so "13","05" gives the pm label followed by " 1:05".
        int h12 = (h % 12 == 0) ? 12 : h % 12;
        return ampm + " " + h12 + ":" + minute;
    }
}
