package com.lorreno;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import activity.BaseActivity;

import java.util.Set;

/**
 * Helper class to load and manage the lifecycle of a banner ad used by an Activity.
 * To use this class call either the observeAdaptive() or observe() with an Activity as 1st param,
 * and the ViewGroup that will host the ad as 2nd param.
 * <p>
 * Internally it creates a BannerAdManager object to handle the ad loading, display and
 * Lifecycle. This object will be recreated when the app comes back from the background.
 * <p>
 * This object observes the Activity's Lifecycle.
 */
public class BannerAdLifecycleObserver implements DefaultLifecycleObserver {
    public final BaseActivity owner;
    public final boolean mediumRectangle;
    public final ViewGroup container;
    public BannerAdManager adManager;

    /**
     * Convenience method which uses the adaptive banner size instead of MEDIUM_RECTANGLE.
     */
    public static void observeAdaptive(@NonNull BaseActivity owner,
                                       @NonNull ViewGroup container) {
        observe(owner, container, false);
    }

    public static void observe(@NonNull BaseActivity owner,
                               @NonNull ViewGroup container, boolean mediumRectangle) {
        new BannerAdLifecycleObserver(owner, container, mediumRectangle);
    }

    public BannerAdLifecycleObserver(@NonNull BaseActivity owner,
                                     @NonNull ViewGroup container, boolean mediumRectangle) {
        // Registers before the fields are assigned, so onResume() must not run until the constructor
        // returns or it would see a null owner and container.
        owner.getLifecycle().addObserver(this);
        this.owner = owner;
        this.mediumRectangle = mediumRectangle;
        this.container = container;

        // Not created for launcher intents; onResume() creates it once the app is in the foreground
        if (!isLauncherIntent(owner)) {
            this.adManager = BannerAdManager.create(owner, container, mediumRectangle);
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Recreate the banner while the app is in the foreground
        if (AdViewCache.ActivityTracker.isInForeground()) {
            try {
                if (null != this.adManager) {
                    this.adManager.destroyAd();
                }
            }catch (Exception e){
                // swallow exception here
            }
            this.adManager = BannerAdManager.create(this.owner, this.container, this.mediumRectangle);
        }
    }

    /**
     * True only when the starting intent has the launcher category; null or empty categories count
     * as not launcher.
     */
    public final boolean isLauncherIntent(BaseActivity owner) {
        final Intent intent = owner.getIntent();
        Set<String> categories = intent.getCategories();
        return  (null != categories
                && !categories.isEmpty()
                && categories.contains(Intent.CATEGORY_LAUNCHER));
    }
}
