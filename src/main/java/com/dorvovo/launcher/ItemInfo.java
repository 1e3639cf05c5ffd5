/*
 * Plain fields holding an item's row, with -1 until set and a default 1 by 1 span. putValues fills
 * a ContentValues with the placement columns, and writeBitmap adds a PNG of a bitmap under icon.
 * Subclasses extend putValues and reset.
 */
package com.dorvovo.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * One row of the favorites table: where an item stands (container -100 desktop, -101 dock, or a
 * folder's id; screen is the CellLayout's index in the Workspace) and what it is (itemType 0 app,
 * 1 shortcut, 2 user folder, 3 live folder, 4 widget).
 */
class ItemInfo {
    /**
     * Stays -1 until set. The id is not among the columns putValues writes.
     */
    long id = -1;
    int itemType;
    long container = -1;
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;

    /**
     * Writes the place and kind of the item; subclasses add their own columns.
     */
    void putValues(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    /**
     * Drops the references to views; the base item holds none.
     */
    void reset() {
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        // A null bitmap adds no icon column at all.
        if (bitmap != null) {
            // The initial capacity is the raw pixel size at four bytes each, for example 4096 for
            // a 32 by 32 icon. The stream grows if it needs more.
            ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
    }
}
