/*
 * Presents the one static list of screen images to any number of galleries. All instances read the
 * same ArrayList and register with one static observable, so a single notifyScreensChanged
 * refreshes them all.
 */
package com.dorvovo.launcher;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Gives the page manager's gallery one PagePreview per screen image.
 */
public class BitmapListAdapter extends BaseAdapter {

    /**
     * The icon screens' images, in screen order: the Launcher draws them when asked with
     * com.dorvovo.launcher.cachescreen; the page manager and the 3D switcher
     * (ObjectPool.screenBitmaps) read them. Lock it while changing it.
     */
    public static final ArrayList<Bitmap> screenBitmaps = new ArrayList<Bitmap>();

    /** Every adapter shows the same list, so they share their observers. */
    private static final DataSetObservable screenObservers = new DataSetObservable();

    /** Tells every gallery showing screenBitmaps that they were drawn again. */
    public static void notifyScreensChanged() {
        // Call this after screenBitmaps was refilled; each registered gallery then asks getCount
        // and getView again.
        screenObservers.notifyChanged();
    }

    public ArrayList<Bitmap> getBitmaps() {
        return screenBitmaps;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Overridden so that observers land in the shared static observable, which
        // notifyScreensChanged reaches, and not in a per-instance one.
        screenObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        screenObservers.unregisterObserver(observer);
    }

    public int getCount() {
        return screenBitmaps.size();
    }

    public Object getItem(int position) {
        return screenBitmaps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new preview is inflated on every call and convertView is never reused, so every bound
        // position gets a fresh view.
        PagePreview preview = (PagePreview) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.page_preview, parent, false);
        preview.setImageBitmap(screenBitmaps.get(position));
        return preview;
    }
}
