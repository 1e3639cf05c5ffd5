/*
 * Computes one frame of a FadeAnimator from elapsed uptime over mDuration, reversed when not
 * forward and clamped to 0..1. It stores that progress, passes the new and previous values to the
 * listener, and reposts itself until the duration passes, then ends the run.
 */
package com.dorvovo.launcher;

import android.os.SystemClock;

class FrameUpdater implements Runnable {
    final FadeAnimator animation;
    FrameUpdater(FadeAnimator animator) {
        super();
        animation = animator;
    }

    public void run() {
        long startTime = animation.startTime;
        long currentTime = SystemClock.uptimeMillis();
        long elapsedTime = currentTime - startTime;
        int duration = animation.mDuration;
        float amountAltered = ((float)elapsedTime) / ((float)duration);

        // The flip comes before clamping, so an overshoot in either direction still lands at 0 or
        // 1.
        if(!animation.forward) {
            amountAltered = 1f - amountAltered;
        }

        if(amountAltered > 1f) {
            amountAltered = 1f;
        }
        else if(amountAltered < 0f) {
            amountAltered = 0f;
        }

        float amountLeft = animation.progress;
        animation.progress = amountAltered;
        animation.listener.onScroll(amountAltered, amountLeft);

        // schedule the next frame on a 16 ms grid relative to the start time
        long nextFrame = (long)((((int)(elapsedTime / 16L)) + 1) * 16) + startTime;

        // For example, 37 ms elapsed gives nextFrame = startTime + 48, the next 16 ms boundary;
        // this frame is the last once elapsed time reaches mDuration.
        if(elapsedTime < duration) {
            animation.mHandler.postAtTime(this, nextFrame);
        }

        if(elapsedTime >= duration) {
            animation.listener.onScrollEnd();
            animation.mRunning = false;
        }

    }
}
