package com.dorvovo.launcher;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
    static void run(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        android.os.MessageQueue q = android.os.Looper.getMainLooper().getQueue();
        try {
            java.lang.reflect.Field f = android.os.MessageQueue.class.getDeclaredField("mMessages");
            f.setAccessible(true);
            android.os.Message m = (android.os.Message) f.get(q);
            int n = 0;
            while (m != null && n < 5) {
                System.out.println("  pending " + m.getCallback() + " " + m.getTarget() + " what " + m.what + " when " + (m.getWhen() - android.os.SystemClock.uptimeMillis()));
                java.lang.reflect.Field nx = android.os.Message.class.getDeclaredField("next");
                nx.setAccessible(true);
                m = (android.os.Message) nx.get(m);
                n++;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Test
    public void explore() {
        TestApps.install("com.example.a", "com.example.a.Main", "Alpha");
        TestApps.install("com.example.b", "com.example.b.Main", "Bravo");
        TestApps.install("com.example.c", "com.example.c.Main", "Charlie");
        Launcher l = TestApps.start().get();
        CellLayout screen = l.getWorkspace().getScreen(1);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View v = screen.getChildAt(i);
            int[] loc = new int[2];
            v.getLocationOnScreen(loc);
            System.out.println(((ShortcutInfo) v.getTag()).title + " " + ((CellLayoutParams) v.getLayoutParams()).cellX
                    + " at " + loc[0] + "," + loc[1] + " size " + v.getWidth() + "x" + v.getHeight());
        }
        View alpha = screen.getChildAt(0);
        assertTrue(alpha.performLongClick());
        System.out.println("editing " + l.isEditing() + " dragging " + l.getDragController().isDragging());
        int[] loc = new int[2];
        screen.getChildAt(2).getLocationOnScreen(loc);
        long t = SystemClock.uptimeMillis();
        int x = loc[0] + 30, y = loc[1] + 30;
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        run(100);
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        run(100);
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + 20, y, 0));
        run(100);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View v = screen.getChildAt(i);
            ItemInfo info = (ItemInfo) v.getTag();
            System.out.println(((ShortcutInfo) v.getTag()).title + " " + ((CellLayoutParams) v.getLayoutParams()).cellX
                    + " item " + info.cellX + "," + info.cellY + " vis " + v.getVisibility());
        }
    }
}
