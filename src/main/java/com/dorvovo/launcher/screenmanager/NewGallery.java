/*
 * Shows page previews in a horizontally scrolling gallery and lets the user pull the centred page
 * out vertically, drag it sideways and drop it at a new position, or fling it downward. A drag
 * state set from touch events decides whether scrolling, child offsets, selection and drawing use
 * the base gallery logic or drag-specific rules. While dragging, the dragged page is kept as the
 * last child, so loops that stop at getChildCount() - 2 touch only the other pages, and
 * rangeStart..rangeEnd limit which of them flingRunnable shifts. On release, settlePage waits for
 * that shift to stop, flies the page to its slot and reorders the adapter's bitmaps to match. The
 * gallery registers itself as the moving page's listener, and its ScreenCallbacks methods switch
 * into external scrolling and back to idle.
 */
package com.dorvovo.launcher.screenmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorvovo.launcher.BitmapListAdapter;
import com.dorvovo.launcher.EditPageActivity;
import com.dorvovo.launcher.PagePreview;
import com.dorvovo.launcher.R;
import com.dorvovo.launcher.ScreenCallbacks;

import java.util.ArrayList;

public class NewGallery extends GalleryBase implements ScreenCallbacks {
	
	/**
	 * DRAGGING covers both the live drag and the drop animation, NORMAL_SCROLL marks an ordinary
	 * swipe until the finger lifts, and EXTERNAL_SCROLL is entered only from onStart.
	 */
	private static final int DRAG_STATE_NONE = 0;
	private static final int DRAG_STATE_DRAGGING = 2;
	private static final int DRAG_STATE_NORMAL_SCROLL = 3;
	private static final int DRAG_STATE_EXTERNAL_SCROLL = 4;
	
	private int dragState = DRAG_STATE_NONE;
	
	/**
	 * Set once settlePage starts flying the page to its slot; while set, drag-mode selection
	 * changes are ignored and resetScrollState may end the drag.
	 */
	private boolean isPageMoving = false;

	/**
	 * Inclusive child-index range that offsetChildren shifts during a drag; -1 at either end makes
	 * it skip the offset entirely.
	 */
	private int rangeStart = -1;
	private int rangeEnd = -1;
	
	/**
	 * False from drop until the drag ends; while false, getChildDrawingOrder swaps insertIndex
	 * with its right neighbour and onTouchEvent swallows every touch.
	 */
	private boolean isNormalOrder = true;
	
	/**
	 * Adapter position of the dragged page, also used directly as a child index.
	 */
	private int draggedIndex;
	
	private PagePreview currentPage;
	
	/**
	 * Receives drag start and end, page moves and drag-mode selection; settlePage casts it to
	 * EditPageActivity.
	 */
	ScreenCallback callback;
	/**
	 * False while flingRunnable shifts pages for a drag; handleScrollStart then resets scroll
	 * state instead of starting a normal scroll.
	 */
	private boolean isIdle = true;
	
	private boolean isFlingEnabled = true;
	private boolean isInteractive = true;
	
	/**
	 * Child index where the dropped page was inserted, or -1 when it went to the end.
	 */
	int insertIndex = -1; 
	
	/**
	 * Set by onUp to the first remaining page whose left edge is at or right of the dragged page's
	 * left edge; null means append at the end.
	 */
	View insertTargetView = null;
	int insertTargetIndex = -1;
	
