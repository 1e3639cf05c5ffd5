/*
 * Checks live folders against a test provider. setUp registers RowsProvider for the ROWS authority
 * and routes AsyncTask work to one background thread. Each test stores a ContentItemInfo row
 * pointing at ROWS, starts the launcher and opens the folder; the folder's refresh runs on that
 * thread. finishRefresh waits for the thread and then idles the main looper so the result reaches
 * the views, which rows collects page by page. The last test checks the layout chosen per
 * displayMode without starting the launcher.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A live folder stored in favorites opens listing its provider's rows; a row's tap starts it. */
@RunWith(RobolectricTestRunner.class)
public class LiveFolderTest {
    private static final Uri ROWS = Uri.parse("content://com.example.rows/items");

    /** The host's live-folder provider: the rows a test sets, each a name and an intent uri. */
    public static class RowsProvider extends TestApps.QueryProvider {
        /**
         * Static so a test can set it before the launcher queries; every query returns all of it,
         * whatever the uri, projection or selection.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are name then intent, matching the order inside each two-element row.
            MatrixCursor c = new MatrixCursor(new String[]{"name", "intent"});
            for (String[] row : rows) {
                c.addRow(row);
            }
            return c;
        }
    }

    /**
     * A single thread, so queued tasks run in order; because finishRefresh shuts it down, it
     * serves only one refresh per test.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(RowsProvider.class, ROWS.getAuthority());
        // AsyncTask work now goes to background, a real thread, which finishRefresh can wait on.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // Stops the thread when a test ended without calling finishRefresh.
        background.shutdownNow();
    }

    /**
     * Stores the live folder on screen 1 at cell (0, 0), so it is the first child of that page.
     */
    private ContentItemInfo storeLiveFolder(int displayMode) {
        ContentItemInfo info = new ContentItemInfo();
        info.label = "Live";
        info.uri = ROWS;
        info.displayMode = displayMode;
        LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), info, -100, 1, 0, 0);
        return info;
    }

    /** Runs the refresh task in the background, then its result on the main thread. */
    private void finishRefresh() throws InterruptedException {
        // shutdown lets queued work finish but refuses new work; awaitTermination waits up to 5
        // seconds, and only then does the main looper deliver the result.
        background.shutdown();
        background.awaitTermination(5, TimeUnit.SECONDS);
        TestApps.idle();
    }

    /** The row views shown in the open folder's pages. */
    private static ArrayList<FolderInfo> rows(LiveFolder folder) {
        ArrayList<FolderInfo> rows = new ArrayList<FolderInfo>();
        for (int i = 0; i < folder.folderContent.getChildCount(); i++) {
            View child = folder.folderContent.getChildAt(i);
            // Only CellLayout children are pages; any other child of folderContent is skipped.
            if (child instanceof CellLayout) {
                for (int j = 0; j < ((CellLayout) child).getChildCount(); j++) {
                    rows.add((FolderInfo) ((CellLayout) child).getChildAt(j));
                }
            }
        }
        return rows;
    }

    @Test
    public void tapOpensRowsAndRowTapStartsItsIntent() throws Exception {
        RowsProvider.rows = new String[][]{{"One", "http://example.com/1"}, {"Two", "http://example.com/2"}};
        // Display mode 1, which the last test shows selects the grid layout.
        storeLiveFolder(1);
        Launcher launcher = TestApps.start().get();
        FolderInfo cell = (FolderInfo) launcher.getWorkspace().getScreen(1).getChildAt(0);
        assertEquals("Live", cell.getIconView().getText().toString());

        cell.getIconView().performClick();
        finishRefresh();

        LiveFolder folder = (LiveFolder) launcher.getFolderEditLayout();
        ArrayList<FolderInfo> rows = rows(folder);
        assertEquals(2, rows.size());
        assertEquals("One", rows.get(0).getIconView().getText().toString());
        assertEquals("Two", rows.get(1).getIconView().getText().toString());
        // Clicking the second row starts an intent whose data is that row's uri.
        rows.get(1).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Uri.parse("http://example.com/2"), started.getData());
    }

    @Test
    public void rowWithoutIntentIsLeftOut() throws Exception {
        // The first row's intent is null.
        RowsProvider.rows = new String[][]{{"Blank", null}, {"Two", "http://example.com/2"}};
        storeLiveFolder(1);
        Launcher launcher = TestApps.start().get();
        ((FolderInfo) launcher.getWorkspace().getScreen(1).getChildAt(0)).getIconView().performClick();
        finishRefresh();

        ArrayList<FolderInfo> rows = rows((LiveFolder) launcher.getFolderEditLayout());
        // Only Two is shown; the row without an intent takes no cell.
        assertEquals(1, rows.size());
        assertEquals("Two", rows.get(0).getIconView().getText().toString());
    }

    @Test
    public void displayModeTwoTakesTheListLayout() {
        ContentItemInfo info = new ContentItemInfo();
        info.displayMode = 2;
        // inflateFor picks the layout from displayMode: 2 gives live_folder_list and 1 gives
        // live_folder_grid.
        assertEquals(R.layout.live_folder_list,
                LiveFolder.inflateFor(RuntimeEnvironment.getApplication(), info).getSourceLayoutResId());
        info.displayMode = 1;
        assertEquals(R.layout.live_folder_grid,
                LiveFolder.inflateFor(RuntimeEnvironment.getApplication(), info).getSourceLayoutResId());
    }
}
