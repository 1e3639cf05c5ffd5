/*
 * Adds nothing to BaseColumns, so it supplies only the _id and _count column names.
 */
package com.dorvovo.launcher;

import android.provider.BaseColumns;

interface LauncherSettingsColumns extends BaseColumns {
}
