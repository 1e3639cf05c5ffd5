/*
 * Checks how each app icon is composed. shownIcon reads Robolectric's record of what was drawn
 * into the icon bitmap on screen 1, and storedTile reads the single tile choice kept per flattened
 * component name in the IconColorUris table. One test seeds a choice through the no-notify uri
 * before start and lets a second app get a fresh one. The other installs a component the launcher
 * draws with its own art and checks that no tile row is made for it.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every icon stands on a tile whose choice is kept per component; table components get their own art. */
@RunWith(RobolectricTestRunner.class)
public class IconTilesTest {

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** What was drawn into the icon shown on the first screen for that title (Robolectric records it). */
    private static String shownIcon(Launcher launcher, String title) {
        CellLayout layout = launcher.getWorkspace().getScreen(1);
        for (int i = 0; i < layout.getChildCount(); i++) {
            FolderInfo cell = (FolderInfo) layout.getChildAt(i);
            if (title.contentEquals(cell.getIconView().getText())) {
                // The top compound drawable is the icon bitmap; its sides must equal
                // icon_cell_size, and its shadow description lists what was painted into it.
                Bitmap icon = ((BitmapDrawable) cell.getIconView().getCompoundDrawables()[1]).getBitmap();
                int size = launcher.getResources().getDimensionPixelSize(R.dimen.icon_cell_size);
                assertEquals(size, icon.getWidth());
                assertEquals(size, icon.getHeight());
                return shadowOf(icon).getDescription();
            }
        }
        // Throwing here keeps a missing icon from passing as an empty description.
        throw new AssertionError(title + " not shown");
    }

    private static int storedTile(ComponentName component) {
        Cursor c = resolver().query(IconColorUris.CONTENT_URI, new String[]{"color"}, "name=?",
                new String[]{component.flattenToString()}, null);
        try {
            // Exactly one row per component: none means no tile was kept, two would mean it was
            // saved twice.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void iconIsDrawnOnTheTileKeptForItsComponent() {
        ComponentName mail = TestApps.install("com.example.mail", "com.example.mail.Main", "Mail");
        // A choice saved by an earlier run is reused as it is.
        ContentValues saved = new ContentValues();
        saved.put("name", mail.flattenToString());
        saved.put("color", 2);
        resolver().insert(IconColorUris.NO_NOTIFY_URI, saved);
        ComponentName news = TestApps.install("com.example.news", "com.example.news.Main", "News");

        Launcher launcher = TestApps.start().get();

        assertEquals(2, storedTile(mail));
        String mailIcon = shownIcon(launcher, "Mail");
        // The seeded value 2 draws icon_bg_b and not icon_bg_a, so the stored choice was reused
        // rather than a new one drawn.
        assertTrue(mailIcon.contains("drawable/icon_bg_b"));
        assertFalse(mailIcon.contains("drawable/icon_bg_a"));
        // A new component gets one of the five tiles, saved once and drawn.
        int tile = storedTile(news);
        assertTrue(tile >= 0 && tile < 5);
        // Of the five values, 2 and 3 draw icon_bg_b, while 0, 1 and 4 draw icon_bg_a; for
        // example, a stored 4 must show icon_bg_a.
        String expected = tile == 2 || tile == 3 ? "drawable/icon_bg_b" : "drawable/icon_bg_a";
        assertTrue(shownIcon(launcher, "News").contains(expected));
    }

    @Test
    public void componentInTheTableGetsItsReplacementWithoutTile() {
        ComponentName calculator = TestApps.install("com.android.calculator2",
                "com.android.calculator2.Calculator", "Calculator");
        Launcher launcher = TestApps.start().get();

        String icon = shownIcon(launcher, "Calculator");
        assertTrue(icon.contains("drawable/ic_calculator"));
        // No icon_bg of either kind is painted under the replacement art.
        assertFalse(icon.contains("drawable/icon_bg"));
        Cursor c = resolver().query(IconColorUris.CONTENT_URI, null, "name=?",
                new String[]{calculator.flattenToString()}, null);
        // No tile row is stored for a component that gets replacement art.
        assertEquals(0, c.getCount());
        c.close();
    }
}
