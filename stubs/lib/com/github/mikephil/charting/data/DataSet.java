// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls, and the colour
// the chart draws the set in.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected List<T> mValues;
    private String mLabel;
    private int mColor = 0xFF8CEAFF;
    private boolean mDrawValues = true;
    private float mValueTextSize = 17f;

    public DataSet(List<T> values, String label) {
        mValues = values;
        mLabel = label;
    }

    public void setValues(List<T> values) {
        mValues = values;
    }

    public List<T> getValues() {
        return mValues;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }
}
