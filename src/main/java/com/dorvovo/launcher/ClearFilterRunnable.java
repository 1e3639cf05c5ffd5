package com.dorvovo.launcher;

/**
 * Clears the color filter from the icon of the view the listener holds.
 */
class ClearFilterRunnable implements Runnable {

    final ProcessManagerAnimationListener activity;

    ClearFilterRunnable(ProcessManagerAnimationListener processmanageranimationlistener) {
        activity = processmanageranimationlistener;
    }

    @Override
    public void run() {
        activity.view.iconView.setColorFilter(null);
    }
}
