/*
 * Holds a child's cell coordinates, its spans and drag flags, and the pixel box that setup derives
 * from them.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Cell position and span of a CellLayout child. setup turns them into the pixel position (x, y)
 * and size (width, height) that CellLayout.onLayout uses.
 */
class CellLayoutParams extends ViewGroup.MarginLayoutParams {
    int cellX;
    int cellY;
    int spanX = 1;
    int spanY = 1;
    int x;
    int y;
    /** Set while the view is being dragged. */
    boolean isDragging;
    /** Set by CellLayout.addView so the next measure gives the view a new id. */
    boolean dropped;

    CellLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    CellLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    CellLayoutParams(int cellX, int cellY, int spanX, int spanY) {
        super(MATCH_PARENT, MATCH_PARENT);
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /**
     * Same geometry as CellLayout.cellToPixel: inside a Dock the row of childCount cells is
     * centred in parentWidth.
     */
    void setup(int cellWidth, int cellHeight, int widthGap, int heightGap, int hStartPadding,
            int vStartPadding, int childCount, int parentWidth, CellLayout layout) {
        // A span covers its cells and the gaps between them, minus the margins: spanX 2, cellWidth
        // 80, widthGap 10 and no margins give a width of 170.
        width = spanX * cellWidth + (spanX - 1) * widthGap - leftMargin - rightMargin;
        height = spanY * cellHeight + (spanY - 1) * heightGap - topMargin - bottomMargin;
        // Example: hStartPadding 5, cellX 2, cellWidth 80 and widthGap 10 put x at 5 + 2 * 90 =
        // 185, plus the left margin.
        x = hStartPadding + cellX * (cellWidth + widthGap) + leftMargin;
        y = vStartPadding + cellY * (cellHeight + heightGap) + topMargin;
        if (layout.getParent() instanceof Dock) {
            // The start padding is swapped for half the leftover width: parentWidth 480, 4 cells
            // of 80 and gaps of 10 give (480 - 320 - 30) / 2 = 65, so cell 0 starts at 65 plus its
            // margin.
            x += (parentWidth - childCount * cellWidth - (childCount - 1) * widthGap) / 2 - hStartPadding;
        }
    }
}
