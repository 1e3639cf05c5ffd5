/*
 * Holds the state of one drag at a time, from startDrag through touch events to drop or
 * cancelDrag, with the registered targets hit-tested newest first. startDrag records the cells of
 * the source layout and draws the view into the DragView's bitmap. Each move updates the target
 * under the finger and the edge-scroll timer. endDrag informs the source, saves, and on failure
 * restores the recorded cells before sliding the DragView home. onDragViewUpdated then shows the
 * view again. The static helpers let targets move views inside their CellLayouts.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs a drag: the DragView follows the finger, the drop target under it hears
 * onDragEnter/onDragOver/onDragExit, and on release the item is dropped on the target (when its
 * onDragOver says it takes it) or goes back to its source. Near the screen edges the dragScroller
 * turns pages. It is also the drag layer of its DragView (onDragViewUpdated).
 */
class DragController {
    /**
     * Delay in ms and edge width in px of the page-turn timer; scrollState tells whether that
     * timer is pending.
     */
    private static final int SCROLL_DELAY = 600;
    private static final int SCROLL_ZONE = 20;
    static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;

    final Launcher launcher;
    Workspace dragScroller;
    int scrollState = SCROLL_OUTSIDE_ZONE;

    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final Handler handler = new Handler();
    private final DirectionRunner scrollRunnable = new DirectionRunner(this);
    private final int[] coordinates = new int[2];
    private final Rect hitRect = new Rect();
    /** The cells the views of the source layout had when the drag began. */
    private final HashMap<View, int[]> sourceCells = new HashMap<View, int[]>();

    private boolean dragging;
    private DragSource dragSource;
    private Object dragInfo;
    private View originalView;
    private DragView dragView;
    private DropTarget lastTarget;
    private int touchOffsetX;
    private int touchOffsetY;

    DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    void registerDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    void unregisterDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging v (a CellLayout child) out of source. dragInfo is the CellLayout's CellInfo
     * for it; the finger is taken to be at the centre of v.
     */
    void startDrag(View v, DragSource source, Object dragInfo) {
        // A second startDrag while one is running is ignored, so the first drag's state is never
        // overwritten.
        if (dragging) {
            return;
        }
        // The CellInfo's view wins over v, so the recorded cells and the hidden view are those of
        // the layout child.
        if (dragInfo instanceof CellInfo && ((CellInfo) dragInfo).view != null) {
            v = ((CellInfo) dragInfo).view;
        }
        dragging = true;
        dragSource = source;
        this.dragInfo = dragInfo;
        originalView = v;
        lastTarget = null;
        // The finger is kept at the view's centre: a 96x96 icon gives offsets 48 and 48, so a
        // touch at (300, 500) places the DragView at (252, 452).
        touchOffsetX = v.getWidth() / 2;
        touchOffsetY = v.getHeight() / 2;

        // At least 1 pixel each way, since createBitmap refuses a zero width or height, as a view
        // that has not been laid out has.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] loc = coordinates;
        v.getLocationOnScreen(loc);
        dragView = new DragView(launcher, b, this);
        dragView.show(loc[0], loc[1]);

        // Every child of the source layout is recorded, not just the dragged one, because icons
        // that moved aside must also go back on failure.
        sourceCells.clear();
        if (v.getParent() instanceof CellLayout) {
            CellLayout layout = (CellLayout) v.getParent();
            for (int i = 0; i < layout.getChildCount(); i++) {
                CellLayoutParams lp = (CellLayoutParams) layout.getChildAt(i).getLayoutParams();
                sourceCells.put(layout.getChildAt(i), new int[] {lp.cellX, lp.cellY});
            }
            layout.startDrag(v);
        }
        // Hidden, not removed: the view keeps its parent and cell until a target moves it.
        v.setVisibility(View.INVISIBLE);
    }

