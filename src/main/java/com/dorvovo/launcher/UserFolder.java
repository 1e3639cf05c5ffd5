/*
 * FolderEditLayout built from R.layout.user_folder that requests focus right after being shown and
 * otherwise defers to its parent.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class UserFolder extends FolderEditLayout {
    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static UserFolder createFromContext(Context ctx) {
        // Inflated with no parent, so the caller must attach it; the cast throws if the layout's
        // root is not a UserFolder.
        return (UserFolder)LayoutInflater.from(ctx).inflate(R.layout.user_folder, null);
    }

    @Override
    void showAt(int x, int y) {
        super.showAt(x, y);
        this.requestFocus();
    }

    @Override
    void bindFolderHolder(ShortcutItem item) {
        super.bindFolderHolder(item);
    }
}
