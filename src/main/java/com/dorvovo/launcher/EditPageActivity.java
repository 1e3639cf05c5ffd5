/*
 * Hosts a NewGallery of screen images and talks to the Launcher only through broadcasts. A moved
 * page sends its from and to indices, and leaving sends the selected page index before finishing.
 * The gallery calls back through ScreenCallback and OnClickListener, which are both implemented
 * here. A receiver for the home and end-call key actions is registered in onCreate and
 * unregistered in onDestroy, so the two calls stay paired.
 */
package com.dorvovo.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dorvovo.launcher.screenmanager.NewGallery;
import com.dorvovo.launcher.screenmanager.ScreenCallback;

/**
 * The page manager: a gallery of the icon screens' images. A page dragged to another place moves
 * that screen in the Launcher; a tap on a page, or the end-call key, returns to the Launcher on the
 * selected page.
 */
public class EditPageActivity extends Activity implements ScreenCallback, View.OnClickListener {

    private NewGallery gallery;

    /**
     * One instance per activity, so the receiver that onCreate registers is the same one that
     * onDestroy unregisters.
     */
    private final EditPageKeyReceiver keyReceiver = new EditPageKeyReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the gallery asks the Launcher to draw its screens.
        setContentView(R.layout.edit_page);
        gallery = (NewGallery) findViewById(R.id.gallery);
        gallery.setCallback(this);
        gallery.setOnClickListener(this);
        gallery.setAdapter(new BitmapListAdapter());

        IntentFilter filter = new IntentFilter("com.dorvovo.launcher.content.action.HOMEKEY_PRESSED_IN_HOME");
        // Both key actions go to the one receiver.
        filter.addAction("com.dorvovo.launcher.content.action.ENDCALLKEY_PRESSED_IN_HOME");
        registerReceiver(keyReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(keyReceiver);
        super.onDestroy();
    }

    /** The mode the page manager ends in is handed back as its result code. */
    void setMode(int mode) {
        // The value becomes the result code seen by whoever started this activity for a result.
        setResult(mode);
    }

    /** Returns to the Launcher, which shows the selected page. */
    void finishEditing() {
        Intent intent = new Intent("com.dorvovo.launcher.finish.pagemanager");
        // The index is read before finish, so it is the page selected at the moment of leaving.
        intent.putExtra("pageIndex", gallery.getSelectedIndex());
        sendBroadcast(intent);
        finish();
    }

    /** A tap on a page has selected it. */
    public void onClick(View v) {
        finishEditing();
    }

    /** The Launcher moves the screen as the gallery moved its page; -1 is the end. */
    public void onPageMoved(int from, int to) {
        // Example: with 5 pages, a move to -1 is sent as a move to 4, the last index.
        if (to == -1) {
            to = gallery.getAdapter().getCount() - 1;
        }
        Intent intent = new Intent("com.dorvovo.launcher.intent_change_screen");
        // Both indices travel as one int array under the extra key, from first and to second.
        intent.putExtra("com.dorvovo.launcher.intent_change_screen.info", new int[] { from, to });
        sendBroadcast(intent);
    }

    // The gallery shows a drag and its selection itself: nothing more to do here.
    public void onDragStart() {
    }

    public void onDragEnd() {
    }

    public void onPageSelected(int index) {
    }
}
