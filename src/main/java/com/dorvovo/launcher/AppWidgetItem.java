/*
 * Records a placed widget as an item, keeping its widget id and, while one exists, its host view;
 * putValues adds the id to the base fields, and reset drops only the view.
 */
package com.dorvovo.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.ContentValues;

/***
 * 用于记录小插件的ItemInfo
 */
class AppWidgetItem extends ItemInfo {
    int appWidgetId;
    AppWidgetHostView hostView = null;

	@Override
	public String toString() {
		return "AppWidget(id=" + appWidgetId + ")";
	}
	
    AppWidgetItem(int id) {
        itemType = 4;
        appWidgetId = id;
    }

    @Override
	void putValues(ContentValues values) {

		super.putValues(values);
		values.put("appWidgetId", appWidgetId);
	}
    
    @Override void reset() {
        super.reset();
        // Only the view is released; appWidgetId keeps its value after reset.
        hostView = null;
    }
}
