/*
 * Keeps the launcher's layout in the favorites table and hands it to the bound launcher.
 * startLoader reads every row into item objects, nesting folder members under their folders, or on
 * an empty table places every launchable application into free cells; the result is posted as one
 * batch on the idle queue. As a BroadcastReceiver it places, removes or redraws a package's icons
 * when that package is installed, removed or changed. The static helpers insert, move, rewrite and
 * delete single rows, and the occupancy grid shared by loadOccupied, placeApplications and
 * findEmptyCell is indexed [screen][x][y].
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Loads the favorites and binds them to the launcher, places new applications, and keeps the
 * favorites table in step with package changes. Loading runs on the calling (main) thread; the
 * binds are posted through an IdleTaskQueue, so they run once the launcher is up.
 */
class LauncherModel extends BroadcastReceiver {
    private static final String TAG = "Launcher.Model";

    static final Collator sCollator = Collator.getInstance();

    /**
     * Icon screens are Workspace children 1 to 15 (child 0 is the search page), 4 x 4 cells each.
     */
    static final int FIRST_SCREEN = 1;
    /**
     * Grids sized by SCREEN_COUNT include screen 0, which findEmptyCell never fills, so 15 screens
     * of 16 cells give room for 240 placed icons.
     */
    static final int SCREEN_COUNT = 16;
    static final int CELL_COUNT_X = 4;
    static final int CELL_COUNT_Y = 4;

    private final LauncherApplication app;
    private final IconCache iconCache;
    /**
     * Binds go through this queue rather than straight to the launcher; startLoader and onReceive
     * both post on it.
     */
    private final IdleTaskQueue taskQueue = new IdleTaskQueue();

    LauncherModel(LauncherApplication app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
    }

    /**
     * Called by LauncherApplication.bindLauncher once the launcher is app.launcher, which every
     * bind goes to.
     */
    void initialize(Launcher launcher) {
        startLoader();
    }

    /**
     * Reads every item (placing all applications on the first run, when the table is empty) and
     * posts one bind of them all to the launcher that is bound.
     */
    void startLoader() {
        // Without a bound launcher nothing is read or placed; the load waits until it is called
        // again, as from initialize.
        LoadCallback callbacks = app.launcher;
        if (callbacks == null) {
            return;
        }
        ArrayList items = loadFavorites();
        // An empty table is taken as a first run: all applications are placed on a fresh, all-free
        // grid and saved, so the next load finds them as rows.
        if (items.isEmpty()) {
            items = placeApplications(queryApplications(null), new boolean[SCREEN_COUNT][CELL_COUNT_X][CELL_COUNT_Y]);
        }
        taskQueue.post(new BatchRunnable(this, callbacks, items));
    }

    /**
     * Rows come in _id order. Folder members are held back and attached after the whole scan, so a
     * member read before its folder still finds it; members whose folder row is gone are dropped.
     * Only top-level items are returned.
     */
    private ArrayList loadFavorites() {
        ArrayList items = new ArrayList();
        HashMap<Long, FolderItem> folders = new HashMap<Long, FolderItem>();
        ArrayList<ShortcutInfo> folderContents = new ArrayList<ShortcutInfo>();
        Cursor c = app.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ItemInfo item;
                // Types 0 and 1 become shortcuts, 2 folders, 3 content items and 4 widgets; any
                // other value skips the row.
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                switch (itemType) {
                    case 0:
                    case 1:
                        ShortcutInfo shortcut = new ShortcutInfo();
                        shortcut.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                        try {
                            shortcut.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
                        } catch (URISyntaxException e) {
                            Log.e(TAG, "bad intent in favorites: " + e);
                            // This continue skips the whole row, not just the switch, so an item
                            // with an unparsable intent is left out entirely.
                            continue;
                        }
                        byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
                        if (data != null) {
                            shortcut.icon = BitmapFactory.decodeByteArray(data, 0, data.length);
                            shortcut.customIcon = true;
                        }
                        // Folder previews draw their items' icons without a cache.
                        shortcut.getIcon(iconCache);
                        item = shortcut;
                        break;
                    case 2:
                        FolderItem folder = new FolderItem();
                        folder.label = c.getString(c.getColumnIndexOrThrow("title"));
                        item = folder;
                        break;
                    case 3:
                        ContentItemInfo live = new ContentItemInfo();
                        live.label = c.getString(c.getColumnIndexOrThrow("title"));
                        live.uri = Uri.parse(c.getString(c.getColumnIndexOrThrow("uri")));
                        live.displayMode = c.getInt(c.getColumnIndexOrThrow("displayMode"));
                        byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                        if (icon != null) {
                            live.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                        }
                        item = live;
                        break;
                    case 4:
                        item = new AppWidgetItem(c.getInt(c.getColumnIndexOrThrow("appWidgetId")));
                        break;
                    default:
                        continue;
                }
                // The common position fields are filled for every type after the switch, which is
                // why each case sets only its own data.
                item.itemType = itemType;
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                if (item instanceof FolderItem) {
                    folders.put(item.id, (FolderItem) item);
                }
                // A container of 0 or more is a folder's _id (it is looked up in folders below); a
                // negative container marks a top-level place.
                if (item.container >= 0) {
                    folderContents.add((ShortcutInfo) item);
                } else {
                    items.add(item);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when a column lookup throws.
            c.close();
        }
        for (ShortcutInfo info : folderContents) {
            FolderItem folder = folders.get(info.container);
            if (folder != null) {
                folder.addItem(info);
            }
        }
        return items;
    }

