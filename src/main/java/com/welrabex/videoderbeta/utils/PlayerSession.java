package com.welrabex.videoderbeta.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welrabex.videoderbeta.base.ResultCallback;

/**
 * Follows how the device is held while a player is shown, from the accelerometer. The reading is
 * kept as a bucket: 1 landscape (top to the left), 3 reverse landscape, 6 portrait, 8 upside-down
 * portrait, 0 while lying flat or not yet known. The callback is told each time the bucket changes.
 */
public class PlayerSession {
    public final OrientationListener orientationListener = new OrientationListener();
    private ResultCallback callback;
    private boolean registered;

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts listening; a second call while registered does nothing.
     */
    public void register(Context context) {
        if (registered || context == null) return;
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            registered = manager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister(Context context) {
        if (!registered || context == null) return;
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) manager.unregisterListener(orientationListener);
        registered = false;
    }

    /**
     * Stops listening and drops the callback; the session is not used again.
     */
    public void release(Context context) {
        unregister(context);
        callback = null;
    }

    public class OrientationListener implements SensorEventListener {
        /** Gravity (m/s²) along an axis needed before a bucket is taken, about 45°. */
        private static final float THRESHOLD = 6.5f;
        private int orientation;

        public int getOrientation() {
            return orientation;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            int bucket;
            if (Math.abs(x) >= THRESHOLD && Math.abs(x) > Math.abs(y)) {
                bucket = x > 0 ? 1 : 3;
            } else if (Math.abs(y) >= THRESHOLD) {
                bucket = y > 0 ? 6 : 8;
            } else {
                bucket = 0;
            }
            if (bucket != orientation) {
                orientation = bucket;
                if (callback != null) callback.onResult(bucket);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
