package com.lorreno;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ads.ConsentManager;

import com.google.android.gms.ads.AdView;

import activity.BaseActivity;

/**
 * Helper class to load and manage the lifecycle of a banner ad used in dialogs.
 * To use this class define a member variable and call its constructor passing the owning activity.
 * The owner's Lifecycle will be observed.
 * <p>
 * Call attachAd() with the ViewGroup which will contain the AdView.
 * <p>
 * The LifeCycle observer methods are called automatically.
 */
public class BannerAdDialogManager implements DefaultLifecycleObserver {
    public final BaseActivity owner;
    public final boolean mediumRectangle;
    public AdView adView;

    /**
     * Registers itself with the owner's lifecycle, so creating the object is enough to get resume,
     * pause and destroy callbacks for as long as the owner lives.
     */
    public BannerAdDialogManager(@NonNull BaseActivity owner,
                                 boolean mediumRectangle) {
        this.owner = owner;
        this.mediumRectangle = mediumRectangle;
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        try {
            if (null != this.adView) {
                adView.resume();
            }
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
            if (null != this.adView) {
                adView.pause();
            }
        } catch (Exception e) {
            // swallow exception here
        }
    }

    public void destroyAd() {
        try {
            if (null != adView) {
                this.adView.destroy();
            }
        } catch (Exception e) {
            // swallow exception here
        }
    }

    /**
     * Destroys the previous ad before clearing the parent, so at most one ad view is live per
     * manager; without consent the parent is left empty.
     */
    public void attachAd(@NonNull ViewGroup parent) {
        destroyAd(); // release any previously attached ad
        parent.removeAllViews();

        if (ConsentManager.getInstance(this.owner).hasLdConsent()) {
            AdView newView;
            if (!this.mediumRectangle) {
                // Only the adaptive banner resizes the parent; a medium rectangle keeps whatever
                // height the dialog layout gives it.
                parent.getLayoutParams().height = AdViewCache.getAdaptiveHeightPx(this.owner);
            }

            if (this.mediumRectangle) {
                newView = AdViewCache.obtainMediumView(this.owner);
            } else {
                newView = AdViewCache.obtainAdaptiveView(this.owner);
            }

            // Pooled views are taken already loading, so the view can show an ad soon after it is
            // added.
            this.adView = newView;
            parent.addView(newView);
        }
    }
}
