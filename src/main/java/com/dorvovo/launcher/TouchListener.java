/*
 * Three callbacks: a start, each step's progress values, and an end.
 */
package com.dorvovo.launcher;

/**
 * Hears the frames of a FadeAnimator: onScroll gets the new and the previous progress.
 */
interface TouchListener {
    void onScrollStart();

    void onScroll(float value, float previous);

    void onScrollEnd();
}
