package com.dorvovo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives install-shortcut broadcasts. onReceive does nothing with them, so no shortcut gets
 * placed.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    private final int[] cellBuffer = new int[2];

    @Override
    public void onReceive(Context context, Intent data) {
    }
}
