/*
 * Holds a cell position and span and recycles instances through a static linked free list under
 * one lock: obtain pops a pooled cell or allocates a new one, and release pushes it back.
 */
package com.dorvovo.launcher;

class VacantCell {
    private static VacantCell sPool;
    private static final Object sPoolLock = new Object();
    private static int sPoolSize = 0;
    int cellX;
    int cellY;
    private VacantCell next;
    int spanX;
    int spanY;

    static VacantCell obtain() {
        VacantCell vacantCell;
        synchronized (sPoolLock) {
            if (sPool == null) {
                vacantCell = new VacantCell();
            } else {
                vacantCell = sPool;
                sPool = vacantCell.next;
                sPoolSize--;
            }
        }
        return vacantCell;
    }

    void release() {
        synchronized (sPoolLock) {
            // The pool keeps at most 100 cells, and extra released cells are dropped. obtain does
            // not clear fields, so a reused cell still holds its previous values.
            if (sPoolSize < 100) {
                sPoolSize++;
                this.next = sPool;
                sPool = this;
            }
        }
    }

    @Override
    public String toString() {
        return "VacantCell[x=" + this.cellX + ", y=" + this.cellY + ", spanX=" + this.spanX + ", spanY=" + this.spanY + "]";
    }
}
