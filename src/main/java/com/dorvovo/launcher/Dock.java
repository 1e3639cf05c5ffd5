/*
 * Wraps one CellLayout, measuring and laying it out at its own size. It forwards the drag-and-drop
 * callbacks to DragController's static helpers, with coordinates shifted into the layout.
 * setLauncher must come after inflation, because it reaches the layout found in onFinishInflate.
 * setDragController registers the dock as a drop target.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

/**
 * The row of icons under the pages: one CellLayout (its first child) whose items have container
 * -101 and screen 0 and show their reflection. Drop target and drag source like the Workspace.
 */
public class Dock extends ViewGroup implements DropTarget, DragSource {
    Launcher launcher;
    DragController listener;
    private CellLayout layout;

    public Dock(Context context) {
        this(context, null);
    }

    public Dock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must have the CellLayout as its first child; every other member uses
        // it through this field.
        layout = (CellLayout) getChildAt(0);
        layout.setReorderEnabled(true);
    }

    CellLayout getLayout() {
        return layout;
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        layout.setLauncher(launcher);
    }

    void setDragController(DragController dragController) {
        listener = dragController;
        dragController.registerDropTarget(this);
    }

    void addInDock(View child, int cellX) {
        // Dock items always sit in row 0 with a 1x1 span; cellX picks the column.
        child.setLayoutParams(new CellLayoutParams(cellX, 0, 1, 1));
        layout.addView(child);
        showReflection(child, true);
    }

    /** Dock icons show their reflection, the others do not. */
    static void showReflection(View view, boolean show) {
        if (view instanceof FolderInfo && ((FolderInfo) view).getIconView() instanceof BubbleTextView) {
            ((BubbleTextView) ((FolderInfo) view).getIconView()).setShowReflection(show);
        }
    }

    void removePackages(HashSet packageNames) {
        new DockPackageRemover(this, layout, packageNames, Workspace.openFolderItems(launcher, packageNames),
                getContext().getPackageManager()).run();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dock takes exactly the size its layout asks for under the same specs, and lays the
        // layout out over its whole area.
        layout.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(layout.getMeasuredWidth(), layout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout.layout(0, 0, r - l, b - t);
    }

    public boolean acceptDrop(Object dragInfo) {
        return true;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
    }

    /** Takes 1x1 items while it has a free cell (or already holds the item). */
    public boolean onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        View view = ((CellInfo) dragInfo).view;
        CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
        // Example: with 4 columns that all hold icons, a fifth icon from a page is refused, but an
        // icon already in the dock may still move. Any item wider or taller than one cell is
        // refused.
        if (view.getParent() != layout && (lp.spanX != 1 || lp.spanY != 1
                || layout.getChildCount() >= layout.getCountX() * layout.getCountY())) {
            return false;
        }
        // Only x needs converting to the layout's cell coordinates; for y, removing the layout's
        // top is enough.
        DragController.dragOver(layout, view, toCellX(x - xOffset), y - yOffset - layout.getTop());
        return true;
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        DragController.dragExit(layout);
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
        View view = ((CellInfo) dragInfo).view;
        ItemInfo item = (ItemInfo) view.getTag();
        // The item is marked as a dock item and given its reflection before dropInto moves the
        // view.
        item.container = -101;
        item.screen = 0;
        showReflection(view, true);
        DragController.dropInto(layout, view, toCellX(x - xOffset), y - yOffset - layout.getTop());
    }

    /** x of the Dock as the layout reads its cells, which start at its left: its icons stand centred. */
    private int toCellX(int x) {
        int[] centred = new int[2];
        RectF cell = new RectF();
        layout.cellToPixel(0, 0, centred);
        layout.cellToRect(0, 0, 1, 1, cell);
        // Example: if the centred cell 0 starts at 65 and the layout's own cell 0 at 5, a drop at
        // x 70 with the layout at left 0 reads as 70 - 65 + 5 = 10, the same offset into the first
        // cell.
        return x - layout.getLeft() - centred[0] + (int) cell.left;
    }

    public void onDropFromTarget(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView,
            Object dragInfo, DropTarget target) {
        View view = ((CellInfo) dragInfo).view;
        // Called when the item went to another target. If that target did not take the view out of
        // this layout, leave removes it here and the gap closes.
        if (view.getParent() == layout) {
            DragController.leave(layout, view);
        }
    }

    public void onDrop(View target, boolean success, Object dragInfo) {
        // Whatever the result, no reorder the drag scheduled may run after the drag ends.
        layout.cancelPendingReorder();
    }
}
