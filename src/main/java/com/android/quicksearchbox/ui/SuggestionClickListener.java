/*
 * Receives the events of the suggestion rows, each naming the row by the adapter position that
 * getView stored in the view.
 */
package com.android.quicksearchbox.ui;

/**
 * Callbacks of the suggestion views, each with the suggestion's position in the list: a click,
 * a refine, a long press (returns whether it was consumed), a move of the selection.
 */
public interface SuggestionClickListener {

    void onSuggestionClicked(int position);

    void onSuggestionQueryRefineClicked(int position);

    boolean onSuggestionLongClicked(int position);

    void onSuggestionSelected(int position);
}
