package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Receives install-shortcut broadcasts and stores the shortcut (name, intent, icon) in the first
 * free desktop cell. The insert notifies, so the model reloads and shows it.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    private final int[] cellBuffer = new int[2];

    @Override
    public void onReceive(Context context, Intent data) {
        int screen = LauncherModel.findEmptyCell(LauncherModel.loadOccupied(context), cellBuffer);
        if (screen < 0) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 1;
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        info.intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Bitmap icon = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            info.icon = IconUtils.fitBitmapToIcon(icon, context);
            info.customIcon = true;
        }
        info.container = -100;
        info.screen = screen;
        info.cellX = cellBuffer[0];
        info.cellY = cellBuffer[1];
        ContentValues values = new ContentValues();
        info.putValues(values);
        context.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
    }
}
