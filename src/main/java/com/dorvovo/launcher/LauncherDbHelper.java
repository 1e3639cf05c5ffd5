/*
 * Creates the SQLite file behind the launcher's stored layout: onCreate builds both tables on
 * first open, and any version change rebuilds them empty. The favorites columns are the ones
 * loadFavorites reads back into items.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's database: favorites (every item and where it stands) and iconcolor (the tile
 * IconUtils chose for each component).
 */
class LauncherDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * Raising this number runs onUpgrade on the next open, which discards every stored item and
     * every saved tile color.
     */
    private static final int DATABASE_VERSION = 1;

    LauncherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // appWidgetId defaults to -1, so rows of other types need not set it; itemType decides
        // which of the type-specific columns a row actually uses.
        db.execSQL("CREATE TABLE favorites (" +
                "_id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "intent TEXT," +
                "container INTEGER," +
                "screen INTEGER," +
                "cellX INTEGER," +
                "cellY INTEGER," +
                "spanX INTEGER," +
                "spanY INTEGER," +
                "itemType INTEGER," +
                "appWidgetId INTEGER NOT NULL DEFAULT -1," +
                "icon BLOB," +
                "uri TEXT," +
                "displayMode INTEGER" +
                ");");
        db.execSQL("CREATE TABLE iconcolor (" +
                "_id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "color INTEGER" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favorites");
        db.execSQL("DROP TABLE IF EXISTS iconcolor");
        onCreate(db);
    }
}
