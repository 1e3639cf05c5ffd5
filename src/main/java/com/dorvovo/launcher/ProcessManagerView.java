package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class ProcessManagerView extends RelativeLayout {
    /**
     * Row-major 4x5 color matrix: R, G and B each become the same weighted sum, with weights
     * 0.3086 + 0.6094 + 0.0820 = 1.0, so white stays white and alpha is kept.
     */
    private static final float[] GRAYSCALE_MATRIX = new float[] {
        0.3086f, 0.6094f, 0.0820f, 0, 0,
        0.3086f, 0.6094f, 0.0820f, 0, 0,
        0.3086f, 0.6094f, 0.0820f, 0, 0,
        0, 0, 0, 1, 0
    };
    private final Interpolator mInterpolator = new DecelerateInterpolator(1.5f);
    private Launcher launcher;
    private boolean isOpen = false;
    ImageView scrim;
    /** The scrim image: greyed while open (FadeOutListener), cleared on close (ClearFilterRunnable). */
    ImageView iconView;
    /** The live home (the drag layer); while the bar is open the scrim shows a picture of it. */
    View home;
    RunningProcessesContainer processesContainer;
    FrameLayout panel;
    
    ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(GRAYSCALE_MATRIX);
    
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Paint mPaint = new Paint();
    ArrayList cachedBitmaps = new ArrayList(2);
    
    public ProcessManagerView(Context context) {
        this(context, null);
    }
    
    public ProcessManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ProcessManagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Builds all four animations together; animatePanel tests only slideInAnimation, so they must
     * stay created in one call. Slide distance is launcher.getCellSize(), matching the panel's
     * lp.y offset.
     */
    private void ensureAnimations() {
        Animation translate;
        Animation alpha;
        if (slideInAnimation == null) {
            int cellSize = launcher.getCellSize();
            translate = new TranslateAnimation(0, 0, cellSize, 0);
            translate.setInterpolator(mInterpolator);
            translate.setDuration(500);
            slideInAnimation = translate;
        }
        
        if (fadeOutAnimation == null) {
            // Used on open: the scrim fades to 0.3 alpha and stays there.
            alpha = new AlphaAnimation(1.0f, 0.3f);
            alpha.setDuration(500);
            alpha.setFillAfter(true); // keep the result of the last animation
            alpha.setAnimationListener(new FadeOutListener(this));
            fadeOutAnimation = alpha;
        }
        
        if (slideOutAnimation == null) {
            int cellSize = launcher.getCellSize();
            translate = new TranslateAnimation(0, 0, 0, cellSize);
            translate.setInterpolator(mInterpolator);
            translate.setDuration(500);
            slideOutAnimation = translate;
        }
        
        if (fadeInAnimation == null) {
            // Used on close, with ProcessManagerAnimationListener hiding the process list when it ends.
            alpha = new AlphaAnimation(0.3f, 1.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true); // keep the result of the last animation
            alpha.setAnimationListener(new ProcessManagerAnimationListener(this));
            fadeInAnimation = alpha;
        }
    }
    
    private void animatePanel(boolean open) {
        if (slideInAnimation == null) {
            ensureAnimations();
        }
        
        // Opening pairs slide-in with the scrim fade-out; closing pairs slide-out with the
        // fade-in.
        Animation panelAnimation = open ? slideInAnimation : slideOutAnimation;
        Animation scrimAnimation = open ? fadeOutAnimation : fadeInAnimation;
        
        scrim.startAnimation(scrimAnimation);
        panel.startAnimation(panelAnimation);
        
        // Layout params change after the animations start. onLayout places the panel at lp.y:
        // -getCellSize() when open, 0 when closed.
        CellLayoutParams2 lp = (CellLayoutParams2) panel.getLayoutParams();
        if (open) {
            lp.x = 0;
            lp.y = -launcher.getCellSize();
        } else {
            lp.x = 0;
            lp.y = 0;
        }
        requestLayout();
    }
    
    /**
     * Creates layout parameters from the given XML attributes.
     */
    @Override
    public CellLayoutParams2 generateLayoutParams(AttributeSet attrs) {
        return new CellLayoutParams2(getContext(), attrs);
    }
    
    @Override
    protected CellLayoutParams2 generateLayoutParams(ViewGroup.LayoutParams p) {
        return new CellLayoutParams2(p);
    }
    
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry CellLayoutParams2, since onLayout and onMeasure cast every child's
        // params to it.
        return p instanceof CellLayoutParams2;
    }
    
    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    boolean isOpen() {
        return isOpen;
    }

    /**
     * Fills the bar with the running tasks and shows it again (the end of the last close hid it,
     * ProcessManagerAnimationListener), puts a picture of the home in the scrim, which fades and
     * greys, then slides the panel up.
     */
    public void open() {
        if (!isOpen) {
            isOpen = true;
            processesContainer.showRunningTasks(launcher);
            processesContainer.setVisibility(View.VISIBLE);
            Bitmap picture = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
            home.draw(new Canvas(picture));
            scrim.setImageBitmap(picture);
            home.setVisibility(View.INVISIBLE);
            animatePanel(isOpen);
        }
    }

    /**
     * The live home comes back in place of its picture, which the scrim drops: the home is
     * transparent over the wallpaper, so the picture would show through it.
     */
    void showHome() {
        home.setVisibility(View.VISIBLE);
        scrim.setImageDrawable(null);
    }

    public void close() {
        if (isOpen) {
            isOpen = false;
            animatePanel(isOpen);
        }
    }
    
    /**
     * Runs only when the view is garbage-collected. Every cached bitmap is recycled, so none may
     * still be drawn elsewhere by then.
     */
    @Override
    protected void finalize() {
        // the object is being destroyed
        final ArrayList cachedBitmaps = this.cachedBitmaps;
        for (Iterator it = cachedBitmaps.iterator(); it.hasNext();) {
            Bitmap b = (Bitmap) it.next();
            b.recycle(); // remove the allocated memory
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        processesContainer =
            (RunningProcessesContainer) findViewById(R.id.running_bar);
        panel = (FrameLayout) findViewById(R.id.panel);
        scrim = iconView = (ImageView) panel.findViewById(R.id.scrim);
        home = panel.findViewById(R.id.drag_layer);
        
        // A touch anywhere on the panel closes the manager.
        panel.setOnTouchListener(new ProcessManagerCloseListener(this));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Children go at lp.x, lp.y with lp.width and lp.height, relative to this view;
                // measured sizes and l, t, r, b are unused. GONE children are skipped.
                final CellLayoutParams2 lp = (CellLayoutParams2) child.getLayoutParams();
                final int childLeft = lp.x;
                final int childTop = lp.y;
                child.layout(childLeft, childTop,
                        childLeft + lp.width, childTop + lp.height);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Sizes are taken straight from the specs, so an UNSPECIFIED mode, whose size sets no
        // bound, is rejected.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("ProcessManagerView cannot have UNSPECIFIED dimensions");
        }
        
        CellLayoutParams2 lp = (CellLayoutParams2) panel.getLayoutParams();
        lp.width = widthSpecSize;
        lp.height = heightSpecSize;
        // The panel fills the view; onLayout uses the lp sizes set here.
        panel.measure(widthMeasureSpec, heightMeasureSpec);
        
        lp = (CellLayoutParams2) processesContainer.getLayoutParams();
        // The process list docks at the bottom, one cell tall: height 800 and cell size 120 give y
        // = 680, height 120.
        lp.y = heightSpecSize - launcher.getCellSize();
        lp.width = widthSpecSize;
        lp.height = launcher.getCellSize();
        // Measured at its own height: a page measured taller than wide lays its row out as a column.
        processesContainer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }
}
