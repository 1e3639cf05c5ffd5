/*
 * Draws its children, then draws the overlay's bottom border path while the overlay's state is 1,
 * 2 or 3.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Canvas;

class DragIconView extends LayoutGroup {

    final FolderEditLayout overlay;

    DragIconView(FolderEditLayout overlay, Context context){
        super(overlay, context);
        this.overlay = overlay;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (overlay.mState == 1 || overlay.mState == 2 || overlay.mState == 3) {
            canvas.drawPath(overlay.bottomPath, overlay.bottomBorderPaint);
        }
    }
}
