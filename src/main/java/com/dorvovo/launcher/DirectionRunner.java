/*
 * Runnable that scrolls the owner's dragScroller one step left or right and then sets scrollState
 * to SCROLL_OUTSIDE_ZONE; setDirection chooses the side, and if it is never called the scroll goes
 * left.
 */
package com.dorvovo.launcher;

class DirectionRunner implements Runnable {
    private int direction;
    final DragController owner;

    DirectionRunner(DragController controller) {
        super();
        owner = controller;
    }

    public void run() {
        // With no scroller attached nothing scrolls and scrollState is left unchanged.
        if(owner.dragScroller == null) {
            return;
        }

        // direction 0 scrolls left, anything else scrolls right
        if(direction == 0) {
            owner.dragScroller.scrollLeft();
        } else {
            owner.dragScroller.scrollRight();
        }

        owner.scrollState = DragController.SCROLL_OUTSIDE_ZONE;
    }

    void setDirection(int dir) {
        direction = dir;
    }
}
