/*
 * Static helpers shared by the tests. install and installWidget put activities and widget
 * providers into Robolectric's shadow PackageManager and AppWidgetManager. start builds the
 * Launcher through its full startup with the HOME intent, and idle and run drive the main looper
 * afterwards. QueryProvider gives read-only providers write methods that do nothing.
 */
package com.dorvovo.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared test setup: launchable apps in the package manager, and the Launcher started as HOME starts it. */
final class TestApps {
    private TestApps() {
    }

    /** Makes an activity that answers MAIN/LAUNCHER, labelled label. */
    static ComponentName install(String packageName, String className, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName component = new ComponentName(packageName, className);
        // A component already present is reused, so installing it again only relabels it.
        ActivityInfo info = shadowOf(pm).addActivityIfNotPresent(component);
        // A plain label, so no resource lookup is needed to show it.
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** Starts the Launcher from the HOME intent and runs what it posted. */
    static ActivityController<Launcher> start() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() runs create, start, postCreate, resume and visible, so the activity has a window
        // when it returns.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        idle();
        return controller;
    }

    /** Installs a widget provider of the given minimum size (pixels) and lets the launcher bind it. */
    static void installWidget(ComponentName provider, int minWidth, int minHeight) {
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = provider;
        info.minWidth = minWidth;
        info.minHeight = minHeight;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = provider.getPackageName();
        info.providerInfo.name = provider.getClassName();
        info.providerInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = provider.getPackageName();
        android.appwidget.AppWidgetManager manager =
                android.appwidget.AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(manager).addInstalledProvider(info);
        // Allowing binds lets bindAppWidgetIdIfAllowed succeed in the tests.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
    }

    static void idle() {
        // Runs every task due now, including ones they post in turn, so an endless animation keeps
        // it from returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms of clock time, task by task: idle() never ends while icons wobble. */
    static void run(long ms) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The end is fixed once on the paused clock; each runOneTask moves the clock to its task's
        // time and so toward the end.
        long end = android.os.SystemClock.uptimeMillis() + ms;
        while (android.os.SystemClock.uptimeMillis() < end) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            // Zero means nothing is scheduled; then, or if the next task lies past the end, the
            // clock is moved the rest of the way and the loop stops. With ms 600 and tasks at +200
            // and +800, the first runs, then the looper idles 400 ms and returns.
            if (next == 0 || next > end) {
                looper.idleFor(java.time.Duration.ofMillis(end - android.os.SystemClock.uptimeMillis()));
                return;
            }
            looper.runOneTask();
        }
    }

    /** A provider that only answers queries, as the host's stand-in for another app's provider. */
    abstract static class QueryProvider extends ContentProvider {
        /**
         * Writes do nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
