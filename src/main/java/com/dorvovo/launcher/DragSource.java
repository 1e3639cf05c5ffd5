package com.dorvovo.launcher;

import android.view.View;

/**
 * A container items are dragged out of. It hears where the item landed once the drop is done.
 */
public interface DragSource {
    /**
     * @param target the view the item was dropped on (the source itself when it went back)
     * @param success true when the target took the item
     */
    void onDrop(View target, boolean success, Object dragInfo);
}
