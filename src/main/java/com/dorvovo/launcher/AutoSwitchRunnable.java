/*
 * Each run advances the switcher by one child and reposts itself after that child's delay from
 * childTimes.
 */
package com.dorvovo.launcher;

class AutoSwitchRunnable implements Runnable {
    final ViewAutoSwitcher switcher;

    AutoSwitchRunnable(ViewAutoSwitcher viewautoswitcher) {
        switcher = viewautoswitcher;
    }

    @Override
    public void  run() {
        switcher.showNext();
        // Once flipping is off, the chain stops when the display wraps back to child 0.
        if (!switcher.flipping && switcher.getDisplayedChild() == 0)
            return;
        switcher.postDelayed(switcher.switchRunnable, switcher.childTimes[switcher.getDisplayedChild()]);
    }
}
