package com.dorvovo.launcher;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class LiveFolder extends FolderEditLayout {
    private AsyncTask refreshTask;
    
    public LiveFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Inflates a LiveFolder, choosing the layout from the folder's display mode.
     * 
     * @param context The application's context.
     * @param folderHolder The folder data.
     * @return The inflated folder.
     */
    static LiveFolder inflateFor(Context context, ShortcutItem folderHolder) {
        // The list layout is chosen only when displayMode is 2. Inflating with a null parent drops
        // the root's layout_ attributes.
        int layout = usesListLayout(folderHolder)
                ? R.layout.live_folder_list : R.layout.live_folder_grid;
        return (LiveFolder) LayoutInflater.from(context).inflate(layout, null);
    }
    
    private static boolean usesListLayout(ShortcutItem folderHolder) {
        // Throws ClassCastException unless the holder is a ContentItemInfo.
        ContentItemInfo liveFolder = (ContentItemInfo) folderHolder;
        return liveFolder.displayMode == 2;
    }
    
    /**
     * Sets the initial location of the folder and requests focus for it.
     * 
     * @param x The default x.
     * @param y The default y.
     */
    @Override
    void showAt(int x, int y) {
        super.showAt(x, y);
        // Focus is requested after the base class has positioned the folder.
        this.requestFocus();
    }
    
    @Override
    void bindFolderHolder(ShortcutItem folderHolder) {
        super.bindFolderHolder(folderHolder);
        // Only a task in RUNNING state is cancelled before the new refresh starts.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        refreshTask = new RefreshFolderTask(this).execute((ContentItemInfo) folderHolder);
    }
}
