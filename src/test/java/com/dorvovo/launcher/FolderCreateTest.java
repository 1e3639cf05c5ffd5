/*
 * Covers folder creation and filling. One app is dragged onto another's centre and held 700 ms
 * before release. This turns both into a folder and opens the folder editor, whose first page
 * holds the two apps. Each test then takes the launcher down and starts a new one, to check the
 * folder rows and their child rows in the database. The folder helper writes a folder and its apps
 * directly, with the apps' container set to the folder's id.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An app held over another app's centre and dropped makes a folder of both. */
@RunWith(RobolectricTestRunner.class)
public class FolderCreateTest {

    @Test
    public void holdingAnAppOverAnotherMakesAFolder() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        View alpha = EditModeTest.find(screen, "Alpha");
        View bravo = EditModeTest.find(screen, "Bravo");

        alpha.performLongClick();
        int[] to = EditModeTest.center(bravo);
        // Released on Bravo's exact centre, not 25 px to a side, and held 700 ms, the longest hold
        // in these tests.
        EditModeTest.drop(launcher, to[0], to[1], 700);

        // Neither icon stays on the screen; a folder view takes their place.
        assertNull(alpha.getParent());
        assertNull(bravo.getParent());
        FolderEditLayout open = launcher.getFolderEditLayout();
        // Child 0 of the editor's workspace is its first page, which holds both apps.
        assertEquals(2, ((CellLayout) open.getWorkspace().getChildAt(0)).getChildCount());
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        CellLayout first = TestApps.start().get().getWorkspace().getScreen(1);
        FolderItem folder = (FolderItem) first.getChildAtCell(0, 0).getTag();
        // The folder is saved as type 2 in cell (0, 0), where Alpha stood.
        assertEquals(2, folder.itemType);
        EditModeTest.assertCell(first.getChildAtCell(0, 0), -100, 1, 0, 0);
        assertEquals(2, folder.items.size());
        // The apps are saved with the folder's id as their container, which ties them to it after
        // a restart.
        assertEquals(folder.id, folder.items.get(0).container);
    }

    /** Over the dock's centred icons, a dock app and then an app from a screen make folders there. */
    @Test
    public void appsHeldOverDockAppsMakeFoldersInTheDock() {
        Context context = RuntimeEnvironment.getApplication();
        EditModeTest.addApp(context, "Quetzal Games", -100, 1, 0, 0);
        EditModeTest.addApp(context, "Orca Music", -101, 0, 0, 0);
        EditModeTest.addApp(context, "Pike Radio", -101, 0, 1, 0);
        EditModeTest.addApp(context, "Sable Clock", -101, 0, 2, 0);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout dock = launcher.dock.getLayout();

        EditModeTest.find(dock, "Pike Radio").performLongClick();
        int[] to = EditModeTest.center(EditModeTest.find(dock, "Orca Music"));
        // Pike Radio onto Orca Music makes the first dock folder; the editor opens with both.
        EditModeTest.drop(launcher, to[0], to[1], 700);
        assertEquals(2, ((CellLayout) launcher.getFolderEditLayout().getWorkspace().getChildAt(0)).getChildCount());
        HomeKeyTest.pressHome(controller);

        EditModeTest.find(launcher.getWorkspace().getScreen(1), "Quetzal Games").performLongClick();
        to = EditModeTest.center(EditModeTest.find(dock, "Sable Clock"));
        // Quetzal Games comes from screen 1 onto Sable Clock, making a second dock folder.
        EditModeTest.drop(launcher, to[0], to[1], 700);
        assertEquals(2, ((CellLayout) launcher.getFolderEditLayout().getWorkspace().getChildAt(0)).getChildCount());
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        dock = TestApps.start().get().dock.getLayout();
        // Three dock icons become two folders, packed into cells 0 and 1.
        assertEquals(2, dock.getChildCount());
        for (int i = 0; i < 2; i++) {
            FolderItem folder = (FolderItem) dock.getChildAtCell(i, 0).getTag();
            EditModeTest.assertCell(dock.getChildAtCell(i, 0), -101, 0, i, 0);
            assertEquals(2, folder.items.size());
        }
    }

    /** An app dropped on a folder joins it (saved) until the folder holds twelve; a full one sends it back. */
    @Test
    public void foldersTakeAppsUntilTheyHoldTwelve() {
        Context context = RuntimeEnvironment.getApplication();
        // Full sits in cell 0 with twelve apps, Box in cell 1 with two, and Alpha goes to cell 2.
        FolderItem full = folder(context, "Full", 0, 12);
        FolderItem box = folder(context, "Box", 1, 2);
        EditModeTest.addApp(context, "Alpha", -100, 1, 2, 0);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        View alpha = EditModeTest.find(screen, "Alpha");

        alpha.performLongClick();
        int[] to = EditModeTest.center(EditModeTest.find(screen, "Full"));
        EditModeTest.drop(launcher, to[0], to[1], 100);
        // The full folder refuses Alpha, so it returns to the screen at (2, 0).
        assertSame(screen, alpha.getParent());
        EditModeTest.assertCell(alpha, -100, 1, 2, 0);

        alpha.performLongClick();
        to = EditModeTest.center(EditModeTest.find(screen, "Box"));
        EditModeTest.drop(launcher, to[0], to[1], 100);
        assertNull(alpha.getParent());
        // Joining an existing folder removes the icon but opens no folder editor, unlike making a
        // new folder.
        assertNull(launcher.getFolderEditLayout());
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        CellLayout first = TestApps.start().get().getWorkspace().getScreen(1);
        // Screen 1 keeps only the two folders, and Box's three saved apps include Alpha.
        assertEquals(2, first.getChildCount());
        assertEquals(12, ((FolderItem) EditModeTest.find(first, "Full").getTag()).items.size());
        assertEquals(3, ((FolderItem) EditModeTest.find(first, "Box").getTag()).items.size());
    }

    static FolderItem folder(Context context, String title, int cellX, int apps) {
        FolderItem folder = new FolderItem();
        folder.label = title;
        LauncherModel.addItemToDatabase(context, folder, -100, 1, cellX, 0);
        for (int i = 0; i < apps; i++) {
            // folder.id is read after addItemToDatabase, so each app row is saved with the folder
            // as its container.
            EditModeTest.addApp(context, title + i, folder.id, 0, 0, 0);
        }
        return folder;
    }
}
