/*
 * Orders apps by title using the model's shared sCollator. Any argument that is not an AppInfo2
 * fails the cast.
 */
package com.dorvovo.launcher;

import java.util.Comparator;

final class NameComparator implements Comparator {

    public final int compareNames(AppInfo2 a, AppInfo2 b) {
        return LauncherModel.sCollator.compare(a.title.toString(), b.title.toString());
    }

    public int compare(Object a, Object b) {
        return compareNames((AppInfo2) a, (AppInfo2) b);
    }
}
