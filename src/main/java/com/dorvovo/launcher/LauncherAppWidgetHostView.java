/*
 * Hosts a widget's view and adds long-press detection and a delete overlay. onInterceptTouchEvent
 * posts a LongPressChecker after the system long-press timeout on ACTION_DOWN, and removes it on
 * up, on cancel or in cancelLongPress. showOverlay and hideOverlay set and clear a bit in mState.
 * The first show creates a delete image and later shows reuse it. An animated hide loads its fade
 * with the Launcher given to setLauncher as the context, so that must be set before such a hide.
 */
package com.dorvovo.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private LayoutInflater mInflater;
    private Context mContext;

    // overlay state
    private int mState = STATE_NONE;
    private ImageView overlayView = null;
    /**
     * mState is used as a bit set; STATE_OVERLAY is the only bit this class sets, and STATE_NONE
     * means none is set.
     */
    private static final int STATE_NONE		= 0;
    private static final int STATE_OVERLAY    = 1;

    /**
     * Cleared when a long press is scheduled, on up or cancel, in cancelLongPress and when the
     * intercepted event consumes it.
     */
    boolean longPressed;
    /**
     * Created on the first ACTION_DOWN and reused for every later gesture, which is why the
     * removals check for null.
     */
    private LongPressChecker longPressChecker;
    Launcher launcher;
    
	public void setLauncher(Launcher launcher) {
		
		this.launcher = launcher;
	}

	public LauncherAppWidgetHostView(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
	public void cancelLongPress() {

		super.cancelLongPress();

		longPressed = false;
		if(longPressChecker != null)
		removeCallbacks(longPressChecker);
	}

    /**
     * Re-declared so that LongPressChecker, in this package, can read it.
     */
    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }

    @Override
    protected View getErrorView() {
        // Inflated with this view as parent only for layout parameters; attachToRoot false returns
        // it unattached.
        return mInflater.inflate(R.layout.component_error, this, false);
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// 已触发长按时返回true,拦截这次Touch
		boolean intercept = false;
		// Once a long press has fired, the next event of that gesture is intercepted and the flag is
		// cleared, so children do not receive it; a new gesture's ACTION_DOWN is never intercepted.
		if (longPressed && ev.getAction() != MotionEvent.ACTION_DOWN) {
			longPressed = false;
			intercept = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下后开始长按检测
				scheduleLongPress();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 抬起或取消后停止长按检测
				longPressed = false;
				if (longPressChecker != null)
					removeCallbacks(longPressChecker);
			}
		}

		return intercept;
	}

    private void scheduleLongPress() {

        // Reset before posting so a flag left from an earlier gesture cannot make the new gesture
        // be intercepted.
        longPressed = false;
        if (longPressChecker == null) {

        	longPressChecker = new LongPressChecker(this);
        }
        longPressChecker.rememberWindowAttachCount();
        postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
    }

	private void clearState(int state, boolean animate)

	{
		// Acts only if the bit is set; for example, with mState 1, clearing 1 leaves 0 and hides
		// the image, and a second call does nothing.
		if ((state & mState) != 0) {
			mState &= ~state;
			switch (state) {
			case STATE_OVERLAY: {

				ImageView imageview = overlayView;
				if (imageview != null) {
					// The image is hidden at once, and the slow fade-out is started on it only
					// when animate is true.
					imageview.setVisibility(View.GONE);
					if (animate) {
						Animation animation = AnimationUtils.loadAnimation(launcher,
								R.anim.fade_out_slow);
						animation.setFillBefore(true);
						imageview.startAnimation(animation);
					}
				}
			}
				break;
			}
		}
	}

	private void setState(int state, boolean animate) {

		// Acts only if the bit is not already set, so repeated shows neither add a second image
		// nor change mState.
		if ((state & mState) != state) {
			mState |= state;
			switch (state) {
			case STATE_OVERLAY: {
				ImageView imageview;
				if (overlayView != null) {
					imageview = overlayView;
				} else {
					imageview = createOverlayView();
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					// The WRAP_CONTENT values given to the constructor are replaced by a fixed 50
					// by 50 pixel size.
					params.width = 50;
					params.height = 50;
					imageview.setLayoutParams(params);
					addView(imageview);
					overlayView = imageview;
				}
				// Needed on both paths, because a newly created image starts out GONE.
				imageview.setVisibility(View.VISIBLE);
			}
				break;
			}
		}
	}

	/***
	 * 创建覆盖图标视图
	 */
	private ImageView createOverlayView()
	{
		Drawable drawable = getResources().getDrawable(R.drawable.cell_overlay_delete);
		ImageView imageview = new ImageView(this.mContext);
		imageview.setImageDrawable(drawable);
		// Clicks on the image go to a CellClickListener bound to this host view.
		imageview.setOnClickListener(new CellClickListener(this));
		imageview.setVisibility(View.GONE);
		return imageview;
	}

	public void showOverlay(boolean animate)
	{
		setState(STATE_OVERLAY, animate);
	}
	
	public void hideOverlay(boolean animate)
	{
		clearState(STATE_OVERLAY, animate);
	}
}
