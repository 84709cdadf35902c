/*
 * Robolectric tests of how MainActivity finds, stores and shows the user's position. They cover
 * the permission request, GPS fixes, the qibla bearing, the city lookup, swipe refresh, the
 * location-off dialog, Play Services being missing, and zero coordinates. device() runs before
 * each test and leaves a London GPS fix and a geocoder that answers with the shared address. The
 * tests then launch the activity with start(). They drive it through swipe(), locate() or
 * lookup(), and call idle() after each step so posted work on the main looper runs before the
 * asserts.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.location.ShadowGeocodeProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import garin.artemiy.compassview.library.CompassView;
import qibla.LocationHelper;
import qibla.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class LocatingTest {
    /**
     * The tests read the SettingsStore state and the location shadow through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * The one address the geocode shadow returns; tests change its fields after registering it and
     * rely on later lookups seeing the change.
     */
    private final Address address = new Address(Locale.ENGLISH);

    @Before
    public void device() {
        // AsyncTask background work runs inline on the calling thread, so one idle() is enough for
        // a task and its result callback to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Built only for its side effect, ahead of the static SettingsStore calls the tests make;
        // TestApp nulls SettingsStore.prefs at each app start.
        new SettingsStore(app);
        shadowOf(locations).setLocationEnabled(true);
        // This London fix stays the simulated position until a test calls gps() again.
        gps(51.5074, -0.1278);
        address.setLocality("London");
        ShadowGeocodeProvider.setFromLocation(Collections.singletonList(address));
    }

    @Test
    public void firstStartAsksPermissionThenSavesTheFixAndLooksUpTheCity() {
        MainActivity activity = start();
        // With no stored location and no permission, the first start requests permission with code
        // 102; the same code is passed back below.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(activity.progressDialog.isShowing());

        // The permission is granted before the result callback runs, so any permission check made
        // while handling the result sees it granted.
        grant();
        activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();

        assertEquals(51.5074, SettingsStore.getSavedLocation().getLatitude(), 1e-9);
        // The qibla bearing for the London fix, shown with two decimals and a degree sign.
        assertEquals("118.99\u00B0", text(activity, R.id.heading_value));
        assertEquals("London", text(activity, R.id.city_name));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void swipeToRefreshLocatesAgainWithTheSpinner() {
        grant();
        stored("London");
        MainActivity activity = start();
        // The fix and the address change only after start, so the refresh alone must bring in
        // Paris.
        gps(48.8566, 2.3522);
        address.setLocality("Paris");

        swipe(activity);
        // Before idle() the lookup is still pending, so the city label shows the locating text.
        assertEquals(app.getString(R.string.locating), text(activity, R.id.city_name));
        assertTrue(activity.refreshLayout.isRefreshing());
        idle();

        assertEquals(48.8566, SettingsStore.getSavedLocation().getLatitude(), 1e-9);
        assertEquals("119.16\u00B0", text(activity, R.id.heading_value));
        assertEquals("Paris", text(activity, R.id.city_name));
        assertFalse(activity.refreshLayout.isRefreshing());
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void locateButtonWithLocationOffOffersSettingsOrCancelThenUsesPlatformGps() {
        grant();
        stored("London");
        // Location services are off, but permission is granted and a location is stored.
        shadowOf(locations).setLocationEnabled(false);
        MainActivity activity = start();

        MaterialDialog dialog = locate(activity);
        assertEquals(app.getString(R.string.location_off_title), dialog.getTitleView().getText().toString());
        // The positive button sends the user to the system location settings.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Cancel keeps the stored London fix and only shows a toast.
        locate(activity).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(app.getString(R.string.location_off_kept), ShadowToast.getTextOfLatestToast());
        assertEquals(51.5074, SettingsStore.getSavedLocation().getLatitude(), 1e-9);

        // Location is turned on while the settings check is under way: the platform GPS path runs.
        activity.findViewById(R.id.fab_locate).performClick();
        // Location is switched on after the click but before idle(), so the queued settings check
        // finds it enabled.
        shadowOf(locations).setLocationEnabled(true);
        idle();
        assertTrue(activity.progressDialog.isShowing());
        // The fix is delivered to the listener that the platform path registered.
        gps(48.8566, 2.3522);
        idle();
        assertEquals(48.8566, SettingsStore.getSavedLocation().getLatitude(), 1e-9);
        assertEquals("119.16\u00B0", text(activity, R.id.heading_value));
        assertFalse(activity.progressDialog.isShowing());
        // After one fix the activity has removed its location listener.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void permissionDeniedStopsLoadingAndKeepsTheStoredState() {
        // No grant here, so the swipe has to ask for permission.
        stored("London");
        MainActivity activity = start();
        swipe(activity);
        idle();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The overlay stays visible while the permission answer is awaited.
        assertEquals(View.VISIBLE, activity.overlayView.getVisibility());

        activity.onRequestPermissionsResult(102, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();

        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.refreshLayout.isRefreshing());
        assertEquals(View.GONE, activity.overlayView.getVisibility());
        assertEquals("London", text(activity, R.id.city_name));
        assertEquals(51.5074, SettingsStore.getSavedLocation().getLatitude(), 1e-9);
    }

    @Test
    public void offlineCityLookupShowsTheToastAndClearsTheCity() {
        stored("London");
        MainActivity activity = start();
        // A null active network makes the device look offline to the lookup.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // lookup() returns the city label's text, which is emptied here.
        assertEquals("", lookup(activity));
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("", SettingsStore.getCityName());
    }

    @Test
    public void aFailedCityLookupClearsTheCityToo() {
        stored("London");
        MainActivity activity = start();
        // The geocoder now throws instead of answering.
        ShadowGeocodeProvider.setFailure(new IOException("lookup service lost"));

        assertEquals("", lookup(activity));
        assertEquals("", SettingsStore.getCityName());
    }

    @Test
    public void cityFallsBackFromLocalityThroughSubLocalityAdminAreaSubAdminAreaToFeatureName() {
        stored("London");
        MainActivity activity = start();
        // The fields are cleared one at a time, so each lookup shows the next name in the order
        // locality, sub-locality, admin area, sub-admin area, feature name.
        address.setSubLocality("Soho");
        address.setAdminArea("England");
        address.setSubAdminArea("Greater London");
        address.setFeatureName("Trafalgar Square");
        assertEquals("London", lookup(activity));
        address.setLocality(null);
        assertEquals("Soho", lookup(activity));
        address.setSubLocality(null);
        assertEquals("England", lookup(activity));
        address.setAdminArea(null);
        assertEquals("Greater London", lookup(activity));
        address.setSubAdminArea(null);
        assertEquals("Trafalgar Square", lookup(activity));
    }

    @Test
    public void playServicesMissingOffersThePlayStoreAndSkipsTheRest() {
        // SERVICE_MISSING makes start-up show the Play Services dialog.
        ShadowGoogleApiAvailability.setIsGooglePlayServicesAvailable(ConnectionResult.SERVICE_MISSING);
        MainActivity activity = start();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.play_services_title), dialog.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.cancel), dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The API client and the loading dialog are never created on this path.
        assertNull(activity.apiClient);
        assertNull(activity.progressDialog);
        // the compass is still there, but asks for no calibration without its main activity
        CompassView compass = activity.findViewById(R.id.compass_view);
        // UNRELIABLE magnetometer accuracy is reported, but no calibration dialog appears.
        compass.onAccuracyChanged(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertNull(activity.calibrationDialog);

        // The positive button opens the Play Store page for Play Services and closes the dialog.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingWhileTheClientConnectsTakesNoLaterFix() {
        grant();
        stored("London");
        // The controller is kept so the activity can be destroyed in the middle of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A Paris fix is pending and the refresh has started; destroying the activity before
        // idle() must leave the stored London fix in place.
        gps(48.8566, 2.3522);
        swipe(controller.get());
        controller.destroy();
        idle();

        assertEquals(51.5074, SettingsStore.getSavedLocation().getLatitude(), 1e-9);
    }

    @Test
    public void zeroCoordinatesAreNoLocation() {
        MainActivity activity = start();
        // A fix with either coordinate at zero is not saved.
        activity.onLocationChanged(at(0, 39.8));
        activity.onLocationChanged(at(21.4, 0));
        assertNull(SettingsStore.getSavedLocation());

        // A saved 0,0 location also reads back as null.
        SettingsStore.saveLocation(at(0, 0));
        assertNull(SettingsStore.getSavedLocation());
    }

    private MainActivity start() {
        // Starts the activity through the package's launch intent; setup() takes it through
        // create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the locate button and returns whichever dialog was shown last.
     */
    private MaterialDialog locate(MainActivity activity) {
        activity.findViewById(R.id.fab_locate).performClick();
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Calls the static city lookup directly, without any locating first.
     */
    private static String lookup(MainActivity activity) {
        LocationHelper.lookupCity(activity);
        idle();
        return text(activity, R.id.city_name);
    }

    private static void swipe(MainActivity activity) {
        // What SwipeRefreshLayout does when a pull passes its threshold: spin and tell its listener.
        activity.refreshLayout.setRefreshing(true);
        try {
            // SwipeRefreshLayout keeps its listener in the private field mListener; if that name
            // is missing, the test fails with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void stored(String city) {
        // Always stores London's coordinates; only the city name varies.
        TestApp.storeLocation(51.5074, -0.1278);
        SettingsStore.setCityName(city);
    }

    private void grant() {
        // Grants both fine and coarse location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void gps(double lat, double lng) {
        Location fix = at(lat, lng);
        fix.setProvider(LocationManager.GPS_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        // The location shadow hands this fix to the listeners registered for it.
        shadowOf(locations).simulateLocation(fix);
    }

    private static Location at(double lat, double lng) {
        // The provider string is empty; gps() sets the GPS provider afterwards.
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task that is due on the paused main looper, including the ones that earlier
        // tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
