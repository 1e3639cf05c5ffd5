/*
 * Set the children first, then run once. run reads the first view and clears the list, so a
 * repeated run does nothing. It stores a new folder at the app's container, screen and cell, and
 * files the app's row under the folder's id. It then swaps the app's view for a one-cell folder
 * view at the same cell.
 */
package com.dorvovo.launcher;

import android.view.View;

import java.util.List;

/**
 * Runs when a dragged app has been held over the centre of another app: that app becomes a new
 * folder holding it, saved in its cell, so the drop lands on the folder.
 */
class ReorderRunnable implements Runnable {
    final CellLayout layout;
    private List children;

    ReorderRunnable(CellLayout layout) {
        this.layout = layout;
    }

    /** children: the views under the dragged one; the first is the app to turn into a folder. */
    void setChildren(List children) {
        this.children = children;
    }

    @Override
    public void run() {
        if (children == null || children.isEmpty()) {
            return;
        }
        View target = (View) children.get(0);
        children = null;
        // The view may have been removed or retagged since it was queued; in that case nothing
        // changes.
        if (!(target.getTag() instanceof ShortcutInfo) || target.getParent() != layout) {
            return;
        }
        Launcher launcher = layout.launcher;
        ShortcutInfo app = (ShortcutInfo) target.getTag();
        CellLayoutParams lp = (CellLayoutParams) target.getLayoutParams();

        FolderItem folder = new FolderItem();
        LauncherModel.addItemToDatabase(launcher, folder, app.container, app.screen, lp.cellX, lp.cellY);
        // Comes after the folder is stored, since it reads folder.id.
        LauncherModel.updateItemInDatabase(launcher, app, folder.id, 0, 0, 0);
        folder.addItem(app);

        FolderInfo folderView = launcher.createFolderView(folder);
        folderView.setLayoutParams(new CellLayoutParams(lp.cellX, lp.cellY, 1, 1));
        layout.removeView(target);
        layout.addView(folderView);
        if (layout.inEditMode) {
            layout.startWobble(folderView);
        }
    }
}
