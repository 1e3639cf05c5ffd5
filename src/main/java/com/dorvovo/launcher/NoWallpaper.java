/*
 * Sets the system wallpaper to the bundled default drawable without showing a screen; finish()
 * only schedules closing, so the wallpaper call after it still runs.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;

import java.io.IOException;

public class NoWallpaper extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
        try {
            WallpaperManager.getInstance(this).setResource(R.drawable.wallpaper_default);
        } catch (IOException e) {
            // Ignore
        }
    }
}
