/*
 * Page changes on this pager come only from code, because both touch handlers return false and the
 * pager never consumes or intercepts a swipe. At construction, reflection swaps the pager's
 * private scroller for a scroller that applies the configurable duration to page animations, so
 * setDuration affects the scrolls that follow.
 */
package com.kd.One.mode.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomPager extends androidx.viewpager.widget.ViewPager {

    private int duration = 100; //change the number for a slower or faster animation
    private boolean pagingEnabled;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unhandled, so dragging never moves the page.
        return false;
    }

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    // Replaces the pager's private scroller so the page animation uses our duration
    private void initScroller() {
        try {
            @SuppressLint("SoonBlockedPrivateApi") Field scroller = androidx.viewpager.widget.ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // If the field lookup or assignment throws, the exception is dropped and the pager
            // keeps its own scroller and timing.
            scroller.set(this, new DurationScroller(getContext()));
        } catch (Exception ignored) {
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    private class DurationScroller extends Scroller {

        public DurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Takes the longer of the configured and requested durations, so with duration 100 a
            // request of 250 stays 250 and a request of 40 becomes 100.
            super.startScroll(startX, startY, dx, dy, Math.max(CustomPager.this.duration, duration));
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Calls without a duration use the configured value directly.
            super.startScroll(startX, startY, dx, dy, CustomPager.this.duration);
        }

    }
}
