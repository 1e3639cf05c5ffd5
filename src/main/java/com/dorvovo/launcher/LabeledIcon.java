/*
 * Holds a label, an optional icon and a priority, resolved from resource ids once at construction
 * and tied to an ActionListAdapter.
 */
package com.dorvovo.launcher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class LabeledIcon {

	public final Drawable icon;
	public final int priority;
	public final CharSequence text;
	final ActionListAdapter adapter;
	
	public LabeledIcon(ActionListAdapter adapter, Resources resources, int textId, int iconId, int priority) {
	    this.adapter = adapter;
	    text = resources.getString(textId);
	    // An icon id of -1 means no icon, which leaves icon null.
	    if(iconId != -1) {
	    	icon = resources.getDrawable(iconId);
	    } else {
	    	icon = null;
	    }
	    this.priority = priority;
	}
}
