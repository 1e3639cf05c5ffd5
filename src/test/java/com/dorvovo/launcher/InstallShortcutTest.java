/*
 * Sends the INSTALL_SHORTCUT broadcast through the application context to a started launcher, then
 * checks screen 1 and the favorites table, which is read through the no-notification uri. The
 * cases vary the extras: a bitmap icon, an icon named by resource, or no intent at all.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An INSTALL_SHORTCUT broadcast puts the shortcut in the first free cell and saves it. */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutTest {
    private static final String ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * The application context both sends the broadcasts and reads the table.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installedShortcutTakesTheFirstFreeCell() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        Launcher launcher = TestApps.start().get();
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/docs"));
        Intent install = new Intent(ACTION)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        context.sendBroadcast(install);
        TestApps.idle();

        // Alpha and the launcher's own entry take cells (0, 0) and (1, 0), so the first free cell
        // is (2, 0) and the shortcut is the page's third child.
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        FolderInfo cell = (FolderInfo) screen.getChildAt(2);
        assertEquals("Docs", cell.getIconView().getText().toString());
        ShortcutInfo info = (ShortcutInfo) cell.getTag();
        // The intents are compared by their uri form, since the stored one is a different object.
        assertEquals(target.toUri(0), info.intent.toUri(0));
        // Screen 1, cell (2, 0); customIcon is set because the icon came as a bitmap.
        assertEquals("1 2,0", info.screen + " " + info.cellX + "," + info.cellY);
        assertTrue(info.customIcon);
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                new String[]{"itemType", "screen", "cellX", "cellY"}, "title=?", new String[]{"Docs"}, null);
        try {
            assertTrue(c.moveToFirst());
            // The row holds itemType 1, unlike the 0 stored for placed apps, with the same screen
            // and cell as the view.
            assertEquals("1 1 2 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3));
        } finally {
            c.close();
        }
    }

    /** Without a bitmap the icon named as a resource is stored with the shortcut. */
    @Test
    public void iconResourceIsStored() {
        // No EXTRA_SHORTCUT_ICON here, only a ShortcutIconResource naming ic_notes in this
        // package.
        Intent install = new Intent(ACTION)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Notes")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_notes));
        context.sendBroadcast(install);
        TestApps.idle();

        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                new String[]{"icon"}, "title=?", new String[]{"Notes"}, null);
        try {
            assertTrue(c.moveToFirst());
            // The row's icon column must hold data even though no bitmap was sent.
            assertNotNull(c.getBlob(0));
        } finally {
            c.close();
        }
    }

    /** A shortcut without an intent starts nothing and is not stored; the home loads as before. */
    @Test
    public void shortcutWithoutIntentIsIgnored() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        Launcher launcher = TestApps.start().get();
        // Only a name is sent, with no EXTRA_SHORTCUT_INTENT.
        context.sendBroadcast(new Intent(ACTION).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Nothing"));
        TestApps.idle();

        // Still two cells, Alpha and the launcher's own entry, and no row is stored under the
        // title Nothing.
        assertEquals(2, launcher.getWorkspace().getScreen(1).getChildCount());
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                null, "title=?", new String[]{"Nothing"}, null);
        try {
            assertEquals(0, c.getCount());
        } finally {
            c.close();
        }
    }
}
