package com.dorvovo.launcher;

import java.util.ArrayList;

/**
 * What the model hands to the launcher, always on the main thread.
 */
interface LoadCallback {
    /**
     * Adds views for the items.
     */
    void bindItems(ArrayList items);

    /**
     * A whole load: the items replace every item shown.
     */
    void bindBatch(ArrayList items);

    /**
     * The views of the items leave.
     */
    void removeItems(ArrayList items);
}
