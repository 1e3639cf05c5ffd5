/*
 * A delayed check that performs a long click on a widget host view only if the view is still
 * attached, has window focus and was not already long-pressed.
 */
package com.dorvovo.launcher;

class LongPressChecker implements Runnable {
    private int windowAttachCount;
    final LauncherAppWidgetHostView target;

    LongPressChecker(LauncherAppWidgetHostView target) {
        this.target = target;
    }

    public void rememberWindowAttachCount() {
        this.windowAttachCount = this.target.getWindowAttachCount();
    }

    @Override
    public void run() {
        // A changed attach count means the view was detached and reattached since scheduling;
        // longPressed is set only when the click was handled.
        if (this.target.getParent() != null && this.target.hasWindowFocus() && this.windowAttachCount == this.target.getWindowAttachCount() && !this.target.longPressed && this.target.performLongClick()) {
            this.target.longPressed = true;
        }
    }
}
