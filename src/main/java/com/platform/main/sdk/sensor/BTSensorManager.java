/*
 * Looks up the default accelerometer once, at construction. It reports the sensor's name and
 * vendor, each "" when the sensor service or the sensor is absent.
 */
package com.platform.main.sdk.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Names the device's accelerometer ("" without one).
 */
public class BTSensorManager {

    /**
     * Null when there is no sensor service or no accelerometer; both getters check for that.
     */
    private Sensor mSensor;

    public BTSensorManager(Activity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public String getSensorName() {
        return mSensor == null ? "" : mSensor.getName();
    }

    public String getSensorVendor() {
        return mSensor == null ? "" : mSensor.getVendor();
    }
}
