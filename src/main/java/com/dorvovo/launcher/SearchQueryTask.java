/*
 * When run, searches its SearchLayout with the layout's query as read at that moment.
 */
package com.dorvovo.launcher;

class SearchQueryTask implements Runnable {
    final SearchLayout layout;

    SearchQueryTask(final SearchLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.search(layout.getQuery());
    }
}
