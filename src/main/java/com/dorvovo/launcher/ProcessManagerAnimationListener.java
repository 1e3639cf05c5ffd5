package com.dorvovo.launcher;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to the scrim fade-in used on close; when it ends, the process list is hidden and the live
 * home shows again in place of its picture (the panel holds the home screen and stays).
 */
class ProcessManagerAnimationListener implements Animation.AnimationListener {
    final ProcessManagerView view;
    
    ProcessManagerAnimationListener(ProcessManagerView view) {
        this.view = view;
    }
    
    public void onAnimationEnd(Animation animation) {
        view.showHome();
        view.processesContainer.setVisibility(View.GONE);
    }
    
    public void onAnimationRepeat(Animation animation) {
    }
    
    public void onAnimationStart(Animation animation) {
        // Runs ClearFilterRunnable 100 ms after the animation starts.
        view.postDelayed(new ClearFilterRunnable(this), 100);
    }
}
