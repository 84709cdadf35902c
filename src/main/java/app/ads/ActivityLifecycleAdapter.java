/*
 * Gives subclasses every Application.ActivityLifecycleCallbacks method with an empty body, so each
 * overrides only what it needs, and keeps a running count of activities created and not yet
 * destroyed.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lifecycle callbacks with empty bodies that count the created activities still alive.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    /**
     * Rises in onActivityCreated and falls in onActivityDestroyed; a subclass overriding either
     * without calling super stops the count from tracking.
     */
    public int activityCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }
}
