/*
 * Runnable that removes from one layout every shortcut whose view intent equals a given shortcut's
 * intent. Matching items are deleted from the model during the scan. Their views are removed
 * afterwards and unregistered as drop targets, and the layout is relaid only when something was
 * removed.
 */
package com.dorvovo.launcher;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class ViewIntentRemover implements Runnable {
    final Workspace workspace;
    final CellLayout layout;
    final ShortcutInfo itemInfo;

    ViewIntentRemover(Workspace workspace, CellLayout layout, ShortcutInfo itemInfo) {
        this.workspace = workspace;
        this.layout = layout;
        this.itemInfo = itemInfo;
    }

    @Override
    public void run() {
        ArrayList childrenToRemove = new ArrayList();

        Launcher launcher = workspace.launcher;
        CellLayout layout = this.layout;
        int childCount = layout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = layout.getChildAt(j);
        	Object tag = child.getTag();
        	if(tag instanceof ShortcutInfo) {
        		ShortcutInfo shortcutInfo = (ShortcutInfo)tag;
        		Intent intent = shortcutInfo.intent;
    	        // Only ACTION_VIEW shortcuts are checked, and two intents match when their
    	        // intent-scheme URI strings are equal.
    	        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.toUri(Intent.URI_INTENT_SCHEME).equals(itemInfo.intent.toUri(Intent.URI_INTENT_SCHEME))) {
	                LauncherModel.deleteItem(launcher, shortcutInfo);
	                childrenToRemove.add(child);
	            }
        	}
        }

        // Removal waits until the scan ends, so that removing views does not shift the child
        // indexes being walked.
        final int cntLen = childrenToRemove.size();
        for (int j = 0; j < cntLen; j++) {
            View child = (View) childrenToRemove.get(j);
            layout.removeView(child);
            if (child instanceof DropTarget)
            	workspace.listener.unregisterDropTarget((DropTarget) child);
        }
        
        if (cntLen > 0) {
        	layout.resetPlacement();
        	layout.requestLayout();
        	layout.invalidate();
        }
    }
}
