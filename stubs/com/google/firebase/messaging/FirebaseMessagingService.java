// Stand-in for the Firebase SDK class of the same name (no server is called): a plain Android
// service that nothing binds to; messages reach onMessageReceived only when handed to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
