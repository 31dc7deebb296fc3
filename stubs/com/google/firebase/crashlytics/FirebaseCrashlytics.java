// Stand-in for the Firebase SDK class of the same name (no server is called): it keeps what it is
// given and writes it to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId = "";
    private boolean collectionEnabled;
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "collection enabled: " + enabled);
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.e(TAG, "recorded for user " + userId, throwable);
    }

    public void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "user id: " + identifier);
    }
}
