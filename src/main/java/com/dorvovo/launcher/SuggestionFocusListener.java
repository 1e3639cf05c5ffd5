/*
 * Forwards focus changes on the suggestions view to the search layout and logs each change.
 */
package com.dorvovo.launcher;

import android.util.Log;
import android.view.View;

class SuggestionFocusListener implements android.view.View.OnFocusChangeListener {
    final SearchLayout searchLayout;

    SuggestionFocusListener(SearchLayout searchLayout) {
        this.searchLayout = searchLayout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.d("QSB.SearchLayout", "Suggestions focus change, now: " + hasFocus);
        // Gaining focus calls the gained hook before the general change hook; losing focus calls
        // only the change hook.
        if (hasFocus)
            searchLayout.onSuggestionsFocusGained();
        searchLayout.onSuggestionsFocusChanged(hasFocus);
    }
}
