/*
 * Reports a long press as a suggestion long-click at the owning view's position, and returns the
 * listener's answer as whether the event was consumed.
 */
package com.android.quicksearchbox.ui;

import android.view.View;

class DefaultSuggestionLongClickListener implements android.view.View.OnLongClickListener {

    final DefaultSuggestionView view;

    DefaultSuggestionLongClickListener(DefaultSuggestionView defaultsuggestionview1) {
        view = defaultsuggestionview1;
    }

    @Override
    public boolean onLongClick(View view1) {
        if (view.suggestionClickListener != null) {
            return view.suggestionClickListener.onSuggestionLongClicked(view.mPosition);
        } else {
            // Without a listener the long press is reported as not consumed.
            return false;
        }
    }
}
