/*
 * Package manager callback: any return code, failure included, finishes the DeleteApp activity it
 * was built with.
 */
package com.dorvovo.launcher;

import android.content.pm.IPackageDeleteObserver;

/**
 * Closes the DeleteApp dialog once the package is gone.
 */
class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
    final DeleteApp activity;

    PackageDeleteObserver(DeleteApp activity) {
        this.activity = activity;
    }

    @Override
    public void packageDeleted(String packageName, int returnCode) {
        activity.finish();
    }
}
