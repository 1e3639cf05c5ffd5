package com.dorvovo.launcher;

import java.util.ArrayList;

/**
 * Binds the items and leaves the list as it is.
 */
class UpdateTask implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    UpdateTask(LauncherModel launchermodel, LoadCallback loadcallback, ArrayList arraylist) {
        model = launchermodel;
        callbacks = loadcallback;
        items = arraylist;
    }

    @Override
    public void run() {
        callbacks.bindItems(items);
    }
}
