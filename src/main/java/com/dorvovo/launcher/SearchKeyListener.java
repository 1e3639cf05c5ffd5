/*
 * Consumes Enter key releases only when performSearch(1) returns false; short-circuiting means the
 * search runs only on that release, and all other keys pass through.
 */
package com.dorvovo.launcher;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final SearchLayout searchLayout;
    SearchKeyListener(SearchLayout searchLayout) {
        super();
        this.searchLayout = searchLayout;
    }
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
                && !searchLayout.performSearch(1);
    }

}
