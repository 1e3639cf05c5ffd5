/*
 * Drives the whole removal of a home-screen widget through real touch events. setUp binds widget
 * id 7 to a provider, stores it in the favorites database and starts the launcher, so screen 1
 * holds its host view. answerDeleteWidget enters edit mode by long press, drops the widget back in
 * place and taps its delete overlay. It then takes the DeleteWidget request the launcher started
 * for a result, clicks one button and hands the dialog's result code back to the launcher. The
 * tests then check the view tree, the item's hostView and the database row count.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** In edit mode a widget's delete overlay asks DeleteWidget; OK removes the widget, Cancel keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RemoveWidgetTest {
    private static final ComponentName CLOCK = new ComponentName("com.example.w", "com.example.w.Clock");

    private Launcher launcher;
    private LauncherAppWidgetHostView widget;

    /** A bound 2x1 widget stored in favorites on the first icon screen, shown by the launcher. */
    @Before
    public void setUp() {
        TestApps.installWidget(CLOCK, 100, 50);
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).bindAppWidgetIdIfAllowed(7, CLOCK);
        AppWidgetItem item = new AppWidgetItem(7);
        item.spanX = 2;
        LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), item, -100, 1, 0, 0);
        // On the screen the launcher's window has the focus, which a widget's long press asks for.
        launcher = TestApps.start().windowFocusChanged(true).get();
        // Child 0 of screen 1 is taken as the widget, which holds only while nothing else on that
        // screen comes before it.
        widget = (LauncherAppWidgetHostView) launcher.getWorkspace().getScreen(1).getChildAt(0);
    }

    /** A long press on the widget for edit mode, one tap on its overlay, then the given DeleteWidget button. */
    private void answerDeleteWidget(int buttonId) {
        // The edit-mode wobble never ends: frames are drawn only when the clock moves.
        ShadowChoreographer.setPaused(true);
        int[] at = EditModeTest.center(widget);
        EditModeTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // The extra 100 ms past the long-press timeout lets the long-press check fire; run() is
        // used because the wobble started here keeps idle() from returning.
        TestApps.run(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(launcher.isEditing());
        // Dropping at the point where it was pressed leaves the widget where it was, so only edit
        // mode remains for the overlay tap.
        EditModeTest.drop(launcher, at[0], at[1], 100);
        // The widget shows again once the dragged picture has slid back.
        TestApps.run(500);
        // The overlay is read as the host view's last child, so it must be added after the
        // widget's own content.
        View overlay = widget.getChildAt(widget.getChildCount() - 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        at = EditModeTest.center(overlay);
        EditModeTest.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        EditModeTest.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
        TestApps.run(500);
        // The overlay tap only starts DeleteWidget for a result; the widget is still there until
        // that result comes back, as the cancel test shows.
        ShadowActivity.IntentForResult ask = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(DeleteWidget.class.getName(), ask.intent.getComponent().getClassName());
        DeleteWidget dialog = Robolectric.buildActivity(DeleteWidget.class, ask.intent).setup().get();
        dialog.findViewById(buttonId).performClick();
        // The button must finish the dialog, or no result code would reach the launcher.
        assertTrue(dialog.isFinishing());
        // Robolectric does not pass results between activities on its own, so the dialog's result
        // code is handed back by hand, matched to the request by its intent.
        shadowOf(launcher).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
        TestApps.idle();
    }

    /**
     * Counts favorites rows whose itemType is "4"; setUp stores one such row, and the tests expect
     * 0 after OK and 1 after Cancel.
     */
    private static int widgetRows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                FavoritesContract.CONTENT_URI_NO_NOTIFICATION, null, "itemType=?", new String[]{"4"}, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void okRemovesTheWidget() {
        answerDeleteWidget(R.id.confirm_button);
        assertNull(widget.getParent());
        // The detached view still carries its item as tag, so the test can reach it and see that
        // hostView was cleared.
        assertNull(((AppWidgetItem) widget.getTag()).hostView);
        assertEquals(0, widgetRows());
    }

    @Test
    public void cancelKeepsTheWidget() {
        answerDeleteWidget(R.id.cancel_button);
        // assertSame checks that the very same host view is still on screen 1, not a re-created
        // one.
        assertSame(launcher.getWorkspace().getScreen(1), widget.getParent());
        assertEquals(1, widgetRows());
    }
}
