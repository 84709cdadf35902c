// Stand-in for the Google Mobile Ads SDK's AdMob adapter class, the key of its network extras (the SDK is not served).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