    /** While dragging the Launcher hands every touch event here. */
    boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        final int x = (int) ev.getRawX();
        final int y = (int) ev.getRawY();
        // Raw screen coordinates are used because targets are hit-tested on screen; DOWN is
        // handled like MOVE.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragView.move(x - touchOffsetX, y - touchOffsetY);
                DropTarget target = findDropTarget(x, y, coordinates);
                // The old target gets its exit before the new one gets its enter, and a target
                // stays entered until the finger leaves its bounds.
                if (target != lastTarget && lastTarget != null) {
                    lastTarget.onDragExit(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                }
                if (target != null) {
                    if (target != lastTarget) {
                        target.onDragEnter(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                    }
                    // The answer of onDragOver is ignored while moving; only the answer at release
                    // decides the drop.
                    target.onDragOver(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                }
                lastTarget = target;
                checkScroll(x);
                break;
            case MotionEvent.ACTION_UP:
                drop(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    /** Ends the drag with the item back at its source. */
    void cancelDrag() {
        if (dragging) {
            if (lastTarget != null) {
                // The coordinates are 0 because no touch point comes with a cancel.
                lastTarget.onDragExit(dragSource, 0, 0, touchOffsetX, touchOffsetY, dragView, dragInfo);
            }
            endDrag(null, false);
        }
    }

    /** Waits SCROLL_DELAY ms in an edge zone before the page turns toward that edge. */
    private void checkScroll(int x) {
        int width = launcher.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 480-pixel-wide screen, x below 20 or above 460 is in a zone; direction 0
        // is the left edge and 1 the right.
        if (x < SCROLL_ZONE || x > width - SCROLL_ZONE) {
            if (scrollState == SCROLL_OUTSIDE_ZONE) {
                scrollState = SCROLL_WAITING_IN_ZONE;
                scrollRunnable.setDirection(x < SCROLL_ZONE ? 0 : 1);
                // Posted once per entry into a zone; staying there does not post again, and
                // leaving cancels the pending turn.
                handler.postDelayed(scrollRunnable, SCROLL_DELAY);
            }
        } else if (scrollState == SCROLL_WAITING_IN_ZONE) {
            scrollState = SCROLL_OUTSIDE_ZONE;
            handler.removeCallbacks(scrollRunnable);
        }
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(x, y, coordinates);
        if (target != lastTarget && lastTarget != null) {
            lastTarget.onDragExit(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
        }
        boolean accepted = false;
        if (target != null) {
            // onDragOver is asked again at the release point, so a target can refuse a drop there.
            accepted = target.onDragOver(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
            if (accepted) {
                target.onDrop(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
                // A source that is itself a target, such as the Dock, hears that its item went
                // elsewhere, so it can let go of the view.
                if (target != dragSource && dragSource instanceof DropTarget) {
                    ((DropTarget) dragSource).onDropFromTarget(dragSource, coordinates[0], coordinates[1],
                            touchOffsetX, touchOffsetY, dragView, dragInfo, target);
                }
            } else {
                // A refusing target still gets its exit, so it drops any reorder it has pending.
                target.onDragExit(dragSource, coordinates[0], coordinates[1], touchOffsetX, touchOffsetY, dragView, dragInfo);
            }
        }
        // The target is passed on only when it took the item; otherwise endDrag treats the drop as
        // failed.
        endDrag(accepted ? target : null, accepted);
    }

    /**
     * Tells the source, saves, and slides the DragView onto the cell the item now has (when it
     * still stands in a CellLayout). A rejected item and the icons that made room for it in its
     * source take back the cells they had when the drag began.
     */
    private void endDrag(DropTarget target, boolean success) {
        // Drag state is cleared first, so no page turn can fire after the drop.
        dragging = false;
        handler.removeCallbacks(scrollRunnable);
        scrollState = SCROLL_OUTSIDE_ZONE;
        // A target that is not a View, or no target at all, gives the source its own view.
        View targetView = target instanceof View ? (View) target : (View) dragSource;
        dragSource.onDrop(targetView, success, dragInfo);
        // Saved whether or not the drop succeeded, since icons may have moved during the drag.
        launcher.screenManager.save();

        View v = originalView;
        if (v.getParent() instanceof CellLayout) {
            CellLayout layout = (CellLayout) v.getParent();
            CellLayoutParams lp = (CellLayoutParams) v.getLayoutParams();
            // The loop runs only on failure. It gives each child recorded at startDrag its old
            // cell back, and skips children that were not recorded.
            for (int i = 0; !success && i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                int[] old = sourceCells.get(child);
                if (old != null) {
                    ((CellLayoutParams) child.getLayoutParams()).cellX = old[0];
                    ((CellLayoutParams) child.getLayoutParams()).cellY = old[1];
                    child.requestLayout();
                }
            }
            int[] cell = new int[2];
            int[] loc = coordinates;
            layout.cellToPixel(lp.cellX, lp.cellY, cell);
            layout.getLocationOnScreen(loc);
            // The slide ends at the layout's screen origin plus the cell's pixel offset, which is
            // where the view will show.
            dragView.slideTo(loc[0] + cell[0], loc[1] + cell[1]);
        } else {
            // A view with no CellLayout parent has no cell to slide to, so the DragView is removed
            // at once.
            onDragViewUpdated();
        }
    }

    /** The slide is over: the DragView goes and the real view shows again. */
    void onDragViewUpdated() {
        if (dragView != null) {
            dragView.remove();
            dragView = null;
        }
        View v = originalView;
        if (v != null) {
            // Cleared first, so a second call leaves the view alone.
            originalView = null;
            v.setVisibility(View.VISIBLE);
            ((CellLayoutParams) v.getLayoutParams()).isDragging = false;
            ViewParent parent = v.getParent();
            if (parent instanceof CellLayout && ((CellLayout) parent).inEditMode) {
                ((CellLayout) parent).startWobble(v);
            }
        }
    }

    /**
     * The registered target that is shown under the screen point (x, y); coords receive the point
     * relative to it. A target inside a page (a folder icon) wins over the Workspace or Dock
     * around it, and a later registered Workspace (an open folder) over an earlier one.
     */
    private DropTarget findDropTarget(int x, int y, int[] coords) {
        DropTarget found = null;
        int[] loc = new int[2];
        // Scans the newest registration first. The first hit that is not a container ends the
        // search, while a container hit is kept only until something inside it is found.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            // The dragged view is never its own target, and targets that are not shown are
            // skipped.
            if (target == originalView || !((View) target).isShown()) {
                continue;
            }
            target.getHitRect(hitRect);
            target.getLocationOnScreen(loc);
            // The bounds are the screen location plus the hit rect's size; the right and bottom
            // edges are excluded.
            if (x >= loc[0] && y >= loc[1] && x < loc[0] + hitRect.width() && y < loc[1] + hitRect.height()) {
                boolean container = target instanceof Workspace || target instanceof Dock;
                // Example: with a folder icon inside the Workspace, the icon replaces the
                // Workspace or ends the scan first; when two Workspaces are hit, the later
                // registered one is kept.
                if (found == null || !container) {
                    found = target;
                    coords[0] = x - loc[0];
                    coords[1] = y - loc[1];
                }
                if (!container) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Feeds the dragged view's top-left (x, y), relative to layout, to layout's live reordering
     * (only its centre-hold check when the view stands in another layout).
     */
    static void dragOver(CellLayout layout, View view, int x, int y) {
        layout.updateDragPosition(view, x, y);
    }

    /** The drag left layout: nothing it had waiting for the drag may run. */
    static void dragExit(CellLayout layout) {
        layout.cancelPendingReorder();
        layout.cancelPendingMove();
        layout.clearDragTarget();
    }

    /**
     * Drops view into layout with its top-left at (x, y) of the layout; the item's container and
     * screen are set by the caller. A view of this layout settles where the drag left it; a view
     * from another layout takes the cell under it (the others make room) and leaves a gap that
     * its old layout closes.
     */
    static void dropInto(CellLayout layout, View view, int x, int y) {
        int[] cell = new int[2];
        if (view.getParent() == layout) {
            layout.relocateView(view, cell);
        } else {
            ViewParent old = view.getParent();
            layout.pointToCellCenter(x, y, cell);
            CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
            // Asked before moveToCell, with the dragged view itself ignored, so the answer
            // describes the cell as it stood.
            boolean free = layout.getChildrenInRegion(cell[0], cell[1], lp.spanX, lp.spanY, view) == null;
            layout.moveToCell(view, cell);
            if (free && view instanceof FolderInfo) {
                // An icon on a free cell moves up to the icons before it (the dock centres them).
                layout.tryPlaceView(view, null);
            }
            // Only a CellLayout that the view came from gets its placement reset.
            if (old instanceof CellLayout) {
                ((CellLayout) old).resetPlacement();
            }
        }
    }

    /** The item went to another target (a folder): its view leaves layout, whose gap closes. */
    static void leave(CellLayout layout, View view) {
        dragExit(layout);
        // Pending reorders are cancelled first, so none of them runs against a layout that no
        // longer holds the view.
        layout.removeView(view);
        layout.resetPlacement();
    }
}
