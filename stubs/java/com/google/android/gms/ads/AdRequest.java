// Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served): it only carries extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    /**
     * The SDK exposes these through getNetworkExtrasBundle instead.
     */
    public final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
