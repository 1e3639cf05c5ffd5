/*
 * Turns a content URI and an optional where clause into the table name, selection and arguments
 * for a query.
 */
package com.dorvovo.launcher;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Splits a provider URI: the first path segment is the table; a second one is a row id, which
 * narrows the selection to that row.
 */
class ContentUriParts {
    final String pathName;
    final String selection;
    final String[] args;

    ContentUriParts(Uri uri) {
        this(uri, null, null);
    }

    ContentUriParts(Uri uri, String where, String[] whereArgs) {
        List<String> segments = uri.getPathSegments();
        pathName = segments.get(0);
        if (segments.size() > 1) {
            // The caller's clause is put in parentheses so an OR inside it cannot get round the id
            // test: a=? OR b=? becomes (a=? OR b=?) AND _id=?.
            selection = TextUtils.isEmpty(where) ? "_id=?" : "(" + where + ") AND _id=?";
            int count = whereArgs == null ? 0 : whereArgs.length;
            args = new String[count + 1];
            if (count > 0) {
                System.arraycopy(whereArgs, 0, args, 0, count);
            }
            // The row id fills the last placeholder, after the caller's arguments: args {x} and
            // path items/5 give {x, 5}.
            args[count] = segments.get(1);
        } else {
            selection = where;
            args = whereArgs;
        }
    }
}
