/*
 * Places each child absolutely: measuring forces every child to exactly its PositionLayoutParams
 * width and height, and layout puts it at that x and y. The group's own size comes only from its
 * parent's specs, never from the children. The layout-params overrides make every added or
 * inflated child carry PositionLayoutParams, which both passes cast to.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layer of the open folder overlay: every child sits at the x, y, width and height of its
 * PositionLayoutParams.
 */
class LayoutGroup extends ViewGroup {

    LayoutGroup(FolderEditLayout overlay, Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            PositionLayoutParams lp = (PositionLayoutParams) child.getLayoutParams();
            // Negative sizes are clamped, so a child with width MATCH_PARENT (-1) or WRAP_CONTENT
            // (-2) is measured 0 wide.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, lp.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, lp.height), MeasureSpec.EXACTLY));
        }
        // getDefaultSize gives the spec's size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children were still measured above but get no frame here.
            if (child.getVisibility() != GONE) {
                PositionLayoutParams lp = (PositionLayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PositionLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PositionLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PositionLayoutParams;
    }
}
