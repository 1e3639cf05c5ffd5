/*
 * Drives folders end to end through Robolectric. Each test stores a folder row and its apps with
 * LauncherModel.addItemToDatabase before TestApps.start, so the launcher loads them as saved rows,
 * and then acts on the views with the EditModeTest helpers. The first test walks one folder
 * through open, launch, rename, drag-out and outside-touch close, then restarts the activity to
 * check what was written back. The second draws the open folder twice into bitmaps and compares
 * them, and addApp puts a launchable app row into any container id.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Open a folder, launch from it, rename it, drag an app out, touch outside. */
@RunWith(RobolectricTestRunner.class)
public class FolderUseTest {

    /**
     * All steps share one activity; only after it is destroyed and a new one started do the last
     * asserts read the layout as it was saved.
     */
    @Test
    public void folderOpensLaunchesRenamesLetsAnAppOutAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        FolderItem stored = new FolderItem();
        stored.label = "Tools";
        // The folder row goes in first because its id, read right after this call, is the
        // container the two app rows are given.
        LauncherModel.addItemToDatabase(context, stored, -100, 1, 0, 0);
        addApp(context, a, "Alpha", stored.id);
        addApp(context, b, "Bravo", stored.id);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);

        EditModeTest.find(screen, "Tools").performClick();
        TestApps.idle();
        FolderEditLayout open = launcher.getFolderEditLayout();
        // The open folder hangs directly off the drag layer, and its workspace's first child is
        // the page holding both apps.
        assertSame(launcher.findViewById(R.id.drag_layer), open.getParent());
        CellLayout content = (CellLayout) open.getWorkspace().getChildAt(0);
        assertEquals(2, content.getChildCount());
        EditModeTest.find(content, "Alpha").performClick();
        // Clicking an app inside the folder starts exactly its component; Robolectric records the
        // start instead of running it.
        assertEquals(a, shadowOf(launcher).getNextStartedActivity().getComponent());

        // Long-press Bravo: edit mode shows the title box; rename, drag Bravo to the home screen.
        View bravo = EditModeTest.find(content, "Bravo");
        // The folder icon's top compound drawable is its preview, kept here to prove the drag
        // replaces it.
        FolderIcon tools = ((FolderItem) EditModeTest.find(screen, "Tools").getTag()).iconView;
        Object preview = tools.getCompoundDrawables()[1];
        // The long press enters edit mode, which shows the title box that is written to before the
        // drop.
        bravo.performLongClick();
        ((EditText) open.findViewById(R.id.title_edit_box)).setText("Games");
        int[] below = EditModeTest.center(screen);
        // The drop point is 150 pixels below the screen centre; the asserts show it lands Bravo on
        // the home screen itself, leaving the folder one item and a new preview.
        EditModeTest.drop(launcher, below[0], below[1] + 150, 100);
        assertSame(screen, bravo.getParent());
        assertEquals(1, ((FolderItem) EditModeTest.find(screen, "Tools").getTag()).items.size());
        assertNotSame(preview, tools.getCompoundDrawables()[1]);
        launcher.onBackPressed();

        // A finger down on the centre of topImage, sent straight to the folder view, must close
        // it: afterwards the launcher reports no open folder and the view is detached.
        int[] outside = EditModeTest.center(open.topImage);
        long now = SystemClock.uptimeMillis();
        open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, outside[0], outside[1], 0));
        TestApps.idle();
        assertNull(launcher.getFolderEditLayout());
        assertNull(open.getParent());
        // Destroying this activity before starting another means the new one can only show what
        // the first wrote to the database.
        controller.pause().stop().destroy();

        CellLayout first = TestApps.start().get().getWorkspace().getScreen(1);
        // The rename was saved: the folder is now found by the title Games and holds only Alpha.
        FolderItem folder = (FolderItem) EditModeTest.find(first, "Games").getTag();
        assertEquals(1, folder.items.size());
        assertEquals("Alpha", folder.items.get(0).title);
        // Bravo's saved row puts it in container -100 on screen 1 at cell (1, 0), next to the
        // folder stored at (0, 0).
        EditModeTest.assertCell(EditModeTest.find(first, "Bravo"), -100, 1, 1, 0);
    }

    /** A folder opened a second time shows its highlight as the first opening did. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reopenedFolderLooksAsBefore() {
        Context context = RuntimeEnvironment.getApplication();
        FolderItem stored = new FolderItem();
        stored.label = "Tools";
        LauncherModel.addItemToDatabase(context, stored, -100, 1, 0, 0);
        addApp(context, TestApps.install("com.example.a", "com.example.a.Main", "Alpha"), "Alpha", stored.id);
        addApp(context, TestApps.install("com.example.b", "com.example.b.Main", "Bravo"), "Bravo", stored.id);
        Launcher launcher = TestApps.start().get();
        // NATIVE graphics mode makes draw produce real pixels; a solid red wallpaperDrawable is
        // set before the first opening so both captures start from the same known picture.
        Bitmap red = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        launcher.wallpaperDrawable = new BitmapDrawable(launcher.getResources(), red);
        // Another user of the bubble keeps the drawable state it shares alive between the openings.
        BitmapDrawable bubble = (BitmapDrawable) launcher.getResources().getDrawable(R.drawable.bubble_up);
        View tools = EditModeTest.find(launcher.getWorkspace().getScreen(1), "Tools");
        Bitmap[] shown = new Bitmap[2];
        // Each pass opens the folder, waits through TestApps.run(1000), draws the whole folder
        // view into a fresh bitmap of its size, then dismisses it and waits again before the next
        // opening.
        for (int i = 0; i < 2; i++) {
            tools.performClick();
            TestApps.run(1000);
            FolderEditLayout open = launcher.getFolderEditLayout();
            shown[i] = Bitmap.createBitmap(open.getWidth(), open.getHeight(), Bitmap.Config.ARGB_8888);
            open.draw(new Canvas(shown[i]));
            launcher.dismissOpenFolder();
            TestApps.run(1000);
        }
        // Pixel equality shows the second opening drew the same as the first; a null xfermode on
        // the bubble's paint shows no transfer mode was left on the shared state.
        assertTrue(shown[0].sameAs(shown[1]));
        assertNull(bubble.getPaint().getXfermode());
    }

    /**
     * Stores a main-activity shortcut for component, titled title, in container at screen 0, cell
     * (0, 0); two apps given that same position still both appear in the folder.
     */
    static void addApp(Context context, ComponentName component, String title, long container) {
        ShortcutInfo app = new ShortcutInfo();
        app.setTitle(title);
        app.intent = Intent.makeMainActivity(component);
        LauncherModel.addItemToDatabase(context, app, container, 0, 0, 0);
    }
}
