/*
 * Draws a short exit transition for a RotateTexturesView. Each draw call checks progress, lowers
 * it by 0.25 and draws with the new value, so frames use 0.75, 0.5, 0.25, 0 and then 0. As
 * progress falls, the camera drops to level and the active texture moves from mRadius toward
 * cameraZ - 5. Renders are requested until a call starts with progress at 0. That call invokes
 * returnToPageManager and sets isFinishing. Touch and key input are consumed with no effect.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

class RotateTextureRenderer extends TextureTouchHandler {
    long mStartTime = 0;
    final RotateTexturesView view;
    long transitionDuration = 200;
    long frameInterval = 30;
    /**
     * Shared by drawFrame and drawOverlay and only ever lowered, so one renderer runs the
     * transition once.
     */
    float progress = 1.0f;

    public RotateTextureRenderer(final RotateTexturesView view) {
        super(view);
        this.view = view;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    @Override
    public boolean onKey(final int keyCode) {
        return true;
    }

    @Override
    public void drawFrame(final GL10 gl) {
        // The exact float comparison works because 1 - 4 * 0.25 is exact and the clamp below
        // forces 0.
        if (this.progress == 0.0f) {
            // isFinishing makes returnToPageManager run once even though later frames also see 0.
            if (!view.isFinishing) {
                view.returnToPageManager();
            }

            view.isFinishing = true;
        }

        // A new frame is requested only while the transition is still running.
        if (!view.isFinishing) {
            view.requestRender();
        }

        this.progress -= 0.25f;


        // The clamp holds progress at 0 so the check above keeps matching on later frames.
        if (this.progress < 0) {
            this.progress = 0;
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        final float eyeX = this.view.cameraX;
        // Eye height shrinks with the square of progress. At 0.5 it is a quarter of cameraY,
        // and at 0 it is level.
        final float eyeY = this.view.cameraY * this.progress * this.progress;
        final float eyeZ = this.view.cameraZ;

        final float centerX = 0.0f;
        final float centerY = 0.0f;
        final float centerZ = 0.0f;

        final float upX = 0.0f;
        final float upY = 1.0f;
        final float upZ = 0.0f;

        // The camera looks at the origin with +Y up.
        GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);

        if (view.screenTextures.size() > 0) {
            gl.glPushMatrix();
            // Linear from mRadius at progress 1 to cameraZ - 5 at progress 0. At 0.5 it is
            // halfway between.
            final float translation = view.cameraZ - 5.0f - (view.cameraZ - 5.0f - view.mRadius)
                    * this.progress;
            gl.glTranslatef(0, 0, translation);
            // With no active texture, the frame stays cleared.
            if (view.activeTexture != null)
                view.activeTexture.draw();
            gl.glPopMatrix();
        }
    }

    /**
     * Same transition using the landscapeCameraX, landscapeCameraY and landscapeCameraZ fields. It also
     * steps the shared progress.
     */
    @Override
    public void drawOverlay(final GL10 gl) {
        if (this.progress == 0.0f) {
            if (!view.isFinishing) {
                view.returnToPageManager();
            }

            view.isFinishing = true;
        }

        if (!view.isFinishing) {
            view.requestRender();
        }


        this.progress -= 0.25f;


        if (this.progress < 0) {
            this.progress = 0;
        }



        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // Unlike drawFrame, x also scales with progress squared, so the landscape eye slides
        // toward x=0 as it drops.
        final float eyeX = view.landscapeCameraX * this.progress
                * this.progress;
        final float eyeY = this.view.landscapeCameraY * this.progress * this.progress;
        final float eyeZ = this.view.landscapeCameraZ;

        final float centerX = 0.0f;
        final float centerY = 0.0f;
        final float centerZ = 0.0f;

        final float upX = 0.0f;
        final float upY = 1.0f;
        final float upZ = 0.0f;

        GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);

        if (view.screenTextures.size() > 0) {
            gl.glPushMatrix();
            // Same linear path as drawFrame, measured from landscapeCameraZ. Example:
            // landscapeCameraZ 10, mRadius 2 and progress 0.5 give 5 - 3 * 0.5 = 3.5.
            final float translation = view.landscapeCameraZ - 5.0f
                    - (view.landscapeCameraZ - 5.0f - view.mRadius) * this.progress;
            gl.glTranslatef(0, 0, translation);
            if (view.activeTexture != null)
                view.activeTexture.draw();
            gl.glPopMatrix();
        }
    }

    public void resetStartTime() {
        // Uses the monotonic elapsed clock, which is unaffected by wall-clock changes.
        mStartTime = SystemClock.elapsedRealtime();
    }

    public void loadCurrentBitmap() {
        // pageIndex must be in range for both lists; otherwise, or with no bitmap list,
        // activeTexture is left as it was.
        if (view.screenBitmaps != null
                && view.pageIndex < view.screenBitmaps.size()
                && view.pageIndex < view.screenTextures.size()) {
            final Bitmap bmp = view.screenBitmaps.get(view.pageIndex);
            // The two sizes keep the view's aspect ratio: a 480x800 view gives 1.2 and 2.0.
            view.activeTexture = view.createTexture(bmp, view.viewWidth * 2.0f / view.viewHeight, 2.0f);
        }
    }
}
