/*
 * Clears the folder title editor's text on click, but only while the title container is not GONE.
 */
package com.dorvovo.launcher;

import android.view.View;
import android.widget.TextView;

class ClearTextListener implements View.OnClickListener {
    final FolderEditLayout overlay;

    ClearTextListener(FolderEditLayout overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onClick(View view) {
        if (overlay.titleContainer.getVisibility() != View.GONE) {
            overlay.editText.setText("", TextView.BufferType.EDITABLE);
        }
    }
}
