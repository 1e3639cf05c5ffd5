/*
 * Adds a title, intent and icon to ShortcutItem, which putValues writes to their columns. setTitle
 * keeps label equal to title. getIcon refreshes the icon from the cache on each call unless it is
 * custom, and only a custom icon is written, so the others come back from the cache.
 */
package com.dorvovo.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application (itemType 0) or a shortcut (itemType 1): a title and the intent a tap starts.
 */
class ShortcutInfo extends ShortcutItem {
    CharSequence title;
    Intent intent;
    Bitmap icon;
    /**
     * True when the icon came with the shortcut (stored in the icon column) rather than from the
     * activity the intent resolves to.
     */
    boolean customIcon;

    void setTitle(CharSequence title) {
        this.title = title;
        this.label = title;
    }

    /**
     * With a cache the icon is taken from it, so it follows the application; without one the last
     * icon is returned.
     */
    Bitmap getIcon(IconCache cache) {
        if (cache != null && !customIcon) {
            icon = cache.getIcon(intent);
        }
        return icon;
    }

    @Override
    void putValues(ContentValues values) {
        super.putValues(values);
        values.put("title", title == null ? null : title.toString());
        // Stored as toUri(0), the URI form that Intent.parseUri(…, 0) reads back.
        values.put("intent", intent == null ? null : intent.toUri(0));
        if (customIcon) {
            writeBitmap(values, icon);
        }
    }
}
