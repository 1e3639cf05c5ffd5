/*
 * Turns accelerometer readings into target rotation angles for a texture view and starts a shake
 * rotation on a sharp sideways jolt. Readings are used only while the view's currentState equals
 * roundState. Each handled reading is compared with the previous one kept in lastX, lastY and
 * lastZ, and then replaces it.
 */
package com.dorvovo.launcher;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class TiltSensorListener implements SensorEventListener {

    public TiltSensorListener(RotateTexturesView view) {
        lastX = 0.0F;
        lastY = 0.0F;
        lastZ = 0.0F;
        // Smallest change in x between two readings that counts as a shake.
        threshold = 3F;
        this.view = view;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent sensorevent) {
        int sensorType;
        sensorType = sensorevent.sensor.getType();
        // Orientation passes this check, but the switch acts only on the accelerometer.
        if (sensorType != Sensor.TYPE_ACCELEROMETER && sensorType != Sensor.TYPE_ORIENTATION)
            return;
        // Outside roundState the last values are not updated either, so the first reading after
        // re-entry is compared with older ones.
        if (view.currentState != view.roundState) {
            return;
        }

        switch (sensorevent.sensor.getType()) {

            case Sensor.TYPE_ACCELEROMETER:
                float values[] = sensorevent.values;
                if (!Float.isNaN(values[0]) && !Float.isNaN(values[1])) {
                    // Readings below 2.0 are treated as noise
                    float x = values[0];
                    if (Math.abs(values[0]) < 2.0F)
                        x = 0.0F;
                    float y = values[1];
                    if (Math.abs(values[1]) < 2.0F)
                        y = 0.0F;
                    float z = values[2];
                    if (Math.abs(values[2]) < 2.0F)
                        z = 0.0F;
                    // Only x or y tilt requests a redraw; z alone does not.
                    if (x != 0.0F || y != 0.0F)
                        view.requestRender();
                    // In landscape, targets and shake detection are skipped, but the last values
                    // are still updated.
                    if (view.mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                        // For example, x = 4 gives rotX 2.0 and y = -5 gives rotY -1.5.
                        view.targetRotX = x * 0.5F;
                        view.targetRotY = y * 0.3F;
                        // A sharp sideways shake starts a rotation in its direction
                        if ((lastX >= 0.0F && x > lastX || lastX <= 0.0F && x < lastX) && !view.texturesDirty
                                && Math.abs(lastX - x) > threshold && Math.abs(lastZ - z) < 1.5F) {
                            // While texturesDirty is set, no further shake can start.
                            view.texturesDirty = true;
                            // Example: lastX 1 and x 5 pass the checks (difference 4 > 3, with z
                            // steady); 1 - 5 is negative, so shakeSpeed = 17 - rotationStep. lastX
                            // 0 and x -4 give the opposite sign.
                            if (lastX - x > 0.0F) {
                                view.shakeSpeed = view.rotationStep - 17;
                            } else {
                                view.shakeSpeed = 17 - view.rotationStep;
                            }
                        }
                    }
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
                break;
        }
    }

    final RotateTexturesView view;
    float lastX;
    float lastY;
    float lastZ;
    /**
     * Fixed at 3 by the constructor.
     */
    final float threshold;
}
