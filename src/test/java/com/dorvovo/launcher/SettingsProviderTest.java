/*
 * Exercises the launcher's settings content provider through the ContentResolver, for its
 * favorites and iconcolor tables. app() builds one favorites row, titles() drains a cursor into
 * its titles, and observe() records every URI an observer is told about into changes. Observers
 * are called through a main-looper Handler, so changes fills only after TestApps.idle().
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings provider serves favorites and iconcolor, and tells observers unless notify=false. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    private static final Uri FAVORITES = Uri.parse("content://com.dorvovo.launcher.settings/favorites");
    private static final Uri ICON_COLOR = Uri.parse("content://com.dorvovo.launcher.settings/iconcolor");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Shared by the observers of both tables, so a count covers notices from either.
     */
    private final ArrayList<Uri> changes = new ArrayList<Uri>();

    private void observe(Uri uri) {
        // notifyForDescendants is true, so writes through row URIs under the table also reach the
        // observer.
        resolver.registerContentObserver(uri, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                changes.add(changed);
            }
        });
    }

    private static ContentValues app(String title, int cellX) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The intent is stored in the form Intent.toUri produces.
        values.put("intent", "#Intent;action=android.intent.action.MAIN;component=com.example.x/.Main;end");
        values.put("itemType", 0);
        values.put("container", -100);
        values.put("screen", 1);
        values.put("cellX", cellX);
        values.put("cellY", 3);
        values.put("spanX", 1);
        values.put("spanY", 1);
        return values;
    }

    private static String[] titles(Cursor c) {
        String[] titles = new String[c.getCount()];
        // A new cursor starts before the first row, so moveToNext alone walks every row.
        for (int i = 0; c.moveToNext(); i++) {
            titles[i] = c.getString(c.getColumnIndexOrThrow("title"));
        }
        // Closes the cursor it was given, so callers must not use it afterwards.
        c.close();
        return titles;
    }

    @Test
    public void rowWrittenByOthersShowsOnTheHomeScreen() {
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        int shown = screen.getChildCount();

        // Written through the resolver while the launcher runs, to check that the home screen
        // picks up the new row without a restart.
        resolver.insert(FavoritesContract.CONTENT_URI, app("Xray", 2));
        TestApps.idle();

        // The new cell is expected as the last child of screen 1, at cellX 2 as in the row.
        assertEquals(shown + 1, screen.getChildCount());
        FolderInfo cell = (FolderInfo) screen.getChildAt(screen.getChildCount() - 1);
        assertEquals("Xray", cell.getIconView().getText().toString());
        assertEquals(2, ((CellLayoutParams) cell.getLayoutParams()).cellX);
    }

    @Test
    public void tablesAndRowsWithNotifications() {
        observe(FAVORITES);
        observe(ICON_COLOR);

        Uri row = resolver.insert(FAVORITES, app("One", 0));
        // The returned URI ends in the new row's _id.
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);
        resolver.insert(FAVORITES, app("Two", 1));
        assertEquals("vnd.android.cursor.dir/favorites", resolver.getType(FAVORITES));
        assertEquals("vnd.android.cursor.item/favorites", resolver.getType(row));

        // An id segment narrows to that row, ANDed with the caller's selection.
        assertArrayEquals(new String[]{"One"}, titles(resolver.query(row, null, null, null, null)));
        // Row One's title is not Two, so the id filter and the selection together match nothing.
        assertArrayEquals(new String[0], titles(resolver.query(row, null, "title=?", new String[]{"Two"}, null)));
        ContentValues rename = new ContentValues();
        rename.put("title", "Uno");
        // The row update counts 1 only because row One also has cellX 0.
        assertEquals(1, resolver.update(row, rename, "cellX=?", new String[]{"0"}));
        assertArrayEquals(new String[]{"Uno", "Two"}, titles(resolver.query(FAVORITES, null, null, null, "_id")));

        // notify=false writes reach no observer; the others do.
        TestApps.idle();
        changes.clear();
        Uri quiet = FAVORITES.buildUpon().appendQueryParameter("notify", "false").build();
        resolver.insert(quiet, app("Three", 2));
        // withAppendedId keeps the notify=false query, so this row delete is quiet too.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(quiet, id), null, null));
        TestApps.idle();
        assertTrue(changes.isEmpty());
        assertEquals(1, resolver.delete(FAVORITES, "title=?", new String[]{"Two"}));
        TestApps.idle();
        // One write without notify=false gives exactly one notice.
        assertEquals(1, changes.size());
        assertArrayEquals(new String[]{"Three"}, titles(resolver.query(FAVORITES, null, null, null, null)));

        // iconcolor takes its rows in one go.
        ContentValues a = new ContentValues();
        a.put("name", "a/.A");
        a.put("color", 1);
        ContentValues b = new ContentValues();
        b.put("name", "b/.B");
        b.put("color", 4);
        changes.clear();
        // Two rows in one bulkInsert give a single notice, not one per row.
        assertEquals(2, resolver.bulkInsert(ICON_COLOR, new ContentValues[]{a, b}));
        TestApps.idle();
        assertEquals(1, changes.size());
        Cursor c = resolver.query(ICON_COLOR, new String[]{"color"}, "name=?", new String[]{"b/.B"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(4, c.getInt(0));
        c.close();
    }
}
