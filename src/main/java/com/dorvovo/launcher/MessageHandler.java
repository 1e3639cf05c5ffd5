/*
 * When a message with what 1 arrives, runs the folder's processUpdate on this handler's looper
 * thread; other codes are ignored.
 */
package com.dorvovo.launcher;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final FolderInfo cell;

    MessageHandler(FolderInfo cell) {
        super();
        this.cell = cell;
    }

    @Override
    public void  handleMessage(Message message) {
        switch (message.what) {
            case 1:
            	cell.processUpdate();
               break;
        }
    }
}
