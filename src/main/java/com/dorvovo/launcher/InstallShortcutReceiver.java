package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Receives install-shortcut broadcasts and stores the shortcut (name, intent, icon) in the first
 * free desktop cell. The insert notifies, so the model reloads and shows it.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    private final int[] cellBuffer = new int[2];

    @Override
    public void onReceive(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // A shortcut that starts nothing is not stored (the model could not load its row).
        if (intent == null) {
            return;
        }
        int screen = LauncherModel.findEmptyCell(LauncherModel.loadOccupied(context), cellBuffer);
        if (screen < 0) {
            return;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = 1;
        info.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        info.intent = intent;
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (icon != null) {
            info.icon = IconUtils.fitBitmapToIcon(icon, context);
            info.customIcon = true;
        } else {
            info.icon = loadIconResource(context,
                    data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
            info.customIcon = info.icon != null;
        }
        info.container = -100;
        info.screen = screen;
        info.cellX = cellBuffer[0];
        info.cellY = cellBuffer[1];
        ContentValues values = new ContentValues();
        info.putValues(values);
        context.getContentResolver().insert(FavoritesContract.CONTENT_URI, values);
    }

    /**
     * The icon a resource of another package names, on an icon tile; null when it cannot be read
     * (the shortcut then shows the icon of the activity its intent starts).
     */
    private static Bitmap loadIconResource(Context context, Intent.ShortcutIconResource iconResource) {
        if (iconResource == null) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(iconResource.packageName);
            int id = resources.getIdentifier(iconResource.resourceName, null, null);
            return id == 0 ? null : IconUtils.createIconBitmap(resources.getDrawable(id), context, null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
