/*
 * When run, hands the whole buffer to the consumer's removeItems and then clears it, so the same
 * list can be refilled.
 */
package com.dorvovo.launcher;

import java.util.ArrayList;

class ListFlushTask implements Runnable {
    final LauncherModel owner;
    final LoadCallback consumer;
    final ArrayList buffer;

    ListFlushTask(final LauncherModel owner, final LoadCallback consumer, final ArrayList buffer) {
        this.owner = owner;
        this.consumer = consumer;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        consumer.removeItems(buffer);
        buffer.clear();
    }
}
