package com.dorvovo.launcher;

import android.util.Log;
import android.view.View;

/**
 * Logs every focus change of the suggestions and passes it on to the SearchLayout.
 */
class SuggestionFocusListener implements android.view.View.OnFocusChangeListener {
    final SearchLayout searchLayout;

    SuggestionFocusListener(SearchLayout searchlayout) {
        searchLayout = searchlayout;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        Log.d("QSB.SearchLayout", (new StringBuilder()).append("Suggestions focus change, now: ").append(flag).toString());
        // The focus-gained hook always runs before the general change notification.
        if (flag)
            searchLayout.onSuggestionsFocusGained();
        SearchLayout searchlayout = searchLayout;
        searchlayout.onSuggestionsFocusChanged(flag);
    }
}