    /**
     * The launchable activities (of one package, or of all when packageName is null), in name
     * order.
     */
    private ArrayList<AppInfo2> queryApplications(String packageName) {
        PackageManager packageManager = app.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A null package leaves the intent unrestricted, so launcher activities of every package
        // are returned.
        mainIntent.setPackage(packageName);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(mainIntent, 0);
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>(infos.size());
        for (ResolveInfo info : infos) {
            apps.add(new AppInfo2(packageManager, info));
        }
        // This order is also the placement order: the first application by name gets the first
        // free cell.
        Collections.sort(apps, new NameComparator());
        return apps;
    }

    /**
     * Puts each application in the first free desktop cell and saves it.
     */
    private ArrayList placeApplications(ArrayList<AppInfo2> apps, boolean[][][] occupied) {
        ArrayList items = new ArrayList();
        int[] cell = new int[2];
        for (AppInfo2 appInfo : apps) {
            // findEmptyCell marks the cell it returns, so the next application gets the next one;
            // once all 240 cells are taken it returns -1 and the rest of the list stays unplaced.
            int screen = findEmptyCell(occupied, cell);
            if (screen < 0) {
                break;
            }
            ShortcutInfo info = appInfo.makeShortcut();
            // -100 is the container loadOccupied counts, so these cells show up as taken in later
            // placements.
            addItemToDatabase(app, info, -100, screen, cell[0], cell[1]);
            info.getIcon(iconCache);
            items.add(info);
        }
        return items;
    }

