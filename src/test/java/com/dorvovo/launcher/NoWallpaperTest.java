package com.dorvovo.launcher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: NoWallpaper sets the built-in wallpaper and closes; the launcher drops its cached wallpaper on a change. */
@RunWith(RobolectricTestRunner.class)
public class NoWallpaperTest {
    @Test
    public void setsTheBuiltInWallpaperAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoWallpaper.class);
        NoWallpaper activity = Robolectric.buildActivity(NoWallpaper.class, intent).setup().get();
        assertTrue(activity.isFinishing());

        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(0x7f020006));
    }

    @Test
    public void wallpaperChangeDropsTheLaunchersCachedWallpaper() {
        Launcher launcher = TestApps.start().get();
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        launcher.wallpaperDrawable = new BitmapDrawable(launcher.getResources(), cached);

        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        TestApps.idle();
        assertNull(launcher.wallpaperDrawable);
        assertTrue(cached.isRecycled());
    }
}
