/*
 * Closes the process manager on any touch of its panel and consumes the event; close() acts only
 * while open.
 */
package com.dorvovo.launcher;

import android.view.MotionEvent;
import android.view.View;

class ProcessManagerCloseListener implements View.OnTouchListener {
    final ProcessManagerView view;
    
    ProcessManagerCloseListener(ProcessManagerView view) {
        this.view = view;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        view.close();
        return true;
    }
}
