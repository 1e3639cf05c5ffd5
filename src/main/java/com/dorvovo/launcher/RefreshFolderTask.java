/*
 * Runs the query in doInBackground, then adds the results through folder.addShortcut in
 * onPostExecute on the main thread, in cursor order. Only the first ContentItemInfo's uri is read,
 * so execute needs at least one.
 */
package com.dorvovo.launcher;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Reads a live folder's rows from its content provider and shows one shortcut per row (name,
 * intent) in the open folder.
 */
class RefreshFolderTask extends AsyncTask<ContentItemInfo, Void, ArrayList<ShortcutInfo>> {
    final LiveFolder folder;

    RefreshFolderTask(LiveFolder folder) {
        this.folder = folder;
    }

    @Override
    protected ArrayList<ShortcutInfo> doInBackground(ContentItemInfo... infos) {
        ArrayList<ShortcutInfo> rows = new ArrayList<ShortcutInfo>();
        Cursor cursor = folder.getContext().getContentResolver().query(infos[0].uri,
                new String[]{"name", "intent"}, null, null, null);
        // A null cursor leaves the list empty, so nothing is added to the folder.
        if (cursor == null) {
            return rows;
        }
        try {
            while (cursor.moveToNext()) {
                // A row without an intent has nothing for a tap to start: it is left out.
                if (cursor.isNull(1)) {
                    continue;
                }
                // Columns follow the projection: 0 is name and 1 is intent.
                ShortcutInfo info = new ShortcutInfo();
                info.itemType = 1;
                info.setTitle(cursor.getString(0));
                try {
                    // A row whose intent string does not parse is skipped the same way, and the
                    // other rows are kept.
                    info.intent = Intent.parseUri(cursor.getString(1), 0);
                } catch (URISyntaxException e) {
                    continue;
                }
                rows.add(info);
            }
        } finally {
            // Closed in finally, so an exception from a row still releases the cursor.
            cursor.close();
        }
        return rows;
    }

    @Override
    protected void onPostExecute(ArrayList<ShortcutInfo> rows) {
        for (ShortcutInfo info : rows) {
            folder.addShortcut(info);
        }
    }
}
