/*
 * Passes androidx lifecycle events to an AppOpenManager, and only ON_START reaches it, as a call
 * to its onStart.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter that forwards only {@code onStart} to AppOpenManager.
 */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

    public final AppOpenManager appOpenManager;

    public AppOpenManager_LifecycleAdapter(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasSynthetic, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Synthetic-method passes are ignored, because this adapter forwards nothing in them.
        if (hasSynthetic) {
            return;
        }
        // Without a logger, onStart runs on every ON_START; with one, it runs only if approveCall
        // allows the "onStart" call.
        if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onStart", 1))) {
            appOpenManager.onStart();
        }
    }
}
