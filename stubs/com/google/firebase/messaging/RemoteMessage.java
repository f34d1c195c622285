// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push message and its
// notification's title and body. A test makes one with
//   new RemoteMessage.Builder(to).setNotification(title, body).build()
// setNotification is the stand-in's own (the real Builder cannot set a notification); without it
// getNotification() is null, as for a data-only message.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    private RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private Notification notification;

        /** to: the destination, which the stand-in does not use. */
        public Builder(String to) {
        }

        public Builder setNotification(String title, String body) {
            notification = new Notification(title, body);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(notification);
        }
    }
}
