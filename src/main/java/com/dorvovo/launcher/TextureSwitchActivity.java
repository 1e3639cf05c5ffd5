/*
 * Hosts the RotateTexturesView and passes it the activity's resume and pause and the key presses
 * it wants. A HomeKeyReceiver2 hears the two home-key broadcasts for as long as the activity
 * exists. The main-thread handler turns message 2 from the view into the RESULT_OK result.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

/**
 * The 3D page switcher: the icon screens' images turn on a ring. A tap on the centre screen returns
 * to the Launcher on that screen; the end-call key closes the switcher.
 */
public class TextureSwitchActivity extends Activity implements Handler.Callback {

    private RotateTexturesView rotateView;

    /** Takes messages from the GL thread: 2 when a screen was picked and EBACK began. */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    private final HomeKeyReceiver2 keyReceiver = new HomeKeyReceiver2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texture_switch);
        rotateView = (RotateTexturesView) findViewById(R.id.rotate_view);
        // Read once at creation, before the view's first onResume.
        rotateView.mOrientation = getResources().getConfiguration().orientation;

        IntentFilter filter = new IntentFilter("com.dorvovo.launcher.content.action.HOMEKEY_PRESSED_IN_HOME");
        filter.addAction("com.dorvovo.launcher.content.action.ENDCALLKEY_PRESSED_IN_HOME");
        // Registered here and unregistered in onDestroy, so one registration covers the activity's
        // whole life.
        registerReceiver(keyReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rotateView.onResume();
    }

    @Override
    protected void onPause() {
        // The view pauses before super.onPause, the mirror of onResume, where super runs first.
        rotateView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(keyReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view sees each key first; only keys it does not consume reach the Activity's default
        // handling.
        return rotateView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Runs on the main thread because the handler uses the main looper; any other code returns
     * false and is left to Handler's own handling.
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            setResultCode(RESULT_OK);
            return true;
        }
        return false;
    }

    /** The switcher's result: RESULT_OK when a screen was picked, 1 for the end-call key. */
    void setResultCode(int code) {
        setResult(code);
    }
}
