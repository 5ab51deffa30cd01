package com.kd.One.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *
 * Linear layout that make the height equals to the width.
 */
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the width spec in both dimensions gives a height equal to the width. The
        // height spec is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
