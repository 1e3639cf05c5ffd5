/*
 * An ImageView that owns one ScrollRunnable for its moves and exposes flung and moveListener to
 * the code that drives them. Its size ignores the drawable and comes only from the parent's specs.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One screen's image in the page manager's gallery. getMover() moves it by an offset (into a slot
 * after a drag, or to the bottom after a fling); moveListener hears each frame of the move and its
 * end.
 */
public class PagePreview extends ImageView {

    /** Set while the page is flung to the bottom: that move ends in moveListener.onStart(). */
    public boolean flung;

    /** NewGallery while it moves this page, else null. */
    public ScreenCallbacks moveListener;

    /** Length of a move, in ms. */
    int scrollDuration = 300;

    /**
     * Created with the view, so every getMover call returns the same runnable.
     */
    private final ScrollRunnable mover = new ScrollRunnable(this);

    public PagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoveListener(ScreenCallbacks listener) {
        moveListener = listener;
    }

    public ScrollRunnable getMover() {
        return mover;
    }

    /**
     * Without a size from the layout, a preview takes half the room in each direction, so its
     * neighbours show beside it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(half(widthMeasureSpec), half(heightMeasureSpec));
    }

    private static int half(int measureSpec) {
        int size = MeasureSpec.getSize(measureSpec);
        // AT_MOST 480 gives 240 and EXACTLY 480 stays 480; UNSPECIFIED is halved like AT_MOST.
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY ? size : size / 2;
    }
}
