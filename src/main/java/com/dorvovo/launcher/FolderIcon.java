/*
 * Builds a folder icon whose image previews up to nine item icons on a background. It also acts as
 * a drop target that takes apps and shortcuts from outside the folder while the folder holds fewer
 * than 12 items. create inflates and wires the view. addItemView and refreshIcon rebuild the
 * preview after the folder changes.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * An icon that can appear in the workspace representing a
 * {@link FolderItem}.
 */
public class FolderIcon extends BubbleTextView implements DropTarget {

    private Launcher launcher;
    private FolderItem folderItem;
    private Drawable defaultIcon;
    private Drawable highlightIcon;

    /**
     * Static layout values shared by every folder icon; each createPreview call reloads them from
     * resources.
     */
    private static float paddingLeft;
    private static float paddingTop;
    private static float previewWidth;
    private static float previewHeight;
    private static float horizontalGap;
    private static float verticalGap;

    public FolderIcon(Context context) {
        this(context, null);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the bitmap from the workspace icon size and the background, then draws item icons in
     * rows of three.
     */
    static Drawable createPreview(Launcher launcher, FolderItem folderItem) {
        Resources res = launcher.getResources();
        Drawable bg = res.getDrawable(R.drawable.folder_preview);

        paddingLeft = res.getDimension(R.dimen.folder_paddingLeft);
        paddingTop = res.getDimension(R.dimen.folder_paddingTop);
        previewWidth = res.getDimension(R.dimen.folder_preview_width);
        previewHeight = res.getDimension(R.dimen.folder_preview_height);
        verticalGap = res.getDimension(R.dimen.folder_vertical_gap);
        horizontalGap = res.getDimension(R.dimen.folder_horizontal_gap);

        // maximum width and height of the preview
        int width = (int) res.getDimension(R.dimen.app_icon_size_workspace);
        int height = width;
        int bgWidth = bg.getIntrinsicWidth();
        int bgHeight = bg.getIntrinsicHeight();

        if (bgWidth > 0) {
            // With icon size 48: a 40x36 background keeps 40x36, and a 64x64 background fits
            // 48x48. A background with no width above 0 also gives 48x48.
            if (width >= bgWidth && width >= bgHeight) {
                // a background smaller on both sides keeps its own size
                if (bgWidth < width && bgHeight < width) {
                    width = bgWidth;
                    height = bgHeight;
                }
            } else {
                // scale a larger background down, keeping its aspect ratio
                final float scale = (float) bgWidth / bgHeight;
                if (bgWidth > bgHeight) {
                    height = (int) (width / scale);
                } else if (bgHeight > bgWidth) {
                    width = (int) (width * scale);
                }
            }
        }

        // create a bitmap and draw the background on it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bg.setBounds(0, 0, width, height);
        bg.draw(canvas);

        Rect dstRect = new Rect();
        Rect intersectRect = new Rect();

        int x = (int) paddingLeft;
        int y = (int) paddingTop;
        int rows = 0;
        int count = 0;

        for (ShortcutInfo info : folderItem.items) {
            BitmapDrawable b = new BitmapDrawable(info.getIcon(null));

            // Bounds are set before x advances, so each icon is drawn at the position computed on
            // the previous pass.
            b.setBounds(x, y, x + (int) previewWidth, y + (int) previewHeight);
            x += previewWidth + horizontalGap;
            if (++count >= 3) {
                // at most 3 icons per row
                x = (int) paddingLeft;
                y += previewHeight + verticalGap;
                rows++;
                count = 0;
            }
            b.draw(canvas);
            // at most 3 rows
            if (rows >= 3) {
                // The ninth icon completes a third row, so no more than nine icons are drawn.
                break;
            }
        }

        return new BitmapDrawable(res, bitmap);
    }

    static FolderIcon create(int layoutResId, Launcher launcher, ViewGroup parent,
                             FolderItem folderItem) {

        final FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(
                layoutResId, parent, false);

        // Both drawables get the same preview, so the highlight swap in onDragEnter shows the same
        // image.
        final Drawable iconDrawable = createPreview(launcher, folderItem);
        icon.defaultIcon = iconDrawable;
        icon.highlightIcon = iconDrawable;
        icon.setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);

        icon.setTextSize(12.0f);
        icon.setEllipsize(TextUtils.TruncateAt.END);

        icon.setText(folderItem.label);

        icon.setTag(folderItem);
        // setTag and the field hold the same FolderItem, so the two can be used interchangeably.
        icon.folderItem = folderItem;
        icon.launcher = launcher;

        return icon;
    }

