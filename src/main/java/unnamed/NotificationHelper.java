/*
 * Builds and posts chat-message notifications. createChannels registers one channel per
 * SOUND_OPTIONS entry plus a silent one. It labels them from a JSON map stored under "texts" in
 * the "push_session" preferences and falls back to built-in Korean strings.
 * showMessageNotification checks whether the keyguard is locked and whether lock-screen preview is
 * allowed. If it may show content, it rebuilds the MessagingStyle of the notification already
 * posted for the conversation, appends the new message and reposts it; otherwise it posts a
 * generic notice. The notification id and the PendingIntent request code both come from
 * convId.hashCode(), so each conversation owns one slot that is replaced in place.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.solnerel.anytalk.AnyTalkMessagingService;
import kr.co.solnerel.anytalk.MainActivity;
import kr.co.solnerel.anytalk.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationHelper {

    /**
     * Maps a sound key to a pair whose first value is the default channel label and whose second
     * is the raw resource id. Its keys decide which channels createChannels makes and which keys
     * getChannelId keeps.
     */
    public static final Map SOUND_OPTIONS = ArrayMaps.of(new SoundOption[] {
        new SoundOption("default", new SoundOption("기본", Integer.valueOf(R.raw.pop2))),
        new SoundOption("rising", new SoundOption("상승", Integer.valueOf(R.raw.rising))),
        new SoundOption("falling", new SoundOption("하강", Integer.valueOf(R.raw.falling)))
    });

    /**
     * Keeps "none" and every SOUND_OPTIONS key and maps any other key to "default". For example,
     * "rising" gives "messages_rising" and an unknown "bell" gives "messages_default".
     */
    public static String getChannelId(String soundKey) {
        if (!Utils.areEqual(soundKey, "none") && !SOUND_OPTIONS.containsKey(soundKey)) {
            soundKey = "default";
        }
        return StringUtils.concat("messages_", soundKey);
    }

    /**
     * Runs before every posted message notification, so the channel named by getChannelId always
     * exists before notify is called.
     */
    public static void createChannels(Context context) {
        try {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            String storedTexts = context.getSharedPreferences("push_session", Context.MODE_PRIVATE).getString("texts", null);
            Map<String, String> texts;
            if (storedTexts == null) {
                texts = EmptyStore.INSTANCE;
            } else {
                JSONObject object = new JSONObject(storedTexts);
                Iterator<String> keys = object.keys();
                texts = new LinkedHashMap<>();
                // Copies each JSON key into an insertion-ordered map, and optString turns values
                // that are not strings into their string form.
                for (Iterator it = CollectionUtils.fromIterator(keys).iterator(); it.hasNext();) {
                    String textKey = (String) it.next();
                    texts.put(textKey, object.optString(textKey));
                }
            }
            // "channel" is the base channel name that every per-sound suffix is added to.
            String name = texts.get("channel");
            if (name == null) {
                name = "메시지";
            }
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            String id;
            NotificationChannel channel;
            Iterator it = SOUND_OPTIONS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                SoundOption option = (SoundOption) entry.getValue();
                // A per-sound label override is read from "sound_<key>". With no overrides, the
                // "rising" channel is named "메시지 (상승)".
                String soundName = texts.get("sound_" + key);
                if (soundName == null) {
                    soundName = (String) option.first;
                }
                id = getChannelId(key);
                channel = new NotificationChannel(id, name + " (" + soundName + ")", NotificationManager.IMPORTANCE_HIGH);
                // The sound URI points at the raw resource id held in the pair's second value,
                // resolved inside this app's own package.
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + option.second), audioAttributes);
                manager.createNotificationChannel(channel);
            }
            String silentName = texts.get("sound_none");
            if (silentName == null) {
                silentName = "소리 없음";
            }
            id = getChannelId("none");
            channel = new NotificationChannel(id, name + " (" + silentName + ")", NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing both sound and attributes keeps the "none" channel silent.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Opens MainActivity with the conversation id as the "conversation" extra. Using the id's hash
     * as the request code gives each conversation its own PendingIntent, but two ids with equal
     * hashes share one.
     */
    public static PendingIntent createContentIntent(Context context, String convId) {
        Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("conversation", convId);
        return PendingIntent.getActivity(context, convId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * title is the notification and group conversation title, body is the collapsed content text,
     * and text with sender becomes the new message line. soundKey picks the channel. A positive seq
     * is used to drop duplicate deliveries.
     */
    public static void showMessageNotification(Context context, String convId, String title, String body, String soundKey, String sender, String text, boolean isGroup, long seq) throws JSONException {
        MessagingStyle messagingStyle = null;

        createChannels(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        NotificationPrefs prefs = new NotificationPrefs(context, Context.MODE_PRIVATE);
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        // True whenever the keyguard is locked, whether or not a secure lock is set; false when
        // there is no KeyguardManager.
        boolean isLocked = keyguardManager != null ? keyguardManager.isKeyguardLocked() : false;

        // Full content is built unless the screen is locked and lock_screen_preview is off.
        if (!isLocked || prefs.preferences.getBoolean("lock_screen_preview", false)) {
            StatusBarNotification active = null;
            // Finds the notification posted earlier for this conversation by matching the same
            // hash id used in notify.
            for (StatusBarNotification sbn : manager.getActiveNotifications()) {
                if (sbn.getId() == convId.hashCode()) {
                    active = sbn;
                    break;
                }
            }
            Notification activeNotification = active != null ? active.getNotification() : null;

            // Continue the conversation already shown for this id, if any.
            if (activeNotification != null) {
                Bundle extras = activeNotification.extras;
                Style style = null;
                if (extras != null) {
                    // The androidx compat template name is trusted first and mapped to the local
                    // style classes. TextStyle(0) stands for big text and TextStyle(1) for inbox.
                    String compatTemplate = extras.getString("androidx.core.app.extra.COMPAT_TEMPLATE");
                    if (compatTemplate != null) {
                        switch (compatTemplate) {
                            case "androidx.core.app.NotificationCompat$BigPictureStyle":
                                style = new BigPictureStyle();
                                break;
                            case "androidx.core.app.NotificationCompat$BigTextStyle":
                                style = new TextStyle(0);
                                break;
                            case "androidx.core.app.NotificationCompat$CallStyle":
                                style = new CallStyle();
                                break;
                            case "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle":
                                style = new DecoratedCustomViewStyle();
                                break;
                            case "androidx.core.app.NotificationCompat$InboxStyle":
                                style = new TextStyle(1);
                                break;
                            case "androidx.core.app.NotificationCompat$MessagingStyle":
                                style = new MessagingStyle();
                                break;
                            case "androidx.core.app.NotificationCompat$ProgressStyle":
                                style = new ProgressStyle();
                                break;
                            default:
                                style = null;
                                break;
                        }
                    }
                    // With no known compat template, the style is inferred from which extras keys
                    // exist, with messaging keys checked first.
                    if (style == null) {
                        if (extras.containsKey("android.selfDisplayName") || extras.containsKey("android.messagingStyleUser")) {
                            style = new MessagingStyle();
                        } else if (extras.containsKey("android.picture") || extras.containsKey("android.pictureIcon")) {
                            style = new BigPictureStyle();
                        } else if (extras.containsKey("android.bigText")) {
                            style = new TextStyle(0);
                        } else if (extras.containsKey("android.textLines")) {
                            style = new TextStyle(1);
                        } else if (extras.containsKey("android.callType")) {
                            style = new CallStyle();
                        } else if (extras.containsKey("android.progressSegments") || extras.containsKey("android.progressPoints")) {
                            style = new ProgressStyle();
                        } else {
                            // The last fallback is the platform template class name; ProgressStyle
                            // is only matched on SDK 36 or newer.
                            String template = extras.getString("android.template");
                            if (template != null) {
                                if (template.equals(Notification.BigPictureStyle.class.getName())) {
                                    style = new BigPictureStyle();
                                } else if (template.equals(Notification.BigTextStyle.class.getName())) {
                                    style = new TextStyle(0);
                                } else if (template.equals(Notification.InboxStyle.class.getName())) {
                                    style = new TextStyle(1);
                                } else if (Build.VERSION.SDK_INT >= 36 && template.equals("android.app.Notification$ProgressStyle")) {
                                    style = new ProgressStyle();
                                } else if (template.equals(Notification.MessagingStyle.class.getName())) {
                                    style = new MessagingStyle();
                                } else if (template.equals(Notification.DecoratedCustomViewStyle.class.getName())) {
                                    style = new DecoratedCustomViewStyle();
                                }
                            }
                        }
                    }
                    // If the stored extras have unexpected types, the ClassCastException discards
                    // the style and a new conversation style is started instead.
                    if (style != null) {
                        try {
                            style.restoreFromExtras(extras);
                        } catch (ClassCastException e) {
                            style = null;
                        }
                    }
                }
                // Only a restored MessagingStyle is reused; any other style is ignored and
                // replaced.
                if (style instanceof MessagingStyle) {
                    messagingStyle = (MessagingStyle) style;
                }
            }
            // A fresh style uses the "me" text, or "나", as the user's own name.
            if (messagingStyle == null) {
                String storedTexts = context.getSharedPreferences("push_session", Context.MODE_PRIVATE).getString("texts", null);
                Map<String, String> texts;
                if (storedTexts == null) {
                    texts = EmptyStore.INSTANCE;
                } else {
                    JSONObject object = new JSONObject(storedTexts);
                    Iterator<String> keys = object.keys();
                    texts = new LinkedHashMap<>();
                    for (Iterator it = CollectionUtils.fromIterator(keys).iterator(); it.hasNext();) {
                        String textKey = (String) it.next();
                        texts.put(textKey, object.optString(textKey));
                    }
                }
                String userName = texts.get("me");
                if (userName == null) {
                    userName = "나";
                }
                CompatPerson user = new CompatPerson();
                user.name = userName;
                user.icon = null;
                user.uri = null;
                user.key = null;
                user.bot = false;
                user.important = false;
                messagingStyle = new MessagingStyle(user);
            }
            ArrayList messages = messagingStyle.messages;
            // seq 0 or below skips the duplicate check, so app notifications, which pass 0, are
            // always appended. A redelivered seq returns without reposting anything.
            if (seq > 0) {
                boolean exists = false;
                if (!messages.isEmpty()) {
                    Iterator it = messages.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        if (((Message) it.next()).extras.getLong("seq") == seq) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (exists) {
                    return;
                }
            }
            long timestamp = System.currentTimeMillis();
            CompatPerson senderPerson = new CompatPerson();
            senderPerson.name = sender;
            senderPerson.icon = null;
            senderPerson.uri = null;
            senderPerson.key = null;
            senderPerson.bot = false;
            senderPerson.important = false;
            Message message = new Message(text, timestamp, senderPerson);
            message.extras.putLong("seq", seq);
            messages.add(message);
            // Together with the loop below, this keeps at most the 10 newest messages, dropping
            // the oldest first. For example, an 11th message removes the first one.
            if (messages.size() > 25) {
                messages.remove(0);
            }
            while (messages.size() > 10) {
                messages.remove(0);
            }
            messagingStyle.isGroupConversation = isGroup;
            // Only group conversations show a conversation title; one-to-one chats clear it.
            messagingStyle.conversationTitle = isGroup ? title : null;
            PendingIntent contentIntent = createContentIntent(context, convId);

            // This generic "AnyTalk" notice becomes the public version, which shows instead of the
            // content where the content is hidden.
            CompatBuilder publicBuilder = new CompatBuilder(context, getChannelId(soundKey));
            publicBuilder.notification.icon = R.drawable.ic_notification;
            publicBuilder.color = context.getColor(R.color.light_gray);
            publicBuilder.contentTitle = CompatBuilder.styled("AnyTalk");
            String publicText = (String) prefs.getTexts().get("new_message");
            publicBuilder.contentText = CompatBuilder.styled(publicText != null ? publicText : "새 메시지가 있습니다");
            Notification publicVersion = publicBuilder.build();

            CompatBuilder builder = new CompatBuilder(context, getChannelId(soundKey));
            builder.notification.icon = R.drawable.ic_notification;
            builder.color = context.getColor(R.color.light_gray);
            builder.contentTitle = CompatBuilder.styled(title);
            builder.contentText = CompatBuilder.styled(body);
            builder.setStyle(messagingStyle);
            // The badge number is the count of kept messages, so it never exceeds 10.
            builder.number = messages.size();
            builder.notification.when = System.currentTimeMillis();
            builder.autoCancel = true;
            builder.category = "msg";
            // Visibility follows lock_screen_preview: public with preview and private without, and
            // the latter falls back to publicVersion.
            builder.visibility = prefs.preferences.getBoolean("lock_screen_preview", false) ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_PRIVATE;
            builder.publicVersion = publicVersion;
            builder.setShowWhen(true);
            builder.contentIntent = contentIntent;
            Notification notification = builder.build();
            // A SecurityException from notify is swallowed, so the notification is quietly not
            // shown.
            try {
                manager.notify(convId.hashCode(), notification);
                return;
            } catch (SecurityException ignored) {
                return;
            }
        }

        // Locked screen without preview: only a generic notice is shown.
        Map texts = prefs.getTexts();
        // Reached only when the screen is locked and preview is off. No message text is used, and
        // the conversation's earlier style is neither read nor kept.
        CompatBuilder builder = new CompatBuilder(context, getChannelId(soundKey));
        builder.notification.icon = R.drawable.ic_notification;
        builder.color = context.getColor(R.color.light_gray);
        builder.contentTitle = CompatBuilder.styled("AnyTalk");
        String newMessage = (String) texts.get("new_message");
        builder.contentText = CompatBuilder.styled(newMessage != null ? newMessage : "새 메시지가 있습니다");
        builder.notification.when = System.currentTimeMillis();
        builder.autoCancel = true;
        builder.category = "msg";
        // The generic notice carries no private text, so it is public and needs no public version.
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.setShowWhen(true);
        builder.contentIntent = createContentIntent(context, convId);
        Notification notification = builder.build();
        try {
            // Posting under the same hash id replaces any full-content notification already shown
            // for this conversation.
            manager.notify(convId.hashCode(), notification);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Posts a plain app message as a one-to-one "AnyTalk" conversation on the default-sound
     * channel. seq 0 turns off duplicate checking.
     */
    public static void showAppNotification(AnyTalkMessagingService service, String convId, String text) {
        try {
            showMessageNotification(service, convId, "AnyTalk", text, "default", "AnyTalk", text, false, 0L);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original checked exception propagates without a
        // declaration.
        throw (T) thrown;
    }
}
