/*
 * Forwards run() to the runnable field, which must be set first.
 */
package com.dorvovo.launcher;

class RunnableWrapper implements Runnable {
    Runnable runnable;

    @Override
    public void run() {
        runnable.run();
    }
}
