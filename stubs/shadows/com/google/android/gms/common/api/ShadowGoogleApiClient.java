// Robolectric shadow standing in for the Google Play services app, which a phone has and these
// machines lack, behind the GoogleApiClient that GoogleApiClient.Builder builds (play-services-base's
// internal zabe): connect() reports onConnected to the registered callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ClientSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

@Implements(className = "com.google.android.gms.common.api.internal.zabe", isInAndroidSdk = false)
public class ShadowGoogleApiClient {
    private List<GoogleApiClient.ConnectionCallbacks> callbacks;
    private boolean connecting;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings,
            GoogleApiAvailability availability, Api.AbstractClientBuilder builder, Map apis,
            List callbacks, List failedListeners, Map clients, int autoManageId, int signInMode,
            ArrayList apiCallbacks) {
        this.callbacks = callbacks;
    }

    @Implementation
    protected void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        // Always connects; failed listeners never hear, unlike the real client without Play
        // services.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connecting) {
                connecting = false;
                connected = true;
                for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void disconnect() {
        connecting = false;
        connected = false;
    }
}
