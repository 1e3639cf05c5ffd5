/*
 * Forwards focus changes of the search query box to its SearchLayout, logging each change under
 * the QSB.SearchLayout tag.
 */
package com.dorvovo.launcher;

import android.util.Log;
import android.view.View;

/**
 * Listener for focus change events on the search query box.
 */
class SearchFocusListener implements View.OnFocusChangeListener {
    
    final SearchLayout searchLayout;

    SearchFocusListener(SearchLayout searchLayout) {
        this.searchLayout = searchLayout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.d("QSB.SearchLayout", "Query focus change, now: " + hasFocus);
        // Gaining focus and losing it each map to exactly one SearchLayout callback.
        if (hasFocus) {
            searchLayout.onQueryFocusGained();

        } else {
            searchLayout.onQueryFocusLost();
        }
    }
}
