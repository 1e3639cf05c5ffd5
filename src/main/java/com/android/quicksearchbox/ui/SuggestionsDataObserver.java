/*
 * Relays each data-set change notification to the adapter's onDataSetChanged; invalidation keeps
 * DataSetObserver's default, which does nothing.
 */
package com.android.quicksearchbox.ui;

import android.database.DataSetObserver;

class SuggestionsDataObserver extends DataSetObserver {

    final SuggestionsAdapter adapter;

    SuggestionsDataObserver(SuggestionsAdapter suggestionsadapter) {
        adapter = suggestionsadapter;
    }

    @Override
    public void onChanged() {
        adapter.onDataSetChanged();
    }
}
