// Stand-in for MPAndroidChart v3.1.0 (not served by Maven Central): only what the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }
}
