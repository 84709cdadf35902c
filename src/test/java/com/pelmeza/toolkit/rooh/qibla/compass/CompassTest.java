/*
 * Robolectric tests of the compass on MainActivity: the arrow angle traced from sensor values fed
 * in by hand, the tip shown when the sensors are absent, and the calibration dialog going from the
 * standard text to the warning to no warning at all. Each start stores the same London location
 * first, so the compass has a saved location to take its bearing from.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import garin.artemiy.compassview.library.CompassView;
import qibla.SettingsStore;

@RunWith(RobolectricTestRunner.class)
// With real graphics Robolectric marks the app's window visible, so the compass listens to its sensors.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassTest {
    /**
     * Sensors are added to the application's manager, and events sent through it reach the
     * compass's listeners.
     */
    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);

    private MainActivity start(boolean withSensors) {
        if (withSensors) {
            // Added before the activity is built, since its setup decides between the compass and
            // the tip.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
        TestApp.storeLocation(51.5074, -0.1278);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends one event from the default sensor of this type to its listeners. The compass keeps the
     * latest values for each sensor and computes a heading only once both kinds have arrived.
     */
    private void send(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void arrowPointsAtTheQiblaLessTheHeading() {
        MainActivity activity = start(true);
        // Lying flat with magnetic north to the left: the phone's top faces east, heading 90.
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        // getRotationMatrix crosses field (-20, 0, -40) with gravity (0, 0, 9.81) into east (0, 1,
        // 0) and derives north (-1, 0, 0); the azimuth atan2(1, 0) is 90 degrees.
        send(Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);

        CompassView compass = activity.findViewById(R.id.compass_view);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // Compared with the saved location's own bearing to the Kaaba, so the check holds for any
        // stored location, to within 0.01 degree.
        assertEquals(SettingsStore.getSavedLocation().bearingTo(MainActivity.kaabaLocation) - 90, compass.getArrowAngle(), 0.01);
    }

    @Test
    public void withoutSensorsTheTipShowsInsteadOfTheCompass() {
        MainActivity activity = start(false);

        assertEquals(View.GONE, activity.findViewById(R.id.compass_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_view).getVisibility());
    }

    @Test
    public void unreliableSensorWarnsUntilNeverWarnIsChosen() {
        MainActivity activity = start(true);
        CompassView compass = activity.findViewById(R.id.compass_view);
        Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Low accuracy opens the dialog with the standard title and loads the bundled GIF into its
        // WebView. The positive button clears the activity's reference, which must be null before
        // onAccuracyChanged can show the dialog again.
        compass.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(activity.getString(R.string.calibration_message), activity.calibrationDialog.getTitleView().getText().toString());
        assertEquals("file:///android_asset/calib.gif", shadowOf((WebView) activity.calibrationDialog.findViewById(R.id.calibration_web)).getLastLoadedUrl());
        activity.calibrationDialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(activity.calibrationDialog);

        // Unreliable accuracy gives the warning title; the neutral button turns further warnings
        // off.
        compass.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals(activity.getString(R.string.calibration_warning), activity.calibrationDialog.getTitleView().getText().toString());
        activity.calibrationDialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(SettingsStore.shouldWarn());

        // With warnings off, the same unreliable report opens nothing.
        compass.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertNull(activity.calibrationDialog);
    }
}
