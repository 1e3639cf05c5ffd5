package com.android.quicksearchbox.ui;

/**
 * Callbacks of the suggestion views, each with the suggestion's position in the list: g a click,
 * h a refine, i a long press (returns whether it was consumed), j a move of the selection.
 */
public interface j {

    void g(int position);

    void h(int position);

    boolean i(int position);

    void j(int position);
}
