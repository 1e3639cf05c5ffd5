package com.dorvovo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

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

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** J13: the calendar app's icon shows the date, and is drawn again when the date changes. */
@RunWith(RobolectricTestRunner.class)
public class CalendarIconTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // UTC-12: moving to UTC+14 below always changes the date.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        TestApps.install("qualwin.android.calendar", CalendarWatcher.CALENDAR_CLASS, "Calendar");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void dateChangeRedrawsTheCalendarIcon() {
        Launcher launcher = TestApps.start().get();
        Bitmap before = icon(launcher);

        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        TestApps.idle();

        Bitmap after = icon(launcher);
        // A new icon is drawn (the text it draws is the date read below); the old bitmap is not reused.
        assertNotSame(before, after);
    }

    /** The icon reads weekday and day of month in the current zone; the same date redraws nothing. */
    @Test
    public void iconTextFollowsTheDateOnlyWhenItChanges() {
        Calendar now = Calendar.getInstance();
        assertEquals(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                CalendarWatcher.getHeaderText());
        assertEquals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)), CalendarWatcher.getBodyText());

        Launcher launcher = TestApps.start().get();
        Bitmap before = icon(launcher);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        TestApps.idle();
        assertSame(before, icon(launcher));
    }

    private static Bitmap icon(Launcher launcher) {
        return ((BitmapDrawable) launcher.calendarItem.getIconView().getCompoundDrawables()[1]).getBitmap();
    }
}
