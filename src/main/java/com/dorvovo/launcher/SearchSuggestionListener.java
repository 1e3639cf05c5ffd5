package com.dorvovo.launcher;

/**
 * Forwards each callback's position to the matching SearchLayout method; the long press returns the
 * layout's key-handling result.
 */
class SearchSuggestionListener implements com.android.quicksearchbox.ui.SuggestionClickListener {
    final SearchLayout layout;
    
    SearchSuggestionListener(SearchLayout layout) {
        this.layout = layout;
    }
    
    @Override
    public void onSuggestionClicked(int position) {
        layout.launchSuggestion(position);
    }
    
    @Override
    public void onSuggestionQueryRefineClicked(int position) {
        layout.refineSuggestion(position);
    }
    
    @Override
    public boolean onSuggestionLongClicked(int position) {
        return layout.handleSuggestionKey(position);
    }
    
    @Override
    public void onSuggestionSelected(int position) {
        layout.moveToSuggestion(position);
    }
}
