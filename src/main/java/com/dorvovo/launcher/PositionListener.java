package com.dorvovo.launcher;

/**
 * Callback told the new position in grid coordinates.
 */
public interface PositionListener {
    void onPositionChanged(int gridX, int gridY);
}
