// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls, and the bar
// width the chart draws with.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        for (BarDataSet set : dataSets) {
            mDataSets.add(set);
        }
        notifyDataChanged();
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public float getGroupWidth(float groupSpace, float barSpace) {
        return mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Moves the entries of each data set side by side within groups of getGroupWidth, starting at
     * fromX.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int maxEntryCount = 0;
        for (BarDataSet set : mDataSets) {
            maxEntryCount = Math.max(maxEntryCount, set.getValues().size());
        }
        float interval = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < maxEntryCount; i++) {
            float start = fromX;
            fromX += groupSpace / 2f;
            for (BarDataSet set : mDataSets) {
                fromX += barSpace / 2f + mBarWidth / 2f;
                List<BarEntry> values = set.getValues();
                if (i < values.size()) {
                    values.get(i).setX(fromX);
                }
                fromX += mBarWidth / 2f + barSpace / 2f;
            }
            fromX += groupSpace / 2f;
            fromX += interval - (fromX - start);
        }
        notifyDataChanged();
    }
}
