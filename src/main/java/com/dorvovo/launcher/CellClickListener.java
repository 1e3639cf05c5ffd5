/*
 * Forwards a click to the cell's launcher, asking it to confirm deleting that widget cell.
 */
package com.dorvovo.launcher;

import android.view.View;

class CellClickListener implements View.OnClickListener {
    final LauncherAppWidgetHostView cell;

    CellClickListener(LauncherAppWidgetHostView cell) {
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        this.cell.launcher.confirmDeleteWidget(this.cell);
    }
}
