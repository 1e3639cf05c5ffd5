package com.dorvovo.launcher;

import java.util.Comparator;

final class NameComparator implements Comparator {

    /**
     * Orders by title through the shared collator; a null title throws.
     */
    public final int compareNames(AppInfo2 appinfo2, AppInfo2 appinfo2_1) {
        return LauncherModel.sCollator.compare(appinfo2.title.toString(), appinfo2_1.title.toString());
    }

    /**
     * Anything other than AppInfo2 throws ClassCastException.
     */
    public int compare(Object obj, Object obj1) {
        return compareNames((AppInfo2) obj, (AppInfo2) obj1);
    }
}
