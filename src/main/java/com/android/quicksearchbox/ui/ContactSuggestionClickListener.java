/*
 * Forwards a click on whatever view it is attached to into the owning ContactSuggestionView's
 * onContactClicked callback, and keeps no state of its own.
 */
package com.android.quicksearchbox.ui;

import android.view.View;

class ContactSuggestionClickListener implements android.view.View.OnClickListener {

    final ContactSuggestionView suggestionView;

    ContactSuggestionClickListener(ContactSuggestionView contactsuggestionview) {
        suggestionView = contactsuggestionview;
    }

    @Override
    public void onClick(View view) {
        suggestionView.onContactClicked();
    }
}
