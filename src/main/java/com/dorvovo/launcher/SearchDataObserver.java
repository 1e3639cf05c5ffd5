/*
 * Data set observer that asks the search layout to refresh its results each time the observed data
 * changes.
 */
package com.dorvovo.launcher;

import android.database.DataSetObserver;

class SearchDataObserver extends DataSetObserver {
    final SearchLayout searchLayout;

    SearchDataObserver(SearchLayout layout) {
        this.searchLayout = layout;
    }

    @Override
    public void onChanged() {
        searchLayout.refreshResults();
    }
}
