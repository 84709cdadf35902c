// Stand-in for Firebase Remote Config (firebase-config is not served). Values are the defaults the app
// sets, overlaid by activated fetched values. There is no server here: a fetch fails unless a test's own
// call has given server values (setServerValues); a fetch then brings them, and their changed keys reach
// the update listeners.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static FirebaseApp app;
    private static FirebaseRemoteConfig instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConfigUpdateListener> listeners = new ArrayList<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> server;

    /**
     * One per default FirebaseApp; throws IllegalStateException while it is not initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (current != app) {
            app = current;
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setServerValues(Map<String, ?> values) {
        server = strings(values);
    }

    /**
     * The settings are ignored in this stub, unlike Firebase, which applies them (such as the
     * fetch timeout and minimum fetch interval).
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, ?> values) {
        defaults.clear();
        defaults.putAll(strings(values));
        return Tasks.forResult(null);
    }

    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(listener);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        if (server == null) {
            return Tasks.forException(new FirebaseRemoteConfigException("No Remote Config server is reachable."));
        }
        Set<String> changed = new HashSet<>();
        for (String key : server.keySet()) {
            if (!server.get(key).equals(active.get(key))) {
                changed.add(key);
            }
        }
        fetched = new HashMap<>(server);
        Task<Boolean> result = activate();
        if (!changed.isEmpty()) {
            for (ConfigUpdateListener listener : new ArrayList<>(listeners)) {
                handler.post(() -> listener.onUpdate(new ConfigUpdate(changed)));
            }
        }
        return result;
    }

    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(active)) {
            return Tasks.forResult(false);
        }
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = getString(key);
        // A value that is not a number throws NumberFormatException in this stub, unlike Firebase,
        // which returns 0.
        return value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" in any case and "1" give true in this stub; Firebase also takes values such
        // as "yes" and "on".
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    private static Map<String, String> strings(Map<String, ?> values) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
