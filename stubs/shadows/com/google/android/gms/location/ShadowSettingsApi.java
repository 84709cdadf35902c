// Robolectric shadow standing in for the Google Play services app, which a phone has and these
// machines lack, behind LocationServices.SettingsApi (play-services-location's internal zzcz): the
// settings check follows the system location mode; with location off it can't offer a change.
package com.google.android.gms.location;

import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzcz", isInAndroidSdk = false)
public class ShadowSettingsApi {

    @Implementation
    protected PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        int mode = Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // The request is ignored; a phone with location off usually answers RESOLUTION_REQUIRED.
        int code = mode == Settings.Secure.LOCATION_MODE_OFF
                ? LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE : LocationSettingsStatusCodes.SUCCESS;
        return PendingResults.immediatePendingResult(new LocationSettingsResult(new Status(code), null));
    }
}
