/*
 * Forwards a click to the folder item's launcher, asking it to confirm deleting that item, and
 * logs the click first.
 */
package com.dorvovo.launcher;

import android.util.Log;
import android.view.View;

class RemoveAppClickListener implements View.OnClickListener {
    final FolderInfo item;

    RemoveAppClickListener(FolderInfo item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Log.d("Launcher.AppIcon", "xyz onClick() to remove app");
        this.item.launcher.confirmDeleteApp(this.item);
    }
}
