/*
 * Arranges launcher items on a grid of cells, tracks which cells are taken, and moves items as
 * they are dragged, dropped and reordered. onMeasure picks portrait or landscape from the measure
 * specs and derives the gaps between cells from the spare space. It then has each child's
 * CellLayoutParams compute pixel bounds, which onLayout applies as given. During a drag, startDrag
 * seeds the last target, updateDragPosition maps the pointer to a cell and a drop zone, and it
 * posts delayed move, reorder or placement runnables, cancelling and reposting them as the target
 * changes. tryPlaceView and relocateView settle the dropped item and report it to the launcher's
 * screen manager. The occupied array, tmpCell and dragInfo are scratch state that many methods
 * overwrite, so a result read from them must be used before the next call.
 */
package com.dorvovo.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Cell X and Y follow the current orientation: portrait maps the short axis to columns and the
 * long axis to rows, landscape the reverse. The grid methods below repeat that mapping before
 * scanning.
 */
public class CellLayout extends ViewGroup {
    /**
     * Gates the verbose logging in onMeasure and onLayout.
     */
    static final boolean debug = false;
    /**
     * Five rows, one per wobble animation built in the constructor. The four values of a row are
     * the rotation-range arguments, and the last two are passed with Animation.RELATIVE_TO_SELF.
     * startWobble picks a row at random, but widget host views always get row 0.
     */
    private static final float[][] WOBBLE_PARAMS = {
        {-1.5f, 1.5f, 0.5f, 0.27f},
        {-1.5f, 0.5f, 0.2f, 0.2f},
        {0.5f, -1.5f, 0.2f, 0.8f},
        {-1.5f, 0.8f, 0.8f, 0.2f},
        {-0.8f, 1.5f, 0.8f, 0.8f},
    };
    
    /**
     * Set by enterEditMode and cleared by exitEditMode. While it is true, dispatchDraw applies the
     * bitmap-filtering draw filter, and tryPlaceView and relocateView restart the wobble on the
     * item they place.
     */
    boolean inEditMode;
    
    /**
     * Read from attributes with a default of 10 px; cellWidth plus widthGap is the pixel pitch of
     * one column.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Computed in onMeasure from the spare width rather than read from attributes, so it stays 0
     * until the first measure pass.
     */
    private int widthGap; //horizontal space between two icons
    private int heightGap; //vertical space between two icons

    /**
     * Paddings are named by axis, not by side. cellToRect, pointToCell and cellToPixel map them to
     * left and top through portrait: in portrait the short-axis start padding is the left one.
     */
    private int longAxisStartPadding;
    private int longAxisEndPadding;
    private int shortAxisStartPadding;
    private int shortAxisEndPadding;
    
    /**
     * Counts along the short and long axes; getCountX and getCountY turn them into columns and
     * rows for the current orientation.
     */
    int shortAxisCells;
    int longAxisCells;
    
    /**
     * Written only in onMeasure: true when the height spec exceeds the width spec and overflow is
     * off. Before the first measure it is false, so grid math uses the landscape mapping.
     */
    boolean portrait;
    
    /**
     * When true, onMeasure accepts an UNSPECIFIED height, never chooses portrait, fixes the row
     * gap at 2 and sizes the height from the highest cellY in use.
     */
    private boolean allowOverflow;
    Launcher launcher;
    /**
     * Set when a touch lands on empty space, so getTag computes the vacant spans around that cell
     * lazily, once. Cleared when that is done, when a child is hit, or on ACTION_UP.
     */
    private boolean needsOccupancyUpdate;
    
    /**
     * When false, a 1x1 drag held over the center of an occupied cell posts a move instead of a
     * reorder.
     */
    private boolean reorderEnabled = false;
    
    /**
     * Clears no paint flags and sets FILTER_BITMAP_FLAG, so rotating children are drawn with
     * bitmap filtering during edit mode.
     */
    private DrawFilter wobbleDrawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    
    // temp vars
    int[] lastDropCell = new int[2];
    /**
     * Together with lastDropCell, holds the last cell and zone seen by updateDragPosition, which
     * reposts runnables only when either changes. Cell -1,-1 with zone 0 means no target.
     */
    int lastDropZone = 0;
    /**
     * Each runnable is one reused instance posted on this view with postDelayed. The setup and
     * setter calls replace its arguments before each post, and the cancel methods remove it from
     * the queue.
     */
    private CellReflowRunnable placeRunnable = new CellReflowRunnable(this);
    private CellArrangeTask moveRunnable = new CellArrangeTask(this);
    private ReorderRunnable reorderRunnable = new ReorderRunnable(this);
    
    // shared lock
    public Object lock = new Object(); 
    
    /**
     * Reused for each child's hit rectangle in onInterceptTouchEvent, so a touch allocates no
     * Rect.
     */
    private final Rect hitRect = new Rect();
    /**
     * The one CellInfo used as this view's tag. Its screen field holds this layout's index in its
     * parent and is stamped onto items by moveToCell and updateScreenIndex.
     */
    CellInfo dragInfo = new CellInfo();
    /**
     * The screen index last written to the children; updateScreenIndex rewrites the items only
     * when the index differs from it. tryPlaceView also compares a dropped item's screen against
     * it.
     */
    int lastScreen = 0;

    /**
     * Shared scratch for cell results: updateDragPosition, onInterceptTouchEvent and
     * findNearestSpan all write into it, so a call can overwrite what another left there.
     */
    int[] tmpCell = new int[2];
    private RectF tmpRect = new RectF();
    private Paint paint = new Paint();
    /**
     * innerRegion and outerRegion are scratch rectangles that getDropZone refills on each call.
     */
    private RectF innerRegion = new RectF();
    private RectF outerRegion = new RectF();
    /**
     * Whether the last ACTION_DOWN landed on a child; read through isTouchOnChild.
     */
    private boolean touchedChild = false;
    
    /**
     * Five shared Animation instances; the same instance can run on several children at once.
     */
    private Animation[] wobbleAnimations = new Animation[5];
    private Random random = new Random();

    /**
     * Linear, so the rotation moves at a constant speed between reversals.
     */
    private final Interpolator interpolator = new LinearInterpolator();
    private final WallpaperManager mWallpaperManager;

