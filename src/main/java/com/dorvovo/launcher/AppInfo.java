/*
 * Plain holder for an app's icon bitmap, title and thumbnail bitmap.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;

class AppInfo {
    public Bitmap icon;
    public String title;
    public Bitmap thumbnail;
}
