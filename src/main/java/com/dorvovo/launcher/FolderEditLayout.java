/*
 * Shows an open folder as an overlay that splits the launcher's current screen at the folder's
 * row. showAt captures the screen and builds a top and a bottom strip, each with wallpaper
 * underneath and the screenshot above, and one of them has a bubble-shaped notch at the folder
 * icon; it then requests layout. The first onMeasure measures the folder grid and moves the two
 * layers apart to fit the title row and grid, keeping them at least 100 pixels above the available
 * height where it can. It also fades the screenshots. onLayout places every child at the absolute
 * x, y in its PositionLayoutParams. animateOpenClose either reverses the shift or tears the
 * overlay down and recycles the collected bitmaps, while mState follows the animation through the
 * AnimationListener callbacks; setLauncher must run after inflation and before showAt, which draws
 * through the launcher.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class FolderEditLayout extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener
{
    protected FolderContent folderContent;
    private DragController dragController;
    
    protected ShortcutItem folderHolder;
    protected TextView titleView;
    protected EditText editText;
    protected RelativeLayout titleContainer;
    protected String folderTitle = null;
    private ImageView clearButton = null;
    /**
     * Loaded from resources in every constructor and shared by all instances; the bubble size sets
     * the notch cut into the strips, and the name values set the title row's offsets.
     */
    private static int bubbleWidth, bubbleHeight; // dimensions of speech bubble image resources
    private static int nameHeight, nameLeft, nameTopPadding, nameIndent;
    /**
     * Folder icon position set by setOrigin; showAt compares originY with the split line to choose
     * flipped, and places iconView there relative to its layer.
     */
    private int originX = 0, originY = 0;
    private int screenWidth, screenHeight;
    /**
     * Bubble's left edge and the split line, both recorded by showAt; baseY anchors the title and
     * content rows.
     */
    private int anchorX, baseY;
    /**
     * How far onMeasure moved the top layer up and the bottom layer down; animateOpenClose(true)
     * translates the layers back by these amounts.
     */
    private int topShift, bottomShift;
    ImageView topImage, bottomImage;
    /**
     * Every bitmap created for the overlay is added here so the teardown branch of
     * animateOpenClose can recycle them all; nothing is removed before that.
     */
    ArrayList bitmaps = new ArrayList(8);
    private Drawable icon;
    private ImageView highlightView, iconView;

    /**
     * Reused for wallpaper, screenshot and bubble drawing; drawBorders leaves it in SRC_IN mode,
     * so buildTopView clears the xfermode before each use.
     */
    private Paint mPaint = new Paint(); 
    /**
     * Both are two-pixel strokes for the edge paths but start fully transparent.
     */
    Paint topBorderPaint = new Paint(), bottomBorderPaint = new Paint();
    /**
     * Filled by drawBorders: a line along the split with a triangular notch toward the icon, on
     * the top path when the bubble points up and on the bottom path when flipped.
     */
    Path topPath = new Path(), bottomPath = new Path();
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext() is already
     * valid here; each layer holds one half's wallpaper and screenshot images plus the icon or
     * highlight added by showAt.
     */
    private LayoutGroup topLayer = new DragPathView(this, getContext()), bottomLayer = new DragIconView(this, getContext());

    protected Launcher launcher;
    /**
     * Makes the setup in onMeasure run only once, on the first measure after showAt.
     */
    private boolean measured = false;
    /**
     * Animation state: 0 at first, 1 after an opening animation starts, 2 open and settled
     * (onMeasure also sets it directly), 3 while the closing translate runs, 4 once it has ended
     * and settleRunnable has been posted.
     */
    int mState = 0;
    /**
     * True when the folder icon sits at or below the split line, so the bubble points down and the
     * icon goes into the bottom layer.
     */
    private boolean flipped = false;
    /**
     * Set by showAt and cleared once onMeasure has placed everything, or when an animation moves
     * mState from 1 to 2.
     */
    public boolean animating = false;

    private final Interpolator mInterpolator;
    /**
     * All three colour rows apply the same weights to red, green and blue, so every output pixel
     * is gray; the weights sum to 1.0, so white stays white, and alpha passes through unchanged.
     */
    private static final float[] grayMatrix =
    {
        0.3086f, 0.6094f, 0.082f, 0, 0,
        0.3086f, 0.6094f, 0.082f, 0, 0,
        0.3086f, 0.6094f, 0.082f, 0, 0,
        0, 0, 0, 1, 0
    };

    ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(grayMatrix);
    
    public FolderEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlwaysDrawnWithCacheEnabled(false);
        mInterpolator = new DecelerateInterpolator(1.5f);
        Paint paint = topBorderPaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.TRANSPARENT);
        paint = bottomBorderPaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.TRANSPARENT);
        Resources res = context.getResources();
        bubbleWidth = (int) res.getDimension(R.dimen.bubble_width);
        bubbleHeight = (int) res.getDimension(R.dimen.bubble_height);
        nameHeight = (int) res.getDimension(R.dimen.name_height);
        nameLeft = (int) res.getDimension(R.dimen.name_left);
        nameTopPadding = (int) res.getDimension(R.dimen.name_top_pad);
        nameIndent = (int) res.getDimension(R.dimen.name_indent);
    }

    /**
     * Builds the image for the screen above the split line, height pixels tall. With no screenshot
     * it paints wallpaper, cuts the bubble out of the bottom edge when not flipped, and adds
     * topLayer to this view. With a screenshot it only copies the matching strip into a new image
     * on top. A zero size is raised to 1 because createBitmap rejects zero dimensions.
     */
    private ImageView buildTopView(Drawable b, Bitmap screenshot, int left, int height) {
        int w = 1;
        if (screenWidth > 0) {
            w = screenWidth;
        }
        int h = 1;
        if (height > 0) {
            h = height;
        }
        Bitmap bg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (bg == null) {
            throw new OutOfMemoryError();
        }
        bitmaps.add(bg);
        Canvas cv = new Canvas(bg);
        Paint paint = mPaint;
        // drawBorders may have left SRC_IN on this paint; without the reset the screenshot copy
        // would be masked by what is already in bg.
        paint.setXfermode(null);
        Rect src;
        Rect dest;
        if (screenshot != null) {
            src = new Rect(0, 0, screenWidth, height);
            dest = new Rect(0, 0, screenWidth, height);
            cv.drawBitmap(screenshot, src, dest, paint);
        } else {
            launcher.drawWallpaperSlice(cv, screenWidth, screenHeight, height, true, paint);
            if (!flipped) {
                // The bubble must sample the wallpaper here before the DST_OUT draw below erases
                // that region from bg, or the highlight would copy a transparent hole.
                drawBorders(bg, b, left, height);
                paint = ((BitmapDrawable) b).getPaint();
                // DST_OUT on the drawable's own paint makes the bubble's opaque pixels clear the
                // strip; buildPreviewImages mutates the drawable so this change stays private.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                b.setBounds(left, height - bubbleHeight, left + bubbleWidth, height);
                b.draw(cv);
            }
        }

        ImageView iv = new ImageView(launcher);
        iv.setImageDrawable(new BitmapDrawable(bg));
        iv.setOnTouchListener(this.touchListener);
        PositionLayoutParams lp = new PositionLayoutParams(0, 0);
        lp.width = screenWidth;
        lp.height = height;
        topLayer.addView(iv, -1, lp);
        // Only the wallpaper pass adds the layer to this view; the screenshot pass reuses the same
        // layer, and adding it a second time would throw because it already has a parent.
        if (screenshot == null) {
            lp = new PositionLayoutParams(0, 0);
            lp.width = screenWidth;
            if (flipped) {
                // When flipped, the layer reaches bubbleHeight below the strip to hold the
                // downward bubble highlight.
                lp.height = height + bubbleHeight;
            } else {
                lp.height = height;
            }
            addView(topLayer, -1, lp);
        }
        return iv;
    }

    /**
     * Renders the bubble into its own bitmap, then draws the matching patch of bg over it in
     * SRC_IN mode, so the highlight shows wallpaper only where the bubble is opaque. The patch is
     * at the bottom of the top strip, or at the top of the bottom strip and 30 pixels further
     * right when flipped.
     */
    private void drawBorders(Bitmap bg, Drawable b, int left, int height) {
        Bitmap bubble = Bitmap.createBitmap(bubbleWidth, bubbleHeight, Bitmap.Config.ARGB_8888);
        if (bubble == null) {
            throw new OutOfMemoryError();
        }
        bitmaps.add(bubble);
        Canvas cv = new Canvas(bubble);
        b.setBounds(0, 0, bubbleWidth, bubbleHeight);
        b.draw(cv);
        Paint paint = mPaint;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (!flipped) {
            Rect src = new Rect(left, height - bubbleHeight, left + bubbleWidth, height);
            Rect dest = new Rect(0, 0, bubbleWidth, bubbleHeight);
            cv.drawBitmap(bg, src, dest, paint);
        } else {
            Rect src = new Rect(left + 30, 0, left + 30 + bubbleWidth, bubbleHeight);
            Rect dest = new Rect(0, 0, bubbleWidth, bubbleHeight);
            cv.drawBitmap(bg, src, dest, paint);
        }
        highlightView = new ImageView(launcher);
        highlightView.setImageDrawable(new BitmapDrawable(bubble));

        // With stroke width 2 the line runs at height - 1. Example: left 100, bubbleWidth 40,
        // bubbleHeight 20: it goes from x 0 to 100, rises to a peak 10 pixels higher at x 120,
        // drops back at x 140, then runs to the right edge.
        Path p = topPath;
        if (!flipped) {
            p.moveTo(0, (float) height - topBorderPaint.getStrokeWidth() + 1);
            p.rLineTo(left, 0);
            p.rLineTo(bubbleWidth / 2, -bubbleHeight / 2);
            p.rLineTo(bubbleWidth / 2, bubbleHeight / 2);
            p.rLineTo(screenWidth - left - bubbleWidth, 0);
        } else {
            p.moveTo(0, (float) height - topBorderPaint.getStrokeWidth() + 1);
            p.rLineTo(screenWidth, 0);
        }
        p = bottomPath;
        if (!flipped) {
            p.moveTo(0, (float) bubbleHeight + paint.getStrokeWidth() + 1);
            p.rLineTo(screenWidth, 0);
        } else {
            // When flipped, the notch starts cutoutPad further right and points down into the
            // bottom strip.
            int cutoutPad = (int) getResources().getDimension(R.dimen.folder_name_cutout_indent);
            p.moveTo(0, (float) bottomBorderPaint.getStrokeWidth() - 1);
            p.rLineTo(left + cutoutPad, 0);
            p.rLineTo(bubbleWidth / 2, bubbleHeight / 2);
            p.rLineTo(bubbleWidth / 2, -bubbleHeight / 2);
            p.rLineTo(screenWidth - left - bubbleWidth, 0);
        }
    }

    /**
     * Looks for a vacant 1x1 cell and writes it into pos only on success; otherwise pos keeps the
     * cellX and cellY it already had.
     */
    private boolean locateTarget(CellInfo pos) {
        int[] coords = new int[2];
        boolean found = findCellForSpan(pos, coords, 1, 1);
        if (found) {
            pos.cellX = coords[0];
            pos.cellY = coords[1];
        }
        return found;
    }

    /**
     * Tries the vacancy data already in pos first, and only when that finds nothing asks
     * folderContent for a fresh vacancy map and searches that.
     */
    private boolean findCellForSpan(CellInfo pos, int[] coords, int spanX, int spanY) {
        boolean found = pos.findCell(coords, spanX, spanY);
        if (!found) {
            found = folderContent.findVacantCells(null).findCell(coords, spanX, spanY);
        }
        return found;
    }

    /**
     * An empty edit box restores the last title instead of clearing it; other text becomes
     * folderTitle. The result is shown, passed to the launcher to save, and written back into the
     * box.
     */
    private void commitTitle() {
        String title = editText.getText().toString();
        if ((title == null) || title.equals("")) {
            title = folderTitle;
        } else {
            folderTitle = title;
        }
        titleView.setText(title);
        launcher.saveFolderTitle(this, title);
        editText.setText(title, TextView.BufferType.EDITABLE);
    }

    /**
     * Re-renders the folder's icon view and shows it in one iconView, created the first time; does
     * nothing until a holder is bound.
     */
    private void refreshIcon() {
        if (this.folderHolder != null) {
            FolderItem folder = folderHolder.folder;
            FolderIcon folderIcon = (FolderIcon) folder.getIconView();
            folderIcon.refreshIcon();
            icon = folderIcon.getIcon();
            if (this.iconView == null) {
                this.iconView = new ImageView(launcher);
            }
            this.iconView.setImageDrawable(icon);
        }
    }

    /**
     * Bottom counterpart of buildTopView: the strip runs from the split line to the screen bottom,
     * so height 300 on an 800-pixel screen gives 500 rows, or half the screen when height is not
     * positive. When flipped, the bubble is cut from its top edge, 30 pixels right of left.
     */
    private ImageView buildBottomView(Drawable b, Bitmap screenshot, int left, int height) {
        int w = screenWidth;
        int h;
        if (height > 0) {
            h = screenHeight - height;
        } else {
            h = screenHeight / 2;
        }
        Bitmap bg = Bitmap.createBitmap(w > 0 ? w : 1, h > 0 ? h : 1, Bitmap.Config.ARGB_8888);
        if (bg == null) {
            throw new OutOfMemoryError();
        }
        bitmaps.add(bg);
        Canvas cv = new Canvas(bg);
        Rect src, dest;
        if (screenshot != null) {
            src = new Rect(0, height, screenWidth, screenHeight);
            dest = new Rect(0, 0, screenWidth, h);
            cv.drawBitmap(screenshot, src, dest, null);
        } else {
            launcher.drawWallpaperSlice(cv, screenWidth, screenHeight, h, false, null);
            if (flipped) {
                drawBorders(bg, b, left, height);
                Paint paint = ((BitmapDrawable) b).getPaint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                b.setBounds(left + 30, 0, left + 30 + bubbleWidth, bubbleHeight);
                b.draw(cv);
            }
        }
        ImageView iv = new ImageView(launcher);
        iv.setImageDrawable(new BitmapDrawable(bg));
        iv.setOnTouchListener(this.touchListener);
        int top = 0;
        // When not flipped, the layer starts bubbleHeight above the split and the image sits that
        // far down in it, leaving room for the upward bubble highlight.
        if (!flipped) {
            top += bubbleHeight;
        }
        PositionLayoutParams lp = new PositionLayoutParams(0, top);
        lp.width = screenWidth;
        lp.height = h;
        bottomLayer.addView(iv, -1, lp);
        if (screenshot == null) {
            if (flipped) {
                lp = new PositionLayoutParams(0, height);
                lp.width = screenWidth;
                lp.height = h;
            } else {
                lp = new PositionLayoutParams(0, height - bubbleHeight);
                lp.width = screenWidth;
                lp.height = h + bubbleHeight;
            }
            addView(bottomLayer, -1, lp);
        }
        return iv;
    }

    /**
     * Captures the launcher's current screen into one full-size bitmap, then builds each half
     * twice: first the wallpaper layer with the bubble cut, then the screenshot strip above it.
     * Only the screenshot images are kept in topImage and bottomImage for onMeasure to fade.
     */
    private void buildPreviewImages(int left, int top) {
        screenWidth = launcher.getDragLayerWidth();
        screenHeight = launcher.getDragLayerHeight();
        Bitmap bg = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        if (bg == null) {
            throw new OutOfMemoryError();
        }
        bitmaps.add(bg);
        Canvas cv = new Canvas(bg);
        launcher.drawLayer(cv);
        Drawable bubble = null;
        // mutate() gives this drawable its own state, so the xfermode later set on its paint does
        // not affect other uses of the same resource.
        if (flipped) {
            bubble = getResources().getDrawable(R.drawable.bubble_down).mutate();
        } else {
            bubble = getResources().getDrawable(R.drawable.bubble_up).mutate();
        }
        buildTopView(bubble, null, left, top);
        buildBottomView(bubble, null, left, top);
        topImage = this.buildTopView(bubble, bg, left, top);
        bottomImage = this.buildBottomView(bubble, bg, left, top);
    }

    /**
     * Puts the title text and its edit container on one row just below the split line, raised with
     * the top layer by topShift; the container starts nameIndent further left.
     */
    private void layoutTitle(int height, int width) {
        TextView tv = this.titleView;
        tv.setText(folderTitle);
        PositionLayoutParams lp = (PositionLayoutParams)tv.getLayoutParams();
        lp.x = nameLeft;
        lp.y = this.baseY - topShift + nameTopPadding;
        lp.width = width - nameLeft;
        lp.height = nameHeight;
        lp = (PositionLayoutParams) titleContainer.getLayoutParams();
        lp.x = nameLeft - nameIndent;
        lp.y = baseY - topShift + nameTopPadding;
        lp.width = width - nameLeft;
        lp.height = nameHeight;
    }

    /**
     * Places the grid directly under the title row. Example: baseY 300, topShift 50,
     * nameTopPadding 10, nameHeight 40 put the title at y 260 and the content at y 300.
     */
    private void layoutContent(int height, int width) {
        PositionLayoutParams lp = (PositionLayoutParams)folderContent.getLayoutParams();
        lp.x = 0;
        lp.y = baseY - topShift + nameTopPadding + nameHeight;
        lp.width = width;
        lp.height = height;
    }

    @Override
    public PositionLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PositionLayoutParams(getContext(), attrs);
    }

    @Override
    protected PositionLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PositionLayoutParams(p);
    }

    /**
     * Rejecting other types makes ViewGroup convert an added child's params through
     * generateLayoutParams, so onLayout can always cast to PositionLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PositionLayoutParams;
    }

    /**
     * Wires up the inflated title views and marks the grid as folder content drawn under this
     * overlay; setLauncher and setDragController rely on folderContent being set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.title_display);
        editText = (EditText)findViewById(R.id.title_edit_box);
        titleContainer = (RelativeLayout)findViewById(R.id.title_edit_container);
        clearButton = (ImageView)findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ClearTextListener(this));
        FolderContent content = (FolderContent)findViewById(R.id.folder_content);
        content.setTag("Launcher.FolderContent");
        content.setInFolder(true);
        content.setOverlay(this);
        this.folderContent = content;
    }

    // places every visible child at the absolute position stored in its layout params
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                PositionLayoutParams lp = (PositionLayoutParams) child.getLayoutParams();
                int x = lp.x;
                int y = lp.y;
                child.layout(x, y, x + lp.width, y + lp.height);
            }
        }
    }

    /**
     * Needs showAt to have run first, since it animates topImage, bottomImage and highlightView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!this.measured) {
            measured = true;
            FolderContent fc = this.folderContent;
            fc.measure(widthMeasureSpec, heightMeasureSpec);
            int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int contentHeight = fc.getMeasuredHeight();
            int totalHeight = contentHeight + nameHeight;
            int requestedBottom;
            int overshoot;
            int bottomMargin = 100;
            // Keeps the folder's bottom 100 pixels above maxHeight by taking the excess from the
            // top. Example: maxHeight 800, baseY 600, contentHeight 250, nameHeight 40: 600 + 290
            // > 700, so requestedBottom 100, overshoot 190, totalHeight 100; the top moves up 190
            // and the bottom down 100, opening a 290-pixel gap.
            if (this.baseY + totalHeight > (maxHeight - bottomMargin)) {
                requestedBottom = maxHeight - bottomMargin - this.baseY;
                // When baseY already lies inside the margin, the bottom half cannot move and the
                // top half takes the whole height.
                if (requestedBottom <= 0) {
                    requestedBottom = 0;
                }
                overshoot = totalHeight - requestedBottom;
                totalHeight = requestedBottom;
            } else {
                overshoot = 0;
                requestedBottom = 0;
            }
            int contentWidth = fc.getMeasuredWidth();
            AlphaAnimation a = new AlphaAnimation(1.0f, 0.3f);
            a.setDuration(10);
            a.setFillAfter(true);
            AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);
            a2.setDuration(10);
            a2.setFillAfter(true);
            if (overshoot > 0) {
                TranslateAnimation t = new TranslateAnimation(0, 0, overshoot, 0);
                t.setDuration(10);
                t.setAnimationListener(this);
            }
            if (totalHeight > 0) {
                TranslateAnimation t = new TranslateAnimation(0, 0, -totalHeight, 0);
                t.setDuration(10);
                if (overshoot <= 0) {
                    t.setAnimationListener(this);
                }
            }
            // Dims both screenshots to 30% alpha and fades the bubble highlight out; fillAfter
            // keeps those values after the animations end.
            this.topImage.startAnimation(a);
            this.bottomImage.startAnimation(a);
            this.highlightView.startAnimation(a2);
            mState = 2;
            this.animating = false;
            // Only the params change here; onLayout applies the new offsets on its pass.
            PositionLayoutParams lp = (PositionLayoutParams)topLayer.getLayoutParams();
            lp.x = 0;
            lp.y = lp.y - overshoot;
            lp = (PositionLayoutParams)bottomLayer.getLayoutParams();
            lp.x = 0;
            lp.y = lp.y + totalHeight;
            this.topShift = overshoot;
            this.bottomShift = totalHeight;
            layoutContent(contentHeight, contentWidth);
            layoutTitle(contentHeight, contentWidth);
        }
    }

    /**
     * Opens the overlay with the bubble centred on left at the split line top; bubbleWidth 40 and
     * left 200 give actualLeft 180. iconView and highlightView are added after the strips, so they
     * draw above them.
     */
    void showAt(int left, int top) {
        animating = true;
        if (originY >= top) {
            flipped = true;
        } else {
            flipped = false;
        }
        int actualLeft = left - bubbleWidth / 2;
        buildPreviewImages(actualLeft, top);
        if (iconView != null) {
            ImageView iv = iconView;
            Drawable d = icon;
            int w = d.getMinimumWidth();
            int h = d.getMinimumHeight();
            int x = originX;
            int y = originY;
            // When flipped, the bottom layer starts at y = top, so the icon position is made
            // relative to it.
            if (flipped) {
                y -= top;
            }
            PositionLayoutParams lp = new PositionLayoutParams(x, y);
            lp.width = w;
            lp.height = h;
            LayoutGroup layer;
            if (flipped){
                layer = bottomLayer;
            } else {
                layer = topLayer;
            }
            layer.addView(iv, -1, lp);
        }
        if (highlightView != null) {
            ImageView iv = highlightView;
            int x = actualLeft;
            int y = 0;
            // The highlight goes on the layer opposite the icon, where drawBorders sampled it:
            // when flipped, below the top strip and 30 pixels further right.
            if (flipped) {
                x = actualLeft + 30;
                y = top;
            }
            PositionLayoutParams lp = new PositionLayoutParams(x, y);
            lp.width = bubbleWidth;
            lp.height = bubbleHeight;
            LayoutGroup layer;
            if (flipped) {
                layer = topLayer;
            } else {
                layer = bottomLayer;
            }
            layer.addView(iv, -1, lp);
        }
        anchorX = actualLeft;
        baseY = top;
        // Triggers the one-time setup in onMeasure; a SetColorRunnable is posted 3 ms later.
        requestLayout();
        postDelayed(new SetColorRunnable(this), 3);
    }

    private View.OnTouchListener touchListener = new OverlayTouchListener(this);

    public void onClick(View v) {

    }

    /**
     * Switches the title to edit mode: the box starts with the current title, fades in and takes
     * focus, while the plain title is hidden.
     */
    public void beginEditing() {
        folderContent.beginEditing();
        RelativeLayout container = this.titleContainer;
        EditText et = editText;
        TextView tv = titleView;
        et.setText(folderTitle, TextView.BufferType.EDITABLE);
        Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.fade_in);
        anim.setFillBefore(true);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);
        et.setFocusable(true);
        et.requestFocus();
        tv.setVisibility(View.GONE);
    }

    /**
     * Reverses beginEditing and saves whatever the box holds through commitTitle.
     */
    public void endEditing(boolean remove) {
        folderContent.endEditing(remove);
        RelativeLayout container = titleContainer;
        TextView tv = titleView;
        Animation anim = AnimationUtils.loadAnimation(launcher, R.anim.fade_out);
        anim.setFillBefore(true);
        container.startAnimation(anim);
        container.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
        commitTitle();
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
        folderContent.setDragController(dragController);
    }

    /**
     * Puts the shortcut's icon into the first vacant 1x1 cell found by locateTarget.
     */
    void addShortcut(ShortcutInfo info) {
        CellInfo cellInfo = new CellInfo();
        locateTarget(cellInfo);
        View v = launcher.createShortcutIcon(info);
        folderContent.addToCell(v, cellInfo.cellX, cellInfo.cellY, 1, 1, false);
    }

    /**
     * The holder must be a FolderItem or the cast throws ClassCastException; its shortcuts are
     * added in list order.
     */
    void bindFolderHolder(ShortcutItem holder) {
        this.folderHolder = holder;
        FolderItem folder = (FolderItem) holder;
        ArrayList<ShortcutInfo> items = folder.items;
        for (ShortcutInfo app : items) {
            this.addShortcut(app);
        }
    }

    /**
     * Drops the given views from the grid and the given entries from the folder's list, each
     * remove taking the first equal match, then re-renders the folder icon; does nothing while
     * folderContent is null.
     */
    public void removeItems(ArrayList itemsRemoved, ArrayList folderItemsRemoved) {
        if (folderContent != null) {
            folderContent.removeItems(itemsRemoved);
            FolderItem folder = (FolderItem) folderHolder;
            Iterator i = folderItemsRemoved.iterator();
            while (i.hasNext()) {
                ShortcutInfo item = (ShortcutInfo) i.next();
                folder.items.remove(item);
            }
            refreshIcon();
        }
    }

    /**
     * tag must be a CellInfo whose view carries its ShortcutInfo as its tag.
     */
    public void removeItem(Object tag) {
        CellInfo cellInfo = (CellInfo) tag;
        ShortcutInfo info = (ShortcutInfo) cellInfo.view.getTag();
        FolderItem folder = (FolderItem) folderHolder;
        folder.removeItem(info);
    }

    /**
     * false tears down at once: focus returns to the current workspace screen, the launcher closes
     * the folder and every saved bitmap is recycled. true reverses the shift and fades first, then
     * posts a FolderCloseRunnable 3 ms later.
     */
    void animateOpenClose(boolean open) {
        if (!open) {
            Workspace w = launcher.getWorkspace();
            View v = w.getChildAt(w.getCurrentScreen());
            v.requestFocus();
            launcher.closeFolderAnimated(this);
            for (Iterator i = bitmaps.iterator(); i.hasNext(); ) {
                Bitmap bm = (Bitmap)i.next();
                bm.recycle();
            }
            System.gc();
            commitTitle();
        } else {
            AlphaAnimation a = new AlphaAnimation(0.3f, 1.0f);
            a.setDuration(10);
            a.setFillAfter(true);
            AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
            a2.setDuration(5);
            a2.setFillAfter(true);
            TranslateAnimation t = null;
            // Only one translate gets the listener, the top one when it exists, so mState advances
            // once; when both shifts are zero no listener is set.
            if (topShift > 0) {
                t = new TranslateAnimation(0.0f, 0.0f, 0.0f, topShift);
                t.setDuration(10);
                t.setFillAfter(true);
                t.setAnimationListener(this);
            }
            TranslateAnimation t2 = null;
            if (bottomShift > 0) {
                t2 = new TranslateAnimation(0.0f, 0.0f, 0.0f, -bottomShift);
                t2.setDuration(10);
                t2.setFillAfter(true);
                if (topShift <= 0) {
                    t2.setAnimationListener(this);
                }
            }
            topImage.startAnimation(a);
            bottomImage.startAnimation(a);
            highlightView.startAnimation(a2);
            if (t != null) {
                topLayer.startAnimation(t);
            }
            if (t2 != null) {
                bottomLayer.startAnimation(t2);
            }
            postDelayed(new FolderCloseRunnable(this), 3);
            commitTitle();
        }
    }

    public void setTitle(String title) {
        folderTitle = title;
    }

    /**
     * Records the icon position for showAt and refreshes iconView to match the folder's current
     * contents.
     */
    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
        refreshIcon();
    }

    /**
     * Must run after inflation, since it hands the launcher to folderContent, both as its launcher
     * and as its long-click listener.
     */
    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        folderContent.setLauncher(launcher);
        folderContent.setOnLongClickListener(launcher);
    }

    ShortcutItem getFolderHolder() {
        return folderHolder;
    }

    public Workspace getWorkspace(){
        return folderContent;
    }

    /**
     * End of an opening animation settles state 2; end of the closing one moves to state 4 and
     * posts settleRunnable 2 ms later.
     */
    public void onAnimationEnd(Animation animation) {
        if (mState == 1) {
            mState = 2;
            this.animating = false;
        } else if (mState == 3) {
            mState = 4;
            postDelayed(settleRunnable, 2);
        }
    }

    private RecycleBitmapsTask settleRunnable = new RecycleBitmapsTask(this);

    public void onAnimationRepeat(Animation animation) {
        // not used
    }

    /**
     * A start from state 0 posts an ApplyFilterRunnable 3 ms later; a start while open or opening
     * means closing has begun, so the colour filters come off both screenshots.
     */
    public void onAnimationStart(Animation animation) {
        if (mState == 0) {
            mState = 1;
            postDelayed(new ApplyFilterRunnable(this), 3);
        } else if ((mState == 2) || (mState == 1)) {
            mState = 3;
            topImage.setColorFilter(null);
            bottomImage.setColorFilter(null);
        }
    }
}
