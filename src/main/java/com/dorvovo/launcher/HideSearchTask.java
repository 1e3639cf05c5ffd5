/*
 * When run, this Runnable hides the suggestions of its SearchLayout.
 */
package com.dorvovo.launcher;

class HideSearchTask implements Runnable {
    final SearchLayout layout;

    HideSearchTask(final SearchLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.hideSuggestions();
    }
}
