/*
 * Lays its children side by side, each exactly one view-width wide, so page i shows when scrollX
 * is i times the width. Touch moves scrollX directly, and a Scroller animates the snap that
 * computeScroll applies frame by frame. currentScreen is shared by paging, the indicator and drag
 * and drop; drops go to the current page after the coordinates are converted into that page.
 * getScreen inflates pages on demand up to the cap and gives each new page the launcher, the
 * folder mode and, if the launcher is editing, edit mode. setLauncher and setInFolder re-apply
 * that setup to pages that already exist.
 */
package com.dorvovo.launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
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
import java.util.HashSet;

/**
 * The home screen pager: child 0 is the search page, children 1..N are CellLayout screens laid out
 * side by side, one page wide each (an item's screen is its CellLayout's index). A horizontal swipe
 * snaps to a page and the indicator follows. It is the drop target and drag source of its screens;
 * FolderContent uses it inside folders with one growing page.
 */
public class Workspace extends ViewGroup implements DropTarget, DragSource {
    /**
     * Compared against getChildCount(), so every child, the search page included, counts toward
     * the cap.
     */
    static final int MAX_SCREENS = 16;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;
    /**
     * In pixels per second, because onTouchEvent computes the velocity with units of 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    Launcher launcher;
    DragController listener;
    ScreenIndicator indicator;
    /**
     * A child index; setCurrentScreen, snapToScreen and onLayout all clamp it to 0..childCount-1.
     */
    int currentScreen = LauncherModel.FIRST_SCREEN;
    /** DeferredScrollTask scrolls it. */
    final View scroller = this;

