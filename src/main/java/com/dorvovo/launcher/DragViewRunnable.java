/*
 * Tells the drag view's layer that the drag view changed, and does nothing when no layer is set.
 */
package com.dorvovo.launcher;

class DragViewRunnable implements Runnable {
    final DragView dragView;

    DragViewRunnable(DragView dragview) {
        this.dragView = dragview;
    }

    public void run() {
        if (this.dragView.dragLayer != null) this.dragView.dragLayer.onDragViewUpdated();
    }
}
