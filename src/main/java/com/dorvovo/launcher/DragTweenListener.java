/*
 * Moves the drag view's window while a tween runs, placing it along the line from its start to its
 * offset position for each value. When the tween ends, the view's update runnable is posted.
 */
package com.dorvovo.launcher;

import android.util.Log;
import android.view.WindowManager;

class DragTweenListener implements TouchListener {
	final DragView dragView;
    

    DragTweenListener(DragView dragview) {
    	dragView = dragview;
    }

    public void onScrollStart() {
        
    }

    public void onScrollEnd() {
        dragView.post(dragView.updateRunnable);
    }

    public void onScroll(float value, float previous) {
        WindowManager.LayoutParams layoutparams = dragView.dragParams;
        // Linear move from start (value 0) to offset (value 1); startX 100, offsetX 300, value 0.5 gives
        // 200.
        layoutparams.x = (int) ((dragView.offsetX - dragView.startX) * value + dragView.startX);
        // Same interpolation as x, from startY toward offsetY.
        layoutparams.y = (int) ((dragView.offsetY - dragView.startY) * value + dragView.startY);
        Log.d("Launcher.DragView", "onTweenValueChanged() x:" + layoutparams.x + " y:" + layoutparams.y + " value:" + value);
        // The changed params have no visible effect until the window manager re-lays out the view
        // with them.
        dragView.mWindowManager.updateViewLayout(dragView, layoutparams);
    }
}
