/*
 * An image view that takes its height from its width alone and ignores the height constraint.
 */
package com.kd.One.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height is 11/19 of its width.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The division runs first and truncates: width 400 gives 400 / 19 = 21, then 21 * 11 =
        // 231.
        setMeasuredDimension(width, width / 19 * 11);
    }
}
