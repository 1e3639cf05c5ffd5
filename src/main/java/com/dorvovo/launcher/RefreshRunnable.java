package com.dorvovo.launcher;

import android.content.Intent;

class RefreshRunnable implements Runnable {
    final Launcher launcher;

    @Override
    public void run() {
        // The flag is set before the call, so it is already true while doRefreshLayout handles the
        // pending intent.
        launcher.pendingLaunchFlag = true;
        Launcher l = launcher;
        Intent i = launcher.pendingIntent;
        l.doRefreshLayout(i);
    }

    RefreshRunnable(Launcher l) {
        launcher = l;
    }
}
