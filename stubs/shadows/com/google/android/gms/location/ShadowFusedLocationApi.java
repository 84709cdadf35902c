// Robolectric shadow standing in for the Google Play services app, which a phone has and these
// machines lack, behind LocationServices.FusedLocationApi (play-services-location's internal zzbb):
// a request gets one update, the platform LocationManager's current GPS location, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzbb", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The request's interval and priority are ignored; only the last GPS fix is sent.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(new Location(location)));
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
