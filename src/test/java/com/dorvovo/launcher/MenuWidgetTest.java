/*
 * Drives the Menu key's dialog. menuEntry sends a Menu key-down, takes the latest AlertDialog and
 * clicks an entry by position; the tests use 0 for widgets, 1 for wallpaper and 2 for theme.
 * pickClock answers the widget picker by hand: the host is told to allocate id 7, and the reply
 * names CLOCK, whose size each test declares through TestApps.installWidget. The asserts then read
 * the placed view with widgetOn and the stored rows with widgetRows, and a restart checks that the
 * widget is loaded back.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Menu key's dialog; the widget entry places the picked widget, the others start their screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuWidgetTest {
    private static final ComponentName CLOCK = new ComponentName("com.example.w", "com.example.w.Clock");

    /** Menu key, then the dialog's entry. */
    static AlertDialog menuEntry(Launcher launcher, int entry) {
        // Only the down event is sent, and it alone opens the dialog.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        TestApps.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem selects by position in the dialog's list.
        shadowOf(dialog).clickOnItem(entry);
        TestApps.idle();
        return dialog;
    }

    /** Picks the widget entry, and the picker answers with the widget id 7 for the clock. */
    static AlertDialog pickClock(Launcher launcher, int resultCode) {
        // Set before the menu opens, so the id the launcher allocates and puts into the pick
        // intent is 7.
        shadowOf(launcher.appWidgetHost).setAppWidgetIdToAllocate(7);
        AlertDialog dialog = menuEntry(launcher, 0);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        // The launcher starts ACTION_APPWIDGET_PICK for a result, with request code 9 and the new
        // id as an extra.
        assertEquals(9, pick.requestCode);
        assertEquals(7, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Intent data = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, CLOCK);
        // Feeds the reply back as the picker would, with the same id and CLOCK as provider;
        // resultCode decides whether the launcher accepts it.
        shadowOf(launcher).receiveResult(pick.intent, resultCode, data);
        TestApps.idle();
        return dialog;
    }

    /**
     * Returns the first widget view on the page, or null when none was placed.
     */
    static LauncherAppWidgetHostView widgetOn(CellLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof LauncherAppWidgetHostView) {
                return (LauncherAppWidgetHostView) child;
            }
        }
        return null;
    }

    /**
     * Favorites rows with itemType 4, the rows these tests count as widgets, read without
     * notification.
     */
    private static Cursor widgetRows() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                FavoritesContract.CONTENT_URI_NO_NOTIFICATION, new String[]{"appWidgetId", "screen", "spanX", "spanY"},
                "itemType=?", new String[]{"4"}, null);
    }

    @Test
    public void widgetsEntryPlacesPickedWidgetOnCurrentScreenAndKeepsIt() {
        TestApps.installWidget(CLOCK, 100, 50);
        ActivityController<Launcher> controller = TestApps.start();
        Launcher launcher = controller.get();
        AlertDialog dialog = pickClock(launcher, Activity.RESULT_OK);
        // Three entries: widgets, wallpaper and theme.
        assertEquals(3, dialog.getListView().getAdapter().getCount());

        LauncherAppWidgetHostView view = widgetOn(launcher.getWorkspace().getScreen(1));
        assertEquals(7, view.getAppWidgetId());
        AppWidgetItem item = (AppWidgetItem) view.getTag();
        // The 100 by 50 size declared for CLOCK takes two cells across and one down.
        assertEquals(2, item.spanX);
        assertEquals(1, item.spanY);
        Cursor c = widgetRows();
        c.moveToFirst();
        assertEquals(1, c.getCount());
        assertEquals(7, c.getInt(0));
        // Saved with id 7 on screen 1, the screen that was showing.
        assertEquals(1, c.getInt(1));
        c.close();

        controller.pause().stop().destroy();
        Launcher again = TestApps.start().get();
        // After a restart the widget is rebuilt from its row with the same id.
        assertEquals(7, widgetOn(again.getWorkspace().getScreen(1)).getAppWidgetId());
    }

    @Test
    public void wideWidgetTakesTheFirstFreeRow() {
        TestApps.installWidget(CLOCK, 250, 10);
        Launcher launcher = TestApps.start().get();
        pickClock(launcher, Activity.RESULT_OK);
        // The launcher's own entry holds cell (0, 0), so four cells side by side start a row lower.
        AppWidgetItem item = (AppWidgetItem) widgetOn(launcher.getWorkspace().getScreen(1)).getTag();
        // At 250 wide, the widget spans 4 cells in a single row.
        assertEquals(4, item.spanX);
        assertEquals(0, item.cellX);
        assertEquals(1, item.cellY);
    }

    @Test
    public void widgetLargerThanTheScreenOrACancelledOrEmptyPickIsDropped() {
        TestApps.installWidget(CLOCK, 1000, 1000);
        Launcher launcher = TestApps.start().get();
        pickClock(launcher, Activity.RESULT_OK);
        // A 1000 by 1000 widget does not fit, so nothing is placed.
        assertNull(widgetOn(launcher.getWorkspace().getScreen(1)));
        // A cancelled pick places nothing either.
        pickClock(launcher, Activity.RESULT_CANCELED);
        assertNull(widgetOn(launcher.getWorkspace().getScreen(1)));
        // A picker answering OK without data places nothing either.
        menuEntry(launcher, 0);
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestApps.idle();
        assertNull(widgetOn(launcher.getWorkspace().getScreen(1)));
        // After the empty reply the launcher no longer waits for a result, and none of the three
        // tries stored a widget row.
        assertFalse(launcher.waitingForResult);
        Cursor c = widgetRows();
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void wallpaperEntryOpensTheChooserAndAThemeNobodyAnswersIsIgnored() {
        Launcher launcher = TestApps.start().get();
        menuEntry(launcher, 1);
        ShadowActivity.IntentForResult chooser = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Drains the plain started-activity record so the null check below sees only what the
        // theme entry starts.
        shadowOf(launcher).getNextStartedActivity();

        // With checkActivities on, starting an intent that no activity resolves throws instead of
        // being recorded; the theme entry must survive that and record nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menuEntry(launcher, 2);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(launcher.waitingForResult);
    }
}
