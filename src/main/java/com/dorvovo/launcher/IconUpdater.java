/*
 * When the calendar watcher reports a change, re-reads the calendar shortcut's icon through the
 * launcher's icon cache and sets it as the drawable above its text view's label.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

class IconUpdater implements IconCallback {
    final Launcher launcher;

    @Override
    public void onIconUpdate(CalendarWatcher watcher) {
        ShortcutInfo info = (ShortcutInfo) launcher.calendarItem.getTag();
        Bitmap bm = info.getIcon(launcher.iconCache);
        Drawable d = new BitmapDrawable(bm);
        TextView tv = launcher.calendarItem.getIconView();
        tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    }

    IconUpdater(Launcher l) {
        launcher = l;
    }
}
