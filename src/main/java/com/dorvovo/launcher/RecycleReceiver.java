/*
 * On any broadcast, recycles the launcher's wallpaper bitmap, then nulls the reference so a later
 * broadcast skips it, and requests garbage collection.
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecycleReceiver extends BroadcastReceiver {
    final Launcher launcher;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (launcher.wallpaperDrawable != null) {
            launcher.wallpaperDrawable.getBitmap().recycle();
            launcher.wallpaperDrawable = null;
        }
        System.gc();
    }
    RecycleReceiver(Launcher launcher) {
        super();
        this.launcher = launcher;
    }
}
