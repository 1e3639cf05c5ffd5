/*
 * Relative-layout parameters that also carry an x and y position. The position constructor makes
 * the view fill its parent in both directions, while the other two constructors leave x and y at
 * zero.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CellLayoutParams2 extends RelativeLayout.LayoutParams {

	/**
	 * x 的位置
	 */
	public int x;
	/**
	 * y 的位置
	 */
	public int y;


	public CellLayoutParams2(int x, int y) {
		super(MATCH_PARENT, MATCH_PARENT);
		this.x = x;
		this.y = y;
	}

	public CellLayoutParams2(Context context, AttributeSet attributeset) {
		super(context, attributeset);
	}

	public CellLayoutParams2(ViewGroup.LayoutParams layoutparams) {
		super(layoutparams);
	}

}
