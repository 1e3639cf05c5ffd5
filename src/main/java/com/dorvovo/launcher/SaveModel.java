/*
 * Changed views collect in a set shared with an ItemSaveTask, so a view queued twice is saved
 * once. save removes any pending copy of the task before posting it, so several calls give one
 * pass. The Handler belongs to the looper of the thread that builds this object.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Launcher.screenManager: views whose cell changed are queued by updateItem, and save writes each
 * queued view's place on the main thread (ItemSaveTask).
 */
class SaveModel {
    final Context mContext;
    private final Set<View> pendingViews = new HashSet<View>();
    private final ItemSaveTask saveTask = new ItemSaveTask(this);
    private final Handler handler = new Handler();

    SaveModel(Context context) {
        mContext = context;
        saveTask.setPendingViews(pendingViews);
    }

    void updateItem(View view) {
        synchronized (pendingViews) {
            pendingViews.add(view);
        }
    }

    void save() {
        handler.removeCallbacks(saveTask);
        handler.post(saveTask);
    }
}
