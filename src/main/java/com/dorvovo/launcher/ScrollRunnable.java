/*
 * Moves a PagePreview frame by frame by shifting its position directly. startFling cancels any
 * pending run, resets the last position and starts the Scroller. Each run offsets the view by the
 * change since the previous frame and calls moveListener.onStop. It then posts itself again until
 * the Scroller ends. finishScroll then calls onStart or onReset depending on pagedView.flung, and
 * clears that flag.
 */
package com.dorvovo.launcher;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

public class ScrollRunnable implements Runnable {


	final PagePreview pagedView;
	/**
	 * Scroller
	 */
	public Scroller mScroller;

	private int lastX;

	private int lastY;

	public ScrollRunnable(PagePreview pagedView) {
		this.pagedView = pagedView;
		this.mScroller = new Scroller(pagedView.getContext(),
				new AccelerateDecelerateInterpolator());
	}

	private void cancelScheduledRun() {
		this.pagedView.removeCallbacks(this);
	}

	private void finishScroll(boolean flag) {
		this.mScroller.forceFinished(true);
		if (this.pagedView.moveListener != null) {
			if (this.pagedView.flung)
				this.pagedView.moveListener.onStart();
			else
				this.pagedView.moveListener.onReset();
		}
		this.pagedView.flung = false;
	}

	/**
	 * 按给定偏移量反向启动滚动动画
	 * 
	 * @param dx
	 * @param dy
	 */
	public void startFling(int dx, int dy) {

		// Removing pending posts first stops an earlier fling from stepping the view at the same
		// time as the new one.
		this.cancelScheduledRun();
		this.lastX = 0;
		this.lastY = 0;
		// The scroller runs from 0,0 toward -dx,-dy and run() moves the view by the opposite deltas.
		// For example, startFling(30, 0) shifts the view 30 px right in total.
		this.mScroller.startScroll(0, 0, -dx, -dy, this.pagedView.scrollDuration);
		pagedView.post(this);
	}

	public void run() {
		Scroller scroller = mScroller;
		boolean more = scroller.computeScrollOffset();
		int currX = scroller.getCurrX();
		int currY = scroller.getCurrY();
		// Previous minus current gives the opposite of the Scroller's motion; for example, last 0
		// and current -10 give dx 10, moving the view right.
		int dx = lastX - currX;
		int dy = lastY - currY;
		pagedView.offsetLeftAndRight(dx);
		pagedView.offsetTopAndBottom(dy);
		if (pagedView.moveListener != null)
			pagedView.moveListener.onStop();
		if (more) {
			this.lastX = currX;
			this.lastY = currY;
			this.pagedView.post(this);
		} else {
			this.finishScroll(true);
		}
	}
}
