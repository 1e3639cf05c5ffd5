/*
 * Adds the live folder's source uri, display mode and icon to a folder item, and writes them to
 * ContentValues after the folder's own values.
 */
package com.dorvovo.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A live folder (itemType 3): its rows come from the content provider at uri.
 */
class ContentItemInfo extends FolderItem {
    Uri uri;
    int displayMode;
    Bitmap icon;

    ContentItemInfo() {
        itemType = 3;
    }

    /**
     * A live folder's icon shows no items: nothing to redraw.
     */
    @Override
    void removeItem(ShortcutInfo item) {
        items.remove(item);
    }

    @Override
    void putValues(ContentValues values) {
        super.putValues(values);
        // A null uri is stored as a null value, not as the text of a null reference.
        values.put("uri", uri == null ? null : uri.toString());
        values.put("displayMode", displayMode);
        writeBitmap(values, icon);
    }
}
