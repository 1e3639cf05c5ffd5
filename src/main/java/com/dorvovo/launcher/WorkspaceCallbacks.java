/*
 * Callback interface with two no-argument hooks, onBegin and onEnd.
 */
package com.dorvovo.launcher;

public interface WorkspaceCallbacks {
	public void onBegin();
	public void onEnd();
}
