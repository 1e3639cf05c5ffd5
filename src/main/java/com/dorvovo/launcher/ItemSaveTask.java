/*
 * Writes each pending view's container, screen and cell position to the database, then empties the
 * set; setPendingViews must be called before run.
 */
package com.dorvovo.launcher;

import android.view.View;

import java.util.Set;

class ItemSaveTask implements Runnable {
    final SaveModel owner;
    Set pendingViews = null;

    ItemSaveTask(SaveModel owner) {
        this.owner = owner;
    }

    public void setPendingViews(Set views) {
        this.pendingViews = views;
    }

    @Override
    public void run() {
        // Locks the set itself, so code adding views under the same lock cannot change it during
        // the write pass.
        synchronized (this.pendingViews) {
            for (View view : (Set<View>) this.pendingViews) {
                ItemInfo item = (ItemInfo) view.getTag();
                CellLayoutParams cellLp = (CellLayoutParams) view.getLayoutParams();
                LauncherModel.updateItemInDatabase(this.owner.mContext, item, item.container, item.screen, cellLp.cellX, cellLp.cellY);
            }
            this.pendingViews.clear();
        }
    }
}
