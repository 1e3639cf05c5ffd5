/*
 * Binder callback for a package data or cache removal request, keeping the launcher that created
 * it.
 */
package com.dorvovo.launcher;

import android.content.pm.IPackageDataObserver;

class CacheClearObserver extends IPackageDataObserver.Stub {
    final Launcher launcher;

    CacheClearObserver(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
    }
}
