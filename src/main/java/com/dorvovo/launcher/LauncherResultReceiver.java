/*
 * ResultReceiver tied to the launcher that receives results on the given Handler's thread;
 * onReceiveResult does nothing with any code or bundle.
 */
package com.dorvovo.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class LauncherResultReceiver extends ResultReceiver {
    final Launcher launcher;
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
    LauncherResultReceiver(Launcher launcher, Handler handler) {
        super(handler);
        this.launcher = launcher;
    }
}
