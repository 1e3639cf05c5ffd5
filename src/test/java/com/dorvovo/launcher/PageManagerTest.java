/*
 * Drives EditPageActivity's NewGallery with synthetic touch events and steps the main looper one
 * posted task per frame. The tests check how the gallery scrolls, stops and selects pages, and
 * what follows when a page is dragged to a new place. That means the order of
 * BitmapListAdapter.screenBitmaps, the intent_change_screen broadcast and the launcher's Workspace
 * child order. assertScreensSaved compares each favorites row's screen column with where its view
 * now sits. The static bitmap list is emptied before every test, so only pages from the current
 * test are shown.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvovo.launcher.screenmanager.NewGallery;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

    @Before
    public void noScreenImages() {
        // screenBitmaps is static, so pages left by an earlier test would otherwise appear in the
        // next gallery.
        BitmapListAdapter.screenBitmaps.clear();
    }

    /** The main looper as the screen runs it, one task a 16 ms frame: the gallery's fling and a page's mover post themselves. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The clock moves before the task runs, so each animation step sees 16 ms pass;
            // running one task per frame lets a fling or mover that reposts itself advance exactly
            // one step.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** A touch event now of the gesture that began at down. */
    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of a gesture carries the same down time with the current clock as event
        // time, so the gallery measures drag time and speed from real gaps.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after the synchronous dispatch is done with it.
        event.recycle();
    }

    /** Drags the selected page (centre of the gallery) up out of the row, then by dx, and lets it settle. */
    private static void dragSelectedPage(NewGallery gallery, int dx) {
        float x = gallery.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(gallery, down, MotionEvent.ACTION_DOWN, x, 100);
        // The pauses between moves are frames, so the page's mover gets looper tasks and clock
        // time between steps: lifted up 60 px, then shifted sideways, then released to settle.
        frames(3);
        touch(gallery, down, MotionEvent.ACTION_MOVE, x, 40);
        frames(40);
        touch(gallery, down, MotionEvent.ACTION_MOVE, x + dx, 40);
        frames(10);
        touch(gallery, down, MotionEvent.ACTION_UP, x + dx, 40);
        frames(60);
    }

    private static NewGallery openPageManager() {
        EditPageActivity activity = Robolectric.buildActivity(EditPageActivity.class).setup().get();
        TestApps.idle();
        // Idling runs the activity's posted startup work; five more frames let the gallery lay out
        // and centre before it is measured.
        frames(5);
        return (NewGallery) activity.findViewById(R.id.gallery);
    }

    private static Launcher startWithApps(int count) {
        for (int i = 0; i < count; i++) {
            // Every app uses the same class name in its own package; two-digit titles keep the
            // labels equal in length and in numeric order when compared as text.
            TestApps.install("com.example.app" + i, "com.example.Main", String.format("App %02d", i));
        }
        return TestApps.start().get();
    }

    /** Every favorite on the desktop stands on the screen its CellLayout now is. */
    private static void assertScreensSaved(Workspace workspace) {
        // Child index and the stored screen value are compared directly, from child 1 onward.
        for (int screen = 1; screen < workspace.getChildCount(); screen++) {
            CellLayout layout = (CellLayout) workspace.getChildAt(screen);
            for (int i = 0; i < layout.getChildCount(); i++) {
                ItemInfo item = (ItemInfo) layout.getChildAt(i).getTag();
                Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                        FavoritesContract.CONTENT_URI, new String[] { "screen" }, "_id=?",
                        new String[] { String.valueOf(item.id) }, null);
                // moveToFirst must succeed, so every view on a screen has to have a favorites row.
                assertTrue(c.moveToFirst());
                assertEquals(screen, c.getInt(0));
                c.close();
            }
        }
    }

    @Test
    public void dragMovesScreenAndTapShowsPage() {
        Launcher launcher = startWithApps(18);
        Workspace workspace = launcher.getWorkspace();
        View firstScreen = workspace.getChildAt(1);
        NewGallery gallery = openPageManager();
        // Eighteen apps fill two launcher screens, so the gallery shows two pages.
        assertEquals(2, gallery.getChildCount());

        // The first page, dragged right past the second, goes to the end: the Launcher's first screen too.
        dragSelectedPage(gallery, 170);
        // The screen that was child 1 is now child 2, the end of a two-screen workspace.
        assertEquals(2, workspace.indexOfChild(firstScreen));
        assertScreensSaved(workspace);

        View second = gallery.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // The tap lands 20 px inside the second page's left edge, and down and up share one time,
        // so it reads as a tap rather than a drag.
        touch(gallery, down, MotionEvent.ACTION_DOWN, second.getLeft() + 20, 100);
        touch(gallery, down, MotionEvent.ACTION_UP, second.getLeft() + 20, 100);
        frames(40);
        // The second page now shows the screen that moved to the end, child 2 of the workspace.
        assertEquals(2, workspace.getCurrentScreen());
    }

    @Test
    public void galleryStopsAtItsEndsAndSelectsTheCentrePage() {
        for (int i = 0; i < 3; i++) {
            // These pages come only from the bitmap list; no launcher is started in this test.
            BitmapListAdapter.screenBitmaps.add(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }
        NewGallery gallery = openPageManager();
        int centre = gallery.getWidth() / 2;
        // A hard fling left stops with the last page in the centre.
        long down = SystemClock.uptimeMillis();
        // The finger moves from 300 through 220 and 140 to 60, 80 px every 10 ms, which is fast
        // enough to fling.
        for (int x = 300; x >= 60; x -= 80) {
            touch(gallery, down, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        touch(gallery, down, MotionEvent.ACTION_UP, 60, 100);
        frames(100);
        View last = gallery.getChildAt(2);
        // The last page's midpoint must land exactly on the gallery's centre, which shows the
        // fling stopped there.
        assertEquals(centre, (last.getLeft() + last.getRight()) / 2);
        assertEquals(2, gallery.getSelectedIndex());

        // A slow drag far right stops with the first page there.
        down = SystemClock.uptimeMillis();
        touch(gallery, down, MotionEvent.ACTION_DOWN, 20, 100);
        // Moves of 100 px come every two frames, up to x 820, well past the first page; the 20
        // frames before the lift keep the release from following a move at once.
        for (int x = 120; x <= 820; x += 100) {
            frames(2);
            touch(gallery, down, MotionEvent.ACTION_MOVE, x, 100);
        }
        frames(20);
        touch(gallery, down, MotionEvent.ACTION_UP, 820, 100);
        frames(60);
        View first = gallery.getChildAt(0);
        assertEquals(centre, (first.getLeft() + first.getRight()) / 2);
        assertEquals(0, gallery.getSelectedIndex());
    }

    @Test
    public void lastPageDraggedToTheFrontComesFirst() {
        // Widths 1, 2 and 3 give three distinct bitmaps, so the list comparison below shows which
        // page ended where.
        List<Bitmap> pages = Arrays.asList(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888));
        BitmapListAdapter.screenBitmaps.addAll(pages);
        NewGallery gallery = openPageManager();
        // Scroll to the last page, then drag it left past the first.
        long down = SystemClock.uptimeMillis();
        touch(gallery, down, MotionEvent.ACTION_DOWN, 300, 100);
        // A single jump of 300 px to the left scrolls the row toward its end before the drag.
        touch(gallery, down, MotionEvent.ACTION_MOVE, 0, 100);
        frames(20);
        touch(gallery, down, MotionEvent.ACTION_UP, 0, 100);
        frames(60);
        assertEquals(2, gallery.getSelectedIndex());
        dragSelectedPage(gallery, -200);

        // Page 2 moves to the front and the other two keep their order behind it.
        assertEquals(Arrays.asList(pages.get(2), pages.get(0), pages.get(1)), BitmapListAdapter.screenBitmaps);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent moved = sent.get(sent.size() - 1);
        assertEquals("com.dorvovo.launcher.intent_change_screen", moved.getAction());
        // The broadcast carries the from and to page indexes, {2, 0}.
        assertArrayEquals(new int[] { 2, 0 }, moved.getIntArrayExtra("com.dorvovo.launcher.intent_change_screen.info"));
    }

    @Test
    public void movingAScreenSavesEveryItemsScreen() {
        Launcher launcher = startWithApps(35);
        Workspace workspace = launcher.getWorkspace();
        // Thirty-five apps fill three screens; child 0 of the workspace plus screens 1 to 3 give
        // four children.
        assertEquals(4, workspace.getChildCount());
        View last = workspace.getChildAt(3);
        Intent intent = new Intent("com.dorvovo.launcher.intent_change_screen");
        // Page indexes are one less than workspace child indexes: {2, 0} moves child 3 to child 1,
        // as asserted below.
        intent.putExtra("com.dorvovo.launcher.intent_change_screen.info", new int[] { 2, 0 });
        launcher.sendBroadcast(intent);
        TestApps.idle();
        assertEquals(1, workspace.indexOfChild(last));
        // Moving a screen shifts the others, so every item's saved screen must follow the new
        // child order.
        assertScreensSaved(workspace);
    }
}
