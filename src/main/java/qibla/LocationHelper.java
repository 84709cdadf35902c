/*
 * Resolves a readable place name for the saved location and publishes it as a CityChangedEvent on
 * the EventBus. ensureCity reuses a stored name or starts a lookup. The lookup needs an active
 * network and reverse-geocodes the saved coordinates on an AsyncTask, then stores the first
 * non-empty locality-level field in SettingsStore before posting it. When offline, or when
 * geocoding throws, the stored name is set to an empty string and that empty name is posted, which
 * makes the next ensureCity call look the name up again.
 */
package qibla;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelmeza.toolkit.rooh.qibla.compass.MainActivity;
import com.pelmeza.toolkit.rooh.qibla.compass.R;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import v2.CityChangedEvent;

public abstract class LocationHelper {
    public static void refresh(MainActivity act) {
        LocationHelper.onFailure(act);
    }

    public static void lookupCity(MainActivity act) {
        try {
            if (isOnline(act)) {
                GetCityAsyncTask asyncTask = new GetCityAsyncTask(act);
                asyncTask.execute();
            } else {
                Toast.makeText(act, act.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                SettingsStore.setCityName("");
                LocationHelper.postCity();
                LocationHelper.onFailure(act);
            }
        } catch (Exception e) {
            LocationHelper.onFailure(act);
        }
    }

    public static void onFailure(MainActivity act) {

    }

    /**
     * Any exception, such as a missing connectivity service, counts as offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static void ensureCity(MainActivity act) {
        String savedCity = SettingsStore.getCityName();
        // Null means the name was never set, and empty means it was cleared after a failed or
        // offline lookup.
        if (savedCity == null || savedCity.equals("")) {
            LocationHelper.lookupCity(act);
        } else {
            LocationHelper.postCity();
        }
    }

    /**
     * Posts whatever is stored, which can be null or empty.
     */
    public static void postCity() {
        String city = SettingsStore.getCityName();
        EventBus.getDefault().post(new CityChangedEvent(city));
    }

    private static class GetCityAsyncTask extends AsyncTask<Void, Void, List<Address>> {
        MainActivity act;

        GetCityAsyncTask(MainActivity act) {
            this.act = act;
        }

        @Override
        protected List<Address> doInBackground(Void... params) {
            List<Address> addresses = null;
            // Constructing SettingsStore loads its shared preferences if they are not loaded yet,
            // because the static getters below need them.
            new SettingsStore(act);
            Location location = SettingsStore.getSavedLocation();
            Geocoder geocoder;
            geocoder = new Geocoder(act, Locale.ENGLISH);
            // With no saved location nothing is geocoded and null is returned.
            if (location != null) {
                try {
                    // At most one result is requested, with English place names.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(),
                            1);
                } catch (Exception e) {
                    // As when offline, the city is cleared so it is looked up again next time.
                    SettingsStore.setCityName("");
                    LocationHelper.postCity();
                    LocationHelper.refresh(act);
                    e.printStackTrace();
                }
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Falls back field by field, so with locality null and subLocality empty the admin
            // area is used. Only null is rejected at the end, which means an empty feature name is
            // still stored.
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String city = address.getLocality();
                if (city == null || city.equals("")) {
                    city = address.getSubLocality();
                }
                if (city == null || city.equals("")) {
                    city = address.getAdminArea();
                }
                if (city == null || city.equals("")) {
                    city = address.getSubAdminArea();
                }
                if (city == null || city.equals("")) {
                    city = address.getFeatureName();
                }
                if (city != null) {
                    try {
                        SettingsStore.setCityName(city);
                        LocationHelper.postCity();
                    } finally {
                        LocationHelper.refresh(act);
                    }
                } else if (SettingsStore.getSavedLocation() == null) {
                    LocationHelper.refresh(act);
                }
            } else if (SettingsStore.getSavedLocation() == null) {
                LocationHelper.refresh(act);
            }
        }
    }
}
