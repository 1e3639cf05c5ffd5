/*
 * Shows the running tasks as launcher shortcut icons, four to a page, and lets the user swipe
 * sideways between those pages. showRunningTasks rebuilds the pages from the ActivityManager task
 * list, and onLayout places them side by side, so page n starts at n times the view width. A drag
 * becomes a scroll in onInterceptTouchEvent, follows the finger through scrollTarget in
 * onTouchEvent, and on release picks a page from velocity and position. snapToPage records
 * pendingPage and starts a Scroller animation; computeScroll moves it on each frame and, once it
 * ends, commits pendingPage into currentPage and reports it to Launcher.
 */
package com.dorvovo.launcher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningProcessesContainer extends ViewGroup implements View.OnLongClickListener {

	/**
	 * REST while idle or tapping; SCROLLING once a horizontal drag, or a snap animation still
	 * running at touch down, owns the gesture.
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * System.nanoTime() divided by this gives seconds as a float, the unit of lastScrollTime.
	 */
	private static final float NUM_NS_PER_SEC = 1E09F;

	/**
	 * Changes only when a snap animation ends in computeScroll, so while one runs the target page
	 * is in pendingPage, not here.
	 */
	protected int currentPage;
	protected OvershootInterpolator interpolator;
	protected Scroller mScroller;

	private boolean firstLayout = true;
	/**
	 * Target of a running snap, or -1 when none; while it is set, dispatchDraw draws every page.
	 */
	private int pendingPage = -1;
	private int touchState = TOUCH_STATE_REST;
	private int defaultPage;
	private CellInfo vacantCache = null;
	private int[] screenLocation = new int[2];
	private int[] tempLocation = new int[2];
	/**
	 * True from ACTION_DOWN until the first move past touch slop cancels the current page's long
	 * press, so that cancel runs at most once per gesture.
	 */
	private boolean longPressPending = true;
	private int activePointerId = -1;
	private float lastMotionX;
	private float lastMotionY;
	private int touchSlop;
	private float lastScrollTime;
	private int maximumFlingVelocity;
	/**
	 * Scroll position in pixels that a drag aims for; onTouchEvent keeps it between 0 and the last
	 * page's right edge minus the view width.
	 */
	private float scrollTarget;
	/**
	 * Works out to about -0.0556 s, since ln 0.75 is about -0.288, so exp(dt / scrollDecay) is
	 * 0.75 when dt is 0.016 s and falls toward 0 as dt grows.
	 */
	private static final float scrollDecay = (float) (0.016 / Math.log(0.75));

	private VelocityTracker mVelocityTracker;
	private ActivityManager activityManager;
	private PackageManager packageManager;
	/**
	 * Raw list of RunningTaskInfo from the last loadRunningTasks call; showRunningTasks walks it.
	 */
	private List runningTasks;

	private IconCache iconCache;

	public RunningProcessesContainer(Context context) {
		this(context, null);
	}

	public RunningProcessesContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RunningProcessesContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Workspace, defStyle, 0);
		// The start page is 0 whatever the styled attributes hold; it must be set before init,
		// which copies it into currentPage.
		defaultPage = 0;
		a.recycle();

		setHapticFeedbackEnabled(false);
		init(context);
	}

	private void clearVacantCache() {
		if (vacantCache != null) {
			vacantCache.clearEntries();
			vacantCache = null;
		}
	}

	/**
	 * Clamps the target to an existing page, enables drawing caches for every page between the
	 * current one and the target, and clears focus held inside the page being left. With 3 pages,
	 * 5 becomes 2 and -1 becomes 0; with no pages min gives -1 and max turns it into 0.
	 */
	private void snapToPage(int whichPage, int velocity, boolean settle) {
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
		clearVacantCache();
		enableCacheRange(currentPage, whichPage);
		pendingPage = whichPage;
		View focusedChild = getFocusedChild();
		if (focusedChild != null && whichPage != currentPage && focusedChild == getChildAt(currentPage)) {
			focusedChild.clearFocus();
		}
		scrollToPage(whichPage, velocity, settle);
	}

	private void loadRunningServices() {
		List rs = activityManager.getRunningServices(99);
		for (Iterator itor = rs.iterator(); itor.hasNext();) {
			ActivityManager.RunningServiceInfo runningService = (ActivityManager.RunningServiceInfo) itor.next();
			if (null != runningService) {
				ComponentName cn = runningService.service;
			}
		}
	}

	/**
	 * Asks for at most 99 tasks and stores the returned list for showRunningTasks.
	 */
	private void loadRunningTasks() {
		List rt = activityManager.getRunningTasks(99);
		for (Iterator itor = rt.iterator(); itor.hasNext();) {
			ActivityManager.RunningTaskInfo runningTask = (ActivityManager.RunningTaskInfo) itor.next();
			if (null != runningTask) {
				ComponentName cn = runningTask.baseActivity;
			}
		}
		this.runningTasks = rt;
	}

	/**
	 * Reloads the running tasks and shows one icon per task, four to a one-row page, from the first
	 * page; with no task one empty page stays. A tap starts the task's activity as a home icon does
	 * (Launcher.onClick), which brings its task to the front.
	 */
	void showRunningTasks(Launcher launcher) {
		loadRunningTasks();
		// Pages are rebuilt from scratch, so the scroll goes back to x 0 to match currentPage 0.
		removeAllViews();
		currentPage = 0;
		scrollTo(0, 0);
		CellLayout page = null;
		for (Iterator itor = runningTasks.iterator(); itor.hasNext();) {
			ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) itor.next();
			// A task whose base activity no longer resolves is skipped and takes no cell.
			ResolveInfo info = packageManager.resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(task.baseActivity), 0);
			if (info == null) {
				continue;
			}
			// A page opens for the first icon and whenever the last one already holds four; six
			// tasks give pages of 4 and 2.
			if (page == null || page.getChildCount() == 4) {
				page = (CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.running_page, this, false);
				addView(page);
			}
			View icon = launcher.createShortcutIcon(new AppInfo2(packageManager, info).makeShortcut());
			icon.setOnLongClickListener(this);
			// The column is the count of icons already on the page, so icons fill cells 0 to 3 of
			// row 0.
			icon.setLayoutParams(new CellLayoutParams(page.getChildCount(), 0, 1, 1));
			page.addView(icon);
		}
		// Keeps one empty page so that currentPage 0 still names a child for drawing and focus.
		if (page == null) {
			addView(LayoutInflater.from(getContext()).inflate(R.layout.running_page, this, false));
		}
	}

	/**
	 * Sets up the overshoot scroller, the slop and fling limits from ViewConfiguration and the
	 * system managers, then loads the task list once so runningTasks is filled before the first
	 * showRunningTasks.
	 */
	private void init(Context context) {
		interpolator = new OvershootInterpolator();
		mScroller = new Scroller(context, interpolator);
		currentPage = defaultPage;
		LauncherApplication app = (LauncherApplication) context.getApplicationContext();
		iconCache = app.getIconCache();

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		this.packageManager = getContext().getPackageManager();

		loadRunningTasks();
		loadRunningServices();

	}

	/**
	 * Offers focus candidates from the current page plus the neighbour in the direction of travel,
	 * so left or right focus moves can cross into the next page; currentPage must name a child.
	 */
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		getChildAt(currentPage).addFocusables(views, direction);
		if (direction == View.FOCUS_LEFT) {
			if (currentPage > 0) {
				getChildAt(currentPage - 1).addFocusables(views, direction);
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (currentPage < getChildCount() - 1) {
				getChildAt(currentPage + 1).addFocusables(views, direction);
			}
		}
	}

	/**
	 * Duration is (page distance + 1) * 100 ms with distance at least 1, plus 100 ms without
	 * velocity or base * 0.4 * 2000 / |velocity| with it. Distance 1 gives base 200: 300 ms at
	 * rest, 200 / 2 * 0.4 + 200 = 240 ms at 4000 px/s.
	 */
	public void scrollToPage(int whichPage, int velocity, boolean settle) {
		final int pageWidth = getWidth();
		// Measured from the current scroll, so a snap begun mid-drag still ends exactly at
		// whichPage * width.
		int delta = whichPage * pageWidth - mScrollX;
		int distance = Math.abs(whichPage - currentPage);
		distance = Math.max(1, distance);

		int duration = (distance + 1) * 100;
		int absVelocity = Math.abs(velocity);

		if (absVelocity > 0) {
			// Faster flings get a shorter extra snap time
			duration = (int) (duration / (absVelocity / 2000.0f) * 0.4f + duration);
		} else {
			duration += 100;
		}

		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		// With settle the project interpolator gets the page distance through setTensionDivisor;
		// otherwise resetTension restores its default.
		if (settle) {
			interpolator.setTensionDivisor(distance);
		} else {
			interpolator.resetTension();
		}

		awakenScrollBars(duration);
		mScroller.startScroll(mScrollX, mScrollY, delta, mScrollY, duration);

		invalidate();

	}

	/**
	 * Draws every page, used by dispatchDraw while pages are moving.
	 */
	protected void drawChildren(Canvas canvas) {
		final long drawingTime = getDrawingTime();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			drawChild(canvas, child, drawingTime);
		}
	}

	int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Every child must be a SearchLayout or CellLayout, or the cast throws.
	 */
	void disableChildrenCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof SearchLayout) {
				((SearchLayout) getChildAt(i)).setChildrenDrawnWithCacheEnabled(false);

			} else {
				((CellLayout) getChildAt(i)).setChildrenDrawnWithCacheEnabled(false);
			}

		}
	}

	/**
	 * While the Scroller runs, copies its position and asks for another frame. When it has ended
	 * with a snap pending, commits the page, clamped again since the page count may have changed,
	 * reports it to Launcher and turns page caches off. During a drag it keeps asking for frames
	 * while scrollTarget is more than 1 px from mScrollX.
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (pendingPage != -1) {
			currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
			Launcher.setRunningAppsPage(currentPage);
			pendingPage = -1;
			disableChildrenCache();
		} else if (touchState == TOUCH_STATE_SCROLLING) {

			// Fling scrolling
			final float now = System.nanoTime() / NUM_NS_PER_SEC;
			final float e = (float) Math.exp((now - lastScrollTime) / scrollDecay);

			final float dx = scrollTarget - mScrollX;
			lastScrollTime = now;
			if (dx > 1.0f || dx < -1.0f) {
				postInvalidate();
			}
		}
	}

	/**
	 * At rest with no snap pending only the current page can be on screen, so only it is drawn;
	 * during a drag or snap all pages draw so neighbours slide in.
	 */
	protected void dispatchDraw(Canvas canvas) {
		boolean restore = false;

		if (touchState != TOUCH_STATE_SCROLLING && pendingPage == -1) {
			drawChild(canvas, getChildAt(currentPage), getDrawingTime());
		} else {
			drawChildren(canvas);
		}

		if (restore) {
			canvas.restoreToCount(0);
		}
	}

	/**
	 * A focus move past the current page's left or right edge snaps to the neighbour page; at the
	 * first or last page the move goes to ViewGroup.
	 */
	public boolean dispatchUnhandledMove(View focused, int direction) {
		if (direction == View.FOCUS_LEFT) {
			if (getCurrentPage() > 0) {
				setCurrentPage(getCurrentPage() - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getCurrentPage() < getChildCount() - 1) {
				setCurrentPage(getCurrentPage() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	/**
	 * Walks up the parents of the view, passing it on only if it lies inside the current page, so
	 * a view becoming focusable on a page off screen can't pull focus there; the walk stops at
	 * this view or at a parent that isn't a View.
	 */
	public void focusableViewAvailable(View focused) {
		View current = getChildAt(currentPage);
		View v = focused;
		while (true) {
			if (v == current) {
				super.focusableViewAvailable(focused);
				return;
			}
			if (v == this) {
				return;
			}
			ViewParent parent = v.getParent();
			if (parent instanceof View) {
				v = (View) v.getParent();
			} else {
				return;
			}
		}
	}

	/**
	 * Takes the pages in either order and out of range: they are swapped and clamped, so -1 to 1
	 * with currentPage 0 becomes 0 to 1, or 0 to 0 with one page.
	 */
	void enableCacheRange(int fromPage, int toPage) {
		int temp;
		if (fromPage > toPage) {
			temp = fromPage;
			fromPage = toPage;
			toPage = temp;
		}
		final int count = getChildCount();
		fromPage = Math.max(fromPage, 0);
		toPage = Math.min(toPage, count - 1);

		for (int i = fromPage; i <= toPage; i++) {
			if (getChildAt(i) instanceof SearchLayout) {
				SearchLayout cl = (SearchLayout) getChildAt(i);
				cl.setChildrenDrawnWithCacheEnabled(true);
				cl.setChildrenDrawingCacheEnabled(true);

			} else {
				CellLayout cl = (CellLayout) getChildAt(i);
				cl.setChildrenDrawnWithCacheEnabled(true);
				cl.setChildrenDrawingCacheEnabled(true);

			}

		}
	}

	/**
	 * Running computeScroll on attach lets a snap whose Scroller already finished commit
	 * pendingPage at once.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		computeScroll();
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// While not at rest a move is taken before the tracker sees it; onTouchEvent records it
		// instead.
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
			return true;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final float x = ev.getX();
		final float y = ev.getY();
		int pointerIndex;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex >= 0) {
				final float activeX = ev.getX(pointerIndex);
				final float activeY = ev.getY(pointerIndex);
				final int xDiff = (int) Math.abs(activeX - lastMotionX);
				final int yDiff = (int) Math.abs(activeY - lastMotionY);

				// Slop is in pixels; with slop 24 a 30 px vertical drift cancels the long press
				// yet leaves touchState at rest.
				boolean xMoved = xDiff > touchSlop;
				boolean yMoved = yDiff > touchSlop;

				if (xMoved || yMoved) {
					if (xMoved) {
						// Scroll if the user moved far enough along the X axis
						touchState = TOUCH_STATE_SCROLLING;
						lastMotionX = activeX;
						// The drag continues from the current scroll, including one left partway
						// by an aborted snap.
						scrollTarget = mScrollX;
                        lastScrollTime = System.nanoTime()/NUM_NS_PER_SEC;
						enableCacheRange(currentPage - 1, currentPage + 1);
					}
					// Either way, cancel any pending longpress
					if (longPressPending) {
						longPressPending = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:

			// Remember location of down touch
			lastMotionX = x;
			lastMotionY = y;
			activePointerId = ev.getPointerId(0);
			longPressPending = true;

			// A still running scroll keeps the gesture in the scrolling state
			touchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

			break;
		// Release the drag
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if (touchState != TOUCH_STATE_SCROLLING) {
				if (getChildAt(currentPage) instanceof CellLayout && !((CellLayout) getChildAt(currentPage)).isTouchOnChild()) {

					getLocationOnScreen(screenLocation);
					pointerIndex = ev.findPointerIndex(activePointerId);
					if (pointerIndex < 0) {
						break;
					}
				}
			}
			// Ends the gesture and frees the velocity tracker; the next event in either touch
			// method obtains a new one.
			disableChildrenCache();
			touchState = TOUCH_STATE_REST;
			activePointerId = -1;
			longPressPending = false;

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		}

		// True hands the rest of the gesture to onTouchEvent and away from the icons.
		return touchState != TOUCH_STATE_REST;
	}

	/**
	 * Places visible pages left to right from top 0 at their measured size; since onMeasure gives
	 * each page this view's exact width, page i starts at i * getWidth(), which all page
	 * arithmetic relies on. Gone pages take no space.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.getMeasuredHeight();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Any icon's long click puts every CellLayout page into edit mode and consumes the event.
	 */
	public boolean onLongClick(View v) {
		onLongPressChildren();

		return true;
	}

	/**
	 * Both dimensions must be EXACTLY, and each page is measured with this view's own specs, so
	 * each is exactly one view wide. The first measure jumps straight to currentPage * width.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child instanceof CellLayout) {
				((CellLayout) child).setAllowOverflow(false);
			}
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		if (firstLayout) {
			// Scroll bars are off during the jump so the first positioning doesn't show them.
			setHorizontalScrollBarEnabled(false);
			scrollTo(currentPage * width, 0);
			setHorizontalScrollBarEnabled(true);
			firstLayout = false;
		}

	}
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		int focusablePage;
		if (pendingPage != -1) {
			focusablePage = pendingPage;
		} else {
			focusablePage = currentPage;
		}
		
		return false;
	}

	/**
	 * Always returns true, keeping the whole gesture once it reaches here.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		int pointerIndex;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// A finger on a moving page stops the snap where it is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			lastMotionX = ev.getX();
			activePointerId = ev.getPointerId(0);

			if (touchState == TOUCH_STATE_SCROLLING) {
				enableCacheRange(currentPage - 1, currentPage + 1);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (touchState == TOUCH_STATE_SCROLLING) {

				pointerIndex = ev.findPointerIndex(activePointerId);
				if (pointerIndex < 0) {
					break;
				}
				// Scroll to follow the motion event
				final float x = ev.getX(pointerIndex);
				float deltaX = lastMotionX - x;
				lastMotionX = x;

				// Dragging right lowers scrollTarget but never below 0: with target 30 and deltaX
				// -50 the step is max(-30, -50) = -30, ending at 0.
				if (deltaX < 0) {
					if (scrollTarget > 0.0f) {
						scrollTarget += Math.max(-scrollTarget, deltaX);
                        lastScrollTime = System.nanoTime()/NUM_NS_PER_SEC;
						invalidate();
					}

				} else if (deltaX > 0) {
					// Room left is the last page's right edge minus the view's right edge at
					// scrollTarget. With three 1080 px pages, right 3240 and target 2000 give 160,
					// so a 300 px step moves 160.
					final float availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollTarget - getWidth();
					if (availableToScroll > 0.0f) {
						scrollTarget += Math.min(availableToScroll, deltaX);
                        lastScrollTime = System.nanoTime()/NUM_NS_PER_SEC;
						invalidate();
					}
				} else {
					awakenScrollBars();

				}
				if (deltaX != 0)
					scrollTo((int) scrollTarget, 0);

			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				// Velocity in px per second, capped at the system maximum fling velocity.
				velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
				int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
				final int screenWidth = getWidth();
				int whichPage;
				// Rounds to the nearest page. With width 1080 and scroll 1700, (540 + 1700) / 1080
				// = 2, while fractionalPage is 1.57.
				int pageCenter = (screenWidth / 2 + mScrollX) / screenWidth;
				float fractionalPage = (float) mScrollX / screenWidth;

				// A fling right faster than 600 px/s goes back. With currentPage 2 and fractionalPage
				// 1.57 below 2, this gives min(2, 1) = 1.
				if (velocityX > 600 && currentPage > 0) {

					whichPage = Math.min(pageCenter, fractionalPage < pageCenter ? currentPage - 1 : currentPage);
					snapToPage(whichPage, velocityX, true);

				} else if (velocityX < -600 && currentPage < getChildCount() - 1) {
					whichPage = Math.max(pageCenter, fractionalPage > pageCenter ? currentPage + 1 : currentPage);
					snapToPage(whichPage, velocityX, true);
				} else {
					snapToPage(pageCenter, 0, true);
				}

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
			}

			touchState = TOUCH_STATE_REST;
			activePointerId = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (touchState == TOUCH_STATE_SCROLLING) {
				// A cancelled drag snaps to the nearest page by position only, ignoring velocity.
				snapToPage((getWidth() / 2 + mScrollX) / getWidth(), 0, true);
			}
			touchState = TOUCH_STATE_REST;
			activePointerId = -1;
		}

		return true;
	}

	/**
	 * A request from a page not shown, or during a snap, snaps to that page and reports it
	 * handled; indexOfChild gives -1 for a view that isn't a direct child, which snapToPage clamps
	 * to 0.
	 */
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		int page = indexOfChild(child);
		if (page != currentPage || !mScroller.isFinished()) {
			setCurrentPage(page);
			return true;
		}
		return false;
	}

	/**
	 * Animates; currentPage itself changes only when the snap ends in computeScroll.
	 */
	void setCurrentPage(int currentPage) {
		snapToPage(currentPage, 0, false);
	}

	void onLongPressChildren() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (getChildAt(i) instanceof CellLayout) {

				((CellLayout) getChildAt(i)).enterEditMode();
			}
		
		}

	}

}
