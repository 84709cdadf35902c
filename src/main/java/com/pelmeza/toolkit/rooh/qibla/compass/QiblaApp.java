/*
 * Runs once per process before any activity exists. The context holder is set up first, then each
 * tracker is registered as an activity lifecycle callback. Android calls registered callbacks in
 * registration order, so consent and remote config see each activity before the interstitial and
 * banner trackers do. Later, onAdsInit switches on the two trackers held in fields.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import android.app.Application;

import com.lorreno.AdViewCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ads.AdActivityInsetsCallbacks;
import app.ads.AdsInitEvent;
import app.ads.ConsentManager;
import app.ads.ContextHolder;
import app.ads.RemoteConfigManager;
import app.agesignals.AgeSignalChecker;
import qibla.InterstitialManager;

/**
 * Registers the lifecycle callbacks of consent, remote config, ad insets, the age gate, the
 * interstitial and the banner pool; once consent is given the pool and the interstitial start.
 */
public class QiblaApp extends Application {
    /**
     * Kept in fields so onAdsInit acts on the very instances registered in onCreate.
     */
    public AdViewCache.ActivityTracker adViewTracker;
    public InterstitialManager.LifecycleTracker interstitialTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHolder.init(this);
        adViewTracker = new AdViewCache.ActivityTracker(this);
        interstitialTracker = new InterstitialManager.LifecycleTracker();
        registerActivityLifecycleCallbacks(new ConsentManager.ConsentLifecycleCallbacks());
        registerActivityLifecycleCallbacks(new RemoteConfigManager.RemoteConfigActivityCallbacks());
        registerActivityLifecycleCallbacks(new AdActivityInsetsCallbacks());
        registerActivityLifecycleCallbacks(new AgeSignalChecker(this));
        registerActivityLifecycleCallbacks(interstitialTracker);
        registerActivityLifecycleCallbacks(adViewTracker);
        // With EventBus's default POSTING thread mode, onAdsInit runs on whichever thread posts
        // AdsInitEvent.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onAdsInit(AdsInitEvent event) {
        adViewTracker.markStarted();
        interstitialTracker.arm();
    }
}
