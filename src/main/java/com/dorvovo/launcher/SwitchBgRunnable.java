/*
 * Logs at error level, then broadcasts an intent with the action below from the launcher's context
 * to any registered receivers.
 */
package com.dorvovo.launcher;

import android.content.Intent;
import android.util.Log;

class SwitchBgRunnable implements Runnable {
    final Launcher launcher;

    @Override
    public void run() {
        Log.e("Launcher", "======================= send com.aga.launcher.switch_bg_transparent intent");
        Intent intent = new Intent("com.aga.launcher.switch_bg_transparent");
        launcher.sendBroadcast(intent);
    }

    SwitchBgRunnable(Launcher l) {
        launcher = l;
    }
}
