/*
 * Uninstalls the DeleteApp activity's package when confirm is clicked, then closes the activity.
 */
package com.dorvovo.launcher;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final DeleteApp activity;

    ConfirmClickListener(DeleteApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.uninstallPackage(activity.mPackageName);
        activity.finish();
    }
}
