/*
 * Dispatches on the broadcast action. A screen-cache request draws each icon screen into a new
 * bitmap in the shared screenBitmaps list, then notifies BitmapListAdapter. A screen-change
 * request moves a workspace screen, and a page-manager finish scrolls to the chosen page. Other
 * actions are ignored.
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The launcher's side of the page manager and the 3D switcher. Their page i is the workspace's icon
 * screen i + 1 (child 0 is the search page).
 */
class PageManagerReceiver extends BroadcastReceiver {
    final Launcher launcher;

    PageManagerReceiver(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Workspace workspace = launcher.getWorkspace();
        String action = intent.getAction();
        if ("com.dorvovo.launcher.cachescreen".equals(action)) {
            // Each icon screen is drawn into a bitmap of its own size.
            synchronized (BitmapListAdapter.screenBitmaps) {
                // The list is cleared and refilled under the same lock that ObjectPool.onDrawFrame
                // counts it under, so a count never sees it half built.
                BitmapListAdapter.screenBitmaps.clear();
                for (int i = 1; i < workspace.getChildCount(); i++) {
                    View screen = workspace.getChildAt(i);
                    // createBitmap throws if a screen has no size yet, so the screens must be laid
                    // out.
                    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    screen.draw(new Canvas(bitmap));
                    BitmapListAdapter.screenBitmaps.add(bitmap);
                }
            }
            BitmapListAdapter.notifyScreensChanged();
        } else if ("com.dorvovo.launcher.intent_change_screen".equals(action)) {
            int[] info = intent.getIntArrayExtra("com.dorvovo.launcher.intent_change_screen.info");
            // Both page numbers are shifted: {0, 2} becomes moveScreen(1, 3).
            workspace.moveScreen(info[0] + 1, info[1] + 1);
        } else if ("com.dorvovo.launcher.finish.pagemanager".equals(action)) {
            // Without a pageIndex extra this scrolls to screen 1, the first icon screen.
            launcher.scrollWorkspace(intent.getIntExtra("pageIndex", 0) + 1);
        }
    }
}
