/*
 * On a click, sets the DeleteWidget activity's result to RESULT_CANCELED and then finishes it, so
 * the caller receives the cancel result.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.view.View;

class DeleteCancelListener implements View.OnClickListener {
    final DeleteWidget widget;

    DeleteCancelListener(final DeleteWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(final View view) {
        widget.setResult(Activity.RESULT_CANCELED);
        widget.finish();
    }
}
