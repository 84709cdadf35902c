/*
 * Wraps Firebase Remote Config in a lazily built singleton that registers defaults, applies
 * real-time updates and exposes typed getters for the ad settings. Updated keys are announced as a
 * ConfigUpdatedEvent on EventBus, and a successful fetchAndActivate posts the same event with null
 * keys. RemoteConfigActivityCallbacks triggers that fetch when the first activity is created.
 * Several getters call reinitializeIfNeeded first, which rebuilds the singleton when remoteConfig
 * is null.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigManager {

    /**
     * The config stores a mode as the constant's name string, and getImmersiveMode maps it back
     * with valueOf. The remote value must therefore match one of these names exactly, case
     * included.
     */
    public enum ImmersiveMode {
        DISABLED,
        ENABLED,
        ENABLED_FORCE_INSETS,
        ENABLED_NO_OPT_OUT,
        ENABLED_FORCE_INSETS_AND_NO_OPT_OUT;

        public static ImmersiveMode[] all() {
            return new ImmersiveMode[]{DISABLED, ENABLED, ENABLED_FORCE_INSETS, ENABLED_NO_OPT_OUT, ENABLED_FORCE_INSETS_AND_NO_OPT_OUT};
        }
    }

    public static RemoteConfigManager instance;

    public FirebaseRemoteConfig remoteConfig;

    public RemoteConfigManager() {
        try {
            // If getting the default instance throws, FirebaseApp is initialized from
            // ContextHolder and the lookup is retried. That path needs ContextHolder to be
            // initialized, or getContext throws.
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception ignored) {
            FirebaseApp.initializeApp(ContextHolder.getContext());
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }
        // Uses default settings. Both Async calls return without waiting for completion.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        // defaults is filled by the static initializer, which runs during class initialization,
        // before any constructor.
        remoteConfig.setDefaultsAsync(defaults);
        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                // A real-time update activates the fetched values before publishing, so
                // subscribers read the new values. The event is posted whether or not activation
                // succeeded, since publishUpdatedKeys does not look at the task.
                checkInitialized(RemoteConfigManager.this);
                getRemoteConfig(RemoteConfigManager.this)
                        .activate()
                        .addOnCompleteListener(task -> publishUpdatedKeys(configUpdate, task));
            }

            @Override
            public void onError(@NonNull FirebaseRemoteConfigException error) {
                // no-op
            }
        });
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /**
     * Acts only when remoteConfig is null, by discarding the static instance and building a fresh
     * one.
     */
    public final void reinitializeIfNeeded() {
        if (remoteConfig == null) {
            instance = null;
            getInstance();
        }
    }

    /**
     * Keys map to their default values. The entry count is stored as the long 7L so that getLong
     * reads it as a number.
     */
    public static final Map defaults = new HashMap();

    static {
        // Valores por defecto de Remote Config
        defaults.put("Qibla_II_AdImmersiveModeConfig", ImmersiveMode.DISABLED.name());
        defaults.put("Qibla_II_ShowInterstitialAds", true);
        defaults.put("Qibla_II_AdManagerEntryCount", 7L);
        defaults.put("Qibla_II_AgeSig_ApiEnabled", false);
        defaults.put("Qibla_II_AgeSig_StrictUnknown", false);
    }

    private static void publishUpdatedKeys(ConfigUpdate configUpdate, Task<Boolean> task) {
        EventBus.getDefault().post(new ConfigUpdatedEvent(configUpdate.getUpdatedKeys()));
    }

    public void fetchConfig() {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // A successful fetch posts null keys, meaning any key may have changed. A
                        // failed fetch posts nothing.
                        EventBus.getDefault().post(new ConfigUpdatedEvent(null));
                    }
                });
    }

    public ImmersiveMode getImmersiveMode() {
        reinitializeIfNeeded();
        return ImmersiveMode.valueOf(remoteConfig.getString("Qibla_II_AdImmersiveModeConfig"));
    }

    public int getEntryCount() {
        reinitializeIfNeeded();
        // The long is cast to int, so a remote value outside int range wraps around.
        return (int) remoteConfig.getLong("Qibla_II_AdManagerEntryCount");
    }

    public boolean isAgeSigApiEnabled() {
        return remoteConfig.getBoolean("Qibla_II_AgeSig_ApiEnabled");
    }

    public boolean isInterstitialEnabled() {
        reinitializeIfNeeded();
        return remoteConfig.getBoolean("Qibla_II_ShowInterstitialAds");
    }

    public boolean isAgeSigStrictUnknown() {
        return remoteConfig.getBoolean("Qibla_II_AgeSig_StrictUnknown");
    }

    public static void checkInitialized(RemoteConfigManager manager) {
        manager.reinitializeIfNeeded();
    }

    public static FirebaseRemoteConfig getRemoteConfig(RemoteConfigManager manager) {
        return manager.remoteConfig;
    }

    // ---- ---- ----

    /**
     * Clase para actualizar el Remote Config cuando se crea la primera actividad.
     */
    public static class RemoteConfigActivityCallbacks extends ActivityLifecycleAdapter {
        public int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Counts live activities so that only the first one created in a run triggers a fetch.
            // For example, created, destroyed, then created again fetches twice.
            if (activityCount == 0) {
                RemoteConfigManager.getInstance().fetchConfig();
            }
            activityCount++;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            --activityCount;
        }
    }
}
