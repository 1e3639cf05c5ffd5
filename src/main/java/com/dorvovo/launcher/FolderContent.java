/*
 * A Workspace that shows a folder's contents. It turns off page-turn handling and background
 * drawing, takes its folder id from the overlay, and removes dropped items from the overlay.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FolderContent extends Workspace {

    /**
     * Set through setOverlay. getFolderId needs it to be set first, while the two drop methods
     * check it for null.
     */
    private FolderEditLayout overlay;

    public FolderContent(Context context) {
        super(context, null);
    }

    public FolderContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onPageTurn(int fromPage, int toPage, boolean animated) {
    }

    @Override
    protected void onDrawBackground(Canvas canvas) {
    }

    @Override
    protected long getFolderId() {
        return overlay.getFolderHolder().id;
    }

    @Override
    public void onDrop(View v, boolean showAnimation, Object dragInfo) {
        if (overlay != null) {
            // Removal happens only when the drop target is another view and the drop is animated.
            if ((v != this) && showAnimation) {
                overlay.removeItem(dragInfo);
            }
        }
        super.onDrop(v, showAnimation, dragInfo);
    }

    @Override
    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
                                 Object dragInfo, DropTarget dropTarget) {
        // Every CellLayout screen cancels its pending move and finishes its drop before the
        // workspace completes the drop. This keeps a queued rearrangement from running after the
        // item has left.
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View childScreen = this.getChildAt(i);
            if (childScreen instanceof CellLayout) {

                CellLayout screen = (CellLayout) childScreen;    // screen: get CellLayout at the i-th Screen

                screen.cancelPendingMove();
                screen.onDropComplete();
            }
        }

        super.onDropFromTarget(source, x, y, xOffset, yOffset, dragView, dragInfo, dropTarget);
        // The overlay drops the item after the workspace has handled it.
        if (overlay != null) {
            overlay.removeItem(dragInfo);
        }
    }

    public void setOverlay(FolderEditLayout overlay) {
        this.overlay = overlay;
    }
}
