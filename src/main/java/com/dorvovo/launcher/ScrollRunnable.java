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

	@SuppressWarnings("unused")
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
	 * @param i
	 * @param j
	 */
	public void startFling(int i, int j) {

		// Drop any pending frame first, so two queued callbacks never step the same scroller at
		// once.
		this.cancelScheduledRun();
		this.lastX = 0;
		this.lastY = 0;
		// The scroller runs from 0,0 toward -i,-j and run() moves the view by the opposite deltas.
		// For example, startFling(30, 0) shifts the view 30 px right in total.
		this.mScroller.startScroll(0, 0, -i, -j, this.pagedView.scrollDuration);
		pagedView.post(this);
	}

	public void run() {
		Scroller scroller = mScroller;
		boolean flag = scroller.computeScrollOffset();
		int i = scroller.getCurrX();
		int j = scroller.getCurrY();
		// Delta since the previous frame, so the summed offsets equal the full scroll distance.
		int k = lastX - i;
		int l = lastY - j;
		pagedView.offsetLeftAndRight(k);
		pagedView.offsetTopAndBottom(l);
		if (pagedView.moveListener != null)
			pagedView.moveListener.onStop();
		if (flag) {
			this.lastX = i;
			this.lastY = j;
			this.pagedView.post(this);
			return;
		} else {
			// The last frame's delta is already applied above before the scroll is finished.
			this.finishScroll(true);
			return;
		}
	}
}
