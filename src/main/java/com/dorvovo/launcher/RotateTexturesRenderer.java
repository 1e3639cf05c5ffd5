/*
 * Each drawFrame (ring) or drawOverlay (spiral) clears, sets the camera and calls step, then sorts
 * the screens back to front and draws them. Touch goes through the GestureDetector and keys
 * through onKey. Both only set rotationSpeed or centerTapped and request a render, so their effect
 * shows at the next frame. Frames keep coming only while step requests them.
 */
package com.dorvovo.launcher;

import android.opengl.GLU;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The EROUND state: the screens stand where RotateTexturesRenderer2 left them, on a ring (a spiral
 * in landscape) that a fling, a side tap or a shake turns. The speed falls off each frame; once slow,
 * the ring eases onto the nearest screen. A tap on the centre screen picks it as pageIndex and goes
 * to EBACK. A long press lifts the centre screen to the end of screenTextures and draws it raised in
 * front of the ring; a centre tap then puts it down at the front slot, and the Launcher moves its
 * screen the same way.
 */
class RotateTexturesRenderer extends TextureTouchHandler {
    final RotateTexturesView rotateView;
    final GestureDetector gestureDetector;
    /** Set by a tap on the centre screen, acted on at the next frame. */
    boolean centerTapped;
    /** The ring's turn in degrees; rotateView.rotationSpeed is added to it each frame. */
    float angle;

    RotateTexturesRenderer(RotateTexturesView view) {
        super(view);
        rotateView = view;
        gestureDetector = new GestureDetector(view.getContext(), new CarouselGestureListener(this));
    }

    /** Takes the ring over at rest, at the turn ESTART left in rotationSpeed. */
    void resetState() {
        angle = rotateView.rotationSpeed;
        rotateView.rotationSpeed = 0.0f;
        rotateView.liftedIndex = -1;
        centerTapped = false;
    }

    /** Turns the ring by one frame, eases it onto a screen when slow and acts on a centre tap. */
    private void step(int count, float itemAngle) {
        RotateTexturesView v = rotateView;
        if (v.texturesDirty) {
            // A shake (TiltSensorListener) or a changed page list: the shake's push is taken once.
            v.rotationSpeed += v.shakeSpeed;
            v.shakeSpeed = 0.0f;
            v.texturesDirty = false;
        }
        // The double modulo keeps angle in [0, 360) for negative sums: -10 % 360 is -10, plus 360
        // is 350.
        angle = ((angle + v.rotationSpeed) % 360.0f + 360.0f) % 360.0f;
        // Damping by 0.9 per frame takes a speed of 20 below 0.5 in 36 frames.
        v.rotationSpeed *= 0.9f;
        float target = Math.round(angle / itemAngle) * itemAngle;
        if (Math.abs(v.rotationSpeed) < 0.5f) {
            v.rotationSpeed = 0.0f;
            // Each slow frame closes 30% of the gap to the nearest screen's turn and snaps once
            // under 0.01. With itemAngle 72 and angle 100 the target is 72, and the next angle is
            // 91.6.
            angle = Math.abs(target - angle) < 0.01f ? target : angle + (target - angle) * 0.3f;
        }
        if (v.liftedIndex >= 0) {
            v.liftProgress = Math.min(1.0f, v.liftProgress + 0.2f);
        }
        if (v.rotationSpeed != 0.0f || angle != target || v.liftedIndex >= 0 && v.liftProgress < 1.0f) {
            v.requestRender();
        }
        // Screen i is at the front when angle + itemAngle * i is a whole turn.
        v.centerIndex = Math.round((360.0f - angle) / itemAngle) % count;
        // centerIndex just set: with 5 screens (72 degrees each), angle 288 puts screen 1 in
        // front, as (360 - 288) / 72 is 1; angle 0 gives 5 % 5, screen 0.
        if (centerTapped) {
            centerTapped = false;
            // The lifted texture is always the last one (count - 1), while its image is still at
            // liftedIndex. Moving both to centerIndex keeps the two lists in the same order.
            if (v.liftedIndex >= 0) {
                // The lifted screen goes down at the front slot, its image too.
                v.screenTextures.add(v.centerIndex, v.screenTextures.remove(count - 1));
                synchronized (v.screenBitmaps) {
                    v.screenBitmaps.add(v.centerIndex, v.screenBitmaps.remove(v.liftedIndex));
                }
                v.broadcastScreenChange(v.liftedIndex, v.centerIndex);
                v.liftedIndex = -1;
                v.requestRender();
            } else {
                v.pageIndex = v.centerIndex;
                v.changeState(RotateTexturesView.EState.EBACK);
            }
        }
    }

