/*
 * Every change notification, whether selfChange or not, restarts the application model's loader on
 * the handler given to the constructor. The model is read through the app each time.
 */
package com.dorvovo.launcher;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the model when others change the favorites table (an installed shortcut, for example).
 */
class FavoritesObserver extends ContentObserver {
    final LauncherApplication app;

    FavoritesObserver(LauncherApplication app, Handler handler) {
        super(handler);
        this.app = app;
    }

    @Override
    public void onChange(boolean selfChange) {
        app.model.startLoader();
    }
}
