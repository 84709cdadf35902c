// Stand-in for the User Messaging Platform's ConsentForm listener (the UMP SDK is not served).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
