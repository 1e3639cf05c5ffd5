/*
 * Makes a contact row start, when clicked, the Intent that the adapter stored in contactIntent.
 */
package com.android.quicksearchbox.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * A suggestion row for a contact: a click opens the contact.
 */
public class ContactSuggestionView extends DefaultSuggestionView {

    /** Views the contact; set by the adapter. */
    Intent contactIntent;

    public ContactSuggestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces the click listener the superclass set in its own onFinishInflate, so a click
        // opens the contact; the long-press listener set there stays.
        setOnClickListener(new ContactSuggestionClickListener(this));
    }

    void onContactClicked() {
        getContext().startActivity(contactIntent);
    }
}
