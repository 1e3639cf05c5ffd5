package com.dorvovo.launcher;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;

import dalvik.system.VMRuntime;

/**
 * Extension of the Application class that makes it possible to do all the initialization
 * required for the launcher.
 */
public class LauncherApplication extends Application {

    public Launcher launcher;

    public IconCache iconCache;

    public LauncherModel model;

    // Observes changes to the favorites table in the database.
    private final ContentObserver favoritesObserver = new FavoritesObserver(this, new Handler());

    /**
     * Must run after onCreate, which creates the model.
     */
    LauncherModel bindLauncher(Launcher launcher) {

        this.launcher = launcher;
        this.model.initialize(launcher);

        return this.model;
    }

    IconCache getIconCache() {
        return iconCache;
    }

    @Override
    public void onCreate() {
        // set the default vm minimumHeapSize
        VMRuntime.getRuntime().setMinimumHeapSize(
                4 * (1024 * 1024));
        super.onCreate();
        this.iconCache = new IconCache(this);
        this.model = new LauncherModel(this, this.iconCache);

        // add ACTION_PACKAGE_ADDED, ACTION_PACKAGE_REMOVED, ACTION_PACKAGE_CHANGED.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        registerReceiver(this.model, filter);

        // external storage changes, such as an SD card being mounted.
        IntentFilter externalStorageFilter = new IntentFilter();
        externalStorageFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        externalStorageFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);

        registerReceiver(this.model, externalStorageFilter);

        // boot completed
        IntentFilter bootFilter = new IntentFilter();
        bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(this.model, bootFilter);

        // register a content observer to watch any changes to the favorites table in the database.
        ContentResolver resolver = getContentResolver();
        // true means changes to any URI under CONTENT_URI are reported too.
        resolver.registerContentObserver(FavoritesContract.CONTENT_URI, true, this.favoritesObserver);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A single unregister removes all three filter registrations of the model.
        unregisterReceiver(this.model);
        getContentResolver().unregisterContentObserver(this.favoritesObserver);
    }
}
