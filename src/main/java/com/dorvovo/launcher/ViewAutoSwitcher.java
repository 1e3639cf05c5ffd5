/*
 * ViewAnimator that holds a flipping flag, a per-child childTimes array and an AutoSwitchRunnable
 * bound to itself, and refuses more than 16 children.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

public class ViewAutoSwitcher extends ViewAnimator {

    long[] childTimes = new long[16];
    boolean flipping = false;
    AutoSwitchRunnable switchRunnable = new AutoSwitchRunnable(this);

    public ViewAutoSwitcher(Context context) {
        super(context);
    }

    public ViewAutoSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int atIndex, ViewGroup.LayoutParams params) {
        // ViewGroup's shorter addView overloads route through this three-argument one, so the
        // limit applies to all of them and matches childTimes' length.
        if (getChildCount() >= 16) {
            throw new IllegalStateException("Cannot add more than 16 views to a ViewAutoSwitcher.");
        }
        super.addView(child, atIndex, params);
    }

}
