/*
 * Converts each accelerometer reading into a device angle from 0 to 359 degrees and posts it to
 * the handler. Readings taken with the device almost flat are dropped, so the handler keeps the
 * last angle it received.
 */
package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer events into the device's orientation in degrees (0 upright, 90 with its
 * left side up, ...) and sends it to the handler as message 888 with the angle in arg1.
 */
public class OrientationListener implements SensorEventListener {
    private final Handler handler;

    public OrientationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Lying nearly flat, the angle says nothing about how the device is held.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        // Held upright, gravity reads about (0, 9.8, 0), so x is 0, y is -9.8, atan2(9.8, 0) is 90
        // degrees and the angle comes out as 0.
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        // The value before this line lies in -90..270, and this maps it into 0..359: for example,
        // -90 becomes 270.
        orientation = (orientation % 360 + 360) % 360;
        handler.obtainMessage(888, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
