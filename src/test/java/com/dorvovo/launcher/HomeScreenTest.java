/*
 * Starts the launcher with 17 installed apps plus the test app and checks first-start placement: a
 * search page at index 0, then pages filled row by row in collator order, with the page indicator
 * following. It then reads saved rows back through the content resolver, edits one without
 * notification and restarts the activity, to prove the layout comes from the database rather than
 * being placed again. titles turns a page into a cell-ordered array for these comparisons.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home screen comes up, places every app in name order on first start and keeps the layout. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The icon titles of a page, in cell order (row by row). */
    static String[] titles(CellLayout layout) {
        // One slot per cell, so empty cells stay null; each child goes to index cellY * countX +
        // cellX, for example cell (2, 1) lands at 6 when countX is 4.
        String[] titles = new String[layout.getCountX() * layout.getCountY()];
        for (int i = 0; i < layout.getChildCount(); i++) {
            CellLayoutParams lp = (CellLayoutParams) layout.getChildAt(i).getLayoutParams();
            titles[lp.cellY * layout.getCountX() + lp.cellX] =
                    ((FolderInfo) layout.getChildAt(i)).getIconView().getText().toString();
        }
        return titles;
    }

    @Test
    public void firstStartPlacesAppsInNameOrderAcrossScreensAndRestartShowsSavedLayout() {
        // Installed out of order; the collator ignores case ("c02" between "C01" and "C03"). With the
        // test app itself ("Home") there are 18 apps: 16 fill screen 1, 2 overflow to screen 2.
        for (int i = 16; i >= 1; i--) {
            // %02d pads to two digits, C01 to C16, so text order and number order agree.
            String name = String.format("%c%02d", i == 2 ? 'c' : 'C', i);
            TestApps.install("com.example.app" + i, "com.example.app" + i + ".Main", name);
        }
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.getWorkspace();

        // Three pages, the search page at 0 and two icon screens; the launcher opens on 1, the
        // first icon screen.
        assertTrue(workspace.getChildAt(0) instanceof SearchLayout);
        assertEquals(3, workspace.getScreenCount());
        assertEquals(1, workspace.getCurrentScreen());
        assertNotNull(launcher.findViewById(R.id.dock));
        // The indicator's count and position are read by reflection and must match the workspace.
        assertEquals(3, (int) ReflectionHelpers.getField(launcher.indicator, "pageCount"));
        assertEquals(1, (int) ReflectionHelpers.getField(launcher.indicator, "currentIndex"));
        assertArrayEquals(new String[]{"Alpha", "C01", "c02", "C03", "C04", "C05", "C06", "C07",
                "C08", "C09", "C10", "C11", "C12", "C13", "C14", "C15"}, titles(workspace.getScreen(1)));
        String[] second = titles(workspace.getScreen(2));
        assertEquals("C16", second[0]);
        assertEquals("Home", second[1]);
        assertNull(second[2]);

        // Every app is saved where it stands.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FavoritesContract.CONTENT_URI, new String[]{"screen", "cellX", "cellY", "container", "itemType"},
                "title=?", new String[]{"C16"}, null);
        assertTrue(c.moveToFirst());
        // C16's row: screen 2, cell (0, 0), container -100 and itemType 0, stored exactly once.
        assertArrayEquals(new int[]{2, 0, 0, -100, 0},
                new int[]{c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4)});
        assertEquals(1, c.getCount());
        c.close();
        // 18 rows, one per app, so nothing was stored twice.
        assertEquals(18, count());

        // A row moved behind the launcher's back (no notification) shows where it was saved after a
        // restart; nothing is placed again.
        ContentValues values = new ContentValues();
        // Moves Alpha to container -101 at slot 0; after the restart this puts it in the dock.
        values.put("container", -101);
        values.put("screen", 0);
        values.put("cellX", 0);
        values.put("cellY", 0);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                FavoritesContract.CONTENT_URI_NO_NOTIFICATION, values, "title=?", new String[]{"Alpha"});
        controller.pause().stop().destroy();
        Launcher restarted = TestApps.start().get();
        // A new activity instance, so what follows was read back from storage.
        assertNotSame(launcher, restarted);
        CellLayout dock = restarted.dock.getLayout();
        assertEquals(1, dock.getChildCount());
        assertEquals("Alpha", ((FolderInfo) dock.getChildAt(0)).getIconView().getText().toString());
        // Alpha's old cell on screen 1 is now empty: nothing was moved in to fill it.
        assertNull(titles(restarted.getWorkspace().getScreen(1))[0]);
        assertEquals("C16", titles(restarted.getWorkspace().getScreen(2))[0]);
        // Still 18 rows, so the restart added no new placements.
        assertEquals(18, count());
    }

    /**
     * Counts every favorites row, read through the notifying uri.
     */
    private static int count() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FavoritesContract.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }
}
