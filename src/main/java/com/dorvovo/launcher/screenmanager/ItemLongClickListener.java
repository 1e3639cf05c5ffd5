package com.dorvovo.launcher.screenmanager;

import android.view.View;

/**
 * Callback invoked when an item in a ParentView has been clicked and held.
 */
public interface ItemLongClickListener {
    /**
     * @param group The ParentView where the click happened.
     * @param child The view that was clicked.
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     * @return true if the callback consumed the long click event, false
     *         otherwise.
     */
    boolean onItemLongClick(ParentView group, View child, 
            int position, long id);
}
