package com.lorreno;

import ads.AdsDisabledEvent;
import app.ads.AdsEnabledEvent;
import ads.AdsViews;
import app.ads.ConsentManager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdView;

import activity.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Helper class to load and manage the lifecycle of a banner ad used by App.
 * To use this class call create() passing the Activity as 1st param, and the ViewGroup that will
 * host the ad as 2nd param.
 * <p>
 * This object is recreated when the app comes back from the background.
 * <p>
 * This object also observes the Activity's Lifecycle.
 */
public class BannerAdManager implements DefaultLifecycleObserver {
    public final BaseActivity owner;
    public final boolean mediumRectangle;
    public final ViewGroup container;
    public AdView adView;

    public static BannerAdManager create(@NonNull BaseActivity owner,
                                                @NonNull ViewGroup container,
                                                boolean mediumRectangle) {
        return new BannerAdManager(owner, container, mediumRectangle);
    }

    /**
     * Registering on the event bus before loadAd() lets consent events reach this object even when
     * no ad was loaded at construction.
     */
    public BannerAdManager(@NonNull BaseActivity owner, @NonNull ViewGroup container, boolean mediumRectangle) {
        // Register for consent events, which may load or remove the ad later
        EventBus.getDefault().register(this);

        this.container = container;
        this.owner = owner;
        this.mediumRectangle = mediumRectangle;

        // Loads before observing the lifecycle, so the first resume callback finds the ad view
        // already set.
        loadAd();

        // observe the lifecycle to call observer methods
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        try {
            if (null != this.adView)
                this.adView.resume();
        } catch (Exception e) {
            // swallow exception here
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner lifecycleOwner) {
        destroyAd();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        try {
            if (null != this.adView) this.adView.pause();
        } catch (Exception e) {
            // swallow exception here
        }
    }

    /**
     * Destroys the ad and stops receiving both the consent events and the lifecycle events.
     */
    public void destroyAd() {
        try {
            if (null != adView) {
                this.adView.destroy();
            }
        } catch (Exception e) {
            // swallow exception here
        }
        EventBus.getDefault().unregister(this);
        this.owner.getLifecycle().removeObserver(this);
    }

    /**
     * Without consent the container height is set to 0 and hidden, so no empty space is left where
     * the ad would be.
     */
    public final void loadAd() {
        AdView newView = null;
        int height;
        container.removeAllViews();

        if (ConsentManager.getInstance(this.owner).hasLdConsent()) {
            if (this.mediumRectangle) {
                height = AdViewCache.getMediumRectangleSizePx(this.owner).height;
            } else {
                height = AdViewCache.getAdaptiveHeightPx(this.owner);
            }
            // The container is sized before the view is added so the layout does not jump when the
            // ad arrives.
            container.getLayoutParams().height = height;
            if (this.mediumRectangle) {
                newView = AdViewCache.obtainMediumView(this.owner);
            } else {
                newView = AdViewCache.obtainAdaptiveView(this.owner);
            }
            this.adView = newView;
            this.container.addView(newView);
            container.setVisibility(View.VISIBLE);

        } else {
            container.getLayoutParams().height = 0;
            AdsViews.hide(container);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConsentGranted(AdsEnabledEvent event) {
        if (null != this.adView) {
            return;
        }
        // No ad was created yet, e.g. consent was missing when loadAd() ran
        loadAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConsentNotGranted(AdsDisabledEvent event) {
        destroyAd();
        container.getLayoutParams().height = 0;
        AdsViews.hide(container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setAdViewVisibility(@NonNull final AdViewVisibilityEvent event) {
        throw null;
    }

    public abstract static class AdViewVisibilityEvent {
    }
}
