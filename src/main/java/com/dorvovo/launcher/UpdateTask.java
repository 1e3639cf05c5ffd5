/*
 * Passes its item list to the callback's bindItems when run and leaves the list unchanged, unlike
 * ClearingTask.
 */
package com.dorvovo.launcher;

import java.util.ArrayList;

class UpdateTask implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    UpdateTask(LauncherModel model, LoadCallback callbacks, ArrayList items) {
        this.model = model;
        this.callbacks = callbacks;
        this.items = items;
    }

    @Override
    public void run() {
        callbacks.bindItems(items);
    }
}