    @Override
    public void drawFrame(GL10 gl) {
        draw(gl, false);
    }

    @Override
    public void drawOverlay(GL10 gl) {
        draw(gl, true);
    }

    /**
     * Draws the ring, or the spiral, farthest screen first, each shaded by its depth; a lifted screen
     * (the last texture) after them, at the front and raised by liftProgress.
     */
    private void draw(GL10 gl, boolean spiral) {
        RotateTexturesView v = rotateView;
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, v.cameraX + v.currentRotX, v.cameraY + v.currentRotY, v.cameraZ + v.currentRotZ,
                0, 0, 0, 0, 1, 0);
        int count = v.screenTextures.size();
        // Returning before step leaves angle as it is and keeps 360 / count from dividing by zero.
        if (count == 0) {
            return;
        }
        // The same whole-degree spacing as ESTART.
        float itemAngle = 360 / count;
        step(count, itemAngle);
        // ring counts the screens on the ring. A lifted screen, the last texture, is left off the
        // ring and put at the end of order, so it is drawn last, in front.
        int ring = v.liftedIndex >= 0 ? count - 1 : count;
        int[] order = new int[count];
        if (ring < count) {
            order[ring] = ring;
        }
        // Insertion sort by the cos of each screen's turn, smallest first. cos is 1 at the front
        // (turn 0), so the back screens are drawn first and the front ones cover them.
        for (int i = 0; i < ring; i++) {
            int j = i;
            while (j > 0 && Math.cos(Math.toRadians(angle + itemAngle * order[j - 1]))
                    > Math.cos(Math.toRadians(angle + itemAngle * i))) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
        }
        for (int i : order) {
            float a = i == ring ? 0.0f : angle + itemAngle * i;
            gl.glPushMatrix();
            if (i == ring) {
                // liftProgress grows by 0.2 per frame up to 1, so from 0 the lift takes five
                // frames, rising and coming forward by the same amount.
                gl.glTranslatef(0.0f, v.liftProgress, v.liftProgress);
            }
            if (spiral) {
                // The 350 offset puts turn 10 at the spiral's start: half is 0, so x is 2 *
                // spiralRadius, depth is 0, and height is (180 / 360) * 2 * spiralHeight -
                // spiralHeight, which is 0.
                float turn = (a + 350.0f) % 360.0f;
                double half = Math.toRadians(turn <= 180.0f ? turn / 2.0f : (turn - 180.0f) / 2.0f + 270.0f);
                gl.glTranslatef(v.spiralRadius * (float) (Math.sin(half) + 2.0 * Math.cos(half)),
                        (a + 170.0f) % 360.0f / 360.0f * v.spiralHeight * 2.0f - v.spiralHeight,
                        (float) Math.cos(half) * v.spiralDepth - v.spiralDepth);
            } else {
                // sag squared runs from 0 to 1, so heights span -sagHeight / 2 to sagHeight / 2.
                // With itemYaw 0, the front screen is lowest and the back one highest.
                float sag = (float) Math.sin(Math.toRadians(a + v.itemYaw) / 2.0);
                gl.glTranslatef(v.mRadius * (float) Math.sin(Math.toRadians(a)), v.sagHeight * sag * sag - v.sagHeight / 2.0f,
                        v.mRadius * (float) Math.cos(Math.toRadians(a)));
                gl.glRotatef(v.itemYaw, 0.0f, 1.0f, 0.0f);
            }
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // Brightness and alpha fall from 1 at the front to 0.4 at the back.
            float shade = 0.4f + 0.6f * Math.abs(a % 360.0f - 180.0f) / 180.0f;
            // With GL_MODULATE the texture is multiplied by this colour; a screen at turn 90 gets
            // 0.4 + 0.6 * 90 / 180 = 0.7.
            gl.glColor4f(shade, shade, shade, shade);
            v.screenTextures.get(i).draw();
            gl.glDisable(GL10.GL_BLEND);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            gl.glPopMatrix();
        }
    }

    /** Centre and enter pick the centre screen; up and down turn the ring like a tap. */
    @Override
    public boolean onKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            rotateView.rotationSpeed = rotateView.rotationStep - 17;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            rotateView.rotationSpeed = 17 - rotateView.rotationStep;
        } else {
            // Every key other than up and down counts as a centre tap, and all keys are reported
            // as handled.
            centerTapped = true;
        }
        rotateView.requestRender();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        return gestureDetector.onTouchEvent(motionevent);
    }
}
