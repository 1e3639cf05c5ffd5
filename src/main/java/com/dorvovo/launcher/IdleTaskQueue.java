/*
 * Runs posted tasks one at a time in FIFO order. post appends a task and starts dispatch only when
 * the queue was empty.
 */
package com.dorvovo.launcher;

import android.os.Looper;
import android.os.MessageQueue;

import java.util.LinkedList;

public class IdleTaskQueue {

    private DispatchHandler dispatchHandler = new DispatchHandler(this);
    LinkedList queue = new LinkedList();
    /**
     * Looper.myQueue binds this queue to the calling thread's looper, so the object must be
     * created on a thread that has one.
     */
    private MessageQueue messageQueue = Looper.myQueue();

    // Wrapped tasks wait until the looper is idle; others are dispatched right away.
    void dispatchNext() {
        if (queue.size() <= 0) {
            return;
        }
        if (queue.getFirst() instanceof RunnableWrapper) {
            messageQueue.addIdleHandler(dispatchHandler);
        }else {
            dispatchHandler.sendEmptyMessage(1);
        }
    }

    public void post(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            // Only the first task triggers dispatch; later tasks wait in the queue.
            if (queue.size() == 1) {
                dispatchNext();
            }
        }
    }
}
