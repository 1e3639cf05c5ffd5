/*
 * A single callback that is handed the watcher which saw the change.
 */
package com.dorvovo.launcher;

/**
 * Told when the date shown on the calendar icon changes.
 */
interface IconCallback {
    void onIconUpdate(CalendarWatcher watcher);
}
