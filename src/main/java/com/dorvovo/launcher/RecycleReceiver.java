package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Frees the launcher's wallpaper bitmap and drops the drawable, so a recycled bitmap is never
 * drawn again.
 */
class RecycleReceiver extends BroadcastReceiver {
    final Launcher launcher;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (launcher.wallpaperDrawable != null) {
            Bitmap bm = launcher.wallpaperDrawable.getBitmap();
            bm.recycle();
            launcher.wallpaperDrawable = null;
        }
        System.gc();
    }
    RecycleReceiver(Launcher l) {
        super();
        launcher = l;
    }
}
