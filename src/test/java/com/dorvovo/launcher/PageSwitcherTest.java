package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PageSwitcherTest {

    /** One frame of the GL thread, 16 ms after the last. */
    private static void frame(RotateTexturesView view, StubGL gl) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        view.onDrawFrame(gl.gl);
    }

    private static void touch(RotateTexturesView view, long downTime, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void flingAndTapPicksPage() {
        for (int i = 0; i < 18; i++) {
            char c = (char) ('a' + i);
            TestApps.install("com.example." + c, "com.example." + c + ".Main", "App " + c);
        }
        Launcher launcher = TestApps.start().get();
        TextureSwitchActivity activity = Robolectric.buildActivity(TextureSwitchActivity.class).setup().get();
        RotateTexturesView view = (RotateTexturesView) activity.findViewById(R.id.rotate_view);
        StubGL gl = new StubGL();
        view.onSurfaceCreated(gl.gl, null);
        TestApps.idle();
        view.onSurfaceChanged(gl.gl, view.getWidth(), view.getHeight());
        System.out.println("view " + view.getWidth() + "x" + view.getHeight() + " bitmaps " + view.screenBitmaps.size());
        for (int i = 0; i < 60; i++) frame(view, gl);
        System.out.println("state " + (view.currentState == view.roundState) + " textures " + view.screenTextures.size() + " center " + view.centerIndex);
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 100, 200);
        frame(view, gl);
        touch(view, down, MotionEvent.ACTION_MOVE, 120, 200);
        frame(view, gl);
        touch(view, down, MotionEvent.ACTION_MOVE, 140, 200);
        frame(view, gl);
        touch(view, down, MotionEvent.ACTION_UP, 160, 200);
        frame(view, gl);
        System.out.println("speed " + view.rotationSpeed);
        for (int i = 0; i < 100; i++) frame(view, gl);
        System.out.println("center " + view.centerIndex + " speed " + view.rotationSpeed);
        down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, 160, 235);
        frame(view, gl);
        touch(view, down, MotionEvent.ACTION_UP, 160, 235);
        for (int i = 0; i < 10; i++) frame(view, gl);
        TestApps.idle();
        System.out.println("finishing " + activity.isFinishing() + " page " + view.pageIndex + " current " + launcher.getWorkspace().getCurrentScreen());
        System.out.println(gl.calls.size() + " " + gl.calls.subList(0, 40));
    }
}
