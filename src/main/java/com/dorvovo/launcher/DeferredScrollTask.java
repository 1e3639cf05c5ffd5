/*
 * When run, this Runnable scrolls the workspace's scroller to the coordinates last given to
 * setPosition, which start at (0, 0).
 */
package com.dorvovo.launcher;

class DeferredScrollTask implements Runnable {
    final Workspace workspace;
    int x;
    int y;

    DeferredScrollTask(final Workspace workspace) {
        this.workspace = workspace;
        x = y = 0;
    }

    /**
     * Values set before the task runs are the ones it uses.
     */
    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        workspace.scroller.scrollTo(x, y);
    }
}
