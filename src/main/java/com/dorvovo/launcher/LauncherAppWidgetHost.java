/*
 * Supplies the widget host whose created views are always LauncherAppWidgetHostViews, so every
 * widget this launcher hosts gets that view class instead of a plain AppWidgetHostView.
 */
package com.dorvovo.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Makes LauncherAppWidgetHostViews, which give widgets the long press and the delete overlay.
 */
class LauncherAppWidgetHost extends AppWidgetHost {
    LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new LauncherAppWidgetHostView(context);
    }
}
