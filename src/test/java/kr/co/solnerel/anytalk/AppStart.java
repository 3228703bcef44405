/*
 * The start: runs the app under Robolectric from a calls file (JSON lines) that plays the Dart UI
 * and the push server, with the API server stand-in serving the data file on 127.0.0.1; "${api}"
 * in a line becomes that server's address. Lines: {"launch": {extras}}, {"call": method, "args":
 * {...}}, {"intent": {extras}}, {"push": {data}}, {"token": "..."}, {"keyguard": true|false},
 * {"installs": true|false},
 * {"destroy": true}. It prints every reply, every event sent to the Dart side and every posted
 * notification. Run as README says:
 * mvn -q test -Dtest=AppStart -Dcalls=start/calls.jsonl -Ddata=start/data.json
 */
package kr.co.solnerel.anytalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AndroidKeyStoreProvider;
import unnamed.ApiServer;
import unnamed.ChannelBridge;
import unnamed.ChannelCall;
import unnamed.ChannelReply;
import unnamed.Message;
import unnamed.MessagingStyle;

/**
 * Replays a calls file step by step against a real MainActivity and AnyTalkMessagingService under
 * Robolectric, with an ApiServer built from the data file running for the whole run and stopped in
 * the finally block. Each line becomes one action: launching the activity or giving it a new
 * intent, delivering a channel call whose reply prints, starting the messaging service with a push
 * or token intent, or flipping the keyguard and install-permission shadows. After every step,
 * settle drains the main looper until each pending call is answered, and printNotifications prints
 * only notifications that are new or were reposted. Call, intent and destroy lines act on the
 * activity, so a launch line must come first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Counts channel calls delivered but not yet answered. Each call step increments it before
     * delivering, answered decrements it, and settle resets it to zero when it gives up.
     */
    private final AtomicInteger waiting = new AtomicInteger();
    /**
     * Holds the last Notification object printed for each id. printNotifications compares by
     * reference, so a repost with a new object prints again and an untouched one is skipped.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();

    @Test
    public void run() throws Exception {
        // The host's part of process start: the key store, and the providers the manifest declares
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // The server must exist before any line is parsed, because each line's ${api} is replaced
        // with its address.
        ApiServer api = new ApiServer(Files.readString(Paths.get(System.getProperty("data"))));
        // Every event sent toward the Dart side is printed. The reply argument is ignored, so such
        // events never get an answer.
        ChannelBridge.dart = (call, reply) -> System.out.println("event " + call.method + " " + call.arguments);
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> activity = null;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                if (line.isBlank()) {
                    continue;
                }
                System.out.println("> " + line);
                // The substitution runs on the raw text before parsing, so ${api} can sit anywhere
                // in the line, for example inside a setSession args object.
                JSONObject step = new JSONObject(line.replace("${api}", api.address()));
                // Only the first key matched in this order is acted on, so a line holding both
                // launch and call only launches.
                if (step.has("launch")) {
                    activity = Robolectric.buildActivity(MainActivity.class, withExtras(new Intent(app, MainActivity.class), step.getJSONObject("launch"))).setup();
                } else if (step.has("call")) {
                    String method = step.getString("call");
                    // The count goes up before deliver, so a reply that arrives synchronously
                    // inside deliver finds it already above zero and brings it back to 0.
                    waiting.incrementAndGet();
                    // toMap turns args into nested Maps. A line without args delivers null
                    // arguments.
                    activity.get().webBridge.deliver(new ChannelCall(method, toMap(step.optJSONObject("args"))), reply(method));
                } else if (step.has("intent")) {
                    activity.newIntent(withExtras(new Intent(app, MainActivity.class), step.getJSONObject("intent")));
                } else if (step.has("push")) {
                    // A push line's object becomes the message intent's extras, each value as a
                    // string.
                    startService(withExtras(new Intent(FirebaseMessagingService.ACTION_MESSAGE), step.getJSONObject("push")));
                } else if (step.has("token")) {
                    startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", step.getString("token")));
                } else if (step.has("keyguard")) {
                    shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(step.getBoolean("keyguard"));
                } else if (step.has("installs")) {
                    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(step.getBoolean("installs"));
                } else if (step.has("destroy")) {
                    activity.pause().stop().destroy();
                }
                // Settling after every step, not only after calls, lets work posted by services
                // and intents run before notifications are read.
                settle();
                printNotifications(app.getSystemService(NotificationManager.class));
            }
        } finally {
            api.stop();
        }
    }

    private static void startService(Intent intent) {
        // Each push or token step builds a fresh service instance, creates it and starts it once
        // with start id 1. The instance is never destroyed.
        Robolectric.buildService(AnyTalkMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Whichever of the three outcomes arrives, the reply prints under the method name and counts
     * down waiting once.
     */
    private ChannelReply reply(String method) {
        return new ChannelReply() {
            @Override
            public void success(Object result) {
                answered("reply " + method + ": " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answered("reply " + method + ": error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                answered("reply " + method + ": notImplemented");
            }
        };
    }

    private void answered(String text) {
        System.out.println(text);
        waiting.decrementAndGet();
    }

    /**
     * Runs the main looper until every call has its reply, waiting up to five seconds for work on
     * other threads, such as the push token.
     */
    private void settle() throws InterruptedException {
        // Each round idles first and then checks, so a reply already queued on the main looper
        // ends the wait without sleeping. 250 rounds of 20 ms give the five-second cap.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (waiting.get() == 0) {
                return;
            }
            // The sleep gives other threads time to finish and post their replies to the main
            // looper before the next idle.
            Thread.sleep(20);
        }
        System.out.println("no reply within 5 s");
        // Without this reset, a lost reply would make every later step wait the full five seconds
        // as well.
        waiting.set(0);
    }

    private void printNotifications(NotificationManager manager) {
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            // put returns the previous object for this id. If it is the same reference, nothing
            // changed since the last print.
            if (shown.put(posted.getId(), notification) == notification) {
                continue;
            }
            StringBuilder text = new StringBuilder("notification " + posted.getId() + " channel=" + notification.getChannelId()
                + " title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Stacked messages are read back by restoring a MessagingStyle from the notification's
            // extras, and each prints on its own indented line.
            MessagingStyle style = new MessagingStyle();
            style.restoreFromExtras(notification.extras);
            for (Message message : style.messages) {
                // A message without a person prints with an empty name before the colon.
                text.append("\n    ").append(message.person == null ? "" : message.person.name).append(": ").append(message.text);
            }
            System.out.println(text);
        }
    }

    private static Intent withExtras(Intent intent, JSONObject extras) {
        for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
            String key = keys.next();
            // optString writes every value as text, so a JSON number 42 arrives as the string
            // "42".
            intent.putExtra(key, extras.optString(key));
        }
        return intent;
    }

    /**
     * Builds a LinkedHashMap so keys keep the JSON object's iteration order. It recurses into
     * nested objects and turns JSONObject.NULL into null. Arrays and other values stay as the JSON
     * library's objects, and a null object gives null.
     */
    private static Map<String, Object> toMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
