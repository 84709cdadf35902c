// Stand-in for the User Messaging Platform (the UMP SDK is not served): one consent information per
// process; the forms have no screen, they close at once with the answer the consent information holds.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        // Always dismisses with no error and no form, even where the SDK would show one.
        handler.post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        handler.post(() -> listener.onConsentFormDismissed(null));
    }
}
