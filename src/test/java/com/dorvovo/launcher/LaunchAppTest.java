/*
 * Checks that a real tap on a home icon, not performClick, starts its app. tap turns a view into
 * window coordinates and sends a down and an up event through the activity, and the test then
 * reads the single intent Robolectric recorded.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on an icon starts its app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

    /** A finger down and up on the middle of the view, sent through the launcher's window. */
    static void tap(Launcher launcher, View view) {
        int[] pos = new int[2];
        // Window coordinates are needed because the events enter at the activity and are routed
        // down to whatever view lies under that point.
        view.getLocationInWindow(pos);
        float x = pos[0] + view.getWidth() / 2f;
        float y = pos[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows 50 ms later at the same point, with no movement in between.
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApps.idle();
    }

    @Test
    public void tapOnIconStartsThatApp() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        ComponentName bravo = TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        Launcher launcher = TestApps.start().get();
        CellLayout screen = launcher.getWorkspace().getScreen(1);
        View icon = null;
        // Bravo is found by the title in its tag, not by child index, since placement order
        // decides the index.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (((ShortcutInfo) screen.getChildAt(i).getTag()).title.equals("Bravo")) {
                icon = screen.getChildAt(i);
            }
        }

        tap(launcher, icon);

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(bravo, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        // The launch uses MAIN in a new task, and the second read returning null shows that only
        // one activity was started.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
