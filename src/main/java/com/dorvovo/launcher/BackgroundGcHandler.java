/*
 * Runs commands one at a time. A what=2 message is queued in pendingMessages, and it is dispatched
 * at once only when it is the sole entry. Dispatching posts a what=1 message to the launcher's
 * workspaceHelper. A what=1 message arriving here removes the head command and dispatches the next
 * one. When none remain, it requests a garbage collection instead.
 */
package com.dorvovo.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class BackgroundGcHandler extends Handler {
    final Launcher launcher;
    private ContentResolver resolver = null;

    public BackgroundGcHandler(Launcher launcher, Context context) {
        this.launcher = launcher;
        this.context = context;
        resolver = launcher.getContentResolver();
    }

    private Context context = null;

    public ArrayList pendingMessages = new ArrayList();

    private void dispatchCommand(Message commandMessage) {
        commandMessage.getData().getInt("command");
        launcher.workspaceHelper.sendMessage(launcher.workspaceHelper
                .obtainMessage(1));

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                synchronized (pendingMessages) {
                    // The guard stops a completion that arrives on an empty queue from throwing.
                    if (pendingMessages.size() > 0) {
                        pendingMessages.remove(0);
                    }
                }
                if (pendingMessages.size() > 0) {
                    dispatchCommand((Message) pendingMessages.get(0));
                } else {
                    System.gc();
                }
                break;
            case 2:
                synchronized (pendingMessages) {
                    pendingMessages.add(msg);
                }
                // A size of 1 means nothing else is in flight, so this command starts now;
                // otherwise it waits for earlier ones to complete.
                if (pendingMessages.size() == 1) {
                    dispatchCommand(msg);
                }
                break;
        }
    }
}
