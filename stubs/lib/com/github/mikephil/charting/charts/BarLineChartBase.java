// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls, and a plain
// drawing of the entries it keeps (no axes, labels or legend).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = false;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mTouchEnabled = true;
    private float mExtraBottomOffset = 0f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    /**
     * Draws each data set in its colour, scaled to the view: x from -0.5 to the largest x + 0.5
     * across the width, y from 0 at the bottom to the largest y at nine tenths of the height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getYMax() <= 0f) {
            return;
        }
        float sx = getWidth() / (mData.getXMax() + 1f);
        float sy = getHeight() * 0.9f / mData.getYMax();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            DataSet<?> set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            drawEntries(canvas, set.getValues(), sx, sy, mPaint);
        }
    }

    /** Draws one data set; entry e sits at ((e.x + 0.5) * sx, height - e.y * sy). */
    protected abstract void drawEntries(Canvas canvas, List<? extends Entry> entries, float sx, float sy, Paint paint);
}
