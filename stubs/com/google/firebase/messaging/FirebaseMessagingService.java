package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push service: a push arrives as Android delivers it, an intent with action
 * com.google.firebase.MESSAGING_EVENT whose extras are the data; it becomes a RemoteMessage that
 * onMessageReceived gets on a worker thread, one message after the other.
 */
public class FirebaseMessagingService extends Service {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            final Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Every extra becomes data here, including keys the real service keeps out of
                // getData.
                for (String key : extras.keySet()) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            WORKER.execute(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(data));
                }
            });
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
