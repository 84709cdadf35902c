// Robolectric shadow standing in for the Google Play services app, which a phone has and these
// machines lack: availability is SUCCESS unless a test's own call sets another code.
package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    private static int availability = ConnectionResult.SUCCESS;

    public static void setIsGooglePlayServicesAvailable(int value) {
        availability = value;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // The version floor is ignored; only the set code is returned.
        return availability;
    }

    public static void reset() {
        availability = ConnectionResult.SUCCESS;
    }
}
