// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls, and plain bars
// for the entries it keeps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mFitBars = false;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return mData;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        getBarData().groupBars(fromX, groupSpace, barSpace);
        notifyDataSetChanged();
    }

    /** One bar per entry, the data's bar width wide, from the bottom up to its value. */
    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries, float sx, float sy, Paint paint) {
        float half = mData.getBarWidth() * sx / 2f;
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            float x = (e.getX() + 0.5f) * sx;
            canvas.drawRect(x - half, getHeight() - e.getY() * sy, x + half, getHeight(), paint);
        }
    }
}
