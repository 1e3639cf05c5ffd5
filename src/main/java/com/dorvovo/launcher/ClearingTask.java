package com.dorvovo.launcher;

import java.util.ArrayList;

/**
 * Binds the items, then empties the same list.
 */
class ClearingTask implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    ClearingTask(LauncherModel launchermodel, LoadCallback loadcallback, ArrayList arraylist) {
        model = launchermodel;
        callbacks = loadcallback;
        items = arraylist;
    }

    @Override
    public void run() {
        callbacks.bindItems(items);
        // Empties the list after bindItems returns, so a callback that keeps this list later finds
        // it empty.
        items.clear();
    }
}
