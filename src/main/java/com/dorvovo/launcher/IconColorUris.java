/*
 * Two URIs for the same icon colour settings table that differ only in their notify query
 * parameter.
 */
package com.dorvovo.launcher;

import android.net.Uri;

final class IconColorUris {
	static final Uri CONTENT_URI = Uri.parse("content://com.dorvovo.launcher.settings/iconcolor?notify=true");
	static final Uri NO_NOTIFY_URI = Uri.parse("content://com.dorvovo.launcher.settings/iconcolor?notify=false");
}