    /**
     * The desktop cells taken in the favorites table, as [screen][cellX][cellY].
     */
    static boolean[][][] loadOccupied(Context context) {
        boolean[][][] occupied = new boolean[SCREEN_COUNT][CELL_COUNT_X][CELL_COUNT_Y];
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                new String[]{"screen", "cellX", "cellY", "spanX", "spanY"}, "container=?",
                new String[]{"-100"}, null);
        try {
            while (c.moveToNext()) {
                int screen = c.getInt(0);
                // Every cell under the item's span is marked; for example screen 2, cellX 1, cellY
                // 3, spanX 2, spanY 1 marks [2][1][3] and [2][2][3].
                for (int x = c.getInt(1); x < c.getInt(1) + c.getInt(3); x++) {
                    for (int y = c.getInt(2); y < c.getInt(2) + c.getInt(4); y++) {
                        // Cells outside the grid are skipped instead of throwing, so an item lying
                        // partly off the grid marks only its in-grid cells.
                        if (screen >= 0 && screen < SCREEN_COUNT && x >= 0 && x < CELL_COUNT_X
                                && y >= 0 && y < CELL_COUNT_Y) {
                            occupied[screen][x][y] = true;
                        }
                    }
                }
            }
        } finally {
            c.close();
        }
        return occupied;
    }

    /**
     * Finds the first free cell, row by row, screen after screen, and marks it taken. Returns its
     * screen (cell gets x and y), or -1 when every screen is full.
     */
    static int findEmptyCell(boolean[][][] occupied, int[] cell) {
        // Starts at FIRST_SCREEN, so screen 0 is never filled. With y outer and x inner, a screen
        // 1 whose first row is full yields x 0, y 1.
        for (int screen = FIRST_SCREEN; screen < SCREEN_COUNT; screen++) {
            for (int y = 0; y < CELL_COUNT_Y; y++) {
                for (int x = 0; x < CELL_COUNT_X; x++) {
                    if (!occupied[screen][x][y]) {
                        // Marking before returning lets a caller reuse one grid for a run of
                        // placements without handing out a cell twice.
                        occupied[screen][x][y] = true;
                        cell[0] = x;
                        cell[1] = y;
                        return screen;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            // Applications on external storage came or went: they keep their cells, their icons
            // are drawn again.
            String[] packageNames = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            // The null check covers a broadcast that carries no package list.
            for (int i = 0; packageNames != null && i < packageNames.length; i++) {
                redrawPackage(packageNames[i]);
            }
            return;
        }
        if (!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            return;
        }
        // Package broadcasts carry the name as the data URI's scheme-specific part, so
        // package:name gives name.
        String packageName = intent.getData().getSchemeSpecificPart();
        // An update sends REMOVED then ADDED, both replacing: the application stays, its icon
        // changes.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // A replacing removal does nothing here; the ADDED that follows it falls to the last
        // branch and only redraws.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing && app.launcher != null) {
                HashSet<String> packageNames = new HashSet<String>();
                packageNames.add(packageName);
                // With a launcher bound, removal is left to removePackages and the table is not
                // touched here.
                app.launcher.removePackages(packageNames);
            } else if (!replacing) {
                // With no launcher bound, the package's applications and folder entries leave the table.
                String pattern = "#Intent;action=android.intent.action.MAIN;*component=" + packageName + "/*";
                // The * matches any text between the action and the component, so a MAIN intent
                // for any activity of this package matches.
                app.getContentResolver().delete(FavoritesContract.CONTENT_URI_NO_NOTIFICATION, "intent GLOB ?",
                        new String[]{pattern});
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            // New applications go into the cells still free in the saved layout, read fresh from
            // the table rather than from any grid kept in memory.
            ArrayList added = placeApplications(queryApplications(packageName), loadOccupied(app));
            if (app.launcher != null) {
                // Without a bound launcher the rows are still saved and are picked up by the next
                // load.
                taskQueue.post(new ClearingTask(this, app.launcher, added));
            }
        } else {
            // Reached for CHANGED and for a replacing ADDED: the application keeps its cell and
            // only its icon is refreshed.
            redrawPackage(packageName);
        }
    }

    /**
     * The package's icons leave the cache and its cells draw them again.
     */
    private void redrawPackage(String packageName) {
        // Cache entries go first so the redraw that follows cannot pick up the old icons from the
        // cache.
        iconCache.removePackage(packageName);
        if (app.launcher != null) {
            app.launcher.updatePackageIcons(packageName);
        }
    }

    /**
     * Inserts the item at the given place and gives it its row id.
     */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        // The place is set on the item before putValues so the inserted row carries it.
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.putValues(values);
        Uri result = context.getContentResolver().insert(FavoritesContract.CONTENT_URI_NO_NOTIFICATION, values);
        // On a failed insert (null Uri) the item keeps whatever id it had.
        if (result != null) {
            item.id = ContentUris.parseId(result);
        }
    }

    /**
     * Moves the item to the given place and saves it.
     */
    static void updateItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX, int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        updateItem(context, item);
    }

    /**
     * Writes every field of the item to its row.
     */
    static void updateItem(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.putValues(values);
        // The row is addressed by item.id alone, so the item must have been inserted, or loaded,
        // first.
        context.getContentResolver().update(ContentUris.withAppendedId(FavoritesContract.CONTENT_URI_NO_NOTIFICATION, item.id), values, null, null);
    }

    static void deleteItem(Context context, ItemInfo item) {
        // Only the row is deleted; the in-memory item keeps its fields and id.
        context.getContentResolver().delete(ContentUris.withAppendedId(FavoritesContract.CONTENT_URI_NO_NOTIFICATION, item.id), null, null);
    }
}
