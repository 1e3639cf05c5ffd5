/*
 * Tests the delete badge shown in edit mode. An app stored on icon screen 1 is put into edit mode
 * and its badge tapped, which must start DeleteApp with the package name. That activity is then
 * built from the very same intent, and its confirm and cancel buttons are checked against the
 * shadow package manager. One test swaps in a package manager that throws, to reach the fallback.
 * The last test checks that a VIEW shortcut's badge removes every copy of it from the screens, the
 * dock and the database, and starts nothing.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowChoreographer;

/** An app's delete badge asks DeleteApp to uninstall it; a VIEW shortcut is removed everywhere instead. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAppTest {
    /**
     * Used both to install the app and to build the stored launch intent, so its package name is
     * what DeleteApp is asked to uninstall.
     */
    private static final ComponentName ALPHA = new ComponentName("com.example.a", "com.example.a.Main");

    /** A package manager that refuses deletePackage, as the system does for an app without the permission. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class RefusingPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
            throw new SecurityException("not allowed");
        }
    }

    private static ShortcutInfo store(Intent intent, String title, long container, int screen, int cellX) {
        ShortcutInfo info = new ShortcutInfo();
        // An intent without a component, like a VIEW link, is stored with type 1 and a launch
        // intent with type 0. In these tests container -100 holds screen items and -101 the dock.
        info.itemType = intent.getComponent() == null ? 1 : 0;
        info.intent = intent;
        info.setTitle(title);
        LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), info, container, screen, cellX, 0);
        return info;
    }

    /** Alpha on the first icon screen; edit mode; a tap on its badge; the DeleteApp it starts. */
    private static DeleteApp askToDeleteAlpha() {
        TestApps.install(ALPHA.getPackageName(), ALPHA.getClassName(), "Alpha");
        // Stored at screen 1, cell 0, which is why child 0 of that screen is taken below.
        store(Intent.makeMainActivity(ALPHA), "Alpha", -100, 1, 0);
        Launcher launcher = TestApps.start().get();
        // The edit-mode wobble never ends: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true);
        launcher.enterEditMode();
        // The icon cell is a view group; child 1 is the badge that edit mode shows.
        FolderInfo cell = (FolderInfo) launcher.getWorkspace().getScreen(1).getChildAt(0);
        cell.getChildAt(1).performClick();
        Intent ask = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DeleteApp.class.getName(), ask.getComponent().getClassName());
        assertEquals("com.example.a", ask.getStringExtra("package_name"));
        // Building from the intent the launcher started carries its package_name extra into
        // DeleteApp; setup runs it to the resumed state.
        return Robolectric.buildActivity(DeleteApp.class, ask).setup().get();
    }

    @Test
    public void badgeAsksDeleteAppWhoseOkUninstalls() {
        DeleteApp dialog = askToDeleteAlpha();
        assertEquals("Delete Alpha", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Alpha will be uninstalled.", ((TextView) dialog.findViewById(R.id.content)).getText().toString());

        dialog.findViewById(R.id.confirm_button).performClick();
        // Delivers the uninstall callbacks the shadow held back, so the deleted list and finishing
        // reflect a completed uninstall.
        shadowOf(dialog.getPackageManager()).doPendingUninstallCallbacks();
        assertTrue(shadowOf(dialog.getPackageManager()).getDeletedPackages().contains("com.example.a"));
        assertTrue(dialog.isFinishing());
        // A successful uninstall starts no fallback screen.
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void cancelClosesWithoutUninstalling() {
        DeleteApp dialog = askToDeleteAlpha();
        dialog.findViewById(R.id.cancel_button).performClick();
        shadowOf(dialog.getPackageManager()).doPendingUninstallCallbacks();
        // Cancel must reach no deletePackage call at all, so the deleted list stays empty even
        // after pending callbacks run.
        assertTrue(shadowOf(dialog.getPackageManager()).getDeletedPackages().isEmpty());
        assertTrue(dialog.isFinishing());
    }

    @Test
    @Config(shadows = RefusingPackageManager.class)
    public void refusedUninstallOpensTheSystemDeleteScreen() {
        DeleteApp dialog = askToDeleteAlpha();
        dialog.findViewById(R.id.confirm_button).performClick();
        Intent delete = shadowOf(dialog).getNextStartedActivity();
        // When deletePackage is refused, the package:<name> data hands the choice to the system's
        // own delete screen.
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.a"), delete.getData());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void viewShortcutBadgeRemovesItFromEveryScreenAndTheDock() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        // The same VIEW intent is stored three times: on screen 1, on screen 2 and in the dock. A
        // different link goes to screen 1, cell 1 as a control that must survive.
        store(view, "Site", -100, 1, 0);
        store(view, "Site", -100, 2, 0);
        store(view, "Site", -101, 0, 0);
        store(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")), "Other", -100, 1, 1);
        Launcher launcher = TestApps.start().get();
        // The edit-mode wobble never ends: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true);
        launcher.enterEditMode();
        FolderInfo cell = (FolderInfo) launcher.getWorkspace().getScreen(1).getChildAt(0);
        cell.getChildAt(1).performClick();

        // Removing a shortcut needs no dialog, so no activity is started.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(1, launcher.getWorkspace().getScreen(1).getChildCount());
        assertEquals(0, launcher.getWorkspace().getScreen(2).getChildCount());
        assertEquals(0, launcher.dock.getLayout().getChildCount());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FavoritesContract.CONTENT_URI_NO_NOTIFICATION, new String[]{"title"}, null, null, null);
        // Only the control row is left, so the three copies were deleted from the database as well
        // as from the views.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Other", c.getString(0));
        c.close();
    }
}
