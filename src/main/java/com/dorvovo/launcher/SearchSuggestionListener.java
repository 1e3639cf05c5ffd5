package com.dorvovo.launcher;

/**
 * Forwards each callback's position to the matching SearchLayout method; i returns the layout's
 * key-handling result.
 */
class SearchSuggestionListener implements com.android.quicksearchbox.ui.j {
    final SearchLayout layout;
    
    SearchSuggestionListener(SearchLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public void g(int position) {
        layout.launchSuggestion(position);
    }
    
    @Override
    public void h(int position) {
        layout.refineSuggestion(position);
    }
    
    @Override
    public boolean i(int position) {
        return layout.handleSuggestionKey(position);
    }
    
    @Override
    public void j(int position) {
        layout.moveToSuggestion(position);
    }
}
