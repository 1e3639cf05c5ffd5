/*
 * Moves the row by shifting its children's positions, not by scrolling the view. Drags call
 * trackMotionScroll directly. Flings and distance scrolls run through FlingRunnable, which feeds
 * trackMotionScroll one delta per frame. trackMotionScroll keeps the ends within reach of the
 * centre and updates the selection as the row moves. When a fling ends, or the finger lifts with
 * no fling running, handleScrollStart sends the selected child to the centre with a timed distance
 * scroll.
 */
package com.dorvovo.launcher.screenmanager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * A horizontal gallery: every adapter item is a child, laid out in one row with the selected one
 * in the centre. A drag scrolls the row and a fling keeps it going through flingRunnable; when the
 * row stops, the child nearest the centre is selected and scrolled into the centre. A tap selects
 * the touched child and clicks the gallery.
 */
public class GalleryBase extends ParentView implements GestureDetector.OnGestureListener {

    /** Length of a scroll by distance, in ms. */
    private static final int SCROLL_DURATION = 400;

    /**
     * A single instance that reposts itself each frame; each start or end first removes its
     * pending frame.
     */
    final FlingRunnable flingRunnable = new FlingRunnable();

    /**
     * The only child marked selected; setSelectedPositionInt clears the previous one before
     * marking the new one.
     */
    View selectedChild;

    /** Set during a frame of the fling to end the fling there. */
    boolean shouldStopFling;

    private final GestureDetector gestureDetector;

    private final int spacing;

    private int touchedPosition = -1;

    private View touchedChild;

    public GalleryBase(Context context) {
        this(context, null);
    }

