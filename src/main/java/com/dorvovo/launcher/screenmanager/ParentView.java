/*
 * Keeps an adapter and the selection state for a view group whose layout code lives in subclasses.
 * A data change reported by the adapter, or a new adapter, sets dataChanged and requests a layout,
 * so the next layout pass rebuilds the children; subclasses read and update the int selection
 * fields during that pass.
 */
package com.dorvovo.launcher.screenmanager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A ViewGroup whose children come from an Adapter, with a selected position: the state that
 * android.widget.AdapterView keeps package-private.
 */
public abstract class ParentView extends ViewGroup {

    /** Adapter position of child 0. */
    int mFirstPosition = 0;

    int mItemCount;

    int mSelectedPosition = -1;

    int mOldSelectedPosition = -1;

    long mSelectedRowId = -1;

    /** The position the next layout selects. */
    int mNextSelectedPosition = -1;

    /** Set when the adapter's data changed: the next layout builds the children again. */
    boolean dataChanged;

    private Adapter adapter;

    /**
     * The same instance is registered in setAdapter and unregistered on detach. The flag is set
     * before requestLayout, so the layout pass that follows sees it.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public ParentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter must not be null, since registerDataSetObserver is called on it. The direct
     * onChanged call makes the first layout build children without waiting for the adapter to
     * report a change.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        dataObserver.onChanged();
    }

    /**
     * The observer is an inner object holding this view, so unregistering also drops the adapter's
     * reference to it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }

    /**
     * Returns -1 when there is no adapter or the position is negative, as with the unset selection
     * of -1.
     */
    public long getItemIdAtPosition(int position) {
        return adapter == null || position < 0 ? -1 : adapter.getItemId(position);
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    /** Takes in a new selection as the one last seen. */
    void checkSelectionChanged() {
        mOldSelectedPosition = mSelectedPosition;
    }
}