    /**
     * Indexed [x][y]. markOccupied rebuilds it before most reads. buildSpanInfo marks cells true
     * as it scans, so after that call it no longer matches the children.
     */
    boolean[][] occupied ;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the cell size, paddings and axis counts from the CellLayout styleable. Sizes default
     * to 10 px and counts to 4 cells.
     */
    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CellLayout, defStyle, 0);
        cellWidth = a.getDimensionPixelSize(R.styleable.CellLayout_cellWidth, 10);
        cellHeight = a.getDimensionPixelSize(R.styleable.CellLayout_cellHeight, 10);

        longAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisStartPadding, 10);
        longAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_longAxisEndPadding, 10);
        shortAxisStartPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisStartPadding, 10);
        shortAxisEndPadding = a.getDimensionPixelSize(R.styleable.CellLayout_shortAxisEndPadding, 10);
        shortAxisCells = a.getInt(R.styleable.CellLayout_shortAxisCells, 4);
        longAxisCells = a.getInt(R.styleable.CellLayout_longAxisCells, 4);

        // A TypedArray must be recycled once its values are read.
        a.recycle();

        setAlwaysDrawnWithCacheEnabled(false);

        // portrait is only set in onMeasure, so here it is still false; the array is sized by the
        // larger count on both sides, so either orientation can index it [x][y].
        if (occupied==null) {
            if (portrait)
                occupied = new boolean[shortAxisCells][longAxisCells];
            else
            occupied = new boolean[Math.max(longAxisCells, shortAxisCells)][Math.max(longAxisCells, shortAxisCells)];
        }

        mWallpaperManager = WallpaperManager.getInstance(getContext());

        // Builds one animation per WOBBLE_PARAMS row. Each swings for 150 ms, reverses and repeats
        // forever, with no translation.
        for (int i = 0; i < 5; i++) {
            RotateTranslateAnimation anim = new RotateTranslateAnimation();
            anim.setRotationRange(WOBBLE_PARAMS[i][0], WOBBLE_PARAMS[i][1], Animation.RELATIVE_TO_SELF, WOBBLE_PARAMS[i][2], Animation.RELATIVE_TO_SELF, WOBBLE_PARAMS[i][3]);
            anim.setTranslateRange(0, 0, 0, 0);
            anim.setDuration(150);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(interpolator);
            wobbleAnimations[i] = anim;
        }
    }
    
    /**
     * Clears the countX by countY corner of occ and then marks each cell covered by a child's
     * span. It skips FolderEditLayout children, dragView, and children with a negative cellX or
     * cellY. Spans are clipped at countX and countY, so a 2x1 item at cellX 3 on a 4-column grid
     * marks only column 3. With dragView null, the equals test skips no child.
     */
    void markOccupied(int countX, int countY, boolean[][] occ, View dragView) {
        for (int x = 0; x < countX; x++) {
            for (int y = 0; y < countY; y++) {
                occ[x][y] = false;
            }
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof FolderEditLayout)
                continue;
            if (!child.equals(dragView)) {
                CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                if (lp.cellX >= 0 && lp.cellY >= 0) {
                    for (int x = lp.cellX; x < lp.cellX + lp.spanX && x < countX; x++) {
                        for (int y = lp.cellY; y < lp.cellY + lp.spanY && y < countY; y++) {
                            occ[x][y] = true;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Depth-first search over the free rectangles that contain the start cell. It records the
     * current rectangle, then for each of four directions grows it by one row or column if that
     * strip is free, recurses, and undoes the step. rect uses inclusive cell bounds, so right and
     * bottom are the last cells covered. A rectangle reachable by several paths is recorded once
     * per path: from (0,0) on an empty 2x2 grid, right-then-down and down-then-right both add the
     * full 2x2.
     */
    private static void growSpan(Rect rect, int countX, int countY,
                                 boolean[][] occupied, CellInfo cellInfo) {
        addSpan(rect, cellInfo);
        // Try to expand in each direction
        if (rect.left > 0) {
            if (isColumnFree(rect.left - 1, rect.top, rect.bottom, occupied)) {
                // Each decrement is paired with an increment after the recursive call, so the
                // later directions start from the same rectangle the caller passed.
                rect.left--;
                growSpan(rect, countX, countY, occupied, cellInfo);
                rect.left++;
            }
        }
        if (rect.right < countX - 1) {
            if (isColumnFree(rect.right + 1, rect.top, rect.bottom, occupied)) {
                rect.right++;
                growSpan(rect, countX, countY, occupied, cellInfo);
                rect.right--;
            }
        }
        if (rect.top > 0) {
            if (isRowFree(rect.top - 1, rect.left, rect.right, occupied)) {
                rect.top--;
                growSpan(rect, countX, countY, occupied, cellInfo);
                rect.top++;
            }
        }
        if (rect.bottom < countY - 1) {
            if (isRowFree(rect.bottom + 1, rect.left, rect.right, occupied)) {
                rect.bottom++;
                growSpan(rect, countX, countY, occupied, cellInfo);
                rect.bottom--;
            }
        }
    }
    
    /**
     * Turns the inclusive rect into a top-left cell and span: left 1 and right 3 give spanX 3. It
     * tracks the widest span with its height and the tallest span with its width. A tie keeps the
     * one recorded first, because the tests are strict.
     */
    private static void addSpan(Rect rect, CellInfo cellInfo) {
        VacantCell vacant = VacantCell.obtain();
        vacant.cellX = rect.left;
        vacant.cellY = rect.top;
        vacant.spanX = rect.right - rect.left + 1;
        vacant.spanY = rect.bottom - rect.top + 1;

        // Update the greatest span size
        if (vacant.spanX > cellInfo.maxVacantSpanX) {
            cellInfo.maxVacantSpanX = vacant.spanX;
            cellInfo.maxVacantSpanXSpanY = vacant.spanY;
        }

        if (vacant.spanY > cellInfo.maxVacantSpanY) {
            cellInfo.maxVacantSpanY = vacant.spanY;
            cellInfo.maxVacantSpanYSpanX = vacant.spanX;
        }

        cellInfo.entries.add(vacant);
    }

    /**
     * Removes any queued placement first, so only one placeRunnable is pending and it carries the
     * latest excluded view.
     */
    private void postRearrange(View excluded, int delay) {
        cancelPendingPlacement();
        placeRunnable.setExcludedView(excluded);
        postDelayed(placeRunnable, delay);
    }
    
    /**
     * The caller must fill occupied first, as getTag does with markOccupied. The maxima are reset
     * to MIN_VALUE and the entries cleared, so an occupied start cell leaves no entries and
     * MIN_VALUE maxima. Otherwise it collects every free rectangle that contains (cellX, cellY).
     */
    static void findSpanAt(CellInfo cellInfo, int cellX, int cellY, int countX, int countY, boolean[][] occupied) {
        cellInfo.maxVacantSpanX = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanXSpanY = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanY = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanYSpanX = Integer.MIN_VALUE;
        cellInfo.clearEntries();

        if (occupied[cellX][cellY])
        return;

        cellInfo.bounds.set(cellX, cellY, cellX, cellY);
        growSpan(cellInfo.bounds, countX, countY, occupied, cellInfo);
    }

    /**
     * Visits the whole array and changes only the cells inside columns [x, x+spanX) and rows [y,
     * y+spanY). Any part of the region outside the array is ignored: x 3 with spanX 2 on four
     * columns sets only column 3.
     */
    void setRegionOccupied(boolean[][] occ, int x, int y, int spanX, int spanY, boolean occupied) {
        for (int i = 0; i < occ.length; i++) {
            for (int j = 0; j < occ[i].length; j++) {
                if (i >= x && i < x + spanX && j >= y && j < y + spanY)
                    occ[i][j] = occupied;
            }
        }
    }

    /**
     * Checks rows top through bottom inclusive, matching growSpan's inclusive rectangle bounds.
     */
    private static boolean isColumnFree(int x, int top, int bottom, boolean[][] occupied) {
        for (int y = top; y <= bottom; y++) {
            if (occupied[x][y]) {
            return false;
            }
        }

        return true;
    }
    
    /**
     * Scans row by row, left to right, and returns the first top-left corner where a spanX by
     * spanY block lies inside the grid with no occupied cell. The corner is written to vacant. It
     * returns false when no corner fits.
     */
    static boolean findFreeSpace(int[] vacant, int spanX, int spanY, int countX, int countY, boolean[][] occupied) {
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                boolean available = !occupied[x][y];

                // A block that would run past the edge is rejected before any cell is read, for
                // example spanX 2 at x 3 with countX 4.
                if (x + spanX > countX || y + spanY > countY) {
                available = false;
                }

                // The labeled break leaves both inner loops at the first occupied cell. Because &&
                // short-circuits, occupied is no longer read once available is false.
                innerSpanLoop:
                for (int x1 = x; x1 < x + spanX && x < countX; x1++) {
                    for (int y1 = y; y1 < y + spanY && y < countY; y1++) {
                        available = available && !occupied[x1][y1];
                        if (!available) {
                            break innerSpanLoop;
                        }
                    }
                }

                if (available) {
                    vacant[0] = x;
                    vacant[1] = y;
                    return true;
                }
            }
        }

        return false;
    }
    
    // 1: first cell comes after the second, 0: before it, 2: same cell
    private int compareToCell(int cell1X, int cell1Y, int cell2X, int cell2Y) {
        // Rows are compared first, then columns, so this is reading order. With countX 4, cell
        // (3,0) compared with (0,1) gives 0, because row 0 comes before row 1.
        if (cell1Y > cell2Y) {
            return 1;
        } else if (cell1Y < cell2Y) {
            return 0;
        } else {
            if (cell1X > cell2X) {
                return 1;
            } else if (cell1X < cell2X) {
                return 0;
            } else {
                return 2;
            }
        }
    }
    
    /**
     * Checks columns left through right inclusive, matching growSpan's inclusive rectangle bounds.
     */
    private static boolean isRowFree(int y, int left, int right, boolean[][] occupied) {
        for (int x = left; x <= right; x++) {
            if (occupied[x][y]) {
            return false;
            }
        }
        return true;
    }

    // Zones: 1 left third of the cell, 2 center, 3 right third,
    // 4 left of the cell, 5 right of the cell, 0 none
    private int getDropZone(int x, int y, int cellX, int cellY) {
        // The pointer is moved half a cell toward the center before testing, as in
        // pointToCellCenter. The inner region is the middle third of the cell's width. For a cell
        // spanning x 100 to 190, offset is 30 and inner is 130 to 160, so an adjusted x of 120
        // gives 1, 150 gives 2 and 170 gives 3. A point above or below the cell but within its
        // horizontal range stays 0.
        RectF outerRegion = this.outerRegion;
        RectF innerRegion = this.innerRegion;
        cellToRect(cellX, cellY, 1, 1, outerRegion);
        float offset = (outerRegion.right - outerRegion.left) / 3.0f;
        innerRegion.set(outerRegion);
        innerRegion.left += offset;
        innerRegion.right -= offset;
        int zone = 0;
        int adjustX = x + cellWidth / 2;
        int adjustY = y + cellHeight / 2;
        if (outerRegion.contains(adjustX, adjustY)) {
            if (innerRegion.contains(adjustX, adjustY)) {
                zone = 2;
            } else {
                if (adjustX < innerRegion.left) {
                    zone = 1;
                } else {
                    zone = 3;
                }
            }
        } else {
            if (adjustX < outerRegion.left) {
                zone = 4;
            } else if (adjustX >= outerRegion.right) {
                zone = 5;
            }
        }
        return zone;
    }

    /**
     * Takes the cell findFirstEmptyCell reports and walks backward in reading order from the cell
     * just before it: right to left, then up to the end of the previous row. The first cell with
     * no child, or holding eject, is written to vacant. It returns false when that start is -1 or
     * nothing is found. With a start of (0,0) there is no earlier cell, so the result is false.
     */
    private boolean findPreviousFreeCell(View eject, int[] vacant) {        
        int startVacant[] = new int[2];
        findFirstEmptyCell(startVacant, eject);
        if (startVacant[0] != -1 && startVacant[1] != -1){
            int countX = 0;
            int countY = 0;
            if (portrait) {
                countX = shortAxisCells;
                countY = longAxisCells;

            } else {
                countX = longAxisCells;
                countY = shortAxisCells;
            }
            int curX = startVacant[0]-1;
            int curY = startVacant[1];
            while (curY >= 0) {
                while (curX >= 0) {
                    View v = getChildAtCell(curX, curY);
                    if (v == null || v == eject) {
                        vacant[0] = curX;
                        vacant[1] = curY;
                        return true;
                    }
                    curX--;
                }
                curX = countX - 1;
                curY -= 1;
            }
        }
        return false;
    }
    
    /**
     * Only visible views start to wobble. FolderInfo views enter edit mode with true only when
     * this layout sits in a Dock or is the Workspace's current screen. Widget host views show
     * their overlay and always take animation 0.
     */
    void startWobble(View view) {
        int visibility = view.getVisibility();
        if (visibility == View.VISIBLE) {
            Random rand = this.random;
            int index = rand.nextInt(5);
            rand.nextInt(150);
            if (view instanceof FolderInfo) {
                boolean isDock = ( this.getParent() instanceof Dock );
                boolean isScreenEdit = !isDock && ( this.getParent() instanceof Workspace && ((Workspace)this.getParent()).isCurrentScreen(this));   
                ((FolderInfo) view).enterEditMode( isDock || isScreenEdit);
            }
            if (view instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) view).showOverlay(true);
                index = 0;
            }
            view.clearAnimation();
            AnimationSet animationSet = (AnimationSet)view.getAnimation();
            if (animationSet == null) {
                animationSet = new AnimationSet(false);
            }
            // The AnimationSet was built with false, so each animation in it keeps its own linear
            // interpolator.
            animationSet.addAnimation(wobbleAnimations[index]);
            view.startAnimation(animationSet);
        }
    }
    
    /**
     * Scans from the last row, right to left and upward, and reports whether the first child met
     * is view. That child is the last item in reading order. An empty grid gives false.
     */
    private boolean isLastChild(View view) {
        int start = 0;
        int end = 0;
        if (portrait) {
            start = shortAxisCells;
            end = longAxisCells;
        } else {
            start = longAxisCells;
            end = shortAxisCells;
        }
        for (int y = end-1; y >= 0; y--) {
            for (int x = start-1; x >=0; x--) {
                View childView = getChildAtCell(x, y);
                if (childView != null) {
                    return (childView == view);
                }
            }
        }
        return false;
    }
    
    /**
     * Uses the same backward scan. It returns a one-element list holding the last child in reading
     * order other than view, or null when view is the only child or there are none.
     */
    private List findAdjacentChildren(View view) {
        List children = new ArrayList();

        int start = 0;
        int end = 0;
        if (portrait) {
            start = shortAxisCells;
            end = longAxisCells;
        } else {
            start = longAxisCells;
            end = shortAxisCells;
        }
        for (int y = end-1; y >= 0; y--) {
            for (int x = start-1; x >=0; x--) {
                View childView = getChildAtCell(x, y);
                if (childView != null && childView != view) {
                    children.add(childView);
                    return children;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same backward scan and writes the cell where the child was met into cellXY. For a
     * spanning child this is its bottom-right covered cell, not lp.cellX and lp.cellY: a lone 2x2
     * item at (0,0) is met at (1,1).
     */
    public View findLastChildExcept(int[] cellXY, View except) {
        
        int start = 0;
        int end = 0;
        if (portrait) {
            start = shortAxisCells;
            end = longAxisCells;
        } else {
            start = longAxisCells;
            end = shortAxisCells;
        }
        for (int y = end-1; y >= 0; y--) {
            for (int x = start-1; x >=0; x--) {
                View view = getChildAtCell(x, y);
                if (view != null && view != except) {
                    cellXY[0] = x;
                    cellXY[1] = y;
                    return view;
                }
            }
        }
        return null; 
    }

    /**
     * Collects every vacant rectangle on the grid into a new CellInfo. If occupiedFlags is non-null it
     * replaces the live occupancy. It is laid out row-major as y * countX + x, so with countX 4
     * cell (1, 2) is index 9. This is the same layout getOccupiedFlags produces.
     */
    CellInfo buildSpanInfo(boolean[] occupiedFlags, View dragView) {
        int countX = 0;
        int countY = 0;
        if (portrait) {
        countX = shortAxisCells;

        countY = longAxisCells;

        } else {
            countX = longAxisCells;
            countY = shortAxisCells;
        }
        boolean[][] occupied = this.occupied;

        // Copying the flags overwrites the shared occupied array, so the live occupancy is rebuilt
        // only by the next markOccupied.
        if (occupiedFlags != null) {
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {    
                    boolean isOccupied = occupiedFlags[y*countX+x];
                    occupied[x][y] = isOccupied;
                }
            }
        } else {
            markOccupied(countX, countY, occupied, dragView);
        }
        
        // A fresh CellInfo, so the touch tag in dragInfo is not disturbed; only the screen index
        // is copied from it.
        CellInfo cellInfo = new CellInfo();
        cellInfo.cellX = -1;
        cellInfo.cellY = -1;
        cellInfo.spanY = 0;
        cellInfo.spanX = 0;
        cellInfo.maxVacantSpanX = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanXSpanY = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanY = Integer.MIN_VALUE;
        cellInfo.maxVacantSpanYSpanX = Integer.MIN_VALUE;
        cellInfo.screen = dragInfo.screen; 

        Rect bounds = cellInfo.bounds;

        // After collecting the rectangles that grow from a free cell, the cell is marked occupied,
        // so cells later in the scan cannot grow back through it. On an empty one-row grid of two
        // cells, (0,0) yields 1x1 and 2x1 at (0,0), and (1,0) then yields only 1x1 at (1,0).
        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {    
                boolean isOccupied = occupied[x][y];
                if (!isOccupied) {
                    bounds.set(x, y, x, y);
                    growSpan(bounds, countX, countY, occupied, cellInfo);
                    occupied[x][y] = true;
                }
            }
        }

        // A full grid yields no entries, so the result is marked not valid and findNearestSpan
        // returns null for it.
        cellInfo.valid = (cellInfo.entries.size() > 0);
        return cellInfo;
    }
    
    /**
     * Uses a half-open overlap test on cell coordinates. A region at x 1 with w 2 covers columns 1
     * and 2, so a child at cellX 2 spanX 1 overlaps and one at cellX 3 does not. It returns null,
     * not an empty list, when nothing overlaps, and callers treat null as a free target.
     */
    List getChildrenInRegion(int x, int y, int w, int h, View view) {
        final List intersectingChildren = new ArrayList();

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {       
            View child = getChildAt(i);     
            if (child == view)
                continue;
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            
            if (lp!=null && (x < lp.cellX + lp.spanX && lp.cellX < x + w && y < lp.cellY + lp.spanY && lp.cellY < y + h)){
                intersectingChildren.add(child);
            }
        }
        return intersectingChildren.isEmpty() ? null : intersectingChildren;
    }
    
    /**
     * The pixel rectangle spans the cells and the gaps between them, with no trailing gap. With
     * start padding 10, cellWidth 80 and widthGap 20, cellX 2 spanX 1 gives left 10 + 2 * 100 =
     * 210 and right 290. Unlike cellToPixel, it applies no Dock centering.
     */
    public void cellToRect(int cellX, int cellY, int spanX, int spanY, RectF rect) {
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        int widthGap = this.widthGap;
        int heightGap = this.heightGap;
        
        int hStartPadding = portrait ? shortAxisStartPadding : longAxisStartPadding;
        int vStartPadding = portrait ? longAxisStartPadding : shortAxisStartPadding;

        int left = hStartPadding + cellX * (widthGap + cellWidth);
        int top = vStartPadding + cellY * (heightGap + cellHeight);
        int right = left + (spanX * cellWidth) + ((spanX - 1) * widthGap);
        int bottom = top + (spanY * cellHeight) + ((spanY - 1) * heightGap);
        rect.set(left, top, right, bottom);
    }
    
    /**
     * Integer division by the pitch picks the cell whose start is at or before the point, so a
     * point in the gap after a cell maps to that cell. With padding 10 and pitch 100, x 260 gives
     * column 2. The result is clamped into the grid, so a point outside still yields an edge cell.
     */
    void pointToCell(int x, int y, int[] result) {        
        int hStartPadding = portrait ? shortAxisStartPadding : longAxisStartPadding;
        int vStartPadding = portrait ? longAxisStartPadding : shortAxisStartPadding;

        result[0] = (x - hStartPadding) / (cellWidth + widthGap);
        result[1] = (y - vStartPadding) / (cellHeight + heightGap);

        int countX = 0;
        int countY = 0;

        if (portrait) {
            countX = shortAxisCells;

            countY = longAxisCells;            

        } else {
            countX = longAxisCells; 
            countY = shortAxisCells;
        }

        if (result[0] < 0) result[0] = 0;
        if (result[0] >= countX) result[0] = countX - 1;
        if (result[1] < 0) result[1] = 0;
        if (result[1] >= countY) result[1] = countY - 1;
    }
    
    /**
     * Finds the target cell from the dragged view's center, shifts it so the span fits, and acts
     * only when the cell or the drop zone differs from the last call. A cell change moves the view
     * into a free target. A zone change over occupied cells schedules a move or a reorder of the
     * children there.
     */
    void updateDragPosition(View dragView, int pixelX, int pixelY) {
        final CellLayoutParams lp = (CellLayoutParams) dragView.getLayoutParams();
        final ItemInfo info = (ItemInfo) dragView.getTag();

        int[] tmpCell = this.tmpCell;

        pointToCellCenter(pixelX, pixelY, tmpCell);

        clampToBounds(lp.spanX, lp.spanY, tmpCell);

        boolean shiftChange = (lastDropCell[0] != tmpCell[0] || lastDropCell[1] != tmpCell[1]);
        // Resetting the zone on a new cell makes any nonzero zone count as a change too, so both
        // branches below can run for the same event.
        if (shiftChange)
        lastDropZone = 0;

        int zone = getDropZone(pixelX, pixelY, tmpCell[0], tmpCell[1]);

        boolean zoneChange = (lastDropZone != zone);   

        List children = null;
        if (shiftChange || zoneChange) {
            lastDropZone = zone;
            lastDropCell[0] = tmpCell[0];
            lastDropCell[1] = tmpCell[1];

            int countX = 0;
            int countY = 0;
            if (portrait) {
                countX = shortAxisCells;
                countY = longAxisCells;
            } else {
                countX = longAxisCells;
                countY = shortAxisCells;
            }

            // Over an occupied cell the target moves one step in reading order. If the view's
            // current cell comes after the target and the pointer is in the right third or past
            // the cell, the target is the next cell. If it comes before and the pointer is in the
            // left third or before the cell, the target is the previous cell. Rows wrap: with
            // countX 4, view at (0,2) and target (3,1) in zone 3, the target becomes (0,2).
            if(getChildAtCell(tmpCell[0], tmpCell[1]) != null) {
                if (compareToCell(lp.cellX,lp.cellY,tmpCell[0], tmpCell[1]) == 1 && (zone == 3 || zone == 5)) {
                    tmpCell[0] += 1;
                    if (tmpCell[0] >= countX) {
                        tmpCell[0] = 0;
                        tmpCell[1] += 1;
                    }
                } 
                if (compareToCell(lp.cellX,lp.cellY,tmpCell[0], tmpCell[1]) == 0 && (zone == 1 || zone == 4)) {
                    tmpCell[0] -= 1;
                    if (tmpCell[0] < 0) {
                        tmpCell[0] = countX - 1;
                        tmpCell[1] -= 1;
                    }
                }
            }
            // Null here means the adjusted region is free; it also stays null when neither the
            // cell nor the zone changed.
            children = getChildrenInRegion(tmpCell[0], tmpCell[1], lp.spanX, lp.spanY, dragView);
        }
        
        boolean foundCell = (children == null);
        // A view of another layout moves nothing here; it can only wait for a folder.
        boolean own = dragView.getParent() == this;
        // On a new cell, queued work for the old target is dropped. If the target is free and the
        // view belongs to this layout, its params take the cell. When it is then last in reading
        // order, a move is posted with the last other child, unless its itemType is 4.
        if (shiftChange) {
            cancelPendingMove();
            cancelPendingReorder();
            if (foundCell && own) {
                lp.cellX = tmpCell[0];
                lp.cellY = tmpCell[1];
                if (isLastChild(dragView)) {                  
                    List adjacentChildren = findAdjacentChildren(dragView);
                    if (adjacentChildren != null && info.itemType != 4){                                      
                        moveRunnable.setup(tmpCell, dragView, adjacentChildren);
                        postDelayed(moveRunnable, 0);
                    } 
                } 
            } 
            invalidate();
        }
        
        // When the zone changes over occupied cells, a 1x1 item held in the center schedules a
        // reorder after 600 ms if it is not a folder and reordering is on. Otherwise it posts an
        // immediate move when the view belongs here. Edge zones post an immediate move under the
        // same ownership and itemType checks.
        if (zoneChange && !foundCell) {
            cancelPendingMove();
            cancelPendingReorder();
            if (lp.spanX == 1 && lp.spanY == 1 && zone == 2) {
                if (info.itemType != 4) {
                    if (!((FolderInfo) dragView).isFolder() && reorderEnabled) {                
                        cancelPendingMove();
                        reorderRunnable.setChildren(children);
                        postDelayed(reorderRunnable,600);
                    } else if (own) { 
                        moveRunnable.setup(tmpCell, dragView, children);
                        postDelayed(moveRunnable, 0);
                    }
                }
            } else {
                if ((zone == 1 || zone == 3 || zone == 4 || zone == 5) && info.itemType != 4 && own){                    
                    moveRunnable.setup(tmpCell, dragView, children);
                    postDelayed(moveRunnable, 0);                     
                }
            }
            invalidate();
        }
    }
    
    /**
     * Pending moves and placements are cancelled first, so work for an older target cannot run
     * after this call. A free target takes the view directly: the cell is written, the item's
     * screen is set from dragInfo, and the screen manager records it. An occupied target posts a
     * move that also involves the children in the way.
     */
    public void moveToCell(View dragView, int[] targetCell) { 
        if ( indexOfChild(dragView)<0 )
            addView(dragView); 
        CellLayoutParams lp = (CellLayoutParams) dragView.getLayoutParams();
        List intersectingChildren = getChildrenInRegion(targetCell[0], targetCell[1], lp.spanX, lp.spanY, dragView);
        boolean foundCell = intersectingChildren == null;
        cancelPendingMove();
        cancelPendingPlacement();
        if (foundCell) {
            lp.cellX = targetCell[0];
            lp.cellY = targetCell[1];
            ItemInfo item = (ItemInfo) dragView.getTag();
            item.screen = this.dragInfo.screen;
            launcher.screenManager.updateItem(dragView);
        } else { 
            moveRunnable.setup(targetCell, dragView, intersectingChildren);
            postDelayed(moveRunnable, 0);
        }
        invalidate();
    }
    
    /**
     * Considers only entries whose span matches exactly. Distance is measured from the entry's
     * top-left pixel. Because the test is <=, a later entry at equal distance wins. Returns null
     * when cellInfo is not valid or nothing matches, even if recycle was passed in.
     */
    int[] findNearestSpan(int pixelX, int pixelY, int spanX, int spanY, CellInfo cellInfo, int[] recycle) {
        
        int[] vacant = null;
        if (recycle != null) {
            vacant = recycle;
        } else {
            vacant = new int[2];
        }
        // tmpCell serves as scratch for cellToPixel here, so whatever it held is overwritten.
        int[] tmpCoord = tmpCell;
        if (!cellInfo.valid) {
            vacant = null;
        } else {
            final int itemCount = cellInfo.entries.size();
            double distance = Double.MAX_VALUE;
            for (int i = 0; i < itemCount; i++) {
                VacantCell vacantCell = (VacantCell) cellInfo.entries.get(i);
                if (vacantCell.spanX == spanX && vacantCell.spanY == spanY) {
                    cellToPixel(vacantCell.cellX, vacantCell.cellY, tmpCoord);
                    // An entry whose top-left pixel is (110, 10) against a pointer at (140, 50)
                    // gives a distance of 50.
                    double d = Math.sqrt(Math.pow(tmpCoord[0] - pixelX, 2) + Math.pow(tmpCoord[1] - pixelY, 2));
                    if (d <= distance) {
                        distance = d;
                        vacant[0] = vacantCell.cellX;
                        vacant[1] = vacantCell.cellY;
                    }
                }
            }
            // The distance stays at MAX_VALUE only when no entry had the requested span.
            boolean foundCell = distance < Double.MAX_VALUE;
            if (!foundCell) vacant = null;
        }
        return vacant;
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of another type are converted through generateLayoutParams, so the cast below
        // holds.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        final CellLayoutParams lp = (CellLayoutParams) params;
        // Marks the child so the next onMeasure assigns it an ID from its cell.
        lp.dropped = true;
        // ViewGroup refuses a child that already has a parent, so it is first removed from that
        // parent. The cast requires that parent to be a CellLayout.
        if ( child.getParent()!=null){
            Log.e("Launcher.CellLayout","addView() error dup happened, child.getParent() = " + child.getParent() + " CellLayout.this.getParent() = " + CellLayout.this.getParent());
            ( (CellLayout) child.getParent() ).removeView(child);
        }
        super.addView(child, index, params);
    }
    
    /**
     * Shifting by half a cell picks the cell under the dragged view's center. With padding 10,
     * pitch 100 and cellWidth 80, a top-left x of 170 maps to column 2, while pointToCell(170)
     * gives column 1.
     */
    void pointToCellCenter(int pixelX, int pixelY, int[] result) {
        pointToCell(pixelX + cellWidth/2, pixelY + cellHeight/2, result);
    }
    
    /**
     * Settles a dropped item. It adopts the view if another ViewGroup holds it. If the item is
     * last in reading order, it is pulled back to the earliest free cell after the other items, so
     * no gap comes before it. Widget host views keep their cell. cell receives the new top-left
     * pixel when the item moved, or -1,-1 otherwise. The change is saved through the screen
     * manager.
     */
    void relocateView(View item, int[] cell) {
        if (item==null)
            return;
        clearDragTarget();
        cancelPendingReorder();
        cancelPendingMove();
        if ( indexOfChild(item)<0 ){
            if ( item.getParent()!=null && item.getParent() instanceof ViewGroup )
                ((ViewGroup)item.getParent()).removeView(item);            
            addView(item);
        }
        final CellLayoutParams lp = (CellLayoutParams) item.getLayoutParams();
        int[] firstVacant = new int[] { lp.cellX, lp.cellY} ;
        boolean isLastChild = isLastChild(item);
        // When the item is not last, neither search runs and firstVacant keeps its own cell, so
        // nothing changes.
        if ( isLastChild && !findPreviousFreeCell(item, firstVacant) ){
            findFirstEmptyCell(firstVacant, item);
        }
        boolean changed = ((lp.cellX!=firstVacant[0]) || (lp.cellY!=firstVacant[1]));
        // findFirstEmptyCell gives -1 when the last cell holds another item; that case leaves the
        // item in place.
        changed = changed && firstVacant[0]!=-1 && firstVacant[1]!=-1 && !(item instanceof LauncherAppWidgetHostView);

        if ( changed ) {
            lp.cellX = firstVacant[0];
            lp.cellY = firstVacant[1];
        } 

        lp.isDragging = false;
        if ( changed )
            cellToPixel(lp.cellX, lp.cellY, cell);
        else{
            cell[0] = -1;
            cell[1] = -1;
        }
        if ( inEditMode )
            startWobble(item);
        launcher.screenManager.updateItem(item);
        launcher.screenManager.save();
        item.requestLayout();
        invalidate();
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Children are walked from last to first. A folder animates its exit only when animate is true
     * and this layout is in a Dock or is the Workspace's current screen. Widget overlays are
     * hidden and every child's animation is cleared.
     */
    public void exitEditMode(boolean animate) {
        inEditMode = false;
        for ( int i = getChildCount()-1; i>=0; i--){
            View child = getChildAt(i);
            if (child instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo)child;
                folder.exitEditMode(animate && ( this.getParent() instanceof Dock
                        || this.getParent() instanceof Workspace && ((Workspace)this.getParent()).isCurrentScreen(this)));
                
            } else if (child instanceof LauncherAppWidgetHostView) {
                ((LauncherAppWidgetHostView) child).hideOverlay(true);
            }
            child.clearAnimation();
        }
    }

    // Scans backwards from the last cell and reports the last empty cell
    // seen before reaching an occupied one; (0, 0) if all cells are empty
    public void findFirstEmptyCell(int[] vacant, View dragView) {
        // The reported cell is the earliest of the run of empty cells at the end of the grid. It
        // is -1,-1 when the last cell itself holds another view, and dragView's cells count as
        // empty. On one row of four with items in columns 0 and 1, the scan passes columns 3 and
        // 2, stops at 1 and reports (2,0).
        int countX = 0;
        int countY = 0;
        if (portrait) {
            countX = shortAxisCells;

            countY = longAxisCells;

        } else {
            countX = longAxisCells;
            countY = shortAxisCells;
        }
        int curX = -1;
        int curY = -1;
        for (int y = countY-1; y >= 0; y--) {
            for (int x = countX-1; x >=0; x--) {
                View view = getChildAtCell(x, y);
                if (view != null && view != dragView) {
                    vacant[0] = curX;
                    vacant[1] = curY;
                    return;
                }
                curX = x;
                curY = y;
            }
        }
        vacant[0] = 0;
        vacant[1] = 0;
    }

    int getCountX() {
        if (portrait)
            return shortAxisCells;
        else
        return longAxisCells;
    }

    int getCountY() {
        if (portrait)
            return longAxisCells;
        else
        return shortAxisCells;
    }



    /**
     * Recomputes this layout's index among its parent's children. When the index moved, the screen
     * field of every child's ItemInfo is rewritten and saved, so stored items follow the layout to
     * its new position.
     */
    public void updateScreenIndex() {
        dragInfo.screen = ((ViewGroup)getParent()).indexOfChild(this) ;
        if ( lastScreen!= dragInfo.screen ){
            int count = getChildCount();
            for (int i = 0; i < count; i++){
                View child = this.getChildAt(i);
                ItemInfo item = (ItemInfo) child.getTag();
                item.screen = dragInfo.screen;
                launcher.screenManager.updateItem(child);
            }
            launcher.screenManager.save();
        }
        lastScreen = dragInfo.screen;
    }

    /**
     * Returns the CellInfo set by onInterceptTouchEvent, which must already be set. After a tap on
     * a free cell it refreshes occupied and collects the vacant spans around that cell once; later
     * calls return the same data until the next touch.
     */
    @Override
    public CellInfo getTag() {
        CellInfo info = (CellInfo) super.getTag();
        if (needsOccupancyUpdate && info.valid) {
            int countX = 0;
            int countY = 0;

            if (portrait) {
                countX = shortAxisCells;

                countY = longAxisCells;

            } else {
                countX = longAxisCells;
                countY = shortAxisCells;
            }

            final boolean[][] occupied = this.occupied;
            markOccupied(countX, countY, occupied, null);
            findSpanAt(info, info.cellX, info.cellY, countX, countY, occupied);
            needsOccupancyUpdate = false;
        }
        return info;
    }

    int getCellWidth() {
        return cellWidth;
    }
    int getCellHeight() {
        return cellHeight;
    }

    public void onDropComplete() {
                
    }

    /**
     * Drops the children reference and removes the queued callback; a reorder that has already
     * started running is not affected.
     */
    public void cancelPendingReorder() {
        reorderRunnable.setChildren(null);
        removeCallbacks(reorderRunnable);
    }
    public void cancelPendingPlacement() {
        placeRunnable.setExcludedView(null);
        removeCallbacks(placeRunnable);
    }

    /**
     * Queues a placement with no excluded view for the next pass of the message queue.
     */
    public void resetPlacement() {
        postRearrange(null, 0);
    }

    /**
     * Clears the move's target to -1,-1 with no views before removing it from the queue.
     */
    public void cancelPendingMove() {    
        moveRunnable.setup(new int[] { -1 , -1}, null , null);
        removeCallbacks(moveRunnable);
    }

    /**
     * With the last cell at -1,-1, the next updateDragPosition always counts as a cell change.
     */
    public void clearDragTarget() {
        lastDropCell[0] = -1;
        lastDropCell[1] = -1;
        lastDropZone = 0;
    }

    /**
     * Refreshes occupied from the children, then flattens it row-major as y * countX + x: with
     * countX 5, cell (3,1) is index 8. buildSpanInfo accepts this array back.
     */
    boolean[] getOccupiedFlags() {
        int countX = 0;
        int countY = 0;

        if (portrait) {
            countX = shortAxisCells;
            countY = longAxisCells;
        } else {
            countX = longAxisCells;
            countY = shortAxisCells;
        }
        final boolean[][] occupied = this.occupied;
        markOccupied(countX, countY, occupied, null);
        final boolean[] flags = new boolean[countX * countY];

        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {            
                boolean isOccupied = occupied[x][y];
                flags[y * countX + x] = isOccupied;            
            }
        }
        return flags;
    }

    public boolean isTouchOnChild() {
        return this.touchedChild;
    }
    
    /**
     * Gives the top-left pixel of a cell. In a Dock, the row of children is centered: the start
     * padding cancels out and x starts at (width - n*cellWidth - (n-1)*widthGap)/2. With width
     * 480, four children, cellWidth 80 and gap 20, that is 50, so cell 1 starts at 150. n is the
     * child count, not the column count.
     */
    void cellToPixel(int cellX, int cellY, int[] result) {
        int hStartPadding = 0;
        int vStartPadding = 0;
        if (portrait) {
            hStartPadding = shortAxisStartPadding;
            vStartPadding = longAxisStartPadding;
        } else {
            hStartPadding = longAxisStartPadding;
            vStartPadding = shortAxisStartPadding;
        }

        if ( this.getParent() instanceof Dock) {
            int childCount = this.getChildCount();
            int paddingX = (this.getWidth() - childCount * cellWidth-(childCount -1 )* widthGap) / 2 - hStartPadding;
            result[0] = hStartPadding + paddingX + cellX * (cellWidth + widthGap);
            result[1] = vStartPadding + cellY * (cellHeight + heightGap);
        } else {
            result[0] = hStartPadding + cellX * (cellWidth + widthGap);
            result[1] = vStartPadding + cellY * (cellHeight + heightGap);
        }
    }

    /**
     * Adopts the item if needed and pulls it back to the earliest free cell after the other items.
     * This search runs whether or not the item is last, and widget views are not exempt. cell,
     * when given, receives cell coordinates, not pixels. It returns false and may remove the view
     * when the item's screen differs from lastScreen and its container is neither -101 nor 2.
     * Otherwise the screen manager records it and it returns true. Null items return true at once.
     */
    boolean tryPlaceView(View item, int[] cell) {
        if (item==null)
            return true;
        clearDragTarget();
        if ( indexOfChild(item)<0 ){
            if ( item.getParent()!=null ){
                Log.e("Launcher.CellLayout","error dup happened, child.getParent() = " + item.getParent() + " CellLayout.this.getParent() = " + CellLayout.this.getParent());
                ((CellLayout) item.getParent()).removeView(item);
            }
            addView(item); 
        }
        int[] vacant = cell;
        if ( cell == null )
            vacant = new int[2];  
        CellLayoutParams lp = (CellLayoutParams) item.getLayoutParams();
        vacant[0] = lp.cellX;
        vacant[1] = lp.cellY;  
        if ( !findPreviousFreeCell(item, vacant) ){
            findFirstEmptyCell(vacant, item);
        }
        boolean changed = ((lp.cellX!=vacant[0]) || (lp.cellY!=vacant[1]));
        changed = changed && vacant[0]!=-1 && vacant[1]!=-1;

        if ( changed ) {
            lp.cellX = vacant[0];
            lp.cellY = vacant[1];
        } 

        lp.isDragging = false;      
 
        if ( inEditMode )
            startWobble(item);
        ItemInfo info = (ItemInfo) item.getTag();
        
        // The child is removed only when its index is above 0 and either lastScreen is not 0 or
        // its itemType is not 2.
        if (info.screen != lastScreen && -101 != (info.container) && 2 != (info.container)){
            if (indexOfChild(item)>0 && (lastScreen!=0 || 2 != info.itemType) ) {
                Log.e("Launcher.CellLayout","=============error in drop ,remove view ");
                removeView(item);
            }
            return false;
        }
        launcher.screenManager.updateItem(item);
        item.requestLayout();
        invalidate();
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).cancelLongPress();
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CellLayoutParams;
    }

    /**
     * Moves the cell left or up just enough for the span to fit: with four columns, spanX 2 at
     * cellX 3 becomes 2. It does not raise negative values.
     */
    void clampToBounds(int spanX, int spanY, int[] cell) {
        int countX = 0;
        int countY = 0;

        if (portrait) {
            countX = shortAxisCells;
            countY = longAxisCells;
        } else {
            countX = longAxisCells;
            countY = shortAxisCells;
        }
        if (cell[0]+spanX>countX)
            cell[0] = countX-spanX;
        if (cell[1]+spanY>countY)
            cell[1] = countY-spanY;
    }

    @Override       
    public void dispatchDraw(Canvas canvas) {
        // Draws all children through the wobble filter while edit mode is on, and removes any
        // filter otherwise.
        if (inEditMode) {
            canvas.setDrawFilter(wobbleDrawFilter);
        } else {
            canvas.setDrawFilter(null);
        }
        super.dispatchDraw(canvas);
    }

    public void setAllowOverflow(boolean allowOverflow) {
        this.allowOverflow = allowOverflow;
    }

    /**
     * Returns the first child in child order whose span covers the cell. Bounds are inclusive, so
     * cellX 1 spanX 2 covers columns 1 and 2. Children with null params are skipped, and an
     * uncovered cell gives null.
     */
    View getChildAtCell(int cellX, int cellY) {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View child = getChildAt(i);

            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            if (lp!=null && lp.cellX<=cellX && cellX<=lp.cellX+lp.spanX-1 && lp.cellY<=cellY && cellY<=lp.cellY+lp.spanY-1){
                return child;
            }
        }
        return null;
    }

    public void attachViewSilently(View view) {
        // Adds the view with preventRequestLayout true, bypassing this class's addView: the view
        // is not marked dropped and is not removed from another parent. Its params must already be
        // CellLayoutParams.
        addViewInLayout(view, -1, (CellLayoutParams) view.getLayoutParams(), true);
    }

    public void setReorderEnabled(boolean enabled) {
        this.reorderEnabled = enabled;
    }

    /**
     * Seeds the last drop cell with the view's own cell, so the first updateDragPosition over that
     * cell is not treated as a move. Queued moves and reorders are dropped, and the wobble is
     * cleared.
     */
    void startDrag(View view) {
        CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
        lp.isDragging = true;
        clearDragTarget();
        lastDropCell[0] = lp.cellX;
        lastDropCell[1] = lp.cellY;
        cancelPendingMove();
        cancelPendingReorder();
        view.clearAnimation();
    }
    
    /**
     * Divides by the smaller grid dimension and adds one, counting the cells a non-negative delta
     * reaches. With a side of 100, deltas of 0 and 99 give 1 and 100 gives 2.
     */
    public int[] pixelsToCells(int pixelXDelta, int pixelYDelta) {
        Resources resources = this.getResources();
        int minimumSide = Math.min( resources.getDimensionPixelSize(R.dimen.grid_width),resources.getDimensionPixelSize(R.dimen.grid_height));
        return new int[] {(pixelXDelta+minimumSide)/minimumSide,(pixelYDelta+minimumSide)/minimumSide};
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayoutParams(p);
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    public void postPlacement(View excluded) {
        postRearrange(excluded, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        dragInfo.screen = ((ViewGroup)getParent()).indexOfChild(this) ;
        lastScreen = dragInfo.screen;
        
    }

    /**
     * Never intercepts; it only records what an ACTION_DOWN hit in the tag. Children are tested
     * from the top of the drawing order down. Invisible children are still hit while an animation
     * is attached. A tap on empty space is valid only if the cell is in bounds and free. Its
     * span data is left for getTag to compute.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        boolean handled = false;
        final CellInfo cellInfo = this.dragInfo;
        if (action == MotionEvent.ACTION_DOWN) {  
            final Rect frame = hitRect;
            final int scrollX = this.mScrollX;
            final int scrollY = this.mScrollY;
            // The scroll offsets move the touch into content coordinates, which child hit rects
            // also use.
            final int x = (int) ev.getX() + scrollX;
            final int y = (int) ev.getY() + scrollY;
            final int count = getChildCount();
            boolean found = false;

            for (int i = count - 1; i >= 0; i--) {           
                final View child = getChildAt(i);
                // The loop runs from the last child down, so an overlapping child drawn later is
                // hit first.
                if ((child.getVisibility() == VISIBLE) || child.getAnimation() != null) {
                    child.getHitRect(frame);
                    if (frame.contains(x, y)) {
                        final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                        cellInfo.view = child;
                        cellInfo.cellX = lp.cellX;
                        cellInfo.cellY = lp.cellY;
                        cellInfo.spanX = lp.spanX;
                        cellInfo.spanY = lp.spanY;
                        cellInfo.valid = true;
                        needsOccupancyUpdate = false;
                        found = true;
                        break; 
                    }
                }                
            }
            
            this.touchedChild = found;

            if (!found) {
                final int[] cellXY = tmpCell;
                // pointToCell clamps into the grid, so validity in practice depends on whether the
                // cell is free.
                pointToCell(x, y, cellXY);
                
                int countX = 0;
                int countY = 0;
                
                if (portrait) {                
                    countX = shortAxisCells;
                    countY = longAxisCells;
                } else {
                    countX = longAxisCells;
                    countY = shortAxisCells;
                }
                
                final boolean[][] occupied = this.occupied;
                markOccupied(countX, countY, occupied, null);
                cellInfo.view = null;
                cellInfo.cellX = cellXY[0];
                cellInfo.cellY = cellXY[1];
                cellInfo.spanX = 1;
                cellInfo.spanY = 1;
                cellInfo.valid = cellXY[0] >= 0 && cellXY[1] >= 0 && cellXY[0] < countX && cellXY[1] < countY && !occupied[cellXY[0]][cellXY[1]];
                needsOccupancyUpdate = true;
            }
            setTag(cellInfo);
        } else if ( action == MotionEvent.ACTION_UP ) {
            cellInfo.view = null;
            cellInfo.cellX = -1;
            cellInfo.cellY = -1;
            cellInfo.spanX = 0;
            cellInfo.spanY = 0;
            cellInfo.valid = false;
            needsOccupancyUpdate = false;
            
            setTag(cellInfo);
        }
        return handled;
    }
    

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {         
                final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                
                int childLeft = lp.x;
                int childTop  = lp.y;
                if ( debug ) {
                    Log.d("Launcher.CellLayout", "onLayout() i:" + i + " count:" + count + " child: " + child);
                    Log.d("Launcher.CellLayout", "onLayout() l: " + childLeft + ", t: " + childTop + ", w: " + lp.width + ", h: " + lp.height);
                }
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);  
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        
        if ( debug ) {
            Log.d("Launcher.CellLayout", "onMeasure() widthSpecSize: " + widthSpecSize + ", heightSpecSize: " + heightSpecSize);
        }

        // Gaps come from the spec sizes, so an UNSPECIFIED width is refused. An UNSPECIFIED height
        // is refused unless overflow is allowed.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || (heightSpecMode == MeasureSpec.UNSPECIFIED && !allowOverflow)) {
            throw new RuntimeException("CellLayout cannot have UNSPECIFIED dimensions");
        }
        
        int shortAxisCells = this.shortAxisCells;
        int longAxisCells = this.longAxisCells;
        int longAxisStartPadding = this.longAxisStartPadding;
        int longAxisEndPadding = this.longAxisEndPadding;
        int shortAxisStartPadding = this.shortAxisStartPadding;
        int shortAxisEndPadding = this.shortAxisEndPadding;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        final boolean portrait = !allowOverflow && heightSpecSize > widthSpecSize;

        this.portrait = portrait;

        final int numShortGaps = shortAxisCells - 1;
        final int numLongGaps = longAxisCells - 1;

        if (portrait) {
            // Portrait example: height 800, long paddings 10 and 10, cellHeight 100 and four rows
            // leave 380 px for 3 gaps, so heightGap is 126; the remainder of 2 px is left unused.
            int vSpaceLeftForLongGaps = heightSpecSize- longAxisStartPadding - longAxisEndPadding - (cellHeight * longAxisCells);
            heightGap = vSpaceLeftForLongGaps / numLongGaps;
            
            if ( debug ) {
                Log.d("Launcher.CellLayout", "Portrait.");
                Log.d("Launcher.CellLayout", "onMeasure() heightSpecSize: " + heightSpecSize);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisStartPadding: " + longAxisStartPadding);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisEndPadding: " + longAxisEndPadding);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisCells: " + longAxisCells);
                Log.d("Launcher.CellLayout", "onMeasure() vSpaceLeft : " + vSpaceLeftForLongGaps);
                Log.d("Launcher.CellLayout", "onMeasure() numLongGaps: " + numLongGaps);
                Log.d("Launcher.CellLayout", "onMeasure() mHeightGap : " + heightGap);
                Log.d("Launcher.CellLayout", "onMeasure() cellWidth : " + cellWidth);
                Log.d("Launcher.CellLayout", "onMeasure() cellHeight : " + cellHeight);
            }

            int hSpaceLeftForShortGaps = (widthSpecSize - shortAxisStartPadding - shortAxisEndPadding) - (shortAxisCells * cellWidth);
            // A single column has no gaps, so the gap is 0 instead of a division by zero.
            if (numShortGaps > 0) {
                widthGap = hSpaceLeftForShortGaps / numShortGaps;
            } else {
                widthGap = 0;
            }
        } else {
            
            int hSpaceLeftForLongGaps = (widthSpecSize - longAxisStartPadding - longAxisEndPadding) - (cellWidth * longAxisCells);
            widthGap = hSpaceLeftForLongGaps / numLongGaps;

            if ( debug ) {
                Log.d("Launcher.CellLayout", "Landscape.");
                Log.d("Launcher.CellLayout", "onMeasure() heightSpecSize: " + heightSpecSize);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisStartPadding: " + longAxisStartPadding);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisEndPadding: " + longAxisEndPadding);
                Log.d("Launcher.CellLayout", "onMeasure() longAxisCells: " + longAxisCells);
                Log.d("Launcher.CellLayout", "onMeasure() hSpaceLeft : " + hSpaceLeftForLongGaps);
                Log.d("Launcher.CellLayout", "onMeasure() numLongGaps: " + numLongGaps);
                Log.d("Launcher.CellLayout", "onMeasure() mHeightGap : " + heightGap);
                Log.d("Launcher.CellLayout", "onMeasure() cellWidth : " + cellWidth);
                Log.d("Launcher.CellLayout", "onMeasure() cellHeight : " + cellHeight);
            }

            int vSpaceLeftForShortGaps = heightSpecSize - shortAxisStartPadding - shortAxisEndPadding - (shortAxisCells * cellHeight);
            if (numShortGaps > 0) {
                // With overflow the row gap is fixed at 2 px, because the height is not limited by
                // the spec.
                heightGap = allowOverflow ? 2 : (vSpaceLeftForShortGaps / numShortGaps);
            } else {
                heightGap = 0;
            }
            if ( debug )
                Log.d("Launcher.CellLayout", "onMeasure() land mHeightGap : " + heightGap);
        }

        int count = getChildCount();
        if ( debug )
            Log.d("Launcher.CellLayout", "onMeasure() child count: " + count);
        int maxHeight = allowOverflow ? 0 : heightSpecSize;
        int line = 0;

        for (int j = 0; j < count; j++) {
            View child = getChildAt(j);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();

            if (portrait) {
                lp.setup(cellWidth, cellHeight, widthGap, heightGap, shortAxisStartPadding, longAxisStartPadding, count, widthSpecSize, this);
            } else {
                lp.setup(cellWidth, cellHeight, widthGap, heightGap, longAxisStartPadding, shortAxisStartPadding, count, widthSpecSize, this);
            }
            
            if ( debug )
                Log.d("Launcher.CellLayout", "onMeasure() lp.w:"+lp.width +" lp.h:" + lp.height + " lp.cellX:" + lp.cellX + " lp.cellY:" + lp.cellY);

            if ( debug )
                Log.d("Launcher.CellLayout", "onMeasure() i:"+ j + " count:" + count + " lp.x:" + lp.x + " lp.y:" + lp.y);

            // With overflow, line ends as the largest cellY among the children and sets the
            // measured height below.
            line = allowOverflow ? ( lp.cellY>line ? lp.cellY : line ) : line ;

            if (lp.dropped) {
                // update the id of view
                lp.dropped = false;
                // Packs the low 8 bits of this layout's ID into bits 16 to 23, cellX into 8 to 15
                // and cellY into 0 to 7. ID 3 with cell (2,1) gives 0x30201. Values above 255
                // wrap.
                child.setId((getId() & 0xFF) << 16 | (lp.cellX & 0xFF) << 8 | (lp.cellY & 0xFF));
            }

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childheightMeasureSpec);
        }
        
        if ( allowOverflow ) {
            int height = (line + 1) * (heightGap + cellHeight) + maxHeight;
            int shortPadding = portrait ? (longAxisStartPadding+longAxisEndPadding) : (shortAxisStartPadding+shortAxisEndPadding);
            height += shortPadding;
            if ( debug )
                Log.d("Launcher.CellLayout","onMeasure() got max line num:" + (line+1) + " height:" + height);
            maxHeight = height;
        }

        // The width always takes the spec size; the height is the spec size unless overflow
        // computed it above.
        setMeasuredDimension(widthSpecSize, maxHeight);
    }

    @Override
    public void removeView(View child) {
        // Clears the wobble before detaching, so the view does not carry it to its next parent.
        child.clearAnimation();
        super.removeView(child);
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child != null) {
            
            Rect r = new Rect();
            child.getDrawingRect(r);
            requestRectangleOnScreen(r);
        }
    }

    @Override
    protected void setChildrenDrawingCacheEnabled(boolean enabled) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = getChildAt(i);
            view.setDrawingCacheEnabled(enabled);
            try {
                view.buildDrawingCache(true);
            } catch( Exception e) {
                Log.e("Launcher.CellLayout", "Exception got :" + e);
            }
        }
    }
    
    @Override
    protected void setChildrenDrawnWithCacheEnabled(boolean enabled){
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    /**
     * Sets the flag, then starts the wobble on each child. startWobble skips invisible children,
     * and children placed later get the wobble from tryPlaceView or relocateView.
     */
    public void enterEditMode() {
        inEditMode = true;
        for ( int i = getChildCount()-1; i>=0; i--){
            View child = getChildAt(i);
            startWobble(child);
        }
    }

}
