/*
 * Checks that the launcher's calendar icon is redrawn only when the local date changes. Setup
 * installs a calendar app and pins the default time zone. The test first sends a time-change
 * broadcast that keeps the date, then switches zones and sends a zone-change broadcast. Teardown
 * restores the saved zone, so later tests run under the real default.
 */
package com.dorvovo.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimeZone;

/** The calendar app's icon shows the date, and is drawn again when the date changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarIconTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Restored in tearDown; without it every later test in the same process would run at UTC-12.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // UTC-12: moving to UTC+14 below always changes the date.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        // Without this app installed the launcher would have no calendarItem to read.
        TestApps.install("qualwin.android.calendar", CalendarWatcher.CALENDAR_CLASS, "Calendar");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /** A new date redraws the icon with it; the same date redraws nothing. */
    @Test
    public void dateChangeRedrawsTheCalendarIcon() {
        Launcher launcher = TestApps.start().get();
        Bitmap before = icon(launcher);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestApps.idle();
        // assertSame checks object identity, so a redraw that produced identical pixels would
        // still fail here.
        assertSame(before, icon(launcher));

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestApps.idle();

        Bitmap after = icon(launcher);
        // sameAs compares pixels, so this passes only if the drawn image changed, not just the
        // Bitmap object.
        assertFalse(after.sameAs(before));
        // What is shown is the icon drawn for the new date.
        assertTrue(after.sameAs(((ShortcutInfo) launcher.calendarItem.getTag()).getIcon(launcher.iconCache)));
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable (order is left, top, right, bottom),
     * where the icon sits above the label.
     */
    private static Bitmap icon(Launcher launcher) {
        return ((BitmapDrawable) launcher.calendarItem.getIconView().getCompoundDrawables()[1]).getBitmap();
    }
}
