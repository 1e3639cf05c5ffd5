/*
 * Captures a resolved launcher activity as its title, its component and a ready launch Intent.
 * makeShortcut then hands that same Intent object to a new ShortcutInfo.
 */
package com.dorvovo.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * One launchable activity as PackageManager lists it.
 */
class AppInfo2 {
    CharSequence title;
    ComponentName component;
    Intent intent;

    AppInfo2(PackageManager packageManager, ResolveInfo info) {
        component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        title = info.loadLabel(packageManager);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        // setFlags replaces any earlier flags; the launched task is reset to its root activity
        // when it is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    ShortcutInfo makeShortcut() {
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 0;
        info.setTitle(title);
        info.intent = intent;
        return info;
    }
}
