/*
 * A listener contract that gets only int positions and argument-free drag signals, so an
 * implementer never receives the gallery's views.
 */
package com.dorvovo.launcher.screenmanager;

/**
 * What NewGallery tells its owner about the pages: a drag starts or ends, a page moved from one
 * position to another (to is -1 when it went to the end), a page was selected during a drag.
 */
public interface ScreenCallback {
    void onDragStart();

    void onDragEnd();

    void onPageMoved(int from, int to);

    void onPageSelected(int index);
}
