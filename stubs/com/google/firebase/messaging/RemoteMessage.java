// Stand-in for the Firebase SDK class of the same name (no server is called): a message that may
// carry a notification body.
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    /**
     * body null makes a data-only message, without a notification.
     */
    public RemoteMessage(String body) {
        this.notification = body == null ? null : new Notification(body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
