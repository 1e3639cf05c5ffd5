/*
 * Contract for anything that can receive a dragged item. A target says whether it accepts a
 * payload and receives enter, over, exit and drop callbacks with the position, offsets, drag view
 * and payload. The geometry methods share android.view.View's signatures, so a View subclass
 * already provides them.
 */
package com.dorvovo.launcher;

import android.graphics.Rect;

public interface DropTarget {
    boolean acceptDrop(Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    boolean onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo);

    void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset,
                DragView dragView, Object dragInfo, DropTarget target);

    void getHitRect(Rect r);

    int getLeft();

    int getTop();

    void getLocationOnScreen(int[] inout);
}
