/*
 * Makes one row-major pass over the grid with an occupancy map taken from the layout. Each icon
 * moves to the earliest free index, and the layout is saved and laid out again if any icon moved.
 */
package com.dorvovo.launcher;

import android.view.View;

/**
 * Closes the gaps of a CellLayout: in row order every icon moves back to the first free cell
 * before it. The excluded view (one leaving the layout) counts as gone; widgets stay put.
 */
class CellReflowRunnable implements Runnable {
    final CellLayout layout;
    private View excludedView;

    CellReflowRunnable(CellLayout layout) {
        this.layout = layout;
    }

    void setExcludedView(View view) {
        excludedView = view;
    }

    @Override
    public void run() {
        CellLayout layout = this.layout;
        final int countX = layout.getCountX();
        final int countY = layout.getCountY();
        boolean[][] occupied = new boolean[countX][countY];
        layout.markOccupied(countX, countY, occupied, excludedView);
        boolean moved = false;
        for (int i = 0; i < countX * countY; i++) {
            View child = layout.getChildAtCell(i % countX, i / countX);
            // Index i maps to x = i % countX and y = i / countX: with 4 columns, i = 6 is cell (2,
            // 1).
            if (!(child instanceof FolderInfo) || child == excludedView) {
                continue;
            }
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            // Handles a child only at its own origin cell, so it is visited once.
            if (lp.cellX != i % countX || lp.cellY != i / countX) {
                continue;
            }
            // Icons before this one have already moved, so the first free j is the lowest gap.
            // Freeing the old cell lets the icons after this one move into it.
            for (int j = 0; j < i; j++) {
                if (!occupied[j % countX][j / countX]) {
                    occupied[j % countX][j / countX] = true;
                    occupied[lp.cellX][lp.cellY] = false;
                    lp.cellX = j % countX;
                    lp.cellY = j / countX;
                    layout.launcher.screenManager.updateItem(child);
                    moved = true;
                    break;
                }
            }
        }
        // Cleared so that a later run does not keep ignoring a view that has already left.
        excludedView = null;
        // The save and relayout happen only when some cell changed.
        if (moved) {
            layout.launcher.screenManager.save();
            layout.requestLayout();
            layout.invalidate();
        }
    }
}
