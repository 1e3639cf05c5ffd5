/*
 * Draws its children, then draws the overlay's top border path in overlay states 1, 2 and 3, so
 * the border sits above the children.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Canvas;

class DragPathView extends LayoutGroup {

    final FolderEditLayout overlay;

    DragPathView(FolderEditLayout overlay, Context context) {
        super(overlay, context);
        this.overlay = overlay;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // draw the border.
        super.dispatchDraw(canvas);

        if (overlay.mState == 1 || overlay.mState == 2
                || overlay.mState == 3) {
            canvas.drawPath(overlay.topPath, overlay.topBorderPaint);
        }
    }
}
