/*
 * Wraps an icon TextView in a FrameLayout, so a delete badge can sit over its top-left corner and
 * the drag controller has one DropTarget per cell. wrap builds the whole thing: the cell takes the
 * icon's tag, the icon fills the cell, and a hidden badge is added unless the icon is a
 * FolderIcon. Edit mode only toggles the badge's visibility, with optional fade animations. Every
 * DropTarget call is forwarded to the FolderIcon when there is one; otherwise it is refused or
 * ignored, so only folder cells take drops.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view standing in a cell for an app, shortcut, folder or live folder: the icon TextView plus,
 * for apps and shortcuts, a delete badge shown in edit mode. Its tag is the icon's item. Holding a
 * FolderIcon it is the folder's drop target and forwards the drag to it.
 */
public class FolderInfo extends FrameLayout implements DropTarget {
    /**
     * The other methods expect the fields that wrap sets, so cells are made through wrap rather
     * than the plain constructor.
     */
    Launcher launcher;
    private TextView iconView;
    /**
     * Null for folder cells, which is how the edit-mode methods know to do nothing.
     */
    private ImageView deleteBadge;

    public FolderInfo(Context context) {
        super(context);
    }

    static FolderInfo wrap(Launcher launcher, TextView icon) {
        FolderInfo cell = new FolderInfo(launcher);
        cell.launcher = launcher;
        cell.iconView = icon;
        // The cell carries the same item as its icon, so click, long-click and removal code can
        // read the item from either view.
        cell.setTag(icon.getTag());
        cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // isFolder reads iconView, so this check relies on the assignment above.
        if (!cell.isFolder()) {
            ImageView badge = new ImageView(launcher);
            badge.setImageDrawable(launcher.getResources().getDrawable(R.drawable.cell_overlay_delete));
            badge.setOnClickListener(new RemoveAppClickListener(cell));
            // Hidden until enterEditMode. GONE also keeps the badge out of layout.
            badge.setVisibility(View.GONE);
            cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
            cell.deleteBadge = badge;
        }
        return cell;
    }

    TextView getIconView() {
        return iconView;
    }

    boolean isFolder() {
        return iconView instanceof FolderIcon;
    }

    void enterEditMode(boolean animate) {
        // The visibility test makes repeated calls harmless: the fade runs only on the change from
        // hidden to shown.
        if (deleteBadge != null && deleteBadge.getVisibility() != View.VISIBLE) {
            deleteBadge.setVisibility(View.VISIBLE);
            if (animate) {
                deleteBadge.startAnimation(AnimationUtils.loadAnimation(launcher, R.anim.fade_in));
            }
        }
    }

    void exitEditMode(boolean animate) {
        // As in enterEditMode, only a real change from shown to hidden starts the fade-out.
        if (deleteBadge != null && deleteBadge.getVisibility() == View.VISIBLE) {
            deleteBadge.setVisibility(View.GONE);
            if (animate) {
                Animation animation = AnimationUtils.loadAnimation(launcher, R.anim.fade_out);
                animation.setFillBefore(true);
                deleteBadge.startAnimation(animation);
            }
        }
    }

    /** Redraws the icon and title of an app or shortcut (MessageHandler runs it). */
    void processUpdate() {
        // Any tag other than ShortcutInfo leaves the view untouched.
        if (getTag() instanceof ShortcutInfo) {
            ShortcutInfo info = (ShortcutInfo) getTag();
            // The bitmap comes through the launcher's IconCache, so a redraw after the cache has
            // forgotten a package picks up the package's new icon.
            iconView.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(getResources(), info.getIcon(launcher.iconCache)), null, null);
            iconView.setText(info.title);
        }
    }

    public boolean acceptDrop(Object dragInfo) {
        // Non-folder cells refuse every drop.
        return isFolder() && ((FolderIcon) iconView).acceptDrop(dragInfo);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (isFolder()) {
            ((FolderIcon) iconView).onDragEnter(source, x, y, xOffset, yOffset, dragView, dragInfo);
        }
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (isFolder()) {
            ((FolderIcon) iconView).onDragExit(source, x, y, xOffset, yOffset, dragView, dragInfo);
        }
    }

    /**
     * Returns false for non-folder cells, just as acceptDrop does.
     */
    public boolean onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        return isFolder() && ((FolderIcon) iconView).onDragOver(source, x, y, xOffset, yOffset, dragView, dragInfo);
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        if (isFolder()) {
            ((FolderIcon) iconView).onDrop(source, x, y, xOffset, yOffset, dragView, dragInfo);
        }
    }

    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, DropTarget target) {
        if (isFolder()) {
            ((FolderIcon) iconView).onDropFromTarget(source, x, y, xOffset, yOffset, dragView, dragInfo, target);
        }
    }
}
