// Stand-in for the Google Mobile Ads SDK's full-screen ad activity (the SDK is not served).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
