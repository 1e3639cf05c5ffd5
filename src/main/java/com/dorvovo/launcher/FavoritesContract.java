/*
 * Holds two URIs for the same table that differ only in the notify query parameter. Callers choose
 * between them by whether observers should hear about the write.
 */
package com.dorvovo.launcher;

import android.net.Uri;

/**
 * The favorites table of LauncherProvider. Writes through the no-notify URI reach no observer, so
 * the model's own changes do not make it reload.
 */
final class FavoritesContract {
    static final Uri CONTENT_URI = Uri.parse("content://com.dorvovo.launcher.settings/favorites?notify=true");
    static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://com.dorvovo.launcher.settings/favorites?notify=false");
}