    /**
     * Drives the animated snaps only; a finger drag calls scrollTo directly.
     */
    private final Scroller mScroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    /**
     * Both onInterceptTouchEvent and onTouchEvent can switch it to scrolling; onLayout leaves the
     * scroll alone unless it is at rest, so a layout pass during a drag does not make the page
     * jump.
     */
    private int touchState = TOUCH_STATE_REST;
    /**
     * Updated on every scrolling move, so each move scrolls by the finger's change since the
     * previous event.
     */
    private float lastMotionX;
    private float lastMotionY;
    private boolean inFolder;

    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHapticFeedbackEnabled(false);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // Pages that already exist get the launcher here; later pages get it in getScreen through
        // setupScreen.
        setupScreens();
    }

    /** Keeps the controller (the removers unregister through it) and takes drops from it. */
    public void setDragController(DragController dragController) {
        listener = dragController;
        dragController.registerDropTarget(this);
    }

    public void setIndicator(ScreenIndicator indicator) {
        this.indicator = indicator;
        // Shows the current count and level at once, without waiting for a page turn.
        updateIndicator();
    }

    /** Inside a folder the single page grows with its rows and nothing turns into a folder. */
    public void setInFolder(boolean inFolder) {
        // currentScreen is reset only when folder mode is entered; leaving it keeps the page index
        // as it is.
        this.inFolder = inFolder;
        if (inFolder) {
            currentScreen = 0;
        }
        setupScreens();
    }

    private void setupScreens() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                setupScreen((CellLayout) getChildAt(i));
            }
        }
    }

    private void setupScreen(CellLayout layout) {
        layout.setLauncher(launcher);
        // Overflow and reorder are always opposite: folder pages may overflow and never reorder,
        // home pages reorder and never overflow.
        layout.setAllowOverflow(inFolder);
        layout.setReorderEnabled(!inFolder);
    }

    /**
     * The CellLayout at that index; screens up to it are made from R.layout.workspace_screen, but
     * never more than MAX_SCREENS pages in all (null past that).
     */
    CellLayout getScreen(int screen) {
        // Adds one page at a time. For example, with 3 children, getScreen(5) adds the children at
        // indexes 3, 4 and 5. At 16 children the loop stops, and getChildAt returns null for any
        // index it does not have, negative ones included.
        while (getChildCount() <= screen && getChildCount() < MAX_SCREENS) {
            CellLayout layout = (CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, null);
            setupScreen(layout);
            addView(layout);
            // A page made during edit mode joins it, so it matches the pages already there.
            if (launcher != null && launcher.isEditing()) {
                layout.enterEditMode();
            }
        }
        // Runs even when no page was added, because the count may have grown.
        updateIndicator();
        return (CellLayout) getChildAt(screen);
    }

    void addInScreen(View child, int screen, int cellX, int cellY, int spanX, int spanY) {
        child.setLayoutParams(new CellLayoutParams(cellX, cellY, spanX, spanY));
        // getScreen may first add empty pages up to that index.
        getScreen(screen).addView(child);
    }

    /** Adds child to the current page; insert puts it first among the page's children. */
    void addToCell(View child, int cellX, int cellY, int spanX, int spanY, boolean insert) {
        child.setLayoutParams(new CellLayoutParams(cellX, cellY, spanX, spanY));
        getScreen(currentScreen).addView(child, insert ? 0 : -1);
    }

    /**
     * Makes room on a full screen: its last 1x1 item (not the dragged one) moves to the first free
     * cell of a later screen, a new one if all are full, and vacant receives the cell it left.
     */
    void addOverflowScreen(CellLayout layout, int[] vacant) {
        // Cells are ranked in row order as cellY * countX + cellX. On a 4-column page, cell (1,2)
        // ranks 9, and the highest-ranked 1x1 item that is not being dragged wins.
        View last = null;
        int lastIndex = -1;
        final int countX = layout.getCountX();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            int index = lp.cellY * countX + lp.cellX;
            if (!lp.isDragging && lp.spanX == 1 && lp.spanY == 1 && index > lastIndex) {
                last = child;
                lastIndex = index;
            }
        }
        // With only larger items or only the dragged item on the page, nothing moves and vacant is
        // left as the caller passed it.
        if (last == null) {
            return;
        }
        // The search starts at the page after layout.
        int screen = indexOfChild(layout) + 1;
        int[] cell = new int[2];
        CellLayout next = getScreen(screen);
        // getScreen creates the next page when it does not exist, so a new empty page ends the
        // search. A null result means the cap was reached.
        while (next != null && !findFreeCell(next, cell)) {
            next = getScreen(++screen);
        }
        // At the cap with every later page full, nothing moves and vacant is untouched.
        if (next == null) {
            return;
        }
        CellLayoutParams lp = (CellLayoutParams) last.getLayoutParams();
        // The vacated cell is recorded before the params object is changed for the new page.
        vacant[0] = lp.cellX;
        vacant[1] = lp.cellY;
        // The view leaves the old page before its params are changed; the same params object then
        // goes with it to the new page.
        layout.removeView(last);
        lp.cellX = cell[0];
        lp.cellY = cell[1];
        ((ItemInfo) last.getTag()).screen = screen;
        next.addView(last);
        // On a page in edit mode the moved view wobbles like its neighbours.
        if (next.inEditMode) {
            next.startWobble(last);
        }
        launcher.screenManager.updateItem(last);
    }

    /** The first free 1x1 cell of layout, in row order; false when it is full. */
    private static boolean findFreeCell(CellLayout layout, int[] cell) {
        // The return value is unused; this call comes before the read of layout.occupied.
        layout.getOccupiedFlags();
        return CellLayout.findFreeSpace(cell, 1, 1, layout.getCountX(), layout.getCountY(), layout.occupied);
    }

    /** Every page, the search page included. */
    int getScreenCount() {
        return getChildCount();
    }

    /**
     * Moves the screen at index from to index to (the page manager's reorder); each screen then
     * saves its items' new screen. Detaching, unlike removing, keeps each CellLayout's last index.
     */
    void moveScreen(int from, int to) {
        View screen = getChildAt(from);
        // Detach and attach move the child without a full remove and re-add. Indexes shift after
        // the detach: with children [0,1,2,3], moving 1 to 3 gives [0,2,3,1].
        detachViewFromParent(from);
        attachViewToParent(screen, to, screen.getLayoutParams());
        // The cast assumes every child from FIRST_SCREEN on is a CellLayout. currentScreen is not
        // changed, so the visible index may now hold a different page.
        for (int i = LauncherModel.FIRST_SCREEN; i < getChildCount(); i++) {
            ((CellLayout) getChildAt(i)).updateScreenIndex();
        }
        // attachViewToParent does not request a layout itself; onLayout then places each child at
        // its new index times the width.
        requestLayout();
    }

    int getCurrentScreen() {
        return currentScreen;
    }

    boolean isCurrentScreen(CellLayout layout) {
        // indexOfChild returns -1 for a view that is not a child, so such a layout is never
        // current.
        return indexOfChild(layout) == currentScreen;
    }

    /** Shows that page at once. */
    void setCurrentScreen(int screen) {
        // Stops any running snap, so computeScroll cannot pull the view away from the page set
        // here.
        mScroller.forceFinished(true);
        int from = currentScreen;
        // With 5 children, 9 becomes 4 and -1 becomes 0. With no children, min gives -1 and max
        // raises it to 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Before the first layout, getWidth() is 0. onLayout later re-applies currentScreen *
        // width while at rest.
        scrollTo(currentScreen * getWidth(), 0);
        onPageTurn(from, currentScreen, false);
        invalidate();
    }

    /** Scrolls to that page; out-of-range pages are clamped. */
    void snapToScreen(int screen) {
        int from = currentScreen;
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // For example, width 480, scrollX 700 and target page 2 give a delta of 960 - 700 = 260
        // and a duration of 260 / 2 + 200 = 330 ms.
        int delta = currentScreen * getWidth() - getScrollX();
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) / 2 + 200);
        onPageTurn(from, currentScreen, true);
        invalidate();
    }

    /** The DragController's page turns: toward the neighbouring screen, never the search page. */
    void scrollLeft() {
        // getChildAt returns null past either end, and instanceof fails on null and on the search
        // page, so no turn happens there.
        if (getChildAt(currentScreen - 1) instanceof CellLayout) {
            // Drag feedback ends on the page being left; after the snap, getDropLayout would
            // return the new page.
            cancelDrag();
            snapToScreen(currentScreen - 1);
        }
    }

    void scrollRight() {
        if (getChildAt(currentScreen + 1) instanceof CellLayout) {
            cancelDrag();
            snapToScreen(currentScreen + 1);
        }
    }

    private void cancelDrag() {
        CellLayout layout = getDropLayout();
        if (layout != null) {
            DragController.dragExit(layout);
        }
    }

    /** The page turned: the indicator follows. */
    protected void onPageTurn(int fromPage, int toPage, boolean animated) {
        // Called after every change of currentScreen, even to the same page. The indicator shows
        // the target at once, not the scroll on its way there.
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicator != null) {
            // The count includes every child, the search page too.
            indicator.setPageCount(getChildCount());
            indicator.setLevel(currentScreen);
            indicator.invalidate();
        }
    }

    /** Drawn under the pages; the wallpaper shows through the home screen itself. */
    protected void onDrawBackground(Canvas canvas) {
    }

    /** The container of the items on these pages: the desktop. */
    protected long getFolderId() {
        // onDrop writes this into each dropped item's container.
        return -100;
    }

    void beginEditing() {
        // The search page is skipped because it is not a CellLayout.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                ((CellLayout) getChildAt(i)).enterEditMode();
            }
        }
    }

    void endEditing(boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                ((CellLayout) getChildAt(i)).exitEditMode(animate);
            }
        }
    }

    /** The views whose item is in items leave their screens; the gaps close. */
    void removeItems(ArrayList items) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof CellLayout)) {
                continue;
            }
            CellLayout layout = (CellLayout) getChildAt(i);
            boolean removed = false;
            // Walks backwards so that removing a child does not shift children not yet visited.
            // items.contains compares each view's tag by equals.
            for (int j = layout.getChildCount() - 1; j >= 0; j--) {
                View child = layout.getChildAt(j);
                if (items.contains(child.getTag())) {
                    layout.removeView(child);
                    if (child instanceof DropTarget && listener != null) {
                        // Removed views that were drop targets leave the controller too.
                        listener.unregisterDropTarget((DropTarget) child);
                    }
                    removed = true;
                }
            }
            if (removed) {
                // Only pages that lost a view are re-placed.
                layout.resetPlacement();
            }
        }
    }

    /** Removes what those packages own from every screen. */
    void removePackages(HashSet packageNames) {
        // The open folder's matches are collected once and passed to every page's remover,
        // together with one AppWidgetManager.
        ArrayList itemList = openFolderItems(launcher, packageNames);
        AppWidgetManager widgets = AppWidgetManager.getInstance(getContext());
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                // Each remover runs at once on this thread, page after page.
                new WorkspacePackageRemover(this, (CellLayout) getChildAt(i), packageNames, itemList,
                        getContext().getPackageManager(), widgets).run();
            }
        }
    }

    /** The apps of those packages in the open folder, whose views leave it with them. */
    static ArrayList openFolderItems(Launcher launcher, HashSet packageNames) {
        ArrayList items = new ArrayList();
        FolderEditLayout folder = launcher.getFolderEditLayout();
        // With no open folder, or a holder that is not a FolderItem, the list is empty.
        if (folder != null && folder.getFolderHolder() instanceof FolderItem) {
            for (ShortcutInfo info : ((FolderItem) folder.getFolderHolder()).items) {
                ComponentName name = info.intent.getComponent();
                // Shortcuts whose intent has no explicit component are never matched.
                if (name != null && packageNames.contains(name.getPackageName())) {
                    items.add(info);
                }
            }
        }
        return items;
    }

    /** The vacant spans of the current page (see CellLayout.buildSpanInfo). */
    CellInfo findVacantCells(boolean[] occupied) {
        // The occupied array is passed straight to buildSpanInfo.
        return getScreen(currentScreen).buildSpanInfo(occupied, null);
    }

    /** The current page when it is a CellLayout, else null (the search page). */
    private CellLayout getDropLayout() {
        // Also null when currentScreen is out of range, since getChildAt returns null there.
        View page = getChildAt(currentScreen);
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    public boolean acceptDrop(Object dragInfo) {
        // Any drag is accepted while a CellLayout page is showing.
        return getDropLayout() != null;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    public boolean onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        CellLayout layout = getDropLayout();
        if (layout == null) {
            return false;
        }
        // Converts to page coordinates. With width 480 on page 2, scrollX and layout.getLeft() are
        // both 960, so x 100 with xOffset 20 gives 80. y needs no scroll term because the vertical
        // scroll is always 0.
        DragController.dragOver(layout, ((CellInfo) dragInfo).view,
                x - xOffset + getScrollX() - layout.getLeft(), y - yOffset - layout.getTop());
        return true;
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        cancelDrag();
    }

    /** The item takes a cell of the current page and is saved there. */
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        CellLayout layout = getDropLayout();
        View view = ((CellInfo) dragInfo).view;
        ItemInfo item = (ItemInfo) view.getTag();
        // container and screen are set before dropInto places the view; currentScreen is the page
        // index.
        item.container = getFolderId();
        item.screen = currentScreen;
        Dock.showReflection(view, false);
        DragController.dropInto(layout, view, x - xOffset + getScrollX() - layout.getLeft(), y - yOffset - layout.getTop());
    }

    /** The item was dropped on another target: a view still on one of these pages leaves it. */
    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, DropTarget target) {
        View view = ((CellInfo) dragInfo).view;
        ViewParent parent = view.getParent();
        // Only a view still parented by one of this workspace's own pages is released; a view that
        // the other target has already taken is left alone.
        if (parent instanceof CellLayout && ((CellLayout) parent).getParent() == this) {
            DragController.leave((CellLayout) parent, view);
        }
    }

    /** The drag from here is over: no page may still turn the item into a folder. */
    public void onDrop(View target, boolean success, Object dragInfo) {
        // Runs whether or not the drop succeeded.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                ((CellLayout) getChildAt(i)).cancelPendingReorder();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // In a folder the page height is unspecified, so each page measures to its content and the
        // workspace takes the tallest. Otherwise every page gets the workspace's exact height.
        int childHeightSpec = inFolder ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, inFolder ? contentHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans i*width to (i+1)*width, which matches the scrollX of currentScreen *
            // width.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // A new layout shows the current page (a snap still running ends there).
        if (touchState == TOUCH_STATE_REST) {
            mScroller.abortAnimation();
            currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
            scrollTo(currentScreen * width, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        onDrawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public void computeScroll() {
        // True while a snap runs; postInvalidate requests another frame, whose draw calls
        // computeScroll again.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Takes the gesture from the pages once the finger moved sideways past the touch slop; the
     * moves before count for a fling too.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                // Every new gesture starts at rest.
                touchState = TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - lastMotionX);
                // The move must be sideways: it must pass the slop and exceed the vertical
                // movement. With a slop of 16, dx 20 and dy 10 take over, while dx 20 and dy 25
                // stay with the page.
                if (touchState == TOUCH_STATE_REST && dx > touchSlop && dx > Math.abs(ev.getY() - lastMotionY)) {
                    touchState = TOUCH_STATE_SCROLLING;
                    // Reset at takeover, so the first drag step starts from here and the page does
                    // not jump by the slop distance.
                    lastMotionX = ev.getX();
                    mScroller.forceFinished(true);
                    View page = getChildAt(currentScreen);
                    if (page != null) {
                        page.cancelLongPress();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Once scrolling, it returns true, so the rest of the gesture goes to onTouchEvent.
        return touchState != TOUCH_STATE_REST;
    }

    /** Adds the event to the moves that measure a fling. */
    private void trackMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Follows the finger, then snaps to the nearest page or, on a fling, the next one. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal slop is checked here; this path runs when no page took the
                // gesture.
                if (touchState == TOUCH_STATE_REST && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    touchState = TOUCH_STATE_SCROLLING;
                    mScroller.forceFinished(true);
                    lastMotionX = ev.getX();
                }
                if (touchState == TOUCH_STATE_SCROLLING) {
                    // For example, 5 children at width 480 give a maximum scroll of 1920.
                    int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
                    // A finger moving left makes lastMotionX - x positive, which scrolls toward
                    // later pages.
                    int target = (int) (getScrollX() + lastMotionX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, maxScroll)), 0);
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // A cancelled gesture is no fling: it snaps to the nearest page.
                    int velocityX = ev.getActionMasked() == MotionEvent.ACTION_UP
                            ? (int) velocityTracker.getXVelocity() : 0;
                    int width = Math.max(1, getWidth());
                    // Rounds to the nearest page: at width 480, scrollX 700 gives (700 + 240) /
                    // 480 = 1, and 730 gives 2.
                    int nearest = (getScrollX() + width / 2) / width;
                    // A positive velocity is a finger moving right, toward earlier pages. For
                    // example, on page 3 with nearest 3, a fast fling goes to page 2; min keeps
                    // nearest when the drag has already gone further back.
                    if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
                        snapToScreen(Math.min(nearest, currentScreen - 1));
                    } else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
                        snapToScreen(Math.max(nearest, currentScreen + 1));
                    } else {
                        snapToScreen(nearest);
                    }
                }
                touchState = TOUCH_STATE_REST;
                // Recycled at the end of every gesture; trackMovement obtains a new tracker on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Always true, so the workspace keeps receiving the gesture even when the down touched no
        // page content.
        return true;
    }
}
