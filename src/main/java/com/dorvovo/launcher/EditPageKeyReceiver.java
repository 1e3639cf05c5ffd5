/*
 * Listens for key broadcasts on behalf of an edit page. A home-key action is only logged. An
 * end-call-key action sets the activity's mode to 1 and then finishes editing. The activity is
 * fixed when the receiver is built and is used on each matching broadcast.
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class EditPageKeyReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		
		// A null intent, a null action or any other action string is ignored without error.
		if(intent == null) return;
		String action = intent.getAction();
		if(action != null && action.equals("com.dorvovo.launcher.content.action.HOMEKEY_PRESSED_IN_HOME"))
			Log.d("Launcher.EditPageActivity", "HOMEKEY_PRESSED_IN_HOME  nothing here");
		else
		if(action != null && action.equals("com.dorvovo.launcher.content.action.ENDCALLKEY_PRESSED_IN_HOME")) {
			
			Log.d("Launcher.EditPageActivity", "ENDCALLKEY_PRESSED_IN_HOME");
			activity.setMode(1);
			activity.finishEditing();
		}
	}
	EditPageKeyReceiver(EditPageActivity activity) {
		super();
		this.activity = activity;
	}

	final EditPageActivity activity;
}
