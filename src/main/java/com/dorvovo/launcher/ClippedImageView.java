/*
 * ImageView that ignores touches in part of its width, set by the clipZone styled attribute read
 * once at construction. Other touches get normal ImageView handling.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ClippedImageView extends ImageView {
    private final int clipZone;

    public ClippedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClippedImageView,
                defStyle, 0);
        // Defaults to 0, which turns clipping off.
        clipZone = a.getDimensionPixelSize(R.styleable.ClippedImageView_clipZone, 0);

        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A positive zone accepts only x below clipZone. A negative zone accepts only the
        // rightmost -clipZone pixels: width 100 with clipZone -30 rejects x below 70. Returning
        // false leaves the event unconsumed.
        if ((clipZone > 0 && event.getX() >= clipZone) ||
                (clipZone < 0 && event.getX() < (clipZone + getWidth()))) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
