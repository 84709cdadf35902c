/*
 * Keeps one process-wide interstitial ad manager in a static field, and constructing a manager
 * immediately requests an ad, but only when remote config enables interstitials and ConsentManager
 * reports consent. acquire creates the manager lazily and counts opens. It posts FirstOpenEvent on
 * the first open and AdStateEvent on later ones, and replaces the manager once the configured
 * entry count is reached. showWhenReady shows a loaded ad at once, or sets pendingShow so the load
 * callback shows it when it arrives. Each load failure, show, show failure and dismissal clears
 * the stored ad and posts AdStateEvent.
 */
package qibla;

import app.ads.ConsentManager;
import app.ads.RemoteConfigManager;
import loading.AdStateEvent;
import loading.FirstOpenEvent;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelmeza.toolkit.rooh.qibla.compass.R;

public class InterstitialManager {
    /**
     * Held only around the null check and creation inside acquire.
     */
    public static final Object lock = new Object();
    // Once armed, recreates the manager when the app comes back to the foreground.
    public static class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Started minus stopped activities, so zero means no activity of the app is currently
         * started.
         */
        public int startedCount = 0;
        public boolean armed = false;
        public void arm() { armed = true; }
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}
        @Override
        public void onActivityStarted(Activity activity) {
            // Checked before the increment, so only the first activity started from the background
            // triggers a recreate, and only after arm has been called.
            if (startedCount == 0 && armed) {
                recreate(activity);
            }
            startedCount++;
        }
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }

    public static InterstitialManager instance;
    public Activity activity;
    public InterstitialAd interstitialAd;
    /**
     * Opens counted by acquire on this manager, and a fresh manager starts at zero.
     */
    public int openCount;
    /**
     * Set by showWhenReady when no ad is loaded yet, so that onAdLoaded shows the ad once it
     * arrives.
     */
    public boolean pendingShow;
    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            instance.interstitialAd = ad;
            if (RemoteConfigManager.getInstance().getImmersiveMode() != RemoteConfigManager.ImmersiveMode.DISABLED) {
                instance.interstitialAd.setImmersiveMode(true);
            }
            instance.interstitialAd.setFullScreenContentCallback(fullScreenCallback);
            // Consent is checked again here because it may have changed between the request and
            // the load.
            if (pendingShow && ConsentManager.getInstance(activity).hasLdConsent()) {
                instance.interstitialAd.show(activity);
            }
        }
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            instance.interstitialAd = null;
            EventBus.getDefault().post(new AdStateEvent());
        }
    };
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent(){
            instance.interstitialAd = null;
            activity = null;
            EventBus.getDefault().post(new AdStateEvent());
        }
        @Override
        public void onAdFailedToShowFullScreenContent(AdError error) {
            instance.interstitialAd = null;
            EventBus.getDefault().post(new AdStateEvent());
        }
        @Override
        public void onAdShowedFullScreenContent() {
            // The ad is dropped as soon as it appears, so the same ad object cannot be shown again
            // through this manager.
            instance.interstitialAd = null;
            EventBus.getDefault().post(new AdStateEvent());
        }
    };

    public InterstitialManager(Activity activity) {
        this.activity = activity;
        loadAd(activity, loadCallback);
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    public static InterstitialManager acquire(Activity activity) {
        synchronized (lock) {
            if (instance == null) {
                instance = new InterstitialManager(activity);
            }
        }
        // Start over with a fresh manager once the configured count is reached.
        if (instance.openCount == RemoteConfigManager.getInstance().getEntryCount()) {
            recreate(activity);
        }
        instance.openCount++;
        if (instance.openCount > 1) {
            EventBus.getDefault().post(new AdStateEvent());
        } else {
            EventBus.getDefault().post(new FirstOpenEvent());
        }
        return instance;
    }

    /**
     * Builds a new manager, which starts a fresh ad load and begins with openCount zero and
     * pendingShow false.
     */
    public static void recreate(Activity activity) {
        if (instance != null) {
            instance.release();
        }
        instance = null;
        instance = new InterstitialManager(activity);
    }

    public static void loadAd(Activity activity, InterstitialAdLoadCallback callback) {
        try {
            // Returns without calling the callback when interstitials are disabled, when consent
            // is missing or when any exception is thrown, so no ad is stored and no event is
            // posted.
            if (!RemoteConfigManager.getInstance().isInterstitialEnabled()) { return; }
            if (!ConsentManager.getInstance(activity).hasLdConsent()) { return; }
            Bundle extras = new Bundle();
            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            InterstitialAd.load(activity, activity.getString(R.string.interstitial_ad_unit_id), request, callback);
        } catch (Exception e) {
        }
    }

    public void release() {
        try {
            instance.interstitialAd = null;
            instance = null;
            activity = null;
        } catch (Exception e) {
        }
    }

    public void showWhenReady(Activity activity) {
        // Stored so the load callback has an activity to show the ad on if the ad arrives later.
        this.activity = activity;
        if (instance.interstitialAd != null && ConsentManager.getInstance(activity).hasLdConsent()) {
            instance.interstitialAd.show(activity);
        } else {
            this.pendingShow = true;
        }
    }
}