    @Override
    public boolean acceptDrop(Object dragInfo) {
        // true while the folder holds fewer than 12 items
        return folderItem.items.size() < 12;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        setCompoundDrawablesWithIntrinsicBounds(null, highlightIcon, null, null);
    }

    @Override
    public boolean onDragOver(DragSource dragSource, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        final ItemInfo info;
        if (dragInfo instanceof ItemInfo) {
            info = (ItemInfo) dragInfo;
        } else {
            CellInfo cellInfo = (CellInfo) dragInfo;
            info = (ItemInfo) cellInfo.view.getTag();
        }

        // only applications (0) and shortcuts (1) from outside this folder, while it has room
        final int dragItemType = info.itemType;
        return (dragItemType == 0 || dragItemType == 1)
                && info.container != folderItem.id
                && folderItem.items.size() < 12;
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {

        // dragInfo is either the ShortcutInfo itself or a CellInfo whose view tag is the
        // ShortcutInfo, as in onDragOver.
        final ShortcutInfo item = (ShortcutInfo) (dragInfo instanceof ItemInfo ? dragInfo
                : ((CellInfo) dragInfo).view.getTag());

        View shortcut = launcher.createShortcutView(R.layout.application_boxed, null, item);

        // The new view starts at cell 0,0 with a 1x1 span.
        CellLayoutParams lp = new CellLayoutParams(0, 0, 1, 1);
        shortcut.setLayoutParams(lp);

        addItemView(shortcut);

        // Reaching exactly two items opens the folder.
        if (folderItem.items.size() == 2) {
            launcher.openFolder(folderItem);
        }
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    @Override
    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo, DropTarget dropTarget) {
        // change this back to not highlighted
        setCompoundDrawablesWithIntrinsicBounds(null, defaultIcon, null, null);

        // Restores the default drawable first, then places the folder on the workspace.
        launcher.placeFolderOnWorkspace(folderItem);  // place this folder to the home screen or dock
    }

    public void refreshIcon() {
        final Drawable iconDrawable = createPreview(launcher, folderItem);
        this.defaultIcon = iconDrawable;
        this.highlightIcon = iconDrawable;
        setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
    }

    public int getItemCount() {
        return folderItem.items.size();
    }

    public void openFolder() {
        launcher.openFolder(folderItem);
    }

    public FolderItem getFolderItem() {
        return folderItem;
    }

    public Drawable getIcon() {
        return defaultIcon;
    }

    public void addItemView(View shortcut) {

        // The view's tag must be a ShortcutInfo. The item is moved into this folder at screen 0
        // and saved before the preview is rebuilt.
        final ShortcutInfo item = (ShortcutInfo)shortcut.getTag();
        item.container = folderItem.id;
        item.screen = 0;
        folderItem.addItem(item);

        launcher.screenManager.updateItem(shortcut);

        // redraw the folder preview with the new item.
        final Drawable iconDrawable = createPreview(launcher, folderItem);

        defaultIcon = iconDrawable;
        highlightIcon = iconDrawable;

        setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // No case does anything, so every event goes straight to BubbleTextView.
        switch (e.getAction()) {
            case (MotionEvent.ACTION_DOWN):

                break;
            case (MotionEvent.ACTION_MOVE):

                break;
            case (MotionEvent.ACTION_UP):

                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
