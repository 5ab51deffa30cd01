/*
 * A ViewPager whose touch handling can be switched off: both touch hooks return false while the
 * flag is set, and defer to ViewPager otherwise.
 */
package com.kd.One.sip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NonSwipeableViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Passing true makes the pager ignore touches, so swipe paging stops; false restores the
     * default ViewPager handling.
     */
    public void setIsEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
