/*
 * On a click, reports RESULT_OK from the DeleteWidget activity and then finishes it, so the caller
 * sees the result.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.view.View;

class DeleteOkListener implements View.OnClickListener {
    final DeleteWidget widget;

    DeleteOkListener(final DeleteWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(final View view) {
        widget.setResult(Activity.RESULT_OK);
        widget.finish();
    }
}
