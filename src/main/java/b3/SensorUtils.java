package b3;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public abstract class SensorUtils {

    /**
     * True when the device has the accelerometer and the magnetic field sensor the compass uses.
     */
    public static boolean hasCompass(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service, or either sensor absent, means the device has no usable
        // compass.
        return sensorManager != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
