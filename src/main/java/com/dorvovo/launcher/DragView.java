/*
 * Shows a bitmap in its own translucent window placed by screen coordinates. show adds the window,
 * move updates its layout params, slideTo animates it toward a target and remove takes it off the
 * window manager. The window size comes from the bitmap, and onMeasure reports the same size so
 * the view fills the window exactly. slideTo stores the start and end positions in package-visible
 * fields, and the tween listener it hands this view to works from them while FadeAnimator drives
 * the frames.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * The image of the dragged item: a window of its own that follows the finger. On drop it slides
 * from (startX, startY) to (offsetX, offsetY), then tells the drag layer.
 */
class DragView extends View {
    /**
     * Length of the slide in milliseconds, passed to FadeAnimator as its duration.
     */
    private static final int SLIDE_DURATION = 200;

    final DragController dragLayer;
    final WindowManager mWindowManager;
    final WindowManager.LayoutParams dragParams;
    final Runnable updateRunnable = new DragViewRunnable(this);
    private final Bitmap bitmap;
    int startX;
    int startY;
    int offsetX;
    int offsetY;

    DragView(Context context, Bitmap bitmap, DragController dragLayer) {
        super(context);
        this.bitmap = bitmap;
        this.dragLayer = dragLayer;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_TOUCHABLE lets touches pass through to the windows below, so the finger's
        // events keep reaching the launcher while the image follows it. FLAG_LAYOUT_NO_LIMITS lets
        // the image run partly off screen.
        dragParams = new WindowManager.LayoutParams(bitmap.getWidth(), bitmap.getHeight(),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // With LEFT | TOP gravity, x and y in the params are the window's top-left offset from the
        // screen corner, which is what show and move expect.
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /** Shows the window with its top-left at (x, y) on the screen. */
    void show(int x, int y) {
        dragParams.x = x;
        dragParams.y = y;
        // This must come before move or remove, because updateViewLayout and removeView throw for
        // a view that was never added to the window manager.
        mWindowManager.addView(this, dragParams);
    }

    void move(int x, int y) {
        dragParams.x = x;
        dragParams.y = y;
        mWindowManager.updateViewLayout(this, dragParams);
    }

    /** Slides to (x, y); DragTweenListener moves the window and posts updateRunnable at the end. */
    void slideTo(int x, int y) {
        // The slide starts from where the window stands now, read from the params rather than from
        // the view.
        startX = dragParams.x;
        startY = dragParams.y;
        offsetX = x;
        offsetY = y;
        new FadeAnimator(SLIDE_DURATION, new DragTweenListener(this)).start();
    }

    void remove() {
        mWindowManager.removeView(this);
    }
}
