/*
 * Keeps the folder's shortcuts in memory in items and links to its FolderIcon, so removals redraw
 * the preview. The row itself is written by the parent's putValues plus a title column.
 */
package com.dorvovo.launcher;

import android.content.ContentValues;
import android.view.View;

import java.util.ArrayList;

/**
 * A user folder (itemType 2): its label is the title, its shortcuts are stored with the folder's
 * id as their container.
 */
class FolderItem extends ShortcutItem {
    final ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();
    /**
     * Null until a view is made for the folder; removeItem checks for that.
     */
    FolderIcon iconView;

    FolderItem() {
        itemType = 2;
        // The folder a folder stands for is itself; the open folder reads its icon through it.
        folder = this;
    }

    void addItem(ShortcutInfo item) {
        items.add(item);
    }

    /**
     * The icon previews the items, so it is drawn again without the one that left.
     */
    void removeItem(ShortcutInfo item) {
        items.remove(item);
        if (iconView != null) {
            iconView.refreshIcon();
        }
    }

    View getIconView() {
        return iconView;
    }

    @Override
    void putValues(ContentValues values) {
        super.putValues(values);
        // A null label is stored as a null title.
        values.put("title", label == null ? null : label.toString());
    }
}
