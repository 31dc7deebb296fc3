package io.syremex.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.syremex.app.GameActivity;

public  class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
    }

    /**
     * Data-only messages are ignored and produce no notification.
     */
    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only notification payloads are shown to the user
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, GameActivity.class);
        // Reuses an existing GameActivity in the task and closes any activities above it instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the intent fire only once. The tap opens the game a single time. IMMUTABLE, as
        // API 31+ requires a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.SyremexAppNotificationChannelId);
        // This id must match the channel registered below, or the notification is not shown on API
        // 26+.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setContentText(messageBody);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // The channel is registered before notify() because API 26+ drops notifications posted to
        // an unregistered channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = getString(R.string.SyremexAppNotificationChannelName);
            String description = getString(R.string.SyremexAppNotificationChannelDescription);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);

        }
        // A fixed id of 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
