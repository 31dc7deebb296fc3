// Stand-in for the Firebase SDK class of the same name (no server is called): values come from the
// defaults it was given, and fetchAndActivate completes unsuccessfully.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
        return new Task<>(true);
    }

    /**
     * There is no server to fetch from, so the task fails.
     */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false);
    }

    /**
     * Nothing was fetched, so nothing changes.
     */
    public Task<Boolean> activate() {
        return new Task<>(true);
    }

    /**
     * The default as text; "" for a key without one.
     */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * True for "1", "true", "t", "yes", "y" and "on" in any case.
     */
    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }

    /**
     * 0 when the default is missing or not a whole number.
     */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 0 when the default is missing or not a number.
     */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
