/*
 * Sets the launcher's pendingLaunchFlag, then refreshes its layout with the stored pendingIntent.
 */
package com.dorvovo.launcher;

class RefreshRunnable implements Runnable {
    final Launcher launcher;

    @Override
    public void run() {
        launcher.pendingLaunchFlag = true;
        launcher.doRefreshLayout(launcher.pendingIntent);
    }

    RefreshRunnable(Launcher l) {
        launcher = l;
    }
}
