/*
 * Maps each ComponentName to its finished bitmap under the object's lock, so getIcon and
 * removePackage can be called from different threads. On a miss, getIcon resolves the intent
 * through the PackageManager and first asks IconUtils for a bitmap by class name. If that gives
 * none, it draws the resolved drawable, then caches the result. Intents without a component are
 * never cached and are drawn again on each call.
 */
package com.dorvovo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One icon bitmap per component, drawn once: IconUtils' replacement for the components in its
 * table, else the activity's own icon on a tile.
 */
class IconCache {
    private final Context context;
    private final PackageManager packageManager;
    private final HashMap<ComponentName, Bitmap> icons = new HashMap<ComponentName, Bitmap>();

    IconCache(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * The calendar's icon shows today's date, so it is drawn again on every call.
     */
    synchronized Bitmap getIcon(Intent intent) {
        ComponentName component = intent.getComponent();
        Bitmap icon = component == null ? null : icons.get(component);
        // A cached calendar icon is ignored, so it is rebuilt and stored again on every call.
        if (icon == null || CalendarWatcher.CALENDAR_CLASS.equals(component.getClassName())) {
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            // An intent that no activity resolves still gets the package manager's default icon,
            // so the steps below always have a drawable.
            Drawable drawable = info == null ? packageManager.getDefaultActivityIcon() : info.loadIcon(packageManager);
            if (component != null) {
                icon = IconUtils.getIconBitmap(context, component.getClassName(), drawable);
            }
            // Reached when IconUtils has no replacement or there is no component. The flattened
            // component name, or null, is passed on.
            if (icon == null) {
                icon = IconUtils.createIconBitmap(drawable, context,
                        component == null ? null : component.flattenToString());
            }
            if (component != null) {
                icons.put(component, icon);
            }
        }
        return icon;
    }

    /**
     * Forgets the icons of a package, so they are drawn again from its new resources.
     */
    synchronized void removePackage(String packageName) {
        // Removal goes through the iterator, because removing from the key set inside a for-each
        // loop would throw ConcurrentModificationException.
        for (Iterator<ComponentName> i = icons.keySet().iterator(); i.hasNext(); ) {
            if (packageName.equals(i.next().getPackageName())) {
                i.remove();
            }
        }
    }
}
