/*
 * Wraps a bitmap as a drawable, with no behaviour beyond BitmapDrawable's own.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A live folder's icon drawable.
 */
class BitmapDrawable2 extends BitmapDrawable {
    BitmapDrawable2(Bitmap bitmap) {
        super(bitmap);
    }
}
