/*
 * Exposes Firebase Remote Config through the public remote-config channel. An init event sets up
 * the client with a one-hour minimum fetch interval and in-app defaults, and a fetch event pulls
 * and activates remote values. Four typed getters answer by filling the Bucket they receive. Every
 * handler except init returns without effect until init has run, so init must be sent first. free
 * removes the six listeners registered in the constructor.
 */
package io.syremex.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;

import java.util.HashMap;

class SyremexFirebaseRemoteConfig implements Freeable {

    private static final String PUBLIC_CHANNEL_NAME = "firebase:remoteConfig";

    private static final String INIT_EVENT = "init";
    private static final String FETCH_EVENT = "fetch";
    private static final String STRING_EVENT = "getString";
    private static final String BOOLEAN_EVENT = "getBoolean";
    private static final String LONG_EVENT = "getLong";
    private static final String DOUBLE_EVENT = "getDouble";

    private final SyremexFirebase firebase;
    private final BlockingChannel remoteConfigChannel;
    private final Callback<Event> onInit;
    private final Callback<Event> onFetch;
    private final Callback<Event> onGetString;
    private final Callback<Event> onGetBoolean;
    private final Callback<Event> onGetLong;
    private final Callback<Event> onGetDouble;

    /**
     * Null until the first init event, which is what loaded() tests. A later init fetches the
     * default instance again and reapplies the settings and defaults.
     */
    private FirebaseRemoteConfig remoteConfig;

    SyremexFirebaseRemoteConfig(SyremexFirebase firebase) {
        this.firebase = firebase;
        this.remoteConfigChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
        this.onInit = event -> onInit(event);
        this.onFetch = event -> onFetch(event);
        this.onGetString = event -> onGetString(event);
        this.onGetBoolean = event -> onGetBoolean(event);
        this.onGetLong = event -> onGetLong(event);
        this.onGetDouble = event -> onGetDouble(event);

        remoteConfigChannel.listen(INIT_EVENT, onInit);
        remoteConfigChannel.listen(FETCH_EVENT, onFetch);
        remoteConfigChannel.listen(STRING_EVENT, onGetString);
        remoteConfigChannel.listen(BOOLEAN_EVENT, onGetBoolean);
        remoteConfigChannel.listen(LONG_EVENT, onGetLong);
        remoteConfigChannel.listen(DOUBLE_EVENT, onGetDouble);
    }

    @Override public void free() {
        remoteConfigChannel.stopListen(INIT_EVENT, onInit);
        remoteConfigChannel.stopListen(FETCH_EVENT, onFetch);
        remoteConfigChannel.stopListen(STRING_EVENT, onGetString);
        remoteConfigChannel.stopListen(BOOLEAN_EVENT, onGetBoolean);
        remoteConfigChannel.stopListen(LONG_EVENT, onGetLong);
        remoteConfigChannel.stopListen(DOUBLE_EVENT, onGetDouble);
    }

    private void onInit(Event event) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // With 3600 seconds, a fetch within an hour of the last successful one is served from the
        // cached values instead of the network.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Copy the supplied defaults into a java.util.Map for Remote Config
        Map data = (Map) event.getData();
        java.util.Map<String, Object> defaults = new HashMap<>();
        // The event data must be the project's Map of keys to default values. Each entry is copied
        // into a HashMap, so an entry lives=3 becomes a default of 3 for the key lives, and the
        // callback returns true for every entry.
        data.forEach((Map.Iteration<String, Object>) (key, value) -> {
            defaults.put(key, value);
            return true;
        });
        remoteConfig.setDefaultsAsync(defaults);
    }

    private void onFetch(Event event) {
        if (!loaded()) {
            return;
        }
        // The completion listener is tied to the activity. On success, activate runs once more,
        // and nothing is reported back to the sender of the event.
        remoteConfig.fetchAndActivate().addOnCompleteListener(firebase.activity(), task -> {
            if (task.isSuccessful()) {
                remoteConfig.activate();
            }
        });
    }

    private void onGetString(Event event) {
        if (!loaded()) {
            return;
        }
        // The Bucket carries the key in and the value out. A Bucket holding "title" comes back
        // holding that key's string. Before init it comes back unchanged, still holding the key.
        Bucket bucket = (Bucket) event.getData();
        bucket.setData(remoteConfig.getString((String) bucket.getData()));
    }

    private void onGetBoolean(Event event) {
        if (!loaded()) {
            return;
        }
        Bucket bucket = (Bucket) event.getData();
        // Same key-in, value-out exchange, with the value boxed as a Boolean.
        bucket.setData(remoteConfig.getBoolean((String) bucket.getData()));
    }

    private void onGetLong(Event event) {
        if (!loaded()) {
            return;
        }
        Bucket bucket = (Bucket) event.getData();
        // Same exchange, with the value boxed as a Long.
        bucket.setData(remoteConfig.getLong((String) bucket.getData()));
    }

    private void onGetDouble(Event event) {
        if (!loaded()) {
            return;
        }
        Bucket bucket = (Bucket) event.getData();
        // Same exchange, with the value boxed as a Double.
        bucket.setData(remoteConfig.getDouble((String) bucket.getData()));
    }

    /**
     * Guards every handler except init against using a client that is still null.
     */
    private boolean loaded() {
        return remoteConfig != null;
    }
}
