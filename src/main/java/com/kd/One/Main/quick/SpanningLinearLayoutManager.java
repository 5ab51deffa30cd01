/*
 * Lays out RecyclerView children in one row or one column that never scrolls. Each child is sized
 * so that spanCount children fill the padded width when horizontal, or the padded height when
 * vertical. Every way of creating layout params goes through applySpanSize: default params, params
 * from XML attributes, and params copied from other params. The main-axis size is therefore fixed
 * when the params are made.
 */
package com.kd.One.Main.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpanningLinearLayoutManager extends LinearLayoutManager {

    private int spanCount;

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int spanCount) {
        super(context, orientation, reverseLayout);
        this.spanCount = spanCount;
    }

    private int getWidthNoPadding() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getHeightNoPadding() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Overwrites only the main-axis size and returns the same params object. The size is read at
     * call time and rounded to nearest, so 1000 px over 3 spans gives 333 px each.
     */
    private RecyclerView.LayoutParams applySpanSize(RecyclerView.LayoutParams layoutParams) {
        if (getOrientation() == HORIZONTAL) {
            layoutParams.width = (int) Math.round((double) getWidthNoPadding() / spanCount);
        } else if (getOrientation() == VERTICAL) {
            layoutParams.height = (int) Math.round((double) getHeightNoPadding() / spanCount);
        }
        return layoutParams;
    }

    /**
     * Both axes report no scrolling, so RecyclerView ignores drags and flings on this list.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applySpanSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return applySpanSize(super.generateLayoutParams(context, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applySpanSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }
}
