/*
 * Runnable that, with a non-null host, takes one app widget off the workspace: it unbinds the
 * widget, deletes its widget id and stored item, then removes its view.
 */
package com.dorvovo.launcher;

class AppWidgetRemover implements Runnable {
    final Workspace workspace;
    final LauncherAppWidgetHost host;
    final AppWidgetItem widgetInfo;

    AppWidgetRemover(final Workspace workspace, final LauncherAppWidgetHost host, final AppWidgetItem widgetInfo) {
        this.workspace = workspace;
        this.host = host;
        this.widgetInfo = widgetInfo;
    }

    @Override
    public void run() {
		if (host != null) {
            workspace.launcher.unbindAppWidget(widgetInfo);
            host.deleteAppWidgetId(widgetInfo.appWidgetId);
        	LauncherModel.deleteItem(workspace.launcher, widgetInfo);
        	// The view is removed from the current screen's layout only, and hostView is cleared
        	// afterwards.
        	CellLayout layout = (CellLayout)workspace.getChildAt(workspace.currentScreen);
        	layout.removeView(widgetInfo.hostView);
            widgetInfo.hostView = null;
        }
    }
}
