/*
 * When run, removes any color filter from the icon view of the listener's view.
 */
package com.dorvovo.launcher;

class ClearFilterRunnable implements Runnable {

    final ProcessManagerAnimationListener listener;

    ClearFilterRunnable(ProcessManagerAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.view.iconView.setColorFilter(null);
    }
}
