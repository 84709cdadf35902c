// Stand-in for the User Messaging Platform's ConsentInformation (the UMP SDK is not served). There is
// no consent server: consent is not required and ads may be requested, unless a test's own call sets
// the answer the user gives on the consent form (setConsentGiven).
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Null: no consent is required here; else the answer the user gives on the form. */
    private Boolean consentGiven;
    private boolean updated;

    ConsentInformation() {
    }

    public void setConsentGiven(Boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Always succeeds and ignores params; onFailure is never called, unlike the SDK when the
        // request fails.
        handler.post(() -> {
            updated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        return consentGiven == null || (updated && consentGiven);
    }

    public boolean isConsentFormAvailable() {
        return consentGiven != null;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return consentGiven == null ? PrivacyOptionsRequirementStatus.NOT_REQUIRED
                : PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
