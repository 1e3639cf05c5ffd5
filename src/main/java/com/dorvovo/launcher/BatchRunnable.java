/*
 * Holds a list of items so that running the task later passes that same list to the callback's
 * bindBatch.
 */
package com.dorvovo.launcher;

import java.util.ArrayList;

class BatchRunnable implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    BatchRunnable(LauncherModel model, LoadCallback callbacks, ArrayList items) {
        this.model = model;
        this.callbacks = callbacks;
        this.items = items;
    }

    @Override
    public void run() {
        callbacks.bindBatch(items);
    }
}
