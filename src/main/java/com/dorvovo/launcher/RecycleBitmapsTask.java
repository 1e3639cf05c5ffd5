/*
 * Focuses the workspace's current screen and asks the launcher to animate the folder edit layout
 * closed. It then recycles each of the layout's bitmaps and requests garbage collection.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

class RecycleBitmapsTask implements Runnable {
    final FolderEditLayout target;

    RecycleBitmapsTask(final FolderEditLayout target) {
        this.target = target;
    }

    @Override
    public void run() {
        final Workspace workspace = target.launcher.getWorkspace();
        workspace.getChildAt(workspace.getCurrentScreen()).requestFocus();
        target.launcher.closeFolderAnimated(target);

        for (final Bitmap bm : (ArrayList<Bitmap>) target.bitmaps) {
            // A recycled bitmap can no longer be drawn, so nothing may still display these.
            bm.recycle();
        }
        System.gc();
    }
}
