/*
 * Maps chart axis values to labels taken from a list that is copied when the formatter is built.
 */
package app.network;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public class ListAxisFormatter extends ValueFormatter {

    private ArrayList labels = new ArrayList();

    public ListAxisFormatter(ArrayList strings) {
        labels.addAll(strings);
    }

    @Override
    public String getFormattedValue(float f) {
        // The value is truncated, so 2.7 shows label 2; an index outside the list shows an empty
        // string.
        int idx = (int) f;
        if (idx >= 0 && idx < labels.size()) {
            return (String) labels.get(idx);
        }
        return "";
    }
}
