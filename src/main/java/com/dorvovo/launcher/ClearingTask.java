/*
 * Binds a list of items through the callback, then empties that list.
 */
package com.dorvovo.launcher;

import java.util.ArrayList;

class ClearingTask implements Runnable {
    final LauncherModel model;
    final LoadCallback callbacks;
    final ArrayList items;

    ClearingTask(LauncherModel model, LoadCallback callbacks, ArrayList items) {
        this.model = model;
        this.callbacks = callbacks;
        this.items = items;
    }

    @Override
    public void run() {
        callbacks.bindItems(items);
        // The task holds the caller's list reference, so clearing here also empties the list its
        // creator passed in.
        items.clear();
    }
}
