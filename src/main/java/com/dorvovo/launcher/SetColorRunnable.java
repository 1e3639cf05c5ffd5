/*
 * When run, sets both the top and the bottom border paints of the folder to the same fixed ARGB
 * color.
 */
package com.dorvovo.launcher;

class SetColorRunnable implements Runnable {

    final FolderEditLayout folder;

    SetColorRunnable(FolderEditLayout folder) {
        this.folder = folder;
    }

    @Override
    public void run() {
            folder.bottomBorderPaint.setColor(0x33FFFFFF);
            folder.topBorderPaint.setColor(0x33FFFFFF);
    }
}
