/*
 * Base for handlers that draw a frame and an overlay into a GL context and receive keys and
 * touches for a rotating texture view. enabled starts false.
 */
package com.dorvovo.launcher;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

abstract class TextureTouchHandler {
	final RotateTexturesView view;
	boolean enabled;

	public TextureTouchHandler(RotateTexturesView view) {
		this.view = view;
		enabled = false;
	}

	public abstract void drawFrame(GL10 gl);

	public abstract void drawOverlay(GL10 gl);

	public abstract boolean onKey(int keyCode);

	public abstract boolean onTouchEvent(MotionEvent motionevent);
}
