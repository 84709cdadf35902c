// Robolectric shadow standing in for the geocode provider that the Google Play services app gives
// android.location.Geocoder on a phone (these machines lack it): every Geocoder answers a lookup by
// coordinates with the addresses a test or the start sets, at most maxResults of them, or fails as a
// lost lookup service does when a test sets a failure.
package com.google.android.gms.location;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowGeocodeProvider {
    private static List<Address> addresses = new ArrayList<>();
    private static IOException failure;

    public static void setFromLocation(List<Address> value) {
        addresses = value;
    }

    public static void setFailure(IOException value) {
        failure = value;
    }

    /**
     * Coordinates are not checked here; Geocoder throws IllegalArgumentException for a latitude
     * outside -90 to 90.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (failure != null) {
            throw failure;
        }
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }

    public static void reset() {
        addresses = new ArrayList<>();
        failure = null;
    }
}
