package com.dorvovo.launcher;

import java.util.ArrayList;

/**
 * Hands the whole list to bindBatch in a single call when run.
 */
class BatchRunnable implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    BatchRunnable(LauncherModel launchermodel, LoadCallback loadcallback, ArrayList arraylist) {
        model = launchermodel;
        callbacks = loadcallback;
        items = arraylist;
    }

    @Override
    public void run() {
        callbacks.bindBatch(items);
    }
}
