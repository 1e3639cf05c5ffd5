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
        // Posts the update so the drag layer hears of it after the tween.
        dragView.post(dragView.updateRunnable);
    }

    public void onScroll(float f, float v1) {
        WindowManager.LayoutParams layoutparams = dragView.dragParams;
        // Linear move from start (f = 0) to offset (f = 1); startX 100, offsetX 300, f 0.5 gives
        // 200.
        layoutparams.x = (int)((float)(dragView.offsetX - dragView.startX) * f + (float)dragView.startX);
        layoutparams.y = (int)((float)(dragView.offsetY - dragView.startY) * f + (float)dragView.startY);
        Log.d("Launcher.DragView", (new StringBuilder()).append("onTweenValueChanged() x:").append(layoutparams.x).append(" y:").append(layoutparams.y).append(" value:").append(f).toString());
        dragView.mWindowManager.updateViewLayout(dragView, layoutparams);
    }
}
