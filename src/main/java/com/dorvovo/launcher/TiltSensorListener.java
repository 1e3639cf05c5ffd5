package com.dorvovo.launcher;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Tilts the textures from the accelerometer and starts a rotation on a sharp sideways shake.
 */
public final class TiltSensorListener implements SensorEventListener {

    public TiltSensorListener(RotateTexturesView rotatetexturesview) {
        lastX = 0.0F;
        lastY = 0.0F;
        lastZ = 0.0F;
        threshold = 3F;
        view = rotatetexturesview;
    }

    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public void onSensorChanged(SensorEvent sensorevent) {
        int i;
        i = sensorevent.sensor.getType();
        // Type 1 is the accelerometer and type 3 is orientation; orientation passes this check,
        // but the switch acts only on type 1.
        if (i != 1 && i != 3)
            return;
        // Tilt applies only while the view is in its round state.
        if (view.currentState != view.roundState) {
            return;
        }

        switch (sensorevent.sensor.getType()) {

            case 1:
                float af[] = sensorevent.values;
                if (!Float.isNaN(af[0]) && !Float.isNaN(af[1])) {
                    // Readings below 2.0 are treated as noise
                    float f = af[0];
                    if (Math.abs(af[0]) < 2.0F)
                        f = 0.0F;
                    float f1 = af[1];
                    if (Math.abs(af[1]) < 2.0F)
                        f1 = 0.0F;
                    float f2 = af[2];
                    if (Math.abs(af[2]) < 2.0F)
                        f2 = 0.0F;
                    // Redraws only when X or Y tilt is beyond the noise band.
                    if (f != 0.0F || f1 != 0.0F)
                        view.requestRender();
                    if (view.mOrientation != 2) {
                        // For example, f = 4 gives rotX 2.0 and f1 = -5 gives rotY -1.5.
                        view.targetRotX = f * 0.5F;
                        view.targetRotY = f1 * 0.3F;
                        // A sharp sideways shake starts a rotation in its direction
                        if ((lastX >= 0.0F && f > lastX || lastX <= 0.0F && f < lastX) && !view.texturesDirty
                                && Math.abs(lastX - f) > threshold && Math.abs(lastZ - f2) < 1.5F) {
                            view.texturesDirty = true;
                            if (lastX - f > 0.0F) {
                                view.rotationAngle = view.rotationStep - 17;
                            } else {
                                view.rotationAngle = 17 - view.rotationStep;
                            }
                        }
                    }
                    // Stored after noise is zeroed, so the next shake is measured against the
                    // cleaned value.
                    lastX = f;
                    lastY = f1;
                    lastZ = f2;
                }
                break;
        }
    }

    final RotateTexturesView view;
    float lastX;
    float lastY;
    float lastZ;
    final float threshold;
}
