/*
 * Stand-in for the Firebase messaging client: one instance per app, with the executor initExecutor
 * that token work runs on. The token is made once, at random, and kept in the stand-in's own
 * preferences, so every later request answers the same token.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.AppRegistry;

public final class FirebaseMessaging {
    private static final Map<String, FirebaseMessaging> INSTANCES = new HashMap<>();

    public final AppRegistry app;
    public final Executor initExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Firebase-Messaging-Token");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging(AppRegistry app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(AppRegistry app) {
        FirebaseMessaging messaging = INSTANCES.get(app.name);
        if (messaging == null) {
            messaging = new FirebaseMessaging(app);
            INSTANCES.put(app.name, messaging);
        }
        return messaging;
    }

    public synchronized String blockingGetToken() {
        SharedPreferences preferences = this.app.context.getSharedPreferences("firebase_messaging_token", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            byte[] random = new byte[24];
            new SecureRandom().nextBytes(random);
            token = Base64.encodeToString(random, Base64.NO_WRAP | Base64.URL_SAFE);
            preferences.edit().putString("token", token).commit();
        }
        return token;
    }
}
