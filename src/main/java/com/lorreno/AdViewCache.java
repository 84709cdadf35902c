/*
 * Keeps preloaded AdViews waiting in two static queues and hands them out on request. Each obtain
 * call first runs ensurePools, then takes the queue head and enqueues a freshly loading
 * replacement, so taking a view leaves the pool size unchanged. ActivityTracker drives the waiting
 * views: a static started-activity counter resumes and pauses them, and a per-instance
 * created-activity counter destroys them when it reaches zero. After markStarted,
 * onActivityPreCreated rebuilds the pools. The size helpers convert AdSize dp dimensions into
 * pixels, so hosts can size their containers before adding a view.
 */
package com.lorreno;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelmeza.toolkit.rooh.qibla.compass.R;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Maintains two pools of preloaded AdView instances, one for adaptive banners and another for
 * MEDIUM_RECTANGLE sized ads hosted in dialogs.
 * Each time a view is taken from a pool a new one is created and loaded in its place, so hosts
 * get an already loading view instead of creating a new one.
 * <p>
 * The pooled views are resumed when the app comes to the foreground, paused when it goes to the
 * background and destroyed when the last activity is destroyed, see ActivityTracker.
 */
public abstract class AdViewCache {
    /**
     * These queues are null until ensurePools first runs and are set back to null by
     * destroyPooledViews, so the pause, resume and destroy paths check for null before iterating.
     */
    public static Queue adaptiveViews;
    public static Queue mediumViews;

    public static void resumeAdViews() {
        resumePooledViews();
    }

    public static void pauseAdViews() {
        pausePooledViews();
    }

    public static void releaseAdViews() {
        destroyPooledViews();
    }

    /**
     * Destroys every queued view, then clears the queue and sets it to null, so a later
     * ensurePools builds new pools. An empty queue is left in place, and any exception thrown by
     * destroy is caught and ignored.
     */
    public static void destroyPooledViews() {
        try {
            if (null != adaptiveViews) {
                if (!adaptiveViews.isEmpty()) {
                    Iterator iter = adaptiveViews.iterator();
                    while (iter.hasNext()) {
                        AdView view = (AdView) iter.next();
                        view.destroy();
                    }
                    adaptiveViews.clear();
                    adaptiveViews = null;
                }
            }

            if (null != mediumViews) {
                if (!mediumViews.isEmpty()) {
                    Iterator iter = mediumViews.iterator();
                    while (iter.hasNext()) {
                        AdView view = (AdView) iter.next();
                        view.destroy();
                    }
                    mediumViews.clear();
                    mediumViews = null;
                }
            }
        } catch (Exception e) {
            // swallow exception here
        }
    }

    public static AdSize getAdaptiveSize(@NonNull Context context) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // The width in dp is the pixel width divided by density, truncated: 1080 px at density
        // 2.625 gives 411.43, so 411 dp is passed to the anchored adaptive size for the current
        // orientation.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Returns the head of the adaptive pool and immediately queues a new loading view, so the next
     * caller also gets a view whose request is already under way. The returned view is no longer
     * in the pool, so pausing, resuming and destroying it become the caller's job.
     */
    public static AdView obtainAdaptiveView(@NonNull final Context context) {
        ensurePools(context);

        AdView view = (AdView) adaptiveViews.poll();

        // Ensure we always have one
        adaptiveViews.add(createAdaptiveView(context));

        return view;
    }

    /**
     * Uses the same take-and-replace steps as the adaptive pool. ensurePools tests only the
     * adaptive queue, so this relies on the medium queue having been built alongside it.
     */
    public static AdView obtainMediumView(@NonNull final Context context) {
        ensurePools(context);

        AdView view = (AdView) mediumViews.poll();

        mediumViews.add(createMediumView(context));

        return view;
    }

