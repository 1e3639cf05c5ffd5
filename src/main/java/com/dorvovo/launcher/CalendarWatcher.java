/*
 * Registers one receiver for date, time and time-zone broadcasts, and supplies the date strings
 * drawn on the calendar icon. register and unregister must be paired on the same Context.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Watches date, time and time zone changes for the calendar icon, which IconUtils draws with
 * today's weekday (header) and day of the month (body).
 */
class CalendarWatcher {
    /**
     * The calendar activity whose icon shows the date.
     */
    static final String CALENDAR_CLASS = "qualwin.android.calendar.LaunchActivity";

    /**
     * Taken at construction, so comparing it with a fresh getDateString shows whether the day
     * changed since then.
     */
    String lastDateString = getDateString();
    IconCallback listener;
    private final DateChangeReceiver receiver = new DateChangeReceiver(this);

    void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }

    static String getDateString() {
        // Each call builds a new formatter with the default locale and time zone, so a zone change
        // shows at once; d gives the day without a leading zero, such as 7.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String getHeaderText() {
        return new SimpleDateFormat("EEEE").format(new Date());
    }

    static String getBodyText() {
        return new SimpleDateFormat("d").format(new Date());
    }
}
