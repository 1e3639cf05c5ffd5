/*
 * Scroll listener for the search list that hides the input method on every scroll state change.
 */
package com.dorvovo.launcher;

import android.widget.AbsListView;

class SearchScrollListener implements AbsListView.OnScrollListener {
    final SearchLayout searchLayout;

    SearchScrollListener(SearchLayout layout) {
        this.searchLayout = layout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        searchLayout.hideInputMethod();
    }

    /**
     * Position updates during a scroll are ignored.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
