/*
 * Wraps one private SharedPreferences file, held in a static field, that stores the saved
 * location, city name, theme and a never-warn flag. An instance must be constructed once with a
 * Context before any static accessor runs, because every accessor reads prefs. Writes use commit,
 * which writes to disk synchronously.
 */
package qibla;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class SettingsStore {
    public static SharedPreferences prefs;
    private static final String PREFERENCES_NAME = "com.ninja.toolkit.muslim.daily.truth.settings";
    private static final String cityKey = "CITY_NAME";
    private static final String themeKey = "THEME";
    public static String neverWarnKey = "NEVER_WARN_AGAIN";
    private static final String latitude = "latitude";
    private static final String longitude = "longitude";
    public SettingsStore(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public static Location getSavedLocation() {
        // Coordinates are stored as strings and a missing key reads as 0, so a location of exactly
        // 0,0 is reported as unset.
        double currentLatitude = Double.parseDouble(prefs.getString(latitude, "0"));
        double currentLongitude = Double.parseDouble(prefs.getString(longitude, "0"));
        if (currentLatitude == 0 && currentLongitude == 0){
            return null;
        }
        Location myLocation = new Location("");
        myLocation.setLatitude(currentLatitude);
        myLocation.setLongitude(currentLongitude);
        return myLocation;
    }

    public static void saveLocation(Location l) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(latitude, String.valueOf(l.getLatitude()));
        editor.putString(longitude, String.valueOf(l.getLongitude()));
        editor.commit();
    }

    public static int getTheme() {
        // Returns 0 until a theme is saved.
        return prefs.getInt(themeKey, 0);
    }

    public static void setTheme(int theme) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(themeKey, theme);
        editor.commit();
    }

    public static String getCityName() {
        return prefs.getString(cityKey, null);
    }

    public static void setCityName(String cityName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(cityKey, cityName);
        editor.commit();
    }

    public static void setNeverWarnAgain() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(neverWarnKey, true);
        editor.commit();
    }

    public static boolean shouldWarn() {
        // True until setNeverWarnAgain has run.
        return !prefs.getBoolean(neverWarnKey, false);
    }
}
