/*
 * MainActivity's channel and the messaging service: session, notifications from the UI,
 * installApk, the push token, and push data against the API server stand-in.
 */
package kr.co.solnerel.anytalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AndroidKeyStoreProvider;
import unnamed.ApiServer;
import unnamed.AppRegistry;
import unnamed.ChannelBridge;
import unnamed.ChannelCall;
import unnamed.MessagingStyle;

/**
 * Each test launches a fresh MainActivity and drives it through call, which delivers one method
 * with key/value arguments and returns the first answer. Results are checked on Robolectric's
 * NotificationManager, shared preferences and started activities. The push and token tests start
 * AnyTalkMessagingService directly with message or new-token intents. The push test serves DATA
 * from an ApiServer and stops it in finally. posted looks a notification up by the conversation
 * id's hashCode, and messages reads the stacked messages back as "name: text".
 */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    /**
     * Two conversations are served. c1 is direct, last read at 41, with one message at seq 42 and
     * a sound name. g1 is a group whose message at seq 5 has a translation keyed by that seq. Ids
     * such as gone or c2 are not in the data.
     */
    private static final String DATA = "{\"token\":\"t1\",\"conversations\":{"
        + "\"c1\":{\"kind\":\"direct\",\"last_read_seq\":41,\"notification_sound\":\"rising\",\"messages\":[{\"seq\":42,\"sender_name\":\"Mina\",\"kind\":\"text\",\"body\":\"hi\",\"lang\":\"ko\"}]},"
        + "\"g1\":{\"kind\":\"group\",\"title\":\"Team\",\"last_read_seq\":0,\"messages\":[{\"seq\":5,\"sender_name\":\"Jun\",\"kind\":\"text\",\"body\":\"hello\",\"lang\":\"en\"}],\"translations\":{\"5\":\"안녕\"}}}}";

    private Application app;
    private MainActivity activity;
    private NotificationManager manager;

    @Before
    public void launch() {
        AndroidKeyStoreProvider.install();
        // foreground is static, so it is set back to false here rather than keeping a value from
        // an earlier test.
        MainActivity.foreground = false;
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = app.getSystemService(NotificationManager.class);
    }

    @After
    public void detach() {
        ChannelBridge.dart = null;
    }

    /**
     * Arguments come in pairs, key then value, so an odd count throws
     * ArrayIndexOutOfBoundsException. The helper reads values.get(0) right after deliver, so it
     * only suits methods that answer synchronously.
     */
    private Object call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        Replies replies = new Replies();
        activity.webBridge.deliver(new ChannelCall(method, args), replies);
        return replies.values.get(0);
    }

    private Notification posted(String conversation) {
        // The notification id is the conversation string's hashCode. getNotification gives null
        // when nothing is posted under it, which the c2 assertion relies on.
        return shadowOf(manager).getNotification(conversation.hashCode());
    }

    private static List<String> messages(Notification notification) {
        MessagingStyle style = new MessagingStyle();
        style.restoreFromExtras(notification.extras);
        List<String> texts = new ArrayList<>();
        // message.person.name is read without a null check, so this helper only suits
        // notifications whose messages all have a person.
        style.messages.forEach(message -> texts.add(message.person.name + ": " + message.text));
        return texts;
    }

    @Test
    public void sessionStoresEncryptedTokenCreatesNamedChannelsAndClears() {
        call("setSession", "apiBase", "http://127.0.0.1:1", "token", "t1", "texts", Map.of("channel", "Chats", "sound_rising", "Up"));
        // One setSession creates four channels. messages_rising takes its sound label from texts,
        // messages_default takes a fixed suffix, and both follow the channel text.
        assertEquals(4, manager.getNotificationChannels().size());
        assertEquals("Chats (Up)", manager.getNotificationChannel("messages_rising").getName().toString());
        assertEquals("Chats (기본)", manager.getNotificationChannel("messages_default").getName().toString());
        String stored = app.getSharedPreferences("push_session", 0).getString("token", null);
        assertNotNull(stored);
        // The stored token must differ from the plain t1 that was passed in.
        assertNotEquals("t1", stored);
        call("show", "conversation", "c", "text", "x", "seq", 1);
        call("clearSession");
        // clearSession empties push_session and also removes the notification shown just before.
        assertTrue(app.getSharedPreferences("push_session", 0).getAll().isEmpty());
        assertEquals(0, manager.getActiveNotifications().length);
        // An unknown method comes back as Replies' notImplemented marker.
        assertEquals("notImplemented", call("nothing"));
    }

    @Test
    public void showStacksDropsRepeatsKeepsTenAndHidesWhenLocked() {
        call("setSession", "lockScreenPreview", true);
        // Eleven shows with seq 1 to 11 in one conversation end in one notification with ten
        // messages. m1 is dropped, so the first one kept is m2.
        for (int seq = 1; seq <= 11; seq++) {
            call("show", "conversation", "c", "title", "Team", "sender", "Jun", "text", "m" + seq, "group", true, "seq", seq);
        }
        Notification notification = posted("c");
        assertEquals(10, messages(notification).size());
        assertEquals("Jun: m2", messages(notification).get(0));
        assertEquals("Team", notification.extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE).toString());
        // seq 11 was already shown, so the posted object stays the same reference, which proves
        // nothing was reposted.
        call("show", "conversation", "c", "text", "again", "seq", 11);
        assertTrue(notification == posted("c"));

        call("setSession", "lockScreenPreview", false);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // With previews off and the keyguard locked, the notification text is the fixed
        // hidden-content string instead of the message.
        call("show", "conversation", "c", "text", "secret", "seq", 12);
        assertEquals("새 메시지가 있습니다", posted("c").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        call("cancel", "conversation", "c");
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void installApkAsksForPermissionThenOpensTheInstaller() {
        // Without install permission, the call answers not_allowed and opens the unknown-sources
        // settings. Once the shadow grants permission, the path opens through the file provider
        // URI with read permission granted.
        assertEquals("not_allowed", call("installApk", "path", "/tmp/a.apk"));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("opened", call("installApk", "path", "/tmp/a.apk"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("content://kr.co.solnerel.anytalk.fileprovider/tmp/a.apk", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pushTokenAnswersNullWithoutAppAndTheTokenWithOne() throws Exception {
        // Clearing the registry under its lock leaves no app, so pushToken answers null
        // synchronously. After the init provider is set up, the answer comes later.
        synchronized (AppRegistry.LOCK) {
            AppRegistry.INSTANCES.clear();
        }
        assertEquals(null, call("pushToken"));
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Replies replies = new Replies();
        activity.webBridge.deliver(new ChannelCall("pushToken", null), replies);
        // The reply comes from another thread, so the loop sleeps and idles the main looper up to
        // 250 times (about 5 s) until a value arrives.
        for (int i = 0; i < 250 && replies.values.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the length is checked; any token longer than 20 characters passes.
        assertTrue(((String) replies.values.get(0)).length() > 20);
    }

    @Test
    public void newTokenReachesTheDartSide() {
        List<Object> events = new ArrayList<>();
        ChannelBridge.dart = (call, reply) -> events.add(call.method + " " + call.arguments);
        // A new-token intent sent to the service must reach the Dart side as exactly one token
        // event.
        Robolectric.buildService(AnyTalkMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "n1")).create().startCommand(0, 1);
        assertEquals(List.of("token n1"), events);
    }

    private void push(String conversation, String seq) {
        // The conversation goes in extra c and the seq in extra s, both as strings.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("c", conversation).putExtra("s", seq);
        Robolectric.buildService(AnyTalkMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushBecomesNotificationAndFailuresFallBack() throws Exception {
        ApiServer api = new ApiServer(DATA);
        try {
            call("setSession", "apiBase", api.address(), "token", "t1", "lockScreenPreview", true);
            push("c1", "42");
            // c1's sound name selects the rising channel.
            assertEquals("messages_rising", posted("c1").getChannelId());
            assertEquals(List.of("Mina: hi"), messages(posted("c1")));
            push("g1", "5");
            // For g1 the translation keyed by seq 5 replaces the body.
            assertEquals(List.of("Jun: 안녕"), messages(posted("g1")));
            push("gone", "1");
            // An id the server does not know still posts a generic fallback message.
            assertEquals(List.of("AnyTalk: 새 메시지가 있습니다"), messages(posted("gone")));

            // With the token changed to one DATA does not hold, the push for c2 leaves nothing
            // under its id.
            call("setSession", "apiBase", api.address(), "token", "wrong");
            push("c2", "42");
            assertEquals(null, posted("c2"));
        } finally {
            api.stop();
        }
    }
}
