/*
 * Holds the state of one timed progress run, which it shares with FrameUpdater. start resets
 * progress to the starting end for the direction, records the start time, tells the listener and
 * posts the updater. The Handler is bound to the looper of the thread that builds the animator, so
 * it must be built on a looper thread, and the frames run there.
 */
package com.dorvovo.launcher;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs progress from 0 to 1 (or back when not forward) over mDuration ms, one FrameUpdater frame
 * every 16 ms, telling the listener each step.
 */
class FadeAnimator {
    final Handler mHandler = new Handler();
    final TouchListener listener;
    final int mDuration;
    boolean forward = true;
    boolean mRunning;
    float progress;
    long startTime;
    private final FrameUpdater updater = new FrameUpdater(this);

    FadeAnimator(int duration, TouchListener listener) {
        this.mDuration = duration;
        this.listener = listener;
    }

    void start() {
        mRunning = true;
        progress = forward ? 0f : 1f;
        startTime = SystemClock.uptimeMillis();
        listener.onScrollStart();
        mHandler.post(updater);
    }
}
