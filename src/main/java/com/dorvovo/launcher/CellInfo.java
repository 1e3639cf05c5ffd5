/*
 * Cell information for a layout position, which also serves as context menu info: it records a
 * cell, its span and a list of vacant cell entries. findVacantCellsFromOccupied turns a flat
 * occupancy array into a grid and passes it to CellLayout.findSpanAt. findCell then picks a cell
 * for a requested span from the current cell and the vacant entries, and by default releases the
 * entries afterwards.
 */
package com.dorvovo.launcher;

import android.graphics.Rect;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;

import java.util.ArrayList;

class CellInfo implements ContextMenu.ContextMenuInfo {
	/**
	 * Holds VacantCell objects, and each one is released through release() when the list is
	 * cleared.
	 */
	final ArrayList entries = new ArrayList(100);
    final Rect bounds = new Rect();
    View view;
    int cellX;
    int cellY;
    int spanX;
    int spanY;
    int pinned;
    int screen;
    int maxVacantSpanX;
    int maxVacantSpanXSpanY;
    int maxVacantSpanY;
    int maxVacantSpanYSpanX;
    boolean valid;

    void findVacantCellsFromOccupied(final boolean[] occupied, final int countX, final int countY) {
        if (cellX >= 0 && cellY >= 0) {
            boolean[][] cache = new boolean[countX][countY];

            for (int yi = 0; yi < countY; yi++) {
                for (int xi = 0; xi < countX; xi++) {
                    // The flat array is row-major: with countX = 4, cell (1, 2) is read from index
                    // 2 * 4 + 1 = 9.
                    cache[xi][yi] = occupied[yi * countX + xi];
                }
            }

            CellLayout.findSpanAt(this, cellX, cellY, countX, countY, cache);
        }else {
        	// A negative cell position clears the max-span fields to MIN_VALUE and releases all vacant
        	// entries.
        	maxVacantSpanXSpanY = Integer.MIN_VALUE;
            maxVacantSpanX = Integer.MIN_VALUE;
            maxVacantSpanYSpanX = Integer.MIN_VALUE;
            maxVacantSpanY = Integer.MIN_VALUE;
        	clearEntries();
        }
    }

    boolean findCell(int[] cell, int spanX, int spanY) {
        return findCell(cell, spanX, spanY, true);
    }

    boolean findCell(int[] cell, int spanX, int spanY, boolean resetEntries) {
    	boolean found = false, exact = false;
    	final ArrayList entries = this.entries;
        final int len = entries.size();
        
        // The current cell counts as found if its span is big enough, unless its view is a
        // LauncherAppWidgetHostView. Either way cell is set, and a matching vacant entry below
        // replaces it.
        if(this.spanX >= spanX && this.spanY >= spanY) {
        	cell[0] = this.cellX;
        	cell[1] = this.cellY;
        	if (view instanceof LauncherAppWidgetHostView) {
        		Log.e("zzz", " LauncherAppWidgetHostView --------------------------");
        	}else {
        		found = true;
        	}
        }
        
        for (int i = 0; i < len; i++) {
            VacantCell vacant = (VacantCell) entries.get(i);
            
            // Exact-size entries win first: for a 2x1 request, a 2x1 entry beats an earlier 3x2
            // one.
            if (vacant.spanX == spanX && vacant.spanY == spanY) {
            	cell[0] = vacant.cellX;
                cell[1] = vacant.cellY;
                found = exact = true;
                break;
            }
        }
        
        // Runs only when no exact entry matched, and takes the first entry that is large enough in
        // both directions.
        for (int i = 0; i < len && !exact; i++) {
            VacantCell vacant = (VacantCell) entries.get(i);
            
            if (vacant.spanX >= spanX && vacant.spanY >= spanY) {
                cell[0] = vacant.cellX;
                cell[1] = vacant.cellY;
                found = true;
                break;
            }
        }

        if(resetEntries) {
        	clearEntries();
        }
        return found;
    }

    void clearEntries() {
    	final ArrayList entries = this.entries;
        final int len = entries.size();

        for (int i = 0; i < len; i++) {
            ((VacantCell) entries.get(i)).release();
        }

        entries.clear();
    }

    @Override
    public String toString() {
        return "Cell[view=" + (view == null ? "null" : view.getClass())
                + ", x=" + cellX + ", y=" + cellY + "]";
    }
}
