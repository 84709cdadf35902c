/*
 * An application subclass whose onCreate clears static fields of the app, the ad and consent code,
 * EventBus and UMP, and resets the Google shadows. Only after that does it run QiblaApp's own
 * start-up, so start-up rebuilds everything from empty. storeLocation initialises SettingsStore
 * and saves a fix the way a previous run would have.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import android.location.Location;

import com.google.android.gms.common.ShadowGoogleApiAvailability;
import com.google.android.gms.location.ShadowGeocodeProvider;
import com.google.android.play.agesignals.ShadowAgeSignalsManagerFactory;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.lorreno.AdViewCache;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.ads.ConsentManager;
import app.ads.ContextHolder;
import app.ads.RemoteConfigManager;
import qibla.InterstitialManager;
import qibla.SettingsStore;

/**
 * The app as it starts, after the static state a previous test left in this JVM is cleared.
 */
public class TestApp extends QiblaApp {

    @Override
    public void onCreate() {
        // All of these resets come before super.onCreate(), so the start-up below sees empty
        // fields rather than objects from a previous test.
        SettingsStore.prefs = null;
        ConsentManager.instance = null;
        ConsentManager.ConsentPrefs.prefs = null;
        RemoteConfigManager.instance = null;
        InterstitialManager.instance = null;
        AdViewCache.adaptiveViews = null;
        AdViewCache.mediumViews = null;
        // The foreground count is an int, so it is reset to zero instead of null.
        AdViewCache.ActivityTracker.foregroundCount = 0;
        ContextHolder.appContext = null;
        FirebaseApp.clearInstancesForTest();
        ShadowGoogleApiAvailability.reset();
        ShadowGeocodeProvider.reset();
        ShadowAgeSignalsManagerFactory.reset();
        // The private static fields of these library classes are cleared through clear().
        clear(EventBus.class, "defaultInstance");
        clear(UserMessagingPlatform.class, "consentInformation");
        super.onCreate();
    }

    /**
     * Stores a location as an earlier run of the app would have left it.
     */
    public static void storeLocation(double latitude, double longitude) {
        // SettingsStore is constructed before saveLocation, as in LocatingTest's setup.
        new SettingsStore(RuntimeEnvironment.getApplication());
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        SettingsStore.saveLocation(location);
    }

    /**
     * Sets a static field to null, including a private one; if the field is missing, the test
     * fails with an AssertionError.
     */
    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
