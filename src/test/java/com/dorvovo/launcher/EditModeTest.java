/*
 * Exercises edit mode with synthetic touches. A long click starts edit mode and a drag. drop moves
 * the dragged item, holds it, releases it and runs the clock. The position of a drop against an
 * icon's centre (+25 or -25 px) picks after or before it. Most tests then take the launcher down
 * fully and start a new one, so assertCell checks the positions that were saved, not only those on
 * screen. addApp writes rows straight to the database, with container -100 for screens and -101
 * for the dock.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Long-press an icon, drag it, drop it; Back and Home end edit mode. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    /** A drop right of a later icon takes its cell, one into the dock packs; both survive a restart. */
    @Test
    public void movedIconsKeepTheirPlacesAfterRestart() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        TestApps.install("com.example.c", "com.example.c.Main", "Charlie");
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        View alpha = find(screen, "Alpha");
        View charlie = find(screen, "Charlie");

        assertTrue(alpha.performLongClick());
        assertTrue(launcher.isEditing());
        // One long click both enters edit mode and starts dragging Alpha.
        assertTrue(launcher.dragController.isDragging());
        // The other icons wobble (an animation is set) and their child 1, the badge, is shown.
        assertNotNull(charlie.getAnimation());
        assertEquals(View.VISIBLE, ((ViewGroup) charlie).getChildAt(1).getVisibility());
        int[] to = center(charlie);
        // 25 px right of Charlie's centre aims at the slot after Charlie.
        drop(launcher, to[0] + 25, to[1], 100);
        assertFalse(launcher.dragController.isDragging());
        // The dragged view, hidden while dragged, is shown again once dropped.
        assertEquals(View.VISIBLE, alpha.getVisibility());

        // Into the empty dock, then Back.
        View bravo = find(screen, "Bravo");
        bravo.performLongClick();
        CellLayout dock = launcher.dock.getLayout();
        int[] dockCell = center(dock);
        // Aimed 50 px right of the empty dock's centre, yet cellX below is 0: the dock packs its
        // icons from the left.
        drop(launcher, dockCell[0] + 50, dockCell[1], 100);
        assertSame(dock, bravo.getParent());
        assertEquals(0, ((CellLayoutParams) bravo.getLayoutParams()).cellX);
        launcher.onBackPressed();
        assertFalse(launcher.isEditing());
        assertNull(charlie.getAnimation());
        assertEquals(View.GONE, ((ViewGroup) charlie).getChildAt(1).getVisibility());
        // Taking the activity down fully makes the next start rebuild from the database, so the
        // asserts after it check the saved positions.
        controller.pause().stop().destroy();

        Launcher restarted = TestApps.start().get();
        CellLayout first = restarted.getWorkspace().getScreen(1);
        // With Bravo gone to the dock, the screen closes up: Charlie at cell 0, Alpha at cell 1.
        assertCell(find(first, "Charlie"), -100, 1, 0, 0);
        assertCell(find(first, "Alpha"), -100, 1, 1, 0);
        assertCell(find(restarted.dock.getLayout(), "Bravo"), -101, 0, 0, 0);
    }

    /** Dragged onto the left part of an earlier icon, an icon takes its cell; the ones between move on. */
    @Test
    public void iconDroppedBeforeAnEarlierOneTakesItsCell() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        TestApps.install("com.example.c", "com.example.c.Main", "Charlie");
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        View alpha = find(screen, "Alpha");
        find(screen, "Charlie").performLongClick();
        int[] to = center(alpha);
        // 25 px left of Alpha's centre aims before Alpha, so Alpha and Bravo each move one cell
        // on.
        drop(launcher, to[0] - 25, to[1], 100);

        assertCell(find(screen, "Charlie"), -100, 1, 0, 0);
        assertCell(alpha, -100, 1, 1, 0);
        assertCell(find(screen, "Bravo"), -100, 1, 2, 0);
        launcher.onBackPressed();
    }

    /** A dock icon dropped on a full screen takes its cell; the screen's last icon goes to a new screen. */
    @Test
    public void fullScreenPushesItsLastIconToANewScreen() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 16; i++) {
            // Fills the 4x4 grid row by row: i % 4 is the column and i / 4 the row, so i = 5 puts
            // AppF at (1, 1) and i = 15 puts AppP at (3, 3).
            addApp(context, "App" + (char) ('A' + i), -100, 1, i % 4, i / 4);
        }
        addApp(context, "Zulu", -101, 0, 0, 0);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        find(launcher.dock.getLayout(), "Zulu").performLongClick();
        int[] to = center(find(screen, "AppB"));
        drop(launcher, to[0] + 25, to[1], 100);
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        Workspace workspace = TestApps.start().get().getWorkspace();
        // Zulu takes AppB's cell (1, 0) and each icon after it moves on by one; AppP at (3, 3) has
        // no next cell and opens screen 2 at (0, 0).
        assertCell(find(workspace.getScreen(1), "Zulu"), -100, 1, 1, 0);
        assertCell(find(workspace.getScreen(1), "AppB"), -100, 1, 2, 0);
        assertCell(find(workspace.getScreen(2), "AppP"), -100, 2, 0, 0);
        assertEquals(0, workspace.launcher.dock.getLayout().getChildCount());
    }

    /** Let go over the full dock after crossing free cells, an icon and the ones that made room go back. */
    @Test
    public void refusedDropLeavesTheIconsOnTheirCells() {
        Context context = RuntimeEnvironment.getApplication();
        addApp(context, "Aspen Mail", -100, 1, 0, 0);
        addApp(context, "Beech Chat", -100, 1, 1, 0);
        addApp(context, "Cedar Notes", -100, 1, 2, 0);
        for (int i = 0; i < 4; i++) {
            // Four icons in cells 0 to 3 fill the dock, so the drop there is refused.
            addApp(context, "Dock" + i, -101, 0, i, 0);
        }
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        View beech = find(launcher.getWorkspace().getScreen(1), "Beech Chat");
        beech.performLongClick();
        int[] from = center(beech);
        int[] to = center(launcher.dock.getLayout());
        // Walks straight down in 80 px steps, 50 ms apart, so the drag passes over each cell on
        // the way rather than jumping. The range stops short of the dock's centre, and drop makes
        // the final move.
        for (int y = from[1]; y < to[1]; y += 80) {
            TestApps.run(50);
            touch(launcher, MotionEvent.ACTION_MOVE, from[0], y);
        }
        drop(launcher, from[0], to[1], 100);
        // After the refusal Beech Chat is back on (1, 0), and the restart below shows Cedar Notes
        // is still saved at cell 2.
        assertEquals(1, ((CellLayoutParams) beech.getLayoutParams()).cellX);
        assertEquals(0, ((CellLayoutParams) beech.getLayoutParams()).cellY);
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        CellLayout screen = TestApps.start().get().getWorkspace().getScreen(1);
        assertCell(find(screen, "Beech Chat"), -100, 1, 1, 0);
        assertCell(find(screen, "Cedar Notes"), -100, 1, 2, 0);
    }

    /** The dock's icons stand centred: a drop on the left part of its only icon goes before it. */
    @Test
    public void dropOnTheLeftOfTheDocksOnlyIconGoesBeforeIt() {
        Context context = RuntimeEnvironment.getApplication();
        addApp(context, "Umbra Shop", -100, 1, 0, 0);
        addApp(context, "Sable Clock", -101, 0, 0, 0);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        CellLayout dock = launcher.dock.getLayout();
        find(launcher.getWorkspace().getScreen(1), "Umbra Shop").performLongClick();
        int[] to = center(find(dock, "Sable Clock"));
        // 25 px left of Sable Clock's centre puts Umbra Shop in cell 0 and pushes Sable Clock to
        // cell 1.
        drop(launcher, to[0] - 25, to[1], 100);
        launcher.onBackPressed();
        controller.pause().stop().destroy();

        dock = TestApps.start().get().dock.getLayout();
        assertCell(find(dock, "Umbra Shop"), -101, 0, 0, 0);
        assertCell(find(dock, "Sable Clock"), -101, 0, 1, 0);
    }

    /** The placement rules of a drag: spans fit only into free cells inside the grid. */
    @Test
    public void placementRules() {
        // Indexed [x][y]. The asserted answers match a search that goes row by row from the top:
        // with (1, 1) taken, the first free 2x2 block starts at (2, 0).
        boolean[][] occupied = new boolean[4][4];
        occupied[1][1] = true;
        int[] vacant = {-1, -1};
        assertTrue(CellLayout.findFreeSpace(vacant, 2, 2, 4, 4, occupied));
        assertArrayEquals(new int[] {2, 0}, vacant);
        occupied[2][1] = true;
        // With (2, 1) also taken, every 2x2 block touching row 1 is blocked, so the first free one
        // starts at (0, 2).
        assertTrue(CellLayout.findFreeSpace(vacant, 2, 2, 4, 4, occupied));
        assertArrayEquals(new int[] {0, 2}, vacant);
        // A 4x3 span must cover rows 0 to 2 or rows 1 to 3; both include row 1, which is partly
        // taken.
        assertFalse(CellLayout.findFreeSpace(vacant, 4, 3, 4, 4, occupied));

        CellLayout screen = TestApps.start().get().getWorkspace().getScreen(1);
        int[] cell = {3, 3};
        screen.clampToBounds(2, 1, cell);
        // In four columns a 2-wide span can start no later than column 2, so x 3 becomes 2; a
        // 1-high span keeps row 3.
        assertArrayEquals(new int[] {2, 3}, cell);
        CellInfo spans = screen.buildSpanInfo(null, null);
        assertArrayEquals(new int[] {0, 3}, screen.findNearestSpan(0, 400, 4, 1, spans, null));
        // A 5-wide span cannot fit four columns, so no position is returned.
        assertNull(screen.findNearestSpan(0, 0, 5, 1, spans, null));
    }

    static void addApp(Context context, String title, long container, int screen, int cellX, int cellY) {
        ShortcutInfo app = new ShortcutInfo();
        app.setTitle(title);
        // Only a database row: the package is not installed through TestApps, and the title
        // doubles as the package suffix.
        app.intent = Intent.makeMainActivity(new ComponentName("com.example." + title, "Main"));
        LauncherModel.addItemToDatabase(context, app, container, screen, cellX, cellY);
    }

    static View find(ViewGroup layout, String label) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // String.valueOf turns a null label into text, so an unlabelled child does not match
            // rather than throwing.
            if (label.equals(String.valueOf(((ShortcutItem) child.getTag()).label))) {
                return child;
            }
        }
        // Failing with the label names the missing icon in the test report.
        throw new AssertionError(label + " not found");
    }

    static int[] center(View v) {
        int[] loc = new int[2];
        // Screen coordinates, used directly as the touch coordinates below.
        v.getLocationOnScreen(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    static void touch(Launcher launcher, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        launcher.dispatchTouchEvent(ev);
        // Dispatch has returned, so the event can be recycled right away.
        ev.recycle();
    }

    /** Moves the dragged item to (x, y) on the screen, holds it there for ms, lets go. */
    static void drop(Launcher launcher, int x, int y, long ms) {
        // 50 ms before the move, ms of hold at the target, then 500 ms after the release for the
        // drop to settle. Callers pass 100 for plain moves and 700 over a centre to make a folder.
        TestApps.run(50);
        touch(launcher, MotionEvent.ACTION_MOVE, x, y);
        TestApps.run(ms);
        touch(launcher, MotionEvent.ACTION_UP, x, y);
        TestApps.run(500);
    }

    static void assertCell(View view, long container, int screen, int cellX, int cellY) {
        // Checks the tag's saved fields, not the layout params, so on a restarted launcher it
        // tests what was stored.
        ItemInfo item = (ItemInfo) view.getTag();
        assertEquals(container, item.container);
        assertEquals(screen, item.screen);
        assertEquals(cellX, item.cellX);
        assertEquals(cellY, item.cellY);
    }
}
