/*
 * Relative layout params that carry an extra x, y position. Only the (x, y) constructor sets the
 * position, and it fills the parent both ways. The XML and copy constructors leave x and y at 0.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PositionLayoutParams extends RelativeLayout.LayoutParams {
    public int x;
    public int y;

    public PositionLayoutParams(int x, int y) {
        super(FILL_PARENT, FILL_PARENT);
        this.x = x;
        this.y = y;
    }

    public PositionLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public PositionLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
