// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a Service
// whose subclass is told of incoming messages and new push tokens. No push server reaches this
// machine: a test calls onMessageReceived or onNewToken itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
