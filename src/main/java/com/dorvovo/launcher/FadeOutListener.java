/*
 * Only the end callback acts: it applies the view's grayscaleFilter to its iconView, reaching
 * straight into the ProcessManagerView's fields. The start and repeat callbacks are empty.
 */
package com.dorvovo.launcher;

import android.view.animation.Animation;

/**
 * Listens to the scrim fade-out used on open: the scrim image turns grey once it has faded.
 * ProcessManagerAnimationListener clears the filter again on close.
 */
class FadeOutListener implements Animation.AnimationListener {
    final ProcessManagerView view;

    FadeOutListener(ProcessManagerView view) {
        this.view = view;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        view.iconView.setColorFilter(view.grayscaleFilter);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
