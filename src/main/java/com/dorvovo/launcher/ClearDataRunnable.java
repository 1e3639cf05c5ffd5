package com.dorvovo.launcher;

import android.app.ActivityManager;
import android.content.Context;

class ClearDataRunnable implements Runnable {
    final Launcher launcher;

    @Override
    public void run() {
        // This wipes this package's stored data, and cacheClearObserver receives the completion
        // callback.
        ActivityManager manager = (ActivityManager)
        launcher.getSystemService(Context.ACTIVITY_SERVICE);
        manager.clearApplicationUserData("com.dorvovo.launcher",
                launcher.cacheClearObserver);
    }

    ClearDataRunnable(Launcher launcher) {
        this.launcher = launcher;
    }
}
