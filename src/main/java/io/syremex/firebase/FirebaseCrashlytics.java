/*
 * Forwards logged exceptions to Firebase Crashlytics. It also keeps a random user ID and an on/off
 * flag in a private file in the activity's files directory. The constructor loads that state, or
 * creates it on first run, and turns collection on only when the stored flag is set. Events on the
 * public channel reset the ID or toggle collection, and each change is saved right away. free
 * removes the three listeners that the constructor added.
 */
package io.syremex.firebase;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Event;
import io.syremex.files.DataFile;
import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.log.Logger;
import io.syremex.util.Strings;

import java.io.File;
import java.io.IOException;

public class FirebaseCrashlytics implements DataFile.Entity, Freeable {
    private static final String PUBLIC_CHANNEL_NAME = "firebase:crashlytics";

    private static final String RESET_USER_ID_EVENT_NAME = "resetUserId";
    private static final String ENABLE_EVENT_NAME = "enableCrashlytics";

    private final SyremexFirebase firebase;
    private final BlockingChannel channel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);
    private final com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics;
    /**
     * Empty until it is created or loaded. The file stores it before the enabled flag.
     */
    private volatile String userID = "";
    private volatile boolean enabled = false;

    /**
     * The callbacks are kept in fields so free can pass the very same instances to stopListen; a
     * lambda built anew at that point would not match the registered one.
     */
    private final Callback<Event> onConsoleExceptionLog;
    private final Callback<Event> onResetUserId;
    private final Callback<Event> onEnableEvent;

    FirebaseCrashlytics(SyremexFirebase firebase) {
        this.firebase = firebase;
        this.crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        this.onConsoleExceptionLog = event -> onConsoleExceptionLog(event);
        BlockingChannel.open(Logger.LOGGING_CHANNEL)
                .listen(Logger.EXCEPTION_EVENT_ID, onConsoleExceptionLog);

        // On first run no file exists and enabled is still false, so createUserID only makes and
        // saves the ID without handing it to Crashlytics.
        if (!file().exists()) {
            createUserID();
        } else {
            load();
        }
        if (enabled) {
            init();
        }

        this.onResetUserId = event -> onResetUserId(event);
        this.onEnableEvent = event -> onEnableEvent(event);

        channel.listen(RESET_USER_ID_EVENT_NAME, onResetUserId);
        channel.listen(ENABLE_EVENT_NAME, onEnableEvent);
    }

    private void onResetUserId(Event event) {
        createUserID();
    }

    /**
     * The event data must be a Boolean. From off, true runs init first so the user ID reaches
     * Crashlytics, then enables collection, stores true and saves. True while already on, or false
     * while already off, changes and saves nothing.
     */
    private void onEnableEvent(Event event) {
        final boolean enabled = (boolean) event.getData();
        if (!this.enabled && enabled) {
            init();
        }
        if (this.enabled != enabled) {
            crashlytics.setCrashlyticsCollectionEnabled(enabled);
            this.enabled = enabled;
            save();
        }
    }

    private void onConsoleExceptionLog(Event event) {
        Exception e = (Exception) event.getData();
        // Exceptions that arrive while collection is off are dropped, not queued. When an error
        // text is present, it is logged before the exception is recorded.
        if (enabled) {
            if (Strings.isNotEmpty(event.error())) {
                crashlytics.log(event.error());
            }
            crashlytics.recordException(e);
        }
    }

    @Override public void free() {
        BlockingChannel.open(Logger.LOGGING_CHANNEL)
                .stopListen(Logger.EXCEPTION_EVENT_ID, onConsoleExceptionLog);
        channel.stopListen(RESET_USER_ID_EVENT_NAME, onResetUserId);
        channel.stopListen(ENABLE_EVENT_NAME, onEnableEvent);
    }

    private void init() {
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics.setUserId(userID);
    }

    private void createUserID() {
        userID = Strings.randomHexToken();
        setUserID();
        save();
    }

    private void setUserID() {
        // While collection is off the ID is kept only locally; init passes it to Crashlytics once
        // collection is turned on.
        if (enabled) {
            crashlytics.setUserId(userID);
        }
    }

    private File file() {
        return new File(firebase.activity().getFilesDir(), ".firebase");
    }

    private void load() {
        File storage = file();
        try (DataFile file = new DataFile(storage.getAbsolutePath())) {
            file.read(this);
        } catch (IOException e) {
            Logger.trace(e);
        }
    }

    private void save() {
        File storage = file();
        try (DataFile file = new DataFile(storage.getAbsolutePath())) {
            file.write(this);
        } catch (IOException e) {
            Logger.trace(e);
        }
    }

    /**
     * The field order must match read: the ID string first, then the flag.
     */
    @Override public void write(DataFile file) throws IOException {
        file.writeUTF(userID);
        file.writeBoolean(enabled);
    }

    @Override public void read(DataFile file) throws IOException {
        userID = file.readString();
        enabled = file.readBoolean();
    }

    @Override public String extension() {
        return "crashlitycs.firebase";
    }
}
