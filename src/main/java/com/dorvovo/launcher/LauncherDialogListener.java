package com.dorvovo.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Keeps launcher.waitingForResult in step with the action dialog and runs the chosen action.
 */
class LauncherDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {
    final Launcher launcher;
    private ActionListAdapter adapter;

    LauncherDialogListener(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Dialog id 1 must match the id the dialog was shown with; any failure to dismiss is ignored.
     */
    private void dismissQuietly() {
        try {
            launcher.dismissDialog(1);
        } catch (Exception ex) {
        }
    }

    public void onCancel(DialogInterface dialoginterface) {
        launcher.waitingForResult = false;
        dismissQuietly();
    }

    /**
     * The dialog is dismissed before the chosen action starts.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        boolean flag;
        launcher.getResources();
        dismissQuietly();
        switch (i) {
            case 0:
                int j;
                Intent intent;

                flag = false;
                if (flag) {
                    j = launcher.appWidgetHost.allocateAppWidgetId();
                    intent = new Intent("android.appwidget.action.APPWIDGET_PICK");
                    intent.putExtra("appWidgetId", j);
                    launcher.startActivityForResult(intent, 9);
                } else {
                    // A fresh widget id goes out with request code 9, along with empty custom info
                    // and extras lists.
                    j = launcher.appWidgetHost.allocateAppWidgetId();
                    intent = new Intent("android.appwidget.action.APPWIDGET_PICK");
                    intent.putExtra("appWidgetId", j);
                    intent.putParcelableArrayListExtra("customInfo", new ArrayList());
                    intent.putParcelableArrayListExtra("customExtras", new ArrayList());
                    launcher.startActivityForResult(intent, 9);
                }
                break;

            case 1:
                launcher.pickWallpaper();
                break;

            case 2:
                // The theme chooser returns no result, so the flag is cleared here.
                Intent intent1 = new Intent("com.tmobile.intent.action.SET_THEME");
                try {
                    launcher.startActivity(intent1);
                } catch (Exception exception) {
                }
                launcher.waitingForResult = false;
                break;
        }
    }

    /**
     * Leaves waitingForResult as it is; only cancel or the theme action clear it.
     */
    public void onDismiss(DialogInterface dialoginterface) {
    }

    public void onShow(DialogInterface dialoginterface) {
        // Set on show and kept through picks that return an activity result.
        launcher.waitingForResult = true;
    }

    /**
     * Registers this object for cancel, dismiss and show, so the flag follows the dialog.
     */
    Dialog createDialog() {
        adapter = new ActionListAdapter(launcher);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(launcher);
        builder.setTitle(launcher.getString(R.string.menu_title));
        builder.setAdapter(adapter, this);
        builder.setInverseBackgroundForced(true);
        AlertDialog alertdialog = builder.create();
        alertdialog.setOnCancelListener(this);
        alertdialog.setOnDismissListener(this);
        alertdialog.setOnShowListener(this);
        return alertdialog;
    }
}
