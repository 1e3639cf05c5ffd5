/*
 * On a broadcast, compares the stored date string with the current one. If they differ, it stores
 * the new date and tells the listener to update its icon; an unchanged date is only logged.
 */
package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class DateChangeReceiver extends BroadcastReceiver {

    final CalendarWatcher tracker;
    DateChangeReceiver(CalendarWatcher tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the date afresh on each call, so the comparison and the stored value come from two
        // separate calls.
        if (this.tracker.lastDateString.equals(CalendarWatcher.getDateString())) {
            Log.e("dev JOYLauncher", "date is the same, mLastDateString = " + this.tracker.lastDateString);
        } else {
            this.tracker.lastDateString = CalendarWatcher.getDateString();
            if (this.tracker.listener != null) {
                this.tracker.listener.onIconUpdate(this.tracker);
            }
        }
    }
}
