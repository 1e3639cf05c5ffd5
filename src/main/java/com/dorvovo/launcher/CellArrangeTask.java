/*
 * Moves a target view to a chosen cell of a CellLayout and pushes other views along the grid, in
 * row-major order, toward a free cell to make room. setup must run before run. run holds the
 * layout's lock and edits the layout's own occupied array in place. Each view that moves has a new
 * cell recorded. When every moving view finds space, those views slide to their new cells with
 * staggered translate animations, and their new cells are saved through the screen manager. A
 * failure to place stops the rearrangement, but the layout is still re-laid out and redrawn.
 */
package com.dorvovo.launcher;

import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class CellArrangeTask implements Runnable {

    private View targetView;
    /**
     * Own two-element buffer that setup copies into, so the caller may reuse its array after setup
     * returns.
     */
    private int[] targetCell;
    private List movingViews;

    private final Interpolator interpolator;
    private final long duration;
    final CellLayout layout;

    CellArrangeTask(CellLayout layout) {
        this.layout = layout;
        targetCell = new int[2];
        // Each slide decelerates with factor 1.5 and lasts 300 ms.
        interpolator = new DecelerateInterpolator(1.5F);
        duration = 300L;
    }

    /**
     * Must be called before the task runs. Only the two coordinates are copied; the view and list
     * are kept by reference.
     */
    void setup(int[] targetCell, View targetView, List moveViews) {
        this.targetView = targetView;
        this.movingViews = moveViews;
        this.targetCell[0] = targetCell[0];
        this.targetCell[1] = targetCell[1];
    }

    @Override
    public void run() {
        // Holding layout.lock keeps this rearrangement from interleaving with other code that
        // locks on it.
        synchronized (layout.lock) {
            // Views in the order they were pushed; this order also sets each view's animation
            // delay.
            List movedViews = new ArrayList();
            // With a null list nothing happens at all, not even requestLayout.
            if (movingViews != null) {

                CellLayoutParams targetLp = (CellLayoutParams)targetView.getLayoutParams();
                ItemInfo targetInfo = (ItemInfo)targetView.getTag();

                // cell information of the workspace while the item is on the dock
                if (!(layout.dragInfo.screen == layout.lastScreen
                        || layout.dragInfo.screen != 0
                        || targetInfo.container != -100L
                        || targetLp.cellY != 0)) {

                    // Reached only when the drag screen differs from lastScreen, the drag screen
                    // is 0, the target's container is -100 and its cellY is 0. The task then logs
                    // and returns before touching occupied or any view.
                    Log.e("Launcher.CellLayout", "lp.cellY = " + targetLp.cellY +
                            " ---------------------------------------------------------------------");
                    Log.e("Launcher.CellLayout", "getParent() = " + layout.getParent());

                    Log.e("Launcher.CellLayout",
                            "error: on the dock, but cell infomation is about workspace ==============");
                    Log.e("Launcher.CellLayout", "ci.container = " + targetInfo.container + " ci.screen = " + targetInfo.screen +
                            " mScreenIndex = " + layout.lastScreen + " mCellInfo.screen = " + layout.dragInfo.screen);
                    return;
                }

                boolean portrait = layout.portrait;
                int countX;
                int countY;
                // The short axis runs across in portrait. With 4 short and 5 long cells, portrait
                // gives a 4x5 grid and landscape a 5x4 grid.
                if(portrait)
                    countX = layout.shortAxisCells;
                else
                    countX = layout.longAxisCells;

                if(portrait)
                    countY = layout.longAxisCells;
                else
                    countY = layout.shortAxisCells;

                // original occupied array.
                boolean[][] occupied = layout.occupied;

                // the cell the target view moves to.
                int targetX = targetCell[0];
                int targetY = targetCell[1];

                // the new cell of every view that gets pushed aside.
                HashMap currentPath = new HashMap();

                // occupied is the layout's own array, not a copy, so this and every
                // setRegionOccupied call below change the layout's grid directly.
                layout.markOccupied(countX, countY, occupied, targetView);

                // Diagnostic only; the flow goes on either way.
                if (layout.dragInfo.screen != layout.lastScreen) {
                    Log.e("Launcher.CellLayout", "error mCellInfo.screen != mScreenIndex ================================================================");
                }

                if (-101L == targetInfo.container) {
                    targetInfo.screen = 0;
                }

                // Both branches only log and change nothing.
                if (layout.lastScreen == targetInfo.screen && targetLp.cellX >= 0 && targetLp.cellY >= 0) {
                    if (-101L != targetInfo.container || targetLp.cellX > 1 || targetLp.cellY != 0
                            || layout.lastScreen != 0) {
                        Log.e("Launcher.CellLayout", "error: did not change occupied[] or occupied[] to false ===========================================================");
                    } else {
                        Log.e("Launcher.CellLayout", "error: did not change occupied[0:0] or occupied[1:0] to false =========================================================");
                    }
                }

                Iterator movingIterator = movingViews.iterator();

                // Holds the result for the last view tried. It starts true, so an empty list still
                // moves the target and saves it.
                boolean canPlaced = true;
                View view;
                CellLayoutParams lp;

                while (movingIterator.hasNext()) {

                    view = (View) movingIterator.next();

                    // each view has it's one LayoutParams
                    lp = (CellLayoutParams) view.getLayoutParams();

                    int[] freeCell = new int[2];

                    // Freeing the mover's old cells lets them count as free. Claiming the target
                    // region with the target's span keeps findFreeSpace from returning a cell
                    // inside it.
                    layout.setRegionOccupied(occupied, lp.cellX, lp.cellY, lp.spanX, lp.spanY, false);
                    layout.setRegionOccupied(occupied, targetX, targetY, targetLp.spanX, targetLp.spanY, true);

                    // Writes the found cell into freeCell.
                    canPlaced = CellLayout.findFreeSpace(freeCell, lp.spanX, lp.spanY, countX, countY, occupied);

                    // no free cell left: let the workspace make room on another screen
                    if (!canPlaced && layout.getParent() instanceof Workspace)
                    {
                        Workspace workspace = (Workspace)layout.getParent();
                        // Below MAX_SCREENS the workspace is handed freeCell to add an overflow
                        // screen, and the view counts as placed. Otherwise the loop stops below.
                        if(workspace.getScreenCount() < Workspace.MAX_SCREENS)
                        {
                            workspace.addOverflowScreen(layout, freeCell);
                            canPlaced = true;
                        }
                    }

                    if (!canPlaced)
                    {
                        // Views left in the list are not processed. canPlaced stays false, so no
                        // animation runs and the target keeps its cell.
                        break;
                    }

                    // Row-major comparison that is true when the free cell comes after the target.
                    // For target (2,1): free (0,2) and free (3,1) both go to the else branch,
                    // while free (1,1) goes here.
                    if (!(  targetY <  freeCell[1] ? true
                                    : targetY >  freeCell[1] ? false
                                    : targetX <  freeCell[0]) )
                    {
                        // the free cell lies before the target cell: shift the views between them back.
                        int prevX = freeCell[0];
                        // Walks from the free cell up to the target one cell at a time. prev is
                        // the cell the next qualifying view is shifted into.
                        int prevY = freeCell[1];
                        int ptX = prevX;
                        int ptY = prevY;
                        // Continues while the point is still before the target in row-major order.
                        while (ptY <= targetY && (ptY != targetY || ptX < targetX)) {

                            // Taken before the point advances, so a view found at the next cell is
                            // assigned the previous recorded cell.
                            int[] newCell = {prevX, prevY};

                            // Past the last column the point wraps to column 0 of the next row.
                            // With countX 4, (3,0) becomes (0,1).
                            if (ptX + 1 < countX) {
                                ptX++;
                            } else {
                                ptY++;
                                ptX = 0;
                            }

                            // The target's current cell is skipped, since the target itself is
                            // moving away.
                            if (ptX == targetLp.cellX && ptY == targetLp.cellY) {
                                continue;
                            }

                            // empty space stops the shift
                            View cellView = layout.getChildAtCell(ptX, ptY);
                            // An empty cell ends the chain, because the gap absorbs the shift.
                            if (cellView == null)
                                break;

                            CellLayoutParams cellLp = (CellLayoutParams) cellView.getLayoutParams();
                            // Only views no larger than the mover in both spans qualify. Others
                            // are passed over and prev stays where it is.
                            if (cellLp.spanX <= lp.spanX && cellLp.spanY <= lp.spanY) {
                                if (!(cellView instanceof FolderInfo)) {
                                    continue;
                                }

                                // The view is recorded with its new cell, and that region is
                                // marked with the mover's span. Its old cell becomes prev for the
                                // next view.
                                currentPath.put(cellView, newCell);
                                movedViews.add(cellView);
                                layout.setRegionOccupied(occupied, newCell[0], newCell[1], lp.spanX, lp.spanY, true);
                                prevY = ptY;
                                prevX = ptX;
                            }
                        }
                    }
                    else {
                        // the free cell lies after the target cell: shift the views between them forward.
                        int[] ptTag = {targetX, targetY};
                        // The stride uses lpLocal's spanX, which is replaced by each larger
                        // neighbour's params as the walk goes on.
                        CellLayoutParams lpLocal = lp;
                        int ptY = targetY;
                        int ptX = targetX;
                        // Walks from the target toward the free cell in row-major order.
                        while (ptY <= freeCell[1] && (ptY != freeCell[1] || ptX < freeCell[0])) {

                            int[] ptNext = {ptTag[0], ptTag[1]};
                            // Steps right by spanX, or wraps to column 0 of the next row. With
                            // countX 4, spanX 1 and ptTag (3,0), 3+1<4 fails, so the next point is
                            // (0,1).
                            if (ptNext[0] + lpLocal.spanX < countX) {
                                ptNext[0] += lpLocal.spanX;
                            } else {
                                ptNext[0] = 0;
                                ptNext[1]++;
                            }

                            // ptX and ptY move only when a view is recorded, while ptTag also
                            // moves when a neighbour is skipped. cellView can therefore stay the
                            // same across several steps.
                            View cellView = layout.getChildAtCell(ptX, ptY);
                            if (cellView == null)
                                break;

                            View nextView = layout.getChildAtCell(ptNext[0], ptNext[1]);
                            if (nextView != null) {
                                lpLocal = (CellLayoutParams) nextView.getLayoutParams();
                                // A larger neighbour, or a cellView that is not a FolderInfo,
                                // makes the walk skip ahead without recording anything.
                                if (lpLocal.spanX > lp.spanX || lpLocal.spanY > lp.spanY
                                        || !(cellView instanceof FolderInfo)) {
                                    ptTag[0] = ptNext[0];
                                    ptTag[1] = ptNext[1];
                                    continue;
                                }
                            }

                            // cellView takes the next cell, and the chain continues from there.
                            ptX = ptTag[0] = ptNext[0];
                            ptY = ptTag[1] = ptNext[1];
                            currentPath.put(cellView, ptNext);
                            movedViews.add(cellView);
                            layout.setRegionOccupied(occupied, ptNext[0], ptNext[1], lp.spanX, lp.spanY, true);
                        }
                    }
                }

                // move the views to their new cells with an animation.
                if (canPlaced) {
                    // The delay grows 30 ms per view, so starts fall at 0, 30, 60 ms and so on.
                    long delay = 0L;
                    Iterator<View> movedIterator = movedViews.iterator();
                    while (movedIterator.hasNext()) {

                        view = movedIterator.next();
                        lp = (CellLayoutParams) view.getLayoutParams();
                        // A view pushed twice appears twice in movedViews, but currentPath keeps
                        // only its last cell.
                        int[] newCell = (int[]) currentPath.get(view);
                        if (newCell == null) {
                            // Ends the loop, so any later views keep their old cells.
                            break;
                        }

                        // lp.x and lp.y still hold the old pixel position. Animating from old
                        // minus new to 0 makes the view slide from where it was. With old x 120
                        // and new x 40, fromX is 80.
                        int oldPixel[] = {lp.x, lp.y};
                        int newPixel[] = new int[2];

                        layout.cellToPixel(newCell[0], newCell[1], newPixel);

                        TranslateAnimation anim = new TranslateAnimation(oldPixel[0] - newPixel[0],
                                0.0F, oldPixel[1] - newPixel[1], 0.0F);

                        anim.setDuration(duration);
                        anim.setInterpolator(interpolator);

                        if(layout.inEditMode)
                        {
                            // In edit mode the wobble restarts so it runs alongside the slide.
                            layout.startWobble(view);
                        }

                        // An existing animation is assumed to be an AnimationSet and is reused, so
                        // the slide joins whatever the view already runs.
                        AnimationSet animSet = (AnimationSet) view.getAnimation();

                        if (animSet == null) {
                            animSet = new AnimationSet(false);
                        }

                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        anim.setStartTime(currentTime + delay);
                        delay += 30;

                        animSet.addAnimation(anim);
                        view.setAnimation(animSet);

                        // update the layout params value.
                        lp.cellX = newCell[0];
                        lp.cellY = newCell[1];

                        layout.launcher.screenManager.updateItem(view);
                    }

                    // The target takes its new cell only after every pushed view was handled.
                    targetLp.cellX = targetX;
                    targetLp.cellY = targetY;

                    if (layout.dragInfo.screen != layout.lastScreen && layout.lastScreen == 0)
                    {
                        Log.e("Launcher.CellLayout", "Error ArrangeRunnable::Run() mCellInfo.screen = " +
                                layout.dragInfo.screen + " mScreenIndex = " + layout.lastScreen +
                                " ========");
                    }

                    targetInfo.screen = layout.dragInfo.screen;

                    layout.launcher.screenManager.updateItem(targetView);
                }

                // Runs on failure too, so the grid is refreshed whether or not anything moved.
                layout.requestLayout();
                layout.invalidate();
            }
        }
    }


}
