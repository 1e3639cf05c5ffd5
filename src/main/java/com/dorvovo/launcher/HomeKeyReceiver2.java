/*
 * Broadcast receiver tied to a TextureSwitchActivity that reacts to two launcher actions. The
 * home-key action is only logged. The end-call action sets result code 1 on the activity and
 * finishes it. Null intents, null actions and any other action are ignored.
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class HomeKeyReceiver2 extends BroadcastReceiver {
    final TextureSwitchActivity activity;

    HomeKeyReceiver2(final TextureSwitchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // The null test comes first because getAction can return null.
            if (action != null
                    && action.equals("com.dorvovo.launcher.content.action.HOMEKEY_PRESSED_IN_HOME")) {
                Log.d("Launcher.TextureSwitchActivity", "HOMEKEY_PRESSED_IN_HOME nothing here");
            } else if (action != null
                    && action.equals("com.dorvovo.launcher.content.action.ENDCALLKEY_PRESSED_IN_HOME")) {
                Log.d("Launcher.TextureSwitchActivity", "ENDCALLKEY_PRESSED_IN_HOME");
                // The end-call action sets result code 1 first and then finishes.
                activity.setResultCode(1);
                activity.finish();
            }
        }
    }
}