    public GalleryBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, this);
        // With long press off, holding before a drag still produces scroll callbacks.
        gestureDetector.setIsLongpressEnabled(false);
        // 10 dp in pixels; at density 2 that is 20 px.
        spacing = (int) (10 * getResources().getDisplayMetrics().density);
        // Subclasses may change the order in which children are drawn.
        setChildrenDrawingOrderEnabled(true);
    }

    int getSpacing() {
        return spacing;
    }

    /**
     * Builds the children only for new data or a new size, so a layout pass never undoes a drag.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout pass with no size change and no new data leaves the children where the drag put
        // them.
        if (!changed && !dataChanged) {
            return;
        }
        dataChanged = false;
        // Every child is rebuilt from the adapter with no view to reuse.
        removeAllViewsInLayout();
        Adapter adapter = getAdapter();
        mItemCount = adapter == null ? 0 : adapter.getCount();
        // With 0 items, min gives -1 and max raises it to 0, but the loop and the selection both
        // skip.
        int position = Math.max(0, Math.min(mNextSelectedPosition, mItemCount - 1));
        int widthSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
        int top = getPaddingTop();
        for (int i = 0; i < mItemCount; i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp);
            child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(heightSpec, top + getPaddingBottom(), lp.height));
            int width = child.getMeasuredWidth();
            // Children are spaced by their width plus spacing from the centred selection. With
            // centre 240, width 100, spacing 20 and position 2, child 0 gets left 240 - 50 - 2*120
            // = -50.
            int left = getCenterOfGallery() - width / 2 + (i - position) * (width + spacing);
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
        }
        if (mItemCount > 0) {
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            checkSelectionChanged();
        }
    }

    void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
        mSelectedRowId = getItemIdAtPosition(position);
        if (selectedChild != null) {
            selectedChild.setSelected(false);
        }
        // When getChildAt returns null for that index, no child is marked selected.
        selectedChild = getChildAt(position - mFirstPosition);
        if (selectedChild != null) {
            selectedChild.setSelected(true);
        }
    }

    int getCenterOfGallery() {
        // The centre within the padding: width 500 with paddings 20 and 40 gives 440 / 2 + 20 =
        // 240.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    void offsetChildren(int offset) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    /**
     * How far the row may move: the first and last children go no further than the centre.
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        View extremeChild = getChildAt((motionToLeft ? mItemCount - 1 : 0) - mFirstPosition);
        if (extremeChild == null) {
            return deltaX;
        }
        int extremeChildCenter = getCenterOfView(extremeChild);
        int galleryCenter = getCenterOfGallery();
        // An end child already at or past the centre allows no movement in that direction.
        if (motionToLeft ? extremeChildCenter <= galleryCenter : extremeChildCenter >= galleryCenter) {
            return 0;
        }
        int centerDifference = galleryCenter - extremeChildCenter;
        // For example, moving left with the last child's centre at 400 and the gallery centre at
        // 240 gives -160; a deltaX of -200 is cut to max(-160, -200) = -160, so the last child
        // stops at the centre.
        return motionToLeft ? Math.max(centerDifference, deltaX) : Math.min(centerDifference, deltaX);
    }

    /** Moves the row by deltaX, within its limits, and selects the child nearest the centre. */
    void trackMotionScroll(int deltaX) {
        if (getChildCount() == 0) {
            return;
        }
        int limitedDeltaX = getLimitedMotionScrollAmount(deltaX < 0, deltaX);
        if (limitedDeltaX != deltaX) {
            // An end of the row was reached: the movement stops there.
            flingRunnable.endFling(false);
            resetScrollState();
        }
        offsetChildren(limitedDeltaX);
        selectNearestChild();
        invalidate();
    }

    /** Selects the child across the centre, or else the one whose edge is nearest to it. */
    void selectNearestChild() {
        if (selectedChild == null) {
            return;
        }
        int center = getCenterOfGallery();
        int minDistance = Integer.MAX_VALUE;
        int closestChildIndex = 0;
        // A child that spans the centre wins at once. Otherwise the child with the nearer edge
        // wins, so a centre in the spacing gap picks the closer neighbour.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getLeft() <= center && child.getRight() >= center) {
                closestChildIndex = i;
                break;
            }
            int distance = Math.min(Math.abs(child.getLeft() - center), Math.abs(child.getRight() - center));
            if (distance < minDistance) {
                minDistance = distance;
                closestChildIndex = i;
            }
        }
        int newPos = mFirstPosition + closestChildIndex;
        // checkSelectionChanged runs only when the position really changed.
        if (newPos != mSelectedPosition) {
            setSelectedPositionInt(newPos);
            setNextSelectedPositionInt(newPos);
            checkSelectionChanged();
        }
    }

    /**
     * Starts the scroll that brings the selected child to the centre; when none is needed the
     * movement has ended.
     */
    protected void handleScrollStart() {
        if (selectedChild == null) {
            return;
        }
        // With centre 240 and the selected child's centre at 300, -60 is passed, and the run
        // frames move the row 60 px left in total.
        int scrollAmount = getCenterOfGallery() - getCenterOfView(selectedChild);
        if (scrollAmount != 0) {
            flingRunnable.startUsingDistance(scrollAmount);
        } else {
            resetScrollState();
        }
    }

    /** The row has stopped moving. */
    void resetScrollState() {
        invalidate();
    }

    View getTouchedChild() {
        return touchedChild;
    }

    int getTouchedPosition() {
        return touchedPosition;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Every lift and cancel is handled here, since the gesture listener has no callback
            // for each of them.
            onUp();
        }
        return handled;
    }

    /** The finger is lifted: unless a fling runs, the row settles. */
    void onUp() {
        // A running fling settles the row itself when it ends.
        if (flingRunnable.mScroller.isFinished()) {
            handleScrollStart();
        }
    }

    public boolean onDown(MotionEvent e) {
        // A touch stops any movement without settling, so the finger holds the row where it is.
        flingRunnable.endFling(false);
        touchedPosition = -1;
        touchedChild = null;
        Rect frame = new Rect();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).getHitRect(frame);
            if (frame.contains((int) e.getX(), (int) e.getY())) {
                // Searched from the last child; the first child whose hit rect holds the point
                // wins.
                touchedPosition = mFirstPosition + i;
                touchedChild = getChildAt(i);
                break;
            }
        }
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Negated so that a finger moving right gives a negative start velocity; x then falls from
        // Integer.MAX_VALUE, and the per-frame lastFlingX - x is positive, which moves the row
        // right.
        flingRunnable.startUsingVelocity((int) -velocityX);
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives the previous position minus the current one, so the sign is
        // flipped to follow the finger.
        trackMotionScroll(-(int) distanceX);
        return true;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        if (touchedPosition < 0) {
            return false;
        }
        setSelectedPositionInt(touchedPosition);
        setNextSelectedPositionInt(touchedPosition);
        checkSelectionChanged();
        // The click comes after the selection change, so a click listener sees the tapped
        // position.
        performClick();
        return true;
    }

    public void onShowPress(MotionEvent e) {
    }

    public void onLongPress(MotionEvent e) {
    }

    /** Scrolls the row frame by frame, by a distance or from a fling's velocity. */
    class FlingRunnable implements Runnable {

        final Scroller mScroller = new Scroller(getContext());

        private int lastFlingX;

        void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            removeCallbacks(this);
            // The start is chosen so that x moves away from it inside the fling bounds of
            // 0..Integer.MAX_VALUE.
            int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            lastFlingX = initialX;
            mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            post(this);
        }

        void startUsingDistance(int distance) {
            if (distance == 0) {
                return;
            }
            removeCallbacks(this);
            lastFlingX = 0;
            // The scroller runs x from 0 to -distance, so the per-frame deltas lastFlingX - x add
            // up to exactly distance.
            mScroller.startScroll(0, 0, -distance, 0, SCROLL_DURATION);
            post(this);
        }

        /** Stops the scroll; with settle the row then brings its selected child to the centre. */
        void endFling(boolean settle) {
            removeCallbacks(this);
            mScroller.forceFinished(true);
            if (settle) {
                handleScrollStart();
            }
        }

        public void run() {
            shouldStopFling = false;
            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            // The delta since the last frame.
            trackMotionScroll(lastFlingX - x);
            if (more && !shouldStopFling) {
                lastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }
        }
    }
}
