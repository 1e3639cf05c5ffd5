/*
 * Builds the launcher's menu dialog and handles its events. createDialog registers this object for
 * the dialog's row clicks and its cancel, dismiss and show events. Showing the dialog sets the
 * launcher's waitingForResult. Cancelling clears it. A click first dismisses the dialog and then
 * acts on the row: 0 starts the widget picker with a newly allocated widget id, 1 opens the
 * wallpaper picker, and 2 launches a theme intent.
 */
package com.dorvovo.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

class LauncherDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {
    final Launcher launcher;
    /**
     * A new adapter is built on each createDialog call.
     */
    private ActionListAdapter adapter;

    LauncherDialogListener(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * DIALOG_MENU must match the id the dialog was shown with; any failure to dismiss is ignored.
     */
    private void dismissQuietly() {
        try {
            launcher.dismissDialog(Launcher.DIALOG_MENU);
        } catch (Exception ex) {
        }
    }

    /**
     * Backing out without choosing a row leaves no activity result pending, so the flag is
     * cleared.
     */
    public void onCancel(DialogInterface dialog) {
        launcher.waitingForResult = false;
        dismissQuietly();
    }

    public void onClick(DialogInterface dialog, int which) {
        boolean flag;
        // The dialog is dismissed before any activity is started.
        dismissQuietly();
        // which is the clicked row's position in the adapter; rows past 2 only dismiss the dialog.
        switch (which) {
            case 0:
                int appWidgetId;
                Intent intent;

                flag = false;
                if (flag) {
                    appWidgetId = launcher.appWidgetHost.allocateAppWidgetId();
                    intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    launcher.startActivityForResult(intent, Launcher.REQUEST_PICK_APPWIDGET);
                } else {
                    // A fresh widget id goes out with REQUEST_PICK_APPWIDGET, along with empty custom info
                    // and extras lists.
                    appWidgetId = launcher.appWidgetHost.allocateAppWidgetId();
                    intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, new ArrayList());
                    intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, new ArrayList());
                    launcher.startActivityForResult(intent, Launcher.REQUEST_PICK_APPWIDGET);
                }
                break;

            case 1:
                launcher.pickWallpaper();
                break;

            case 2:
                Intent themeIntent = new Intent("com.tmobile.intent.action.SET_THEME");
                // If no activity handles the theme action, the launch throws; catching it keeps
                // the menu click from crashing the launcher.
                try {
                    launcher.startActivity(themeIntent);
                } catch (Exception exception) {
                }
                // No result comes back from the theme screen, so the flag is cleared here; rows 0
                // and 1 leave it set while their result is pending.
                launcher.waitingForResult = false;
                break;
        }
    }

    public void onDismiss(DialogInterface dialog) {
    }

    public void onShow(DialogInterface dialog) {
        // Set on show so that onCancel and row 2 have a flag to clear.
        launcher.waitingForResult = true;
    }

    Dialog createDialog() {
        adapter = new ActionListAdapter(launcher);
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        builder.setTitle(launcher.getString(R.string.menu_title));
        // Row clicks reach onClick with the row position as which.
        builder.setAdapter(adapter, this);
        builder.setInverseBackgroundForced(true);
        AlertDialog alertdialog = builder.create();
        alertdialog.setOnCancelListener(this);
        alertdialog.setOnDismissListener(this);
        alertdialog.setOnShowListener(this);
        return alertdialog;
    }
}
