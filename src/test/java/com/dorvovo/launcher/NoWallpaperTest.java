/*
 * Checks the wallpaper path in two steps. The first follows the launcher's Wallpaper menu entry
 * through the chooser to the activity it resolves to, starts that activity, and checks that it set
 * the default drawable and is finishing. The second sends a wallpaper-changed broadcast and checks
 * that the launcher releases the bitmap it was holding.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** NoWallpaper sets the built-in wallpaper and closes; the launcher drops its cached wallpaper on a change. */
@RunWith(RobolectricTestRunner.class)
public class NoWallpaperTest {
    /** Menu, Wallpaper: the chooser's SET_WALLPAPER resolves to NoWallpaper, which this test then starts. */
    @Test
    public void chooserEntrySetsTheBuiltInWallpaperAndCloses() {
        Launcher launcher = TestApps.start().get();
        MenuWidgetTest.menuEntry(launcher, 1);
        // The menu entry starts a chooser for a result, so the chooser is read from the next
        // activity started for a result, not from a plain start.
        Intent chooser = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // The chooser wraps the real request in EXTRA_INTENT; that inner intent is what the
        // package manager resolves.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ActivityInfo entry = launcher.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(NoWallpaper.class.getName(), entry.name);
        // Making the intent explicit starts exactly the resolved component, which the assertion
        // above has already shown is NoWallpaper.
        intent.setClassName(entry.packageName, entry.name);
        NoWallpaper activity = Robolectric.buildActivity(NoWallpaper.class, intent).setup().get();
        assertTrue(activity.isFinishing());

        // The wallpaper must be the app's own default drawable, not just any resource.
        assertTrue(WallpaperManager.getInstance(activity).hasResourceWallpaper(R.drawable.wallpaper_default));
    }

    @Test
    public void wallpaperChangeDropsTheLaunchersCachedWallpaper() {
        Launcher launcher = TestApps.start().get();
        // A small bitmap is put in the launcher's cache field so the test can see whether the
        // launcher recycles it.
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        launcher.wallpaperDrawable = new BitmapDrawable(launcher.getResources(), cached);

        launcher.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The receiver runs on the looper, so the cache is only cleared once the looper has been
        // idled.
        TestApps.idle();
        assertNull(launcher.wallpaperDrawable);
        // The bitmap must be recycled as well as dropped from the field, so its memory is freed
        // and not left for the collector.
        assertTrue(cached.isRecycled());
    }
}
