// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<T> mDataSets = new ArrayList<>();
    private float mXMax = -Float.MAX_VALUE;
    private float mYMax = -Float.MAX_VALUE;

    public void addDataSet(T d) {
        mDataSets.add(d);
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * An index out of range throws IndexOutOfBoundsException here, where MPAndroidChart returns
     * null.
     */
    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public void notifyDataChanged() {
        mXMax = -Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            for (Entry e : set.getValues()) {
                mXMax = Math.max(mXMax, e.getX());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMax() {
        return mYMax;
    }
}