	/**
	 * Each constructor sends the same cachescreen broadcast and reads the scaled touch slop, which
	 * overrides the field's default of 6 because field initializers run before the constructor
	 * body.
	 */
	public NewGallery(Context context)
    {
    	super(context);
    	context.sendBroadcast(new Intent("com.dorvovo.launcher.cachescreen"));
    	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public NewGallery(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	context.sendBroadcast(new Intent("com.dorvovo.launcher.cachescreen"));
    	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public NewGallery(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
    	context.sendBroadcast(new Intent("com.dorvovo.launcher.cachescreen"));
    	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Posted by settlePage to retry every 50 ms until the gap-closing scroll has finished.
     */
    public Runnable settleRunnable = new Runnable() {
		public void run() {
			settlePage();
		}
	};
	    	
    /**
     * Closes the gap left by the dragged page by shifting neighbours one slot, width plus spacing,
     * e.g. 200 + 20 = 220. If the last item is dragged it is already the last child, so the pages
     * before it move by +220 and the selection moves to the previous page; otherwise the
     * right-hand pages move by -220.
     */
    private void startDragAnimation(View page, int pageIndex) {
    	View view;
    	if (draggedIndex == getAdapter().getCount() - 1) {
    		int index = draggedIndex - mFirstPosition -1;
    		view = getChildAt(index);
    		int distance = view.getWidth() + getSpacing();
    		
    		rangeStart = 0;
    		rangeEnd = index;
    		
    		setSelectedPositionInt(draggedIndex - 1);
    		mOldSelectedPosition = draggedIndex - 1;
    		isIdle = false;
    		flingRunnable.startUsingDistance(distance);
    	}
    	else {
    		// Moving the dragged page to the end lets every other page's child index match its
    		// position in the bitmap list once the dragged bitmap is removed, which settlePage
    		// relies on.
    		detachViewFromParent(draggedIndex);
    		
    		addViewInLayout(currentPage, -1, currentPage.getLayoutParams());
    		
    		view = getChildAt(draggedIndex); 
    		if(view != null) {
	    		int distance = -view.getWidth() - getSpacing();
	    		rangeStart = draggedIndex;
	    		rangeEnd = getChildCount() - 2;
	    		
	    		setSelectedPositionInt(draggedIndex);
	    		isIdle = false;
	    		flingRunnable.startUsingDistance(distance);

    		}
    	}

    	callback.onDragStart();
    }
    
    
    @Override
    protected void handleScrollStart()
    {
    	// While the page is flying to its slot or neighbours are still shifting, a new scroll only
    	// resets scroll state, which may finish the drag.
    	if ((dragState == DRAG_STATE_DRAGGING && isPageMoving) || !isIdle) {
    		resetScrollState();
    	}
    	else {
    		super.handleScrollStart();
    	}
    }
    
    @Override
    void resetScrollState() {
    	// A drag ends here only after settlePage started the page moving and its own scroller has
    	// finished; the lastTouchTime refresh restarts the 600 ms auto-scroll wait in
    	// onTouchEvent.
    	if (dragState == DRAG_STATE_DRAGGING) {
    		if (currentPage != null && currentPage.getMover().mScroller.isFinished() && isPageMoving) {
	    		currentPage.moveListener = null;
	    		currentPage = null;
	    		dragState = DRAG_STATE_NONE;
	    		isPageMoving = false;
	    		
	    		isNormalOrder = true;
	    		isIdle = true;
	    		setSelectedPositionInt(mSelectedPosition);
	    		setNextSelectedPositionInt(mSelectedPosition);
	    		callback.onDragEnd();
	    		invalidate();
    		}
    		lastTouchTime = System.currentTimeMillis();
    		rangeStart = -1;
    		rangeEnd = -1;
    	} else {
    		rangeStart = -1;
    		rangeEnd = -1;
    		super.resetScrollState();
    	}
    }
    
    @Override
    void selectNearestChild() 
    {
    	// Picks the page over the gallery centre while skipping the last child, the dragged page.
    	// Scanning right to left, a child spanning the centre wins at once; otherwise the nearest
    	// edge wins, e.g. with centre 360, a child at 120..340 (distance 20) beats one at 400..600
    	// (distance 40).
    	if (dragState == DRAG_STATE_DRAGGING || dragState == DRAG_STATE_EXTERNAL_SCROLL) {
    		if (isPageMoving) {
    			return;
    		}
    		View newSelectedChild = selectedChild;
    		if (newSelectedChild == null) {
    			return;
    		}
    		
    		int center = getCenterOfGallery();
    		int childrenCount = getChildCount();
    		int minDistance = Integer.MAX_VALUE;
    		int closestChildIndex = 0;
    		for (int i = childrenCount - 2; i >= 0; i--) {
		    	final View child = getChildAt(i);
		    	
		    	if (child.getLeft() <= center && 
		    			child.getRight() >= center) {
		    		closestChildIndex = i;
		    		break;
		    	}
		    	
		    	int childClosestEdgeDistance = Math.min(Math.abs(child.getLeft() - center), 
		    			Math.abs(child.getRight() - center));
		    	if (childClosestEdgeDistance < minDistance) {
		    		minDistance = childClosestEdgeDistance;
		    		closestChildIndex = i;
		    	}
    		}
    		
    		// Zeroing the first position makes the child index the new selected position.
    		mFirstPosition = 0;
    		int newPos = closestChildIndex + mFirstPosition;
    		if (newPos != mSelectedPosition) {
    			setSelectedPositionInt(newPos);
    			setNextSelectedPositionInt(newPos);
    			checkSelectionChanged();
    		}
    	} else {
    		super.selectNearestChild();
    	}
    }
    
    public void setPageTopPadding(int padding) {
    	mPaddingTop = padding;
    }
    
    /**
     * Entry point for a drag, from a vertical move in onTouchEvent; the page must already be a
     * child of this gallery.
     */
    public void beginPageDrag(PagePreview page, int pageIndex) {
    	dragState = DRAG_STATE_DRAGGING;
    	currentPage = page;
    	draggedIndex = pageIndex;
    	startDragAnimation(currentPage, draggedIndex);	
    }
    
    public void setCallback(ScreenCallback listener) {
    	callback = listener;
    }
    
    @Override
    void offsetChildren(int offset) {
    	// During a drag only rangeStart..rangeEnd move, so the dragged page stays under the
    	// finger; a zero offset before the drop sets shouldStopFling. External scroll moves every
    	// child except the last.
    	if(dragState == DRAG_STATE_DRAGGING) {
    		if (rangeStart == -1 || rangeEnd == -1) {
    			return;
    		}
    		
    		if (offset != 0 || isPageMoving) {
    			for (int i = rangeStart; i <= rangeEnd; i++) {
    				View child = getChildAt(i);
    				child.offsetLeftAndRight(offset);
    			}
    		} else {
    			shouldStopFling = true;
    		}
    	} else if (dragState == DRAG_STATE_EXTERNAL_SCROLL) {
    		int childCount = getChildCount() - 1;
    		for (int i = 0; i <= childCount - 1; i++) {
    			View child = getChildAt(i);
    			child.offsetLeftAndRight(offset);
    		}
    	} else {
    		super.offsetChildren(offset);
    	}
    }
        
    public void clearCache() {
    	detachAllViewsFromParent();
    }
    
    /**
     * Runs when the finger lifts without a fling and keeps retrying until the neighbour shift
     * ends; it does nothing once the activity behind the callback is finishing.
     */
    void settlePage() {
    	if (!flingRunnable.mScroller.isFinished()) {
    		postDelayed(settleRunnable, 50);
    	}
    	else if (callback == null || !((EditPageActivity)callback).isFinishing()) {

	    	isPageMoving = true;
	    	
			// The page reports motion back to this gallery through its ScreenCallbacks methods.
			currentPage.setMoveListener(this);
	    	
	    	if (insertTargetView != null) {
	    		View targetView = insertTargetView;
	    		
	    		int targetViewLeft = targetView.getLeft();
	    		int targetViewTop = targetView.getTop();
	    		int targetViewRight = targetView.getRight();
	    		int targetViewBottom = targetView.getBottom();
	    		
	    		// A target after the first gets its slot one step right of the previous page, e.g.
	    		// previous left 0, width 200, spacing 20 gives 220.
	    		if (insertTargetIndex > 0) {
		    		View previousView = getChildAt(insertTargetIndex - 1);
		    		
		    		targetViewLeft = previousView.getLeft() + previousView.getWidth() + getSpacing();
		    		targetViewTop = previousView.getTop();
		    		targetViewRight = targetViewLeft + previousView.getWidth();
		    		targetViewBottom = previousView.getBottom();
	    		}
	    		
	    		int oldLeft = currentPage.getLeft();
	    		int oldTop = currentPage.getTop();
	    		
	    		// The page leaves the last-child position for the target index, so the pages from
	    		// the old target onward become the shifted range.
	    		detachViewFromParent(getChildCount() - 1);
	    		addViewInLayout(currentPage, insertTargetIndex, currentPage.getLayoutParams());
	    		
	        	rangeStart = insertTargetIndex + 1;
	        	rangeEnd = getChildCount() - 1;
	        	
	    		currentPage.getMover().startFling(targetViewLeft - oldLeft, targetViewTop - oldTop);
	    		
	    		// Pushes the old target so it ends one slot past the new one: slot 220, width 200,
	    		// spacing 20 and target left 220 give 440 - 220 = 220.
	    		int distance = targetViewLeft + currentPage.getWidth() + getSpacing() - targetView.getLeft();
	    		
	        	isIdle = false;
	        	flingRunnable.startUsingDistance(distance);
	        	
	        	insertIndex = insertTargetIndex;
	    	} else {
	    		// Add to end, simply move the current page to the end position and reorganize.
	    		
	    		View lastRealChild = getChildAt(getChildCount() - 2);
	    		
	    		// Appending flies the page just right of the last remaining page; no neighbours
	    		// move.
	    		int targetViewLeft = lastRealChild.getLeft() + lastRealChild.getWidth() + getSpacing();
			    int targetViewTop = lastRealChild.getTop();
			    int targetViewRight = lastRealChild.getRight();
			    int targetViewBottom = lastRealChild.getBottom();
			    
			    int oldLeft = currentPage.getLeft();
			    int oldTop = currentPage.getTop();
			    
	    		currentPage.getMover().startFling(targetViewLeft - oldLeft, targetViewTop - oldTop);
			    
			    insertIndex = -1;
	    	}
	    	
	    	insertTargetView = null;
	    	
	    	// Bitmaps are reordered only when the position really changed. Removing before
	    	// inserting fits because insertIndex was counted among children without the dragged
	    	// page, e.g. dragging B (1) to index 3 of A,B,C,D,E gives A,C,D and then B before E.
	    	if (insertIndex != -1 || draggedIndex != getChildCount() - 1) {
	    		if (draggedIndex != insertIndex) {
		    		ArrayList<Bitmap> bitmaps = ((BitmapListAdapter)getAdapter()).getBitmaps();
		    		Bitmap bitmap = bitmaps.get(draggedIndex);
		    		bitmaps.remove(draggedIndex);
		    		if (insertIndex == -1) {
		    			bitmaps.add(bitmap);
		    		} else {
		    			bitmaps.add(insertIndex, bitmap);
		    		}
		    		
		    		callback.onPageMoved(draggedIndex, insertIndex);
	    		}
	    	}
    	}
    }
    
    public int getSelectedIndex() {
    	return getSelectedItemPosition();
    }
    
    public void enableDrawingCache() {
    	
    	super.setChildrenDrawnWithCacheEnabled(true);
    	super.setChildrenDrawingCacheEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i)
    {
    	// After a drop, step insertIndex draws child insertIndex + 1 and the next step draws the
    	// dropped page, so it is painted over the neighbour sliding away beneath it.
    	if (isNormalOrder || insertIndex == -1) {
    		return i;
    	}
    	else {
    		if (i == insertIndex) {
    			return insertIndex + 1;
    		}
    		else if (i == insertIndex + 1) {
    			return insertIndex;
    		}
    	}
    	return i;
    }
    
    @Override
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
    	// A drag passes the full delta through; external scroll stops once the end item's centre
    	// reaches the gallery centre.
    	if (dragState == DRAG_STATE_DRAGGING) {
    		return deltaX;
    	} else if (dragState == DRAG_STATE_EXTERNAL_SCROLL) {
    		int extremeItemPosition = motionToLeft ? mItemCount - 2 : 0;
    		View extremeChild = 
        			getChildAt(extremeItemPosition - mFirstPosition);
    		if (extremeChild != null) {
    			int extremeChildCenter = getCenterOfView(extremeChild);
        		int galleryCenter = getCenterOfGallery();
        		if (motionToLeft) {
            		if (extremeChildCenter <= galleryCenter) {
            			return 0;
            		}
        		} else {
            		if (extremeChildCenter >= galleryCenter) {
            			return 0;
            		}
        		}
        		

        		// E.g. moving left with the end item's centre at 500 and gallery centre 300, the
        		// difference is -200, so a delta of -250 is limited to -200.
        		int centerDifference = galleryCenter - extremeChildCenter;
        		
        		return
        				motionToLeft 
        				? Math.max(centerDifference, deltaX) 
        				: Math.min(centerDifference, deltaX);
    		}
        	return deltaX;
    	} else {
            return super.getLimitedMotionScrollAmount(motionToLeft, deltaX);
    	}
    }
    
    /**
     * Time of the last start, reset or scroll reset; drag auto-scroll waits until 600 ms have
     * passed since it.
     */
    private long lastTouchTime = -1;
    
    @Override
    public boolean onDown(MotionEvent e) {
    	lastX = e.getX();
        lastY = e.getY();
        return super.onDown(e);
    }
       
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
    		float velocityY) {
    	// A downward fling, or a very fast one while the page is at or above the top padding,
    	// sends the page down out of the strip; slower ones leave flung false so onUp settles it
    	// into a slot.
    	if (dragState == DRAG_STATE_DRAGGING) {
	    	int panelY = mPaddingTop;
	    	int currentY = currentPage.getTop();
	    	
	    	if ((currentY > panelY && velocityY > 0) || (currentY <= panelY && velocityY > 2000)) {
	    		currentPage.flung = true;
				currentPage.setMoveListener(this);
				int centerX = currentPage.getLeft() + currentPage.getWidth() / 2;
				int centerY = currentPage.getTop() + currentPage.getHeight() / 2;

				int titleHeight = (int)getResources().getDimension(R.dimen.edit_page_title_height);
	    		int oldX = currentPage.getLeft();
	    		int oldY = currentPage.getTop();
	    		// Target is horizontally centred with its top one title height above the gallery
	    		// bottom.
	    		int targetX = (this.getWidth() - currentPage.getWidth()) / 2;
	    		int targetY = this.getHeight() - titleHeight;
	    		int targetCenterX = currentPage.getWidth() / 2 + targetX;
	    		int targetCenterY = currentPage.getHeight() / 2 + targetY;
	    		
	    		currentPage.getMover().startFling(targetX - oldX, targetY - oldY);
	    	} else {
	    		currentPage.flung = false;
	    	}
	    	
	    	// Returning false keeps the base gallery from flinging the pages.
	    	return false;
    	} else {
    		return super.onFling(e1, e2, velocityX, velocityY);
    	}
    }

    /**
     * Long press is ignored; a drag begins from a vertical move instead.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }
    
    private int touchSlop = 6;
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	// The first scroll without a drag becomes a normal scroll until onUp; during a drag the
    	// gallery does not scroll.
    	if (dragState == DRAG_STATE_NONE) {
    		dragState = DRAG_STATE_NORMAL_SCROLL;
    	} else if (dragState == DRAG_STATE_DRAGGING) {
    		return false;
    	}
        return super.onScroll(e1, e2, distanceX, distanceY);
   }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
    	// Taps count only with no drag and no running scroll.
    	if (dragState == DRAG_STATE_NONE && flingRunnable.mScroller.isFinished()) {
    		// Handle tap.
    		return super.onSingleTapUp(e);
    	} else {
    		return false;
    	}
    }
    
    /**
     * Float.MAX_VALUE marks "no previous point"; drag movement is skipped until lastX and lastY
     * hold a real position.
     */
    float lastX = Float.MAX_VALUE;
    float lastY = Float.MAX_VALUE;
    float downX = Float.MAX_VALUE;
    float downY = Float.MAX_VALUE;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
    	// While the dropped page settles or a flung page flies, every touch is consumed without
    	// effect.
    	if (dragState == DRAG_STATE_DRAGGING && (!isNormalOrder || (currentPage != null && currentPage.flung))) {
    		return true;
    	}
    	
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		downX = x;
    		downY = y;

    		enableDrawingCache();    		
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
    		int xOffset = (int)(x - lastX);
            int yOffset = (int)(y - lastY);

            float xDelta = Math.abs(x - downX);
            float yDelta = Math.abs(y - downY);
            
            // Vertical when the total move is mostly downward or upward past the slop, e.g. 5
            // across and 20 down with slop 16.
            boolean verticalDrag = 
            		(xDelta < yDelta 
            		&& yDelta > touchSlop);            	

    		if (dragState == DRAG_STATE_NONE) {
                
                // Only the selected page can be pulled out, and only when more than one child
                // exists.
                if (verticalDrag
                		&& getTouchedPosition() == mSelectedPosition 
                		&& getChildCount() > 1) {
                	dragState = DRAG_STATE_DRAGGING;
                	
                	currentPage = (PagePreview)getTouchedChild();
                	draggedIndex = getTouchedPosition();
                	
                	int left = currentPage.getLeft();
                	int top = currentPage.getTop();
                	int right = currentPage.getRight();
                	int bottom = currentPage.getBottom();
                	
                	currentPage.layout(left + xOffset, top + yOffset, 
                			right + xOffset, bottom + yOffset);
                	
                	beginPageDrag(currentPage, draggedIndex);
                }
    		} else if (dragState == DRAG_STATE_EXTERNAL_SCROLL){
    			Rect pageRect = new Rect();
    			
    			currentPage.getHitRect(pageRect);
    			// During external scroll, the drag resumes once the finger is over the page again.
    			if (pageRect.contains((int)event.getX(), (int)event.getY())) {
    				dragState = DRAG_STATE_DRAGGING;
    				isIdle = false;
    			}
    		} else if (currentPage != null && dragState == DRAG_STATE_DRAGGING){
    			if (lastX != Float.MAX_VALUE && lastY != Float.MAX_VALUE) {
					int left = currentPage.getLeft();
		        	int top = currentPage.getTop();
		        	int right = currentPage.getRight();
		        	int bottom = currentPage.getBottom();
		        	
		        	currentPage.layout(left + xOffset, top + yOffset, 
		        			right + xOffset, bottom + yOffset);
		        	
		        	invalidate();
		        	
		        	getCenterOfView(currentPage);
		        	
		        	// Auto-scroll: when a third of the page passes the padding edge and selection,
		        	// scroller and the 600 ms wait allow, all real pages shift one slot, positive
		        	// when moving left as in the last-page case of startDragAnimation.
		        	int leftThird = currentPage.getLeft() + currentPage.getWidth() * 1 / 3;
		        	int rightThird = currentPage.getLeft() + currentPage.getWidth() * 2 / 3;
		        	int leftBound = mPaddingLeft;
		        	int rightBound = getWidth() - mPaddingRight;
		        	int scrollOffset = currentPage.getWidth() + getSpacing();
		        	
		        	long timeInterval = System.currentTimeMillis() - lastTouchTime;
		        	
		        	if (xOffset < 0) {
		        		if (leftThird < leftBound && mSelectedPosition > 0 && flingRunnable.mScroller.isFinished() && timeInterval > 600) {
		        			rangeStart = 0;
				    		rangeEnd = getChildCount() - 2;
		        			flingRunnable.startUsingDistance(scrollOffset);
		        		}
		        	} else if (xOffset > 0) {
		        		if (rightThird > rightBound && mSelectedPosition < getChildCount() - 2 && flingRunnable.mScroller.isFinished() && timeInterval > 600) {
		        			rangeStart = 0;
				    		rangeEnd = getChildCount() - 2;
		        			flingRunnable.startUsingDistance(-scrollOffset);
		        		}
		        	}
    			}
			}
    		
    		break;
    	}

