/*
 * Turns a view click into a suggestion click reported with the owning view's current position; the
 * clicked view argument is ignored.
 */
package com.android.quicksearchbox.ui;

import android.view.View;

class DefaultSuggestionClickListener implements android.view.View.OnClickListener {

    final DefaultSuggestionView view;

    DefaultSuggestionClickListener(DefaultSuggestionView defaultsuggestionview1) {
        view = defaultsuggestionview1;
    }

    @Override
    public void onClick(View view1) {
        // Clicks are dropped while the view has no suggestion listener.
        if (view.suggestionClickListener != null) {
            view.suggestionClickListener.onSuggestionClicked(view.mPosition);
        }
    }
}
