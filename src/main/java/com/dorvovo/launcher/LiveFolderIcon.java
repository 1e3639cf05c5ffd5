package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Folder icon that ignores every drag and drop event.
 */
public class LiveFolderIcon extends FolderIcon {
    
    public LiveFolderIcon(Context context) {
        super(context);
    }
    
    public LiveFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Creates a new LiveFolderIcon from the folder info, using a default
     * icon when the info has none.
     * 
     * @param layoutResId A resource ID to inflate.
     * @param context The launcher, also used as the click listener.
     * @param group The parent view group.
     * @param info The folder data.
     * @return A LiveFolderIcon instance.
     */
    static LiveFolderIcon inflateIcon(int layoutResId, Launcher context,
            ViewGroup group, ContentItemInfo info) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the caller must add the icon to group itself.
        LiveFolderIcon icon = (LiveFolderIcon) inflater.inflate(layoutResId, group, false);
        
        Resources resources = context.getResources();
        
        // A missing icon falls back to a default drawable, rendered to a bitmap by IconUtils.
        Bitmap b = info.icon;
        if (b == null) {
            Drawable d = resources.getDrawable(R.drawable.live_folder_default);
            b = IconUtils.createIconBitmap(d, context, null);
        }
        
        BitmapDrawable2 bd = new BitmapDrawable2(b);
        
        // The bitmap sits above the label as the top compound drawable, at its intrinsic size.
        icon.setCompoundDrawablesWithIntrinsicBounds(null, bd, null, null);
        icon.setText(info.label);
        // The tag carries the folder info, so a click listener receiving this view can read it
        // back.
        icon.setTag(info);
        icon.setOnClickListener(context);
        
        return icon;
    }
    
    /**
     * Not implemented for non-user folders.
     */
    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    // Do nothing.
    }
    
    /**
     * Not implemented for non-user folders.
     */
    @Override
    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo, DropTarget target) {
    // Do nothing.
    }
    
    /**
     * Not implemented for non-user folders.
     */
    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    // Do nothing.
    }
    
    /**
     * Not implemented for non-user folders.
     */
    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    // Do nothing.
    }
    
    /**
     * Not implemented for non-user folders.
     */
    @Override
    public boolean onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        return false;
    }
}
