/*
 * Checks the two-step Home behaviour while the launcher is in front. The test builds a folder with
 * one app inside, opens it, enters edit mode and moves to screen 0, then sends Home twice through
 * pressHome, each time as a new MAIN/HOME intent to the running activity followed by one second of
 * main-looper time.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Home pressed while at home. */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyTest {

    /** A first press closes the open folder and ends edit mode; the next one shows the first icon screen. */
    @Test
    public void homeClosesFolderAndEditModeThenShowsFirstScreen() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        FolderItem folder = new FolderItem();
        folder.label = "Tools";
        LauncherModel.addItemToDatabase(context, folder, -100, 1, 0, 0);
        ShortcutInfo alpha = new ShortcutInfo();
        alpha.setTitle("Alpha");
        alpha.intent = Intent.makeMainActivity(a);
        LauncherModel.addItemToDatabase(context, alpha, folder.id, 1, 0, 0);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        Workspace workspace = launcher.getWorkspace();
        // The folder sits at screen 1, cell (0, 0), so it is the first child of that page.
        launcher.openFolder((FolderItem) workspace.getScreen(1).getChildAt(0).getTag());
        launcher.enterEditMode();
        workspace.snapToScreen(0);

        pressHome(controller);
        assertNull(launcher.getFolderEditLayout());
        assertFalse(launcher.isEditing());
        // The first press only closes things: the screen chosen by snapToScreen(0) is kept.
        assertEquals(0, workspace.getCurrentScreen());

        pressHome(controller);
        // The second press moves to screen 1 without opening processManager or leaving a
        // pendingIntent.
        assertEquals(1, workspace.getCurrentScreen());
        assertFalse(launcher.processManager.isOpen());
        assertNull(launcher.pendingIntent);
    }

    /** One Home press, then the looper idled past the double-tap time. */
    static void pressHome(ActivityController<Launcher> controller) {
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        // Without this wait, the two presses in the test would fall inside one double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
