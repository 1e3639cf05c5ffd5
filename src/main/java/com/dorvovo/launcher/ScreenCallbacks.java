/*
 * Hooks a screen implements to start, stop and reset.
 */
package com.dorvovo.launcher;

public interface ScreenCallbacks
    {
    public abstract void onStart();

    public abstract void onStop();
    
    public abstract void onReset();
}
