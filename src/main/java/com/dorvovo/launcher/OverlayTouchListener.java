/*
 * Consumes every touch on the folder overlay, and dismisses the open folder when the overlay's
 * state is 2.
 */
package com.dorvovo.launcher;

import android.view.MotionEvent;
import android.view.View;

class OverlayTouchListener implements View.OnTouchListener {
    final FolderEditLayout overlay;

    OverlayTouchListener(FolderEditLayout overlay) {
        this.overlay = overlay;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (overlay.mState == 2) {
            overlay.launcher.dismissOpenFolder();
        }
        // Returning true in every state keeps touches from reaching views behind the overlay.
        return true;
    }
}