    public static int getAdaptiveHeightPx(@NonNull final Context context) {
        int adHeightPx;
        int adHeightDP;

        // Dimensions in DPs
        AdSize adSize = getAdaptiveSize(context);
        // Converting dp to pixels multiplies by density, so a 50 dp height at density 2.625
        // becomes 131.25 and truncates to 131 px.
        adHeightDP = adSize.getHeight();

        // converting DPs to Pixels
        adHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adHeightDP, context.getResources().getDisplayMetrics());
        return adHeightPx;
    }

    public static AdSizePixels getMediumRectangleSizePx(@NonNull final Context context) {
        AdSizePixels size = new AdSizePixels();
        // Dimensions in DPs
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        // MEDIUM_RECTANGLE is fixed at 300 by 250 dp, so at density 2.0 this yields a width of 600
        // px and a height of 500 px.
        size.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adSize.getHeight(), context.getResources().getDisplayMetrics());
        size.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                adSize.getWidth(), context.getResources().getDisplayMetrics());
        return size;
    }

    public static void ensurePools(Context context) {
        // Only the adaptive queue is tested. When it is null or empty, both queues are replaced by
        // new ones that each hold a single freshly loading view.
        if (null == adaptiveViews || adaptiveViews.isEmpty()) {
            adaptiveViews = new LinkedBlockingQueue<AdView>();
            adaptiveViews.add(createAdaptiveView(context));

            mediumViews = new LinkedBlockingQueue<AdView>();
            mediumViews.add(createMediumView(context));
        }
    }

    public static AdView createAdaptiveView(@NonNull Context context) {
        // Uses the application context so the pooled view can outlive the activity that first
        // asked for it and later be added to another activity's layout.
        AdView view = new AdView(context.getApplicationContext());
        view.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.setAdSize(getAdaptiveSize(context));
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading starts at creation, before any host attaches the view, which is why a view taken
        // from the pool is already loading.
        view.loadAd(adRequest);
        return view;
    }

    public static AdView createMediumView(@NonNull Context context) {
        AdView view = new AdView(context.getApplicationContext());
        view.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        view.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        view.loadAd(adRequest);
        return view;
    }

    /**
     * Pauses only the views still waiting in the pools. Views already handed out are paused by
     * their managers' own lifecycle observers.
     */
    public static void pausePooledViews() {
        try {
            if (null != adaptiveViews && !adaptiveViews.isEmpty()) {
                Iterator iter = adaptiveViews.iterator();
                while (iter.hasNext()) {
                    AdView view = (AdView) iter.next();
                    view.pause();
                }
            }
            if (null != mediumViews && !mediumViews.isEmpty()) {
                Iterator iter = mediumViews.iterator();
                while (iter.hasNext()) {
                    AdView view = (AdView) iter.next();
                    view.pause();
                }
            }
        } catch (Exception e) {
            // swallow exception here
        }
    }

    public static void resumePooledViews() {
        try {
            if (null != adaptiveViews && !adaptiveViews.isEmpty()) {
                Iterator iter = adaptiveViews.iterator();
                while (iter.hasNext()) {
                    AdView view = (AdView) iter.next();
                    view.resume();
                }
            }
            if (null != mediumViews && !mediumViews.isEmpty()) {
                Iterator iter = mediumViews.iterator();
                while (iter.hasNext()) {
                    AdView view = (AdView) iter.next();
                    view.resume();
                }
            }
        } catch (Exception e) {
            // swallow exception here
        }
    }

    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * This counter is static, so it counts started activities across all tracker instances;
         * onActivityStarted raises it and onActivityStopped lowers it.
         */
        public static int foregroundCount = 0;
        public final Context context;
        public boolean initialized;
        public int activityCount = 0;

        /**
         * True with at least one started activity, also during a hand-over between two activities.
         */
        public static boolean isInForeground() {
            return foregroundCount > 0;
        }

        public ActivityTracker(@NonNull final Context context) {
            this.context = context;
        }

        /**
         * Builds the pools now and sets initialized, which allows onActivityPreCreated to rebuild
         * them later. Before this call, a first activity does not trigger a rebuild.
         */
        public void markStarted() {
            AdViewCache.ensurePools(this.context);
            this.initialized = true;
        }

        @Override
        public void onActivityPreCreated(@NonNull Activity activity,
                                         @Nullable Bundle savedInstanceState) {
            // Acts only when no activity exists, as after releaseAdViews dropped the pools when
            // the last activity was destroyed. Android calls onActivityPreCreated only on Android
            // 10 and later.
            if (this.activityCount == 0 && this.initialized) {
                AdViewCache.ensurePools(activity.getApplicationContext());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            this.activityCount += 1;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The resume check runs before the increment, so only the change from zero started
            // activities to one triggers it. When one activity launches another, the new one
            // starts before the old one stops, so the count goes 1, 2, 1 and nothing is paused or
            // resumed.
            if (foregroundCount == 0) {
                AdViewCache.resumeAdViews();
                Log.i("o10nActivityStopped1013", "onActivityStarted() - : " + foregroundCount + " :: " + this);
            }
            foregroundCount += 1;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Decrements first and pauses only when the count reaches zero, meaning no activity is
            // started.
            foregroundCount -= 1;
            if (foregroundCount == 0) {
                AdViewCache.pauseAdViews();
                Log.i("o10nActivityStopped1013", "onActivityStopped() * : " + foregroundCount + " :: " + this);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // With two live activities, destroying one leaves 1 and keeps the pools; destroying
            // the last leaves 0 and destroys every pooled view.
            this.activityCount -= 1;
            if (this.activityCount == 0) {
                AdViewCache.releaseAdViews();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }

    public static class AdSizePixels {
        public int height;
        public int width;
    }
}
