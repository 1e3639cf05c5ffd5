/*
 * Exposes a SQLite database through the ContentProvider interface, taking each request's table,
 * selection and arguments from a ContentUriParts built from the URI. onCreate must run first,
 * since every other operation uses the helper it creates. Writes notify observers of the URI
 * unless its notify query parameter holds something other than "true", and query cursors register
 * for those notifications.
 */
package com.dorvovo.launcher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherProvider extends ContentProvider {
    
    static final Uri appWidgetResetUri = Uri.parse(
            "content://com.dorvovo.launcher.settings/appWidgetReset");
    
    /**
     * Build a query string that will match any row with columnName
     * equal to one of the given values.
     * 
     * @param columnName The name of the column to match
     * @param values The values to match
     * @return The built query string
     */
    static String buildOrClause(String columnName, int[] values) {
        // Values are appended last to first; e.g. column "_id" with {3, 7} yields "_id=7 OR
        // _id=3", and an empty array yields an empty string.
        StringBuilder selectWhere = new StringBuilder();
        for (int i=values.length-1; i>=0; i--) {
            selectWhere.append(columnName);
            selectWhere.append("=");
            selectWhere.append(values[i]);
            if (i > 0) {
                selectWhere.append(" OR ");
            }
        }
        return selectWhere.toString();
    }
    private SQLiteOpenHelper dbHelper;
    
    private void notifyUriChanged(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        // A missing parameter counts as true; any other value, such as "false", suppresses the
        // notification.
        if (notify == null || "true".equals(notify)) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        ContentUriParts uriParts = new ContentUriParts(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All inserts share one transaction: if any fails, the early return skips
        // setTransactionSuccessful, so endTransaction rolls back every row and no notification is
        // sent.
        db.beginTransaction();
        try {
            int len = values.length;
            for (int i = 0; i < len; ++i) {
                long ret = db.insert(uriParts.pathName, null, values[i]);
                if (ret < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyUriChanged(uri);
        // An empty array commits nothing, still notifies, and returns 0.
        return values.length;
    }
    
    /**
     * Deletes the matched rows
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        ContentUriParts uriParts = new ContentUriParts(uri, where, whereArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.delete(uriParts.pathName, uriParts.selection, uriParts.args);
        // Observers are notified only when rows were actually removed.
        if (ret > 0) {
            notifyUriChanged(uri);
        }
        return ret;
    }
    
    @Override
    public String getType(Uri uri) {
        ContentUriParts uriParts = new ContentUriParts(uri, null, null);
        // With no caller selection passed in, a non-empty selection can only come from the URI,
        // which marks a single-item type.
        if (TextUtils.isEmpty(uriParts.selection)) {
            return "vnd.android.cursor.dir/" + uriParts.pathName;
        } else {
            return "vnd.android.cursor.item/" + uriParts.pathName;
        }
    }
    
    /**
     * Inserts a new row
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentUriParts uriParts = new ContentUriParts(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(uriParts.pathName, null, initialValues);
        // A failed insert returns -1, giving null here with no notification.
        if (rowId <= 0) return null;
        
        Uri result = ContentUris.withAppendedId(uri, rowId);
        // The notification names the new row's URI, not the URI passed in.
        notifyUriChanged(result);
        return result;
    }
    
    /**
     * Creates a SQLite open helper
     */
    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; that happens on the first
        // getWritableDatabase call.
        dbHelper = new LauncherDbHelper(this.getContext());
        return true;
    }
    
    /**
     * Queries the database
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
            String sortOrder) {
    
        ContentUriParts uriParts = new ContentUriParts(uri, where, whereArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uriParts.pathName);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = qb.query(db, projection, uriParts.selection, uriParts.args,
                null, null, sortOrder);
        // notifyChange on this URI, as the write methods send, then reaches the cursor's
        // observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        ContentUriParts uriParts = new ContentUriParts(uri, where, whereArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int ret = db.update(uriParts.pathName, values, uriParts.selection, uriParts.args);
        if (ret > 0) {
            notifyUriChanged(uri);
        }
        return ret;
    }
}
