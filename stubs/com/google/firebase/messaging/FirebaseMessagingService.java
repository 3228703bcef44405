/*
 * Stand-in for the Firebase messaging service: the host starts it with a message intent, whose
 * string extras are the push data, or with a new-token intent. The start command hands the intent
 * on through PushMethodHandler's dispatch to handleIntent, on the calling thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.PushMessage;
import unnamed.PushMethodHandler;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(PushMessage message) {
    }

    public void onNewToken(String token) {
    }

    /**
     * A new-token intent reaches onNewToken with its "token" extra; any other intent reaches
     * onMessageReceived.
     */
    public void handleIntent(Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else {
            onMessageReceived(new PushMessage(intent.getExtras()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            new PushMethodHandler(0, this, intent).dispatch(null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
