/*
 * Checks the folder's state when it runs and calls animateOpenClose(false) only when that state is
 * 2. Any other state leaves the folder untouched.
 */
package com.dorvovo.launcher;

/**
 * Posted when the folder starts closing. If the close animation has not started by then (state 2),
 * the folder closes at once; otherwise the end of the animation closes it.
 */
class FolderCloseRunnable implements Runnable {
    final FolderEditLayout folder;

    FolderCloseRunnable(FolderEditLayout folder) {
        this.folder = folder;
    }

    @Override
    public void run() {
        if (folder.mState == 2) {
            folder.animateOpenClose(false);
        }
    }
}
