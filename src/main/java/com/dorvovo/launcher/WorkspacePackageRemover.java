/*
 * Runnable that clears the items of a set of removed packages from one workspace layout. Each
 * child is checked by the type of its tag: main-action shortcuts by component package, folder
 * contents the same way, content items by the package of the provider their URI resolves to, and
 * app widgets by their provider's package. Model entries are deleted during the scan. Views are
 * removed after it, and the layout is relaid only if any were removed.
 */
package com.dorvovo.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class WorkspacePackageRemover implements Runnable {
    final Workspace workspace;
    final CellLayout layout;
    /**
     * Package name strings; because this is a set, each name matches a given item at most once.
     */
    final HashSet packageNames;
    /**
     * Passed on to the folder editor together with the removed folder contents.
     */
    final ArrayList itemList;
    final PackageManager packageManager;
    final AppWidgetManager appWidgetManager;

    WorkspacePackageRemover(final Workspace workspace, final CellLayout layout, final HashSet packageNames, final ArrayList itemList,
    			final PackageManager packageManager, final AppWidgetManager appWidgetManager) {
        this.workspace = workspace;
        this.layout = layout;
        this.packageNames = packageNames;
        this.itemList = itemList;
        this.packageManager = packageManager;
        this.appWidgetManager = appWidgetManager;
    }

    @Override
    public void run() {
        ArrayList childrenToRemove = new ArrayList();

        CellLayout layout = this.layout;
        int childCount = layout.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = layout.getChildAt(j);
        	Object tag = child.getTag();
        	if(tag instanceof ShortcutInfo) {
        		ShortcutInfo shortcutInfo = (ShortcutInfo)tag;
        		Intent intent = shortcutInfo.intent;
        		ComponentName name = intent.getComponent();
    	        // Shortcuts without ACTION_MAIN or without an explicit component are never matched
    	        // here.
    	        if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
    	        	final Iterator iter = packageNames.iterator();
    	        	while(iter.hasNext()) {
    	        		final String packageName = (String)iter.next();
    	        		if (packageName.equals(name.getPackageName())) {
        	                LauncherModel.deleteItem(workspace.launcher, shortcutInfo);
        	                childrenToRemove.add(child);
        	            }
    	        	}
    	        }
        	}else if(tag instanceof FolderItem && !(tag instanceof ContentItemInfo)) {
        		FolderItem fi = (FolderItem)tag;
        		boolean needRemoveFlag = false;
        		final ArrayList removeItems = new ArrayList(1);
        		final ArrayList infos = fi.items;
        		int contentsCount = infos.size();
        		// Folder entries are cast to ShortcutInfo. Matches go into removeItems and leave
        		// the folder in one removeAll after the loop, which keeps indexes stable while
        		// iterating.
        		for (int k = 0; k < contentsCount; k++) {
        			ShortcutInfo info = (ShortcutInfo) infos.get(k);
        			Intent intent = info.intent;
            		final ComponentName name = intent.getComponent();
                    if (Intent.ACTION_MAIN.equals(intent.getAction()) && name != null) {
                    	final Iterator iter = packageNames.iterator();
                    	while(iter.hasNext()) {
                    		final String packageName = (String)iter.next();
                    		if (packageName.equals(name.getPackageName())) {
	                    		removeItems.add(info);
            	                LauncherModel.deleteItem(workspace.launcher, info);
            	                needRemoveFlag = true;
            	            }
                    	}
                    }
        		}
        		
        		// The folder view stays in the layout even when this empties it.
        		infos.removeAll(removeItems);
        		
        		// The folder's icon is drawn again and the open folder editor, if there is one, is
        		// told about the removed contents.
        		if(needRemoveFlag) {
        			fi.iconView.refreshIcon();
        			FolderEditLayout fel = workspace.launcher.getFolderEditLayout();
        			if(fel != null) {
        				fel.removeItems(itemList, removeItems);
        			}
        		}
        	}else if(tag instanceof ContentItemInfo) {
        		ContentItemInfo info = (ContentItemInfo)tag;
        		Uri uri = info.uri;
        		// A URI authority with no resolvable provider leaves the item in place.
        		ProviderInfo providerInfo = packageManager.resolveContentProvider(uri.getAuthority(), 0);
        		if(providerInfo != null) {
        			final Iterator iter = packageNames.iterator();
                	while(iter.hasNext()) {
                		final String packageName = (String)iter.next();
                		if (packageName.equals(providerInfo.packageName)) {
	                		LauncherModel.deleteItem(workspace.launcher, info);
	                		childrenToRemove.add(child);
            	        }
                	}
        		}
        	}else if(tag instanceof AppWidgetItem) {
        		AppWidgetItem info = (AppWidgetItem)tag;
        		// The widget's provider is found from its id, and when the manager returns no info
        		// the widget is kept.
        		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(info.appWidgetId);
        		if(appWidgetInfo != null) {
        			final Iterator iter = packageNames.iterator();
                	while(iter.hasNext()) {
                		final String packageName = (String)iter.next();
                		// The match uses only the package of the provider component, not its
                		// class.
                		if (packageName.equals(appWidgetInfo.provider.getPackageName())) {
	                		LauncherModel.deleteItem(workspace.launcher, info);
	                		childrenToRemove.add(child);
            	        }
                	}
        		}
        	}
        }

        // Views are removed only after the scan, since removing them mid-loop would shift the
        // remaining child indexes.
        final int cntLen = childrenToRemove.size();
        for (int j = 0; j < cntLen; j++) {
            View child = (View) childrenToRemove.get(j);
            layout.removeView(child);
            if (child instanceof DropTarget)
                workspace.listener.unregisterDropTarget((DropTarget) child);
        }

        // resetPlacement, requestLayout and invalidate run once, and only if a view was removed.
        if (cntLen > 0) {
        	layout.resetPlacement();
        	layout.requestLayout();
        	layout.invalidate();
        }
    }
}
