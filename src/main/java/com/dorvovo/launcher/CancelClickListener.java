/*
 * Closes the DeleteApp activity without uninstalling anything when cancel is clicked.
 */
package com.dorvovo.launcher;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DeleteApp activity;

    CancelClickListener(DeleteApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