    	lastX = x;
    	lastY = y;
    	
    	// The base gallery always sees the event too, and the event is always consumed.
    	super.onTouchEvent(event);
    	
    	return true;
    }
    
    @Override
    void onUp() {
    	// A flung page is left to its own motion; otherwise the drop enters reversed drawing order
    	// and the first page at or right of the dragged page becomes the insert target.
    	if (dragState == DRAG_STATE_DRAGGING) {
    		if (!currentPage.flung) {
	    		isNormalOrder = false;
	    		
				for (int i = 0; i < getChildCount() - 1; i++) {
					View child = getChildAt(i);
					if (currentPage.getLeft() <= child.getLeft()) {
						insertTargetView = child;
						insertTargetIndex = i;
						break;
					}
				}
				settlePage();
    		}
    	} else if (dragState == DRAG_STATE_EXTERNAL_SCROLL){
    		super.onUp();
    	} else {
    		dragState = DRAG_STATE_NONE;
    		super.onUp();
    	}
    }
    
    @Override
    public void setSelectedPositionInt(int position) {
    	// During a drag the child index is the position; all children lose selection and focus,
    	// only the chosen one regains them, and the callback is told. Nothing changes once the
    	// page is flying to its slot.
    	if (dragState == DRAG_STATE_DRAGGING) {
        	if (isPageMoving) {
        		return;
        	}
    		for (int i = 0; i < getChildCount(); i++) {
    			View child = getChildAt(i);
    			child.setSelected(false);
    			child.setFocusable(false);
    		}
    		mSelectedPosition = position;
          selectedChild = getChildAt(position);
          selectedChild.setSelected(true);
          selectedChild.setFocusable(true);

          mSelectedRowId = getItemIdAtPosition(position);
          callback.onPageSelected(mSelectedPosition);
    	} else {
    		super.setSelectedPositionInt(position);
    	}
    }
    
    @Override
    public void onStart() {
    	// Entering external scroll also refreshes lastTouchTime, so auto-scroll waits 600 ms.
    	lastTouchTime = System.currentTimeMillis();
    	// Start external scroll.
    	dragState = DRAG_STATE_EXTERNAL_SCROLL;
    	isIdle = true;
    	if (dragState == DRAG_STATE_EXTERNAL_SCROLL) {
    		invalidate();
    	}
    }
    
    @Override
    public void onStop() {
    	invalidate();
    }
    
    @Override
    public void onReset() {
    	// The page always stops reporting to this gallery, but drag state is cleared only when no
    	// neighbour shift is running; otherwise resetScrollState can still end it later.
    	lastTouchTime = System.currentTimeMillis();
    	if (currentPage != null) {
    		currentPage.moveListener = null;
    	}
    	if (dragState == DRAG_STATE_DRAGGING && flingRunnable.mScroller.isFinished()) {
    		isPageMoving = false;
	    	isNormalOrder = true;
	    	dragState = DRAG_STATE_NONE;
	    	lastX = Float.MAX_VALUE;
			lastY = Float.MAX_VALUE;
			rangeStart = -1;
			rangeEnd = -1;
			currentPage = null;
			draggedIndex = -1;
			isIdle = true;
			setSelectedPositionInt(mSelectedPosition);
    		setNextSelectedPositionInt(mSelectedPosition);
			callback.onDragEnd();
			invalidate();
    	}
    }
}
