/*
 * Runs as a manual harness rather than a check: nothing is asserted. Every input the activity
 * reads at start is prepared before the launch: permissions, both compass sensors, an enabled GPS
 * provider with a fix, and a geocoder answer. The test then idles until asynchronous work lands,
 * prints texts and writes the image.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.ShadowGeocodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Starts the app on Robolectric as on a phone with an accelerometer, a magnetic-field sensor and the
 * location permission granted: mvn -q test -Dtest=AppStart [-Dlat=51.5074 -Dlng=-0.1278 -Dcity=London].
 * Prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the activity's permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are needed, since the compass shows only when the accelerometer and the
        // magnetic field sensor exist; without them the tip view replaces it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location services and the GPS provider are enabled before the fix is simulated, so the
        // fix is available from an enabled provider.
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(System.getProperty("lat", "51.5074")));
        here.setLongitude(Double.parseDouble(System.getProperty("lng", "-0.1278")));
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Address address = new Address(Locale.ENGLISH);
        address.setLocality(System.getProperty("city", "London"));
        // Reverse geocoding answers with this single address, whose locality is the city name
        // passed in.
        ShadowGeocodeProvider.setFromLocation(Collections.singletonList(address));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Launched with the package's launcher intent, so the activity sees the same intent as a
        // start from the home screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Ten rounds of a 100 ms sleep and a looper idle, about one second, give work finished on
        // other threads time to be posted to the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== screen");
        print(root);
        // getShownDialogs also returns dialogs that were later dismissed, hence the isShowing
        // check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        // Sized from the laid-out decor view; at xxhdpi, three pixels per dp, the 411x891 dp
        // configuration allows up to about 1233x2673 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, which under Maven is the module root, so the file
        // lands in its target folder.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that returns at any view not VISIBLE, so texts under an invisible or gone
     * parent are skipped even when the child is visible; empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
