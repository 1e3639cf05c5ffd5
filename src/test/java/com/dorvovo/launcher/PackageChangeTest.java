/*
 * Sends package broadcasts (removed, added, changed, external apps unavailable) to the application
 * context. It then checks what the running launcher shows on screen 1, in the dock, in folders and
 * in an open folder, and which favorites rows stay in the database. Each broadcast is followed by
 * an idle, so the receiver's work is done before the asserts run. Test data is written straight to
 * the database with LauncherModel.addItemToDatabase. Container -100 holds items read back from
 * workspace screens and container -101 holds items read back from the dock. The launcher is
 * started after the data is written, so it loads those rows.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Package broadcasts, through LauncherApplication's receiver, change what the home shows. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangeTest {
    /**
     * One application context sends every broadcast and runs every favorites query, so both reach
     * the same receiver and database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void removedAddedAndChangedPackagesReachTheScreens() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        // Titles are read in child order; Home is listed after the two installed apps.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Home"), titles(screen));

        // The package is removed from the package manager before the broadcast, so anything the
        // launcher looks up while handling it agrees that the app is gone.
        shadowOf(context.getPackageManager()).removePackage("com.example.a");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(Arrays.asList("Bravo", "Home"), titles(screen));
        // The removal must delete the database rows as well as the views.
        assertEquals(0, rows("com.example.a"));

        TestApps.install("com.example.c", "com.example.c.Main", "Charlie");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.c");
        // The removal closed the gap: Bravo and Home moved up, so the first free cell is 2,0.
        assertEquals("0,0 1,0 2,0", cell(find(screen, "Bravo")) + " " + cell(find(screen, "Home"))
                + " " + cell(find(screen, "Charlie")));
        assertEquals(1, rows("com.example.c"));

        // The bitmaps are kept by reference, so assertNotSame proves a new icon was set and
        // assertSame proves one was left alone.
        Bitmap bravo = icon(find(screen, "Bravo"));
        Bitmap home = icon(find(screen, "Home"));
        // Only com.example.b changes, so only Bravo is redrawn; Home, from another package, keeps
        // the very same bitmap.
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.b");
        assertNotSame(bravo, icon(find(screen, "Bravo")));
        assertSame(home, icon(find(screen, "Home")));

        // Applications on external storage going away keep their cells and are drawn again.
        bravo = icon(find(screen, "Bravo"));
        // This broadcast names its packages in EXTRA_CHANGED_PACKAGE_LIST rather than in a
        // package: data URI, so it is sent directly instead of through broadcast().
        context.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[]{"com.example.b"}));
        TestApps.idle();
        assertNotSame(bravo, icon(find(screen, "Bravo")));
        // Bravo stays at 0,0, so this broadcast redraws the icon but does not move it the way a
        // removal does.
        assertEquals("0,0", cell(find(screen, "Bravo")));
    }

    /** Entries of the package leave user folders (and the open one) and the dock; the rest stay. */
    @Test
    public void removalReachesFoldersAndTheDock() {
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        FolderItem folder = new FolderItem();
        folder.label = "Tools";
        // The folder goes on the desktop container, screen 1, cell 0,0; after the insert its id is
        // the container for the two shortcuts saved below.
        LauncherModel.addItemToDatabase(context, folder, -100, 1, 0, 0);
        save(a, folder.id, 0, 0);
        save(b, folder.id, 1, 0);
        // The same two apps are also saved in the dock container, so one removal must reach both
        // places.
        save(a, -101, 0, 0);
        save(b, -101, 1, 0);
        Launcher launcher = TestApps.start().get();
        // The folder is the first child of screen 1 because it was saved at cell 0,0 there.
        FolderItem bound = (FolderItem) launcher.getWorkspace().getScreen(1).getChildAt(0).getTag();
        launcher.openFolder(bound);
        // The open folder is laid out by posted work, so its view count is read only after the
        // looper is idled.
        TestApps.idle();
        Workspace content = launcher.getFolderEditLayout().getWorkspace();
        CellLayout open = content.getScreen(content.getCurrentScreen());
        // Both shortcuts are shown in the open folder before the removal.
        assertEquals(2, open.getChildCount());

        shadowOf(context.getPackageManager()).removePackage("com.example.a");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(1, bound.items.size());
        assertEquals("Bravo", bound.items.get(0).title);
        assertEquals(1, open.getChildCount());
        assertEquals(Arrays.asList("Bravo"), titles(launcher.dock.getLayout()));
        assertEquals(0, rows("com.example.a"));
        // Bravo keeps two rows, one in the folder and one in the dock.
        assertEquals(2, rows("com.example.b"));
    }

    /** Closed folders in the dock and on a screen picture what they hold after a removal and a change. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closedFolderIconsFollowRemovalAndChange() {
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        // The loop builds one folder in the dock and one on screen 1, each holding Alpha then
        // Bravo; the screen argument is 0 for the dock and 1 otherwise, matching save().
        for (long container : new long[]{-101, -100}) {
            FolderItem folder = new FolderItem();
            LauncherModel.addItemToDatabase(context, folder, container, container == -101 ? 0 : 1, 0, 0);
            save(a, folder.id, 0, 0);
            save(b, folder.id, 1, 0);
        }
        Launcher launcher = TestApps.start().get();
        FolderItem docked = (FolderItem) launcher.dock.getLayout().getChildAt(0).getTag();
        FolderItem onScreen = (FolderItem) launcher.getWorkspace().getScreen(1).getChildAt(0).getTag();

        shadowOf(context.getPackageManager()).removePackage("com.example.a");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(1, docked.items.size());
        // Each folder's shown icon must equal, pixel for pixel, a preview built now from its
        // remaining item.
        assertTrue(pictures(launcher, docked) && pictures(launcher, onScreen));

        Bitmap before = shown(docked);
        shadowOf(context.getPackageManager())
                .setUnbadgedApplicationIcon("com.example.b", new ColorDrawable(Color.RED));
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.b");
        assertFalse(before.sameAs(shown(docked)));
    }

    /** With no launcher up, the package's rows leave favorites, so the next start does not show them. */
    @Test
    public void removalWithNoLauncherLeavesNoRows() {
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        FolderItem folder = new FolderItem();
        LauncherModel.addItemToDatabase(context, folder, -100, 1, 0, 0);
        save(a, folder.id, 0, 0);
        save(a, -100, 1, 0);
        save(b, -100, 2, 0);

        shadowOf(context.getPackageManager()).removePackage("com.example.a");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(0, rows("com.example.a"));
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        // The unlabelled folder is shown with an empty title and Bravo is shown next; Alpha's
        // shortcut on the screen is gone.
        assertEquals(Arrays.asList("", "Bravo"), titles(screen));
        // The folder row remains but holds none of Alpha's entries.
        assertEquals(0, ((FolderItem) screen.getChildAt(0).getTag()).items.size());
    }

    /**
     * A live folder and a widget whose provider is in the package leave; a live folder whose
     * provider is unknown stays. The removers look the providers up when the broadcast comes, so
     * here the package manager still knows them.
     */
    @Test
    public void removalTakesLiveFoldersAndWidgetsOfThePackage() {
        // A content provider in com.example.a is registered under the authority used by the docked
        // live folder's URI.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.example.a.live";
        provider.packageName = "com.example.a";
        provider.name = "com.example.a.Live";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        AppWidgetProviderInfo widgetInfo = new AppWidgetProviderInfo();
        widgetInfo.provider = new ComponentName("com.example.a", "com.example.a.Widget");
        // Widget id 7 is given a provider class in com.example.a; the AppWidgetItem below refers
        // to the same id.
        shadowOf(AppWidgetManager.getInstance(context)).putWidgetInfo(7, widgetInfo);
        ContentItemInfo docked = new ContentItemInfo();
        docked.uri = Uri.parse("content://com.example.a.live/items");
        LauncherModel.addItemToDatabase(context, docked, -101, 0, 0, 0);
        ContentItemInfo unknown = new ContentItemInfo();
        unknown.uri = Uri.parse("content://com.example.none/items");
        LauncherModel.addItemToDatabase(context, unknown, -100, 1, 0, 0);
        // The widget goes at cell 1,0 of screen 1, next to the live folder with an unknown
        // provider at 0,0, so the screen starts with two children.
        LauncherModel.addItemToDatabase(context, new AppWidgetItem(7), -100, 1, 1, 0);
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        assertEquals(2, screen.getChildCount());

        // No package is removed first, so the provider and widget lookups still find com.example.a
        // when the broadcast is handled.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.a");
        assertEquals(0, launcher.dock.getLayout().getChildCount());
        assertEquals(1, screen.getChildCount());
        // The only child left on screen 1 must be the live folder whose authority matches no
        // provider.
        assertEquals(unknown.id, ((ItemInfo) screen.getChildAt(0).getTag()).id);
    }

    private void broadcast(String action, String packageName) {
        // The package name travels as a package: URI in the intent data; idling afterwards lets
        // the receiver and any work it posts finish.
        context.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)));
        TestApps.idle();
    }

    private void save(ComponentName component, long container, int cellX, int cellY) {
        ShortcutInfo info = new ShortcutInfo();
        // The title follows the class name, and the intent is a main-activity launch of the
        // component, so the row's intent text contains the package name.
        info.setTitle(component.getClassName().equals("com.example.a.Main") ? "Alpha" : "Bravo");
        info.intent = Intent.makeMainActivity(component);
        // Rows in the dock container get screen 0 and all others, including rows inside a folder,
        // get screen 1.
        LauncherModel.addItemToDatabase(context, info, container, container == -101 ? 0 : 1, cellX, cellY);
    }

    /** The favorites rows whose intent names the package. */
    private int rows(String packageName) {
        // The LIKE pattern counts every row whose intent text contains the package name anywhere.
        Cursor c = context.getContentResolver().query(FavoritesContract.CONTENT_URI_NO_NOTIFICATION,
                null, "intent LIKE ?", new String[]{"%" + packageName + "%"}, null);
        try {
            // The count is taken before the cursor is closed; the finally closes it even when the
            // count fails.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static List<String> titles(CellLayout layout) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child of the layout is cast to FolderInfo, and its title is read from the view
            // that getIconView returns.
            titles.add(((FolderInfo) layout.getChildAt(i)).getIconView().getText().toString());
        }
        return titles;
    }

    private static View find(CellLayout layout, String title) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (((FolderInfo) layout.getChildAt(i)).getIconView().getText().toString().equals(title)) {
                return layout.getChildAt(i);
            }
        }
        // Failing with the title makes a missing icon show up as a test failure that names it.
        throw new AssertionError(title + " not shown");
    }

    private static Bitmap shown(FolderItem folder) {
        // The folder's icon view is expected to hold a BitmapDrawable; its bitmap is what the
        // pixel comparisons use.
        return ((BitmapDrawable) folder.iconView.getIcon()).getBitmap();
    }

    /** The folder's icon has the pixels of a preview drawn from its items. */
    private static boolean pictures(Launcher launcher, FolderItem folder) {
        // FolderIcon.createPreview is called fresh, so the expected picture reflects the folder's
        // items as they are now.
        return shown(folder).sameAs(((BitmapDrawable) FolderIcon.createPreview(launcher, folder)).getBitmap());
    }

    private static String cell(View view) {
        CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
        // For example, a view at column 2, row 0 gives "2,0", the form the cell assertions compare
        // against.
        return lp.cellX + "," + lp.cellY;
    }

    private static Bitmap icon(View cell) {
        TextView view = ((FolderInfo) cell).getIconView();
        // Index 1 of getCompoundDrawables is the top drawable, where the icon sits above the
        // label.
        return ((BitmapDrawable) view.getCompoundDrawables()[1]).getBitmap();
    }
}
