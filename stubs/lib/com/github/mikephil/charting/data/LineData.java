// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls.
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
