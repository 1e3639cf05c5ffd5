package com.dorvovo.launcher;

import android.app.ActivityManager;

class ClearDataRunnable implements Runnable {
    final Launcher launcher;

    @Override
    public void run() {
        // "activity" is the ActivityManager service name. This wipes this package's stored data,
        // and stateTracker receives the completion callback.
        ActivityManager manager = (ActivityManager)
        launcher.getSystemService("activity");
        manager.clearApplicationUserData("com.dorvovo.launcher",
                launcher.stateTracker);
    }

    ClearDataRunnable(Launcher l) {
        launcher = l;
    }
}
