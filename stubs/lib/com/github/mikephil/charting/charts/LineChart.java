// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls, and a plain
// line through the entries it keeps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One line through the entries in their order, two dp wide. */
    @Override
    protected void drawEntries(Canvas canvas, List<? extends Entry> entries, float sx, float sy, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = (entries.get(i).getX() + 0.5f) * sx;
            float y = getHeight() - entries.get(i).getY() * sy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
