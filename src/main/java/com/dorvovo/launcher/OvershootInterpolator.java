/*
 * Animation curve from 0 at t=0 to 1 at t=1 that rises above 1 before settling when tension is
 * positive; zero tension removes the overshoot.
 */
package com.dorvovo.launcher;

import android.view.animation.Interpolator;

public class OvershootInterpolator implements Interpolator {
    private float tension = 1.3f;

    public void resetTension() {
        tension = 0.0f;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        // At tension 1.3 and t 0.8: t becomes -0.2 and the result is 0.04 * 0.84 + 1 = 1.0336.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }

    public void setTensionDivisor(int divisor) {
        // A divisor of 2 gives 0.65; zero or a negative divisor gives 1.3 again.
        if (divisor > 0) {
            this.tension = 1.3f / divisor;
        } else {
            this.tension = 1.3f;
        }
    }
}
