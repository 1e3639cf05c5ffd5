/*
 * Tests the launcher's running-apps bar against a task list set by hand. setTasks fills the shadow
 * ActivityManager, and opening the bar, by two HOME intents or by open(), builds pages of
 * FolderInfo cells from those tasks. Every open and close animates, so each step is followed by
 * settle(), which runs the looper for a second. tap and drag feed raw MotionEvents: tap goes
 * through the root view in window coordinates, drag goes straight into the pages container.
 * assertPage and assertClosed then read the resulting layout and scroll state.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The running-apps bar under the home, opened by a double Home press. */
@RunWith(RobolectricTestRunner.class)
public class RunningAppsBarTest {
    /**
     * The application context whose ActivityManager shadow setTasks fills.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The home slides up one cell and greys, the bar lists the tasks, a tap brings one to front, a touch on the home closes it. */
    @Test
    public void doubleHomeOpensTheBarOfRunningApps() {
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        setTasks(a, b);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        ProcessManagerView bar = launcher.processManager;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Two HOME intents delivered back to back to the running launcher make the double press
        // that opens the bar.
        controller.newIntent(home);
        controller.newIntent(home);
        settle();

        int cell = launcher.getCellSize();
        assertTrue(bar.isOpen());
        // The home slides up exactly one cell, so the panel's top is minus one cell size and the
        // task pages sit in the freed strip at the bottom; with a cell of 100 and a bar 800 high,
        // the panel's top is -100 and the pages' top is 700.
        assertEquals(-cell, bar.panel.getTop());
        assertEquals(bar.getHeight() - cell, bar.processesContainer.getTop());
        // The scrim shows a picture of the home, greyed, in place of the live home.
        assertNotNull(bar.scrim.getDrawable());
        assertEquals(View.INVISIBLE, bar.home.getVisibility());
        assertNotNull(bar.scrim.getColorFilter());
        CellLayout page = (CellLayout) bar.processesContainer.getChildAt(0);
        assertEquals("[Alpha, Bravo]", titles(page).toString());

        View bravo = page.getChildAt(1);
        // Coordinates are in the bar: bravo's left plus half its width across, and the pages' top
        // plus half bravo's height down, which is the middle of the second cell only while the
        // page's first row starts at the pages' top.
        tap(bar, bravo.getLeft() + bravo.getWidth() / 2, bar.processesContainer.getTop() + bravo.getHeight() / 2);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(b, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(bar.isOpen());

        // (10, 10) lies on the slid-up home at the bar's top-left corner, outside the task strip,
        // so this touch closes the bar.
        tap(bar, 10, 10);
        assertClosed(bar);
    }

    /** A second opening lists the tasks running then, slides and greys again; each close leaves the home shown. */
    @Test
    public void opensAndClosesTwice() {
        ComponentName a = TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName b = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        setTasks(a);
        Launcher launcher = TestApps.start().get();
        ProcessManagerView bar = launcher.processManager;
        bar.open();
        settle();
        bar.close();
        settle();
        assertClosed(bar);

        // The last component was never installed, so it is left out while the task order b then a
        // is kept, as the expected titles show.
        setTasks(b, a, new ComponentName("com.example.gone", "com.example.gone.Main"));
        bar.open();
        settle();
        assertTrue(bar.isOpen());
        assertEquals(-launcher.getCellSize(), bar.panel.getTop());
        assertNotNull(bar.scrim.getColorFilter());
        // Two listed tasks fit one page, so a new opening must replace the page from the first
        // opening, not add to it.
        assertEquals(1, bar.processesContainer.getChildCount());
        assertEquals("[Bravo, Alpha]", titles((ViewGroup) bar.processesContainer.getChildAt(0)).toString());
        bar.close();
        settle();
        assertClosed(bar);
    }

    /** Five tasks fill two pages; drags and page requests snap to whole pages within the first and the last. */
    @Test
    public void pagesSnapAndClamp() {
        ComponentName[] apps = new ComponentName[5];
        for (int i = 0; i < apps.length; i++) {
            apps[i] = TestApps.install("com.example.p" + i, "com.example.p" + i + ".Main", "App" + i);
        }
        setTasks(apps);
        Launcher launcher = TestApps.start().get();
        launcher.processManager.open();
        settle();
        RunningProcessesContainer pages = launcher.processManager.processesContainer;
        int width = pages.getWidth();
        assertEquals(2, pages.getChildCount());
        // Four of the five tasks land on the first page, so a page holds four cells and App4 goes
        // to the second.
        assertEquals(4, pages.getChildAt(0) instanceof CellLayout ? ((CellLayout) pages.getChildAt(0)).getChildCount() : -1);
        // Pages lie side by side, each one container width wide, so page 1 starts at x equal to
        // that width.
        assertEquals(width, pages.getChildAt(1).getLeft());

        // drag moves 40 px before the given distance, so with a width of 480 a 0.4 drag travels
        // 232 px, under half a page, and snaps back to page 0; 0.6 travels 328 px and lands on
        // page 1; 0.9 from page 1 would pass the last page and is clamped to it.
        drag(pages, width * 0.4f, MotionEvent.ACTION_UP);
        assertPage(pages, 0);
        drag(pages, width * 0.6f, MotionEvent.ACTION_UP);
        assertPage(pages, 1);
        drag(pages, width * 0.9f, MotionEvent.ACTION_UP);
        assertPage(pages, 1);

        // Out-of-range requests clamp: 7 goes to the last page, 1, and -1 goes to page 0.
        pages.setCurrentPage(7);
        assertPage(pages, 1);
        pages.setCurrentPage(-1);
        assertPage(pages, 0);

        // A drag the system cancels still snaps to the nearest page.
        drag(pages, width * 0.6f, MotionEvent.ACTION_CANCEL);
        assertPage(pages, 1);
    }

    /**
     * Each task gets the same component as base and top activity; the argument order is the order
     * the bar shows its cells, as the title checks expect.
     */
    private void setTasks(ComponentName... components) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        for (ComponentName component : components) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = component;
            task.topActivity = component;
            tasks.add(task);
        }
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /** Runs the looper past the 500 ms animations and lays the views out again. */
    private static void settle() {
        // idleFor moves the clock forward as it goes, so tasks delayed within that second also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A closed bar must undo every part of the open state: panel back at top 0 and shown, live
     * home visible, scrim picture and grey filter cleared, task pages gone.
     */
    private static void assertClosed(ProcessManagerView bar) {
        assertFalse(bar.isOpen());
        assertEquals(0, bar.panel.getTop());
        assertEquals(View.VISIBLE, bar.panel.getVisibility());
        assertEquals(View.VISIBLE, bar.home.getVisibility());
        assertNull(bar.scrim.getDrawable());
        assertEquals(View.GONE, bar.processesContainer.getVisibility());
        assertNull(bar.scrim.getColorFilter());
    }

    private static void assertPage(RunningProcessesContainer pages, int page) {
        settle();
        // No frame is drawn to call computeScroll, so it is called by hand; after settle() has
        // moved the clock a second on, these calls let the scroller land on its final position.
        pages.computeScroll();
        pages.computeScroll();
        assertEquals(page, pages.getCurrentPage());
        // A page is whole when scrollX equals page times the container width, for example 480 for
        // page 1 at width 480.
        assertEquals(page * pages.getWidth(), pages.getScrollX());
    }

    private static List<CharSequence> titles(ViewGroup page) {
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Each cell is cast to FolderInfo, so a page holding any other view makes this throw.
            titles.add(((FolderInfo) page.getChildAt(i)).getIconView().getText());
        }
        return titles;
    }

    /** A tap at (x, y) in view, dispatched through its window. */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the view's offset in its window, which is added because the
        // root view receives window coordinates.
        x += at[0];
        y += at[1];
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN, far short of the long-press timeout, so it counts as
        // a tap.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A slow drag to the left by distance, in steps a second apart, from the right edge, ending with end. */
    private static void drag(View view, float distance, int end) {
        long t = SystemClock.uptimeMillis();
        // Starting 5 px inside the right edge keeps the DOWN within the view.
        float x = view.getWidth() - 5;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Steps a second apart keep the release velocity low, so the end snaps by position rather
        // than flinging.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, x - 40 - distance, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, end, x - 40 - distance, y, 0));
    }
}
