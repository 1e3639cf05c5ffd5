/*
 * Serves as both the message handler and the idle handler of its IdleTaskQueue, and reads and
 * changes the owner's queue only while holding the queue's lock.
 */
package com.dorvovo.launcher;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

/**
 * Runs the head task of an IdleTaskQueue, on message 1 or when the looper goes idle, then
 * dispatches the next one. The head stays in the queue while it runs, so a task posted meanwhile
 * waits for it.
 */
class DispatchHandler extends Handler implements MessageQueue.IdleHandler {
    final IdleTaskQueue owner;

    DispatchHandler(IdleTaskQueue owner) {
        this.owner = owner;
    }

    private void runHead() {
        Runnable task;
        synchronized (owner.queue) {
            task = (Runnable) owner.queue.getFirst();
        }
        // Runs outside the lock, so the task can post to the queue without waiting for it.
        task.run();
        synchronized (owner.queue) {
            // The head is removed only after it has run, and dispatchNext is asked for the next
            // one under the same lock.
            owner.queue.removeFirst();
            owner.dispatchNext();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            runHead();
        }
    }

    /**
     * Runs once per idle dispatch: false removes this idle handler again.
     */
    public boolean queueIdle() {
        runHead();
        return false;
    }
}
