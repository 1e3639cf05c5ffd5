/*
 * Runs TextureSwitchActivity's RotateTexturesView without a GL thread: the test calls
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame itself, moving the clock 16 ms before each
 * frame. Touches, key presses and accelerometer readings go in, and the test reads the view's
 * fields back out: the current state (start, round, back), the lifted page, rotation speed and
 * camera rotation. It also checks the Workspace order, the current screen and the broadcasts that
 * follow. Pages come either from images added to the static BitmapListAdapter list or from a
 * Launcher started with two screens. Smaller tests cover the gesture listener's tap zones and
 * fling speed, the power-of-two helpers and ObjectRingBuffer.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PageSwitcherTest {
    /**
     * Supplies the GL object given to every surface and frame callback.
     */
    private final StubGL gl = new StubGL();
    private TextureSwitchActivity activity;
    private RotateTexturesView view;

    @Before
    public void noScreenImages() {
        BitmapListAdapter.screenBitmaps.clear();
    }

    /** Starts the switcher on a device with an accelerometer and brings up its surface as the GL thread does. */
    private void open() {
        // The activity is only created here, so the accelerometer can be added before start and
        // resume run.
        ActivityController<TextureSwitchActivity> controller = Robolectric.buildActivity(TextureSwitchActivity.class).create();
        activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.start().resume().visible();
        view = (RotateTexturesView) activity.findViewById(R.id.rotate_view);
        // Creating the surface, idling, then sizing it follows the GL thread's order, and gives
        // the sizing call the laid-out width and height.
        view.onSurfaceCreated(gl.gl, null);
        TestApps.idle();
        view.onSurfaceChanged(gl.gl, view.getWidth(), view.getHeight());
    }

    private static void addImages(int count) {
        for (int i = 0; i < count; i++) {
            BitmapListAdapter.screenBitmaps.add(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }
    }

    /** Frames of the GL thread, 16 ms apart. */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Each frame first moves the clock, so the view's timed motion sees 16 ms pass per
            // draw.
            view.onDrawFrame(gl.gl);
        }
    }

    /** A touch on the view, then a frame that takes it in. */
    private void touch(long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frames(1);
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Down and up share a time with only one frame between them, so the pair reads as a tap.
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    /** The Launcher on two screens of icons. */
    private static Launcher startWithTwoScreens() {
        for (int i = 0; i < 18; i++) {
            TestApps.install("com.example.app" + i, "com.example.Main", String.format("App %02d", i));
        }
        return TestApps.start().get();
    }

    private void tilt(float x, float y, float z) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A freshly built accelerometer sensor is used for the event that goes to every registered
        // listener; the x, y and z values are the readings the view handles.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
    }

    @Test
    public void flingThenCentreTapShowsThatPage() {
        Launcher launcher = startWithTwoScreens();
        open();
        // Sixty frames give the opening animation time to finish before any input.
        frames(60);
        // A fling right turns the ring by one of its two pages.
        long down = SystemClock.uptimeMillis();
        for (int x = 100; x <= 160; x += 20) {
            // The finger moves from 100 to 160 in 20 px steps, one frame apart, ending in an up at
            // 160.
            touch(down, x == 100 ? MotionEvent.ACTION_DOWN : x == 160 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 200);
        }
        frames(100);
        tap(view.getWidth() / 2, view.getHeight() / 2);
        frames(10);
        TestApps.idle();
        assertTrue(activity.isFinishing());
        // A centre tap ends the switcher with RESULT_OK, and the launcher then shows the page that
        // was in front, screen 2.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, launcher.getWorkspace().getCurrentScreen());
    }

    @Test
    public void longPressLiftsThePageAndACentreTapPutsItDownInFront() {
        Workspace workspace = startWithTwoScreens().getWorkspace();
        View firstScreen = workspace.getChildAt(1);
        open();
        frames(60);
        float x = view.getWidth() / 2, y = view.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // The main looper runs 600 ms past the down, longer than the platform long-press timeout,
        // so the long press fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(down, MotionEvent.ACTION_UP, x, y);
        frames(5);
        assertEquals(0, view.liftedIndex);
        // The lift has finished when liftProgress is exactly 1.
        assertEquals(1f, view.liftProgress, 0f);
        // A left tap turns the ring onto the lifted page's empty slot; a centre tap puts it down there.
        tap(x / 4, y);
        frames(100);
        tap(x, y);
        TestApps.idle();
        assertEquals(-1, view.liftedIndex);
        assertSame(view.roundState, view.currentState);
        Intent moved = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.dorvovo.launcher.intent_change_screen".equals(i.getAction())).findFirst().get();
        // The broadcast moves page 0 to page 1, so workspace child 1 becomes child 2.
        assertArrayEquals(new int[] { 0, 1 }, moved.getIntArrayExtra("com.dorvovo.launcher.intent_change_screen.info"));
        assertEquals(2, workspace.indexOfChild(firstScreen));
        // With nothing lifted, a centre tap shows the page in front: the first screen, now second.
        tap(x, y);
        frames(10);
        TestApps.idle();
        assertEquals(2, workspace.getCurrentScreen());
    }

    @Test
    public void startHoldsUntilItsTimelineEndsAndBackEndsOnce() {
        addImages(3);
        open();
        frames(20);
        // Three added images become three textures within the first 20 frames.
        assertEquals(3, view.screenTextures.size());
        assertSame(view.startState, view.currentState);
        frames(30);
        // After 50 frames in all, the start timeline has ended and the ring state takes over.
        assertSame(view.roundState, view.currentState);
        // The centre key picks the front page; EBACK ends in one broadcast.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        frames(1);
        assertSame(view.backState, view.currentState);
        frames(10);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int finished = 0;
        // Every broadcast is counted, so a second finish would fail the test even if its page
        // index were right.
        for (Intent intent : sent) {
            if ("com.dorvovo.launcher.finish.pagemanager".equals(intent.getAction())) {
                finished++;
                assertEquals(0, intent.getIntExtra("pageIndex", -1));
            }
        }
        assertEquals(1, finished);
    }

    @Test
    public void tapZonesAndFlingSpeed() {
        open();
        // A fixed 320 by 480 surface sets the zone sizes used below: quarters of 80 px across and
        // 120 px down.
        view.onSurfaceChanged(gl.gl, 320, 480);
        // The listener is built on roundState directly, so its handlers run without touch dispatch
        // or frames.
        CarouselGestureListener listener = new CarouselGestureListener(view.roundState);
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 240, 0));
        // A tap in the left quarter, x 40, sets the speed to 12; the right quarter, x 300, sets it
        // to -12.
        assertEquals(12f, view.rotationSpeed, 0f);
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 240, 0));
        assertEquals(-12f, view.rotationSpeed, 0f);
        // The top quarter and a quarter line do nothing.
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 40, 0));
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 240, 0));
        assertEquals(-12f, view.rotationSpeed, 0f);
        assertFalse(view.roundState.centerTapped);
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 240, 0));
        assertTrue(view.roundState.centerTapped);
        // Speed is the velocity per third of the width; in landscape the upward velocity per third of the height.
        listener.onFling(null, null, 1200, 0);
        // 1200 px/s over a third of the 320 width, 106.67 px, gives 11.25.
        assertEquals(11.25f, view.rotationSpeed, 0.001f);
        view.mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        listener.onFling(null, null, 0, -1200);
        // In landscape, an upward velocity of -1200 over a third of the 480 height, 160, gives a
        // positive 7.5.
        assertEquals(7.5f, view.rotationSpeed, 0.001f);
        listener.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 40, 0));
        // In landscape the tap at y 40 is no longer ignored and sets the speed to -12.
        assertEquals(-12f, view.rotationSpeed, 0f);
    }

    @Test
    public void tiltTurnsTheCameraAndAShakeTurnsTheRing() {
        addImages(2);
        open();
        tilt(4, -5, 9.8f);
        // The first reading leaves the camera's target at zero.
        assertEquals(0f, view.targetRotX, 0f);
        frames(50);
        // The tilt does not turn the ring; after 50 frames the front page is still 0.
        assertEquals(0, view.centerIndex);
        tilt(4, -5, 9.8f);
        frames(30);
        assertEquals(2f, view.currentRotX, 0f);
        // After 30 frames the camera has reached exactly these rotation values.
        assertEquals(-1.5f, view.currentRotY, 0f);
        // Below 2 is noise; then a sharp shake left turns the ring to the other page.
        tilt(1, 1, 9.8f);
        assertEquals(0f, view.targetRotX, 0f);
        tilt(-5, 0, 9.8f);
        frames(100);
        assertEquals(1, view.centerIndex);
    }

    @Test
    public void powerOfTwoSizes() {
        assertTrue(ObjectPool.isPowerOfTwo(256));
        assertFalse(ObjectPool.isPowerOfTwo(320));
        // Exact powers of two are returned as they are, by nextPowerOfTwo and previousPowerOfTwo
        // alike.
        assertEquals(512, IconUtils.nextPowerOfTwo(470));
        assertEquals(512, IconUtils.nextPowerOfTwo(512));
        assertEquals(256, ObjectPool.previousPowerOfTwo(470));
        assertEquals(512, ObjectPool.previousPowerOfTwo(512));
    }

    @Test
    public void ringBufferKeepsOrderWhenItWrapsAndGrows() {
        ObjectRingBuffer buffer = new ObjectRingBuffer(null);
        // Each add is followed by a poll, so the buffer holds at most one item while its start
        // moves forward ten times.
        for (int i = 0; i < 10; i++) {
            buffer.addLast(i);
            assertEquals(i, buffer.pollFirst());
        }
        for (int i = 0; i < 20; i++) {
            // The twenty adds then start from that moved position, so the order must survive
            // wrapping and any growth.
            buffer.addLast(i);
        }
        assertEquals(20, buffer.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(i, buffer.pollFirst());
        }
        // An empty buffer gives null on poll rather than throwing, and its size is 0.
        assertNull(buffer.pollFirst());
        assertEquals(0, buffer.size());
    }
}
