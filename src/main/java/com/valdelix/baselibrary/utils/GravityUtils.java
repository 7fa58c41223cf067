package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.HeliwayRockerView;

/**
 * Lets the device's tilt drive a stick: level is the centre, a full tilt of 45 degrees or more
 * either way is the end of the stick's range.
 */
public class GravityUtils implements SensorEventListener {

    private final SensorManager sensorManager;
    private HeliwayRockerView rockerView;

    public GravityUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @return false when the device has no accelerometer
     */
    public boolean startGravityControl(HeliwayRockerView rockerView) {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        this.rockerView = rockerView;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void closeGravityControl() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        rockerView = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rockerView == null) {
            return;
        }
        // In landscape the device's y axis runs left to right and its x axis bottom to top.
        float full = SensorManager.GRAVITY_EARTH * 0.7071f;
        rockerView.setXV(scale(event.values[1] / full, rockerView.getMaxX()));
        rockerView.setYV(scale(-event.values[0] / full, rockerView.getMaxY()));
        rockerView.refresh();
    }

    private static int scale(float tilt, int max) {
        return Math.max(0, Math.min(max, Math.round(max / 2 + tilt * (max - max / 2))));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
