/*
 * Drives page changes through real touch events dispatched to the launcher activity. swipe builds
 * a down, evenly spaced moves and an end event. tapDot computes a dot's centre from the indicator
 * dimensions. settle runs the looper and draws one frame after each gesture. The test asserts on
 * three things: the current screen, the scroll offset (page index times workspace width) and the
 * indicator's private currentIndex.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Swiping the workspace and tapping the page dots change the page; the dots follow. */
@RunWith(RobolectricTestRunner.class)
public class ChangePageTest {

    /** A horizontal finger move across the workspace, in moves steps of stepMillis, ending with end, sent through the launcher. */
    static void swipe(Launcher launcher, float fromX, float toX, int moves, long stepMillis, int end) {
        Workspace workspace = launcher.getWorkspace();
        int[] pos = new int[2];
        workspace.getLocationInWindow(pos);
        // Along the second icon row: on a page full of icons the touch starts on one.
        float y = pos[1] + workspace.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pos[0] + fromX, y, 0));
        for (int i = 1; i <= moves; i++) {
            // Linear steps: from 0.6w to 0.4w in 5 moves gives 0.56w, 0.52w, 0.48w, 0.44w, 0.4w.
            // The last move already reaches toX.
            float x = fromX + (toX - fromX) * i / moves;
            launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, pos[0] + x, y, 0));
        }
        // The end event comes one step after the last move. With 5 moves of 200 ms it is 1200 ms
        // after the down, which gives a slow release velocity.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + (moves + 1) * stepMillis, end, pos[0] + toX, y, 0));
        settle(launcher);
    }

    /** Lets the page snap end and draws a frame, as the screen would. */
    static void settle(Launcher launcher) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = launcher.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out: a zero width or
        // height makes createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A tap on the middle of page dot index. */
    static void tapDot(Launcher launcher, int index) {
        ScreenIndicator indicator = launcher.indicator;
        Resources r = launcher.getResources();
        float dot = r.getDimension(R.dimen.indicator_dot_width);
        float spacing = r.getDimension(R.dimen.indicator_dot_spacing);
        int pages = launcher.getWorkspace().getScreenCount();
        // Centres the row of dots: a row of pages dots is (dot + spacing) * pages - spacing wide.
        // Example: dot 10, spacing 6, 3 pages gives a row 42 wide; in a 100 wide indicator startX
        // is 29 and dot 2's centre is 29 + 32 + 5 = 66.
        float startX = (indicator.getWidth() - ((dot + spacing) * pages - spacing)) / 2;
        int[] pos = new int[2];
        indicator.getLocationInWindow(pos);
        float x = pos[0] + startX + (dot + spacing) * index + dot / 2;
        float y = pos[1] + indicator.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle(launcher);
    }

    static int level(Launcher launcher) {
        // Reads a private field by name, so renaming currentIndex breaks this at run time, not at
        // compile time.
        return ReflectionHelpers.getField(launcher.indicator, "currentIndex");
    }

    @Test
    public void swipeAndDotsChangePage() {
        for (int i = 0; i < 16; i++) {
            TestApps.install("com.example.app" + i, "com.example.app" + i + ".Main", "App " + i);
        }
        Launcher launcher = TestApps.start().get();
        settle(launcher);
        Workspace workspace = launcher.getWorkspace();
        int width = workspace.getWidth();
        assertEquals(3, workspace.getScreenCount());

        // A slow drag short of half a page springs back.
        swipe(launcher, width * 0.6f, width * 0.4f, 5, 200, MotionEvent.ACTION_UP);
        assertEquals(1, workspace.getCurrentScreen());
        assertEquals(width, workspace.getScrollX());

        // Moves 0.6w leftward in 120 ms, past half a page, so it lands on screen 2 at scrollX 2 *
        // width.
        swipe(launcher, width * 0.8f, width * 0.2f, 5, 20, MotionEvent.ACTION_UP);
        assertEquals(2, workspace.getCurrentScreen());
        assertEquals(2, level(launcher));
        assertEquals(2 * width, workspace.getScrollX());

        swipe(launcher, width * 0.2f, width * 0.8f, 5, 20, MotionEvent.ACTION_UP);
        assertEquals(1, workspace.getCurrentScreen());
        assertEquals(1, level(launcher));
        assertEquals(width, workspace.getScrollX());
        // A short quick flick turns the page.
        swipe(launcher, width * 0.6f, width * 0.6f - 48, 3, 15, MotionEvent.ACTION_UP);
        assertEquals(2, workspace.getCurrentScreen());
        // A drag back past half a page that the system cancels snaps to that page.
        swipe(launcher, width * 0.1f, width * 0.9f, 5, 20, MotionEvent.ACTION_CANCEL);
        assertEquals(1, workspace.getCurrentScreen());
        assertEquals(width, workspace.getScrollX());

        // The first dot is the search page.
        tapDot(launcher, 0);
        assertEquals(0, workspace.getCurrentScreen());
        assertEquals(0, level(launcher));
        assertEquals(0, workspace.getScrollX());
        tapDot(launcher, 2);
        assertEquals(2, workspace.getCurrentScreen());
        assertEquals(2, level(launcher));
        assertEquals(2 * width, workspace.getScrollX());
    }
}
