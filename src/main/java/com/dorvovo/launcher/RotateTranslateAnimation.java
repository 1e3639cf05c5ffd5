/*
 * The setters only store values. initialize runs once the view and parent sizes are known and
 * turns the pivot spec into pixels with resolveSize, so the rotation range must be set before the
 * animation starts. applyTransformation then builds each frame's matrix by going in a straight
 * line from the from values at 0 to the to values at 1.
 */
package com.dorvovo.launcher;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * The edit-mode wobble: a rotation about a pivot combined with a translation, both running over
 * their ranges as the animation goes from 0 to 1.
 */
class RotateTranslateAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    /**
     * Until setRotationRange runs, both pivots are ABSOLUTE 0, the view's top-left corner.
     */
    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXValue;
    private float pivotYValue;
    private float pivotX;
    private float pivotY;
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;

    void setRotationRange(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXType = pivotXType;
        this.pivotXValue = pivotXValue;
        this.pivotYType = pivotYType;
        this.pivotYValue = pivotYValue;
    }

    void setTranslateRange(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // RELATIVE_TO_SELF 0.5 on a view 100 pixels wide gives 50; ABSOLUTE takes the value as
        // pixels.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        matrix.setRotate(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime, pivotX, pivotY);
        // Applied after the rotation, so the shift follows the screen axes, not the rotated ones.
        matrix.postTranslate(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime);
    }
}
