/*
 * Single callback type serving several framework interfaces: each entry point casts target and
 * payload to the types it expects, and execute and create also branch on kind, so the
 * constructor arguments must match the method the object is used through. It moves a batch of
 * stored events with their metadata out of SQLite, deletes uploaded events or records dropped
 * counts, clears a pending request key, builds traced or library-info components, and answers
 * platform channel calls for notifications, session storage, APK install, permission requests and
 * the push token. Nothing is shared between calls except static MainActivity state and the
 * preferences and key store it writes.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kr.co.solnerel.anytalk.MainActivity;

import org.json.JSONObject;

public final class PushMethodHandler implements GuardedTask, CompletionListener, ChannelCallHandler, TaskContinuation, StoreFunction, ComponentCreator {
    /**
     * Selects the branch in execute (6 deletes events, anything else records drops) and in
     * create (0 runs a traced factory, anything else builds library info); other methods
     * ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public PushMethodHandler(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Sets kind to 4 and stores the key in target and the requests in payload, the reverse of the
     * argument order, which is how then reads them back.
     */
    public PushMethodHandler(ServiceRequests requests, String key) {
        this.kind = 4;
        this.payload = requests;
        this.target = key;
    }

    /**
     * Passes the stored Intent to the messaging service held in target through its handleIntent method; the
     * task argument is not read.
     */
    @Override
    public void dispatch(TaskImpl task) {
        ((FirebaseMessagingService) this.target).handleIntent((Intent) this.payload);
    }

    /**
     * Loads up to config.maxBatchSize events for the context's own priority first, tops the batch
     * up from the other priorities in EventPriority order, then attaches every stored metadata row
     * to its event and returns that same list.
     */
    @Override
    public Object apply(Object input) {
        EventStore store = (EventStore) this.target;
        EventContext context = (EventContext) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) input;
        StoreConfig config = store.config;
        ArrayList events = store.loadEvents(database, context, config.maxBatchSize);
        // Fill the remaining batch space with events of the other priorities
        for (EventPriority priority : EventPriority.values()) {
            if (priority != context.priority) {
                // Example: maxBatchSize 50 with 42 events already loaded gives remaining 8, so the
                // next priority may add at most 8; once the batch reaches 50 the loop breaks and
                // later priorities are skipped.
                int remaining = config.maxBatchSize - events.size();
                if (remaining <= 0) {
                    break;
                }
                EventContextBuilder builder = EventContext.builder();
                builder.setBackendName(context.backendName);
                if (priority == null) {
                    NullChecks.fail("Null priority");
                    return null;
                }
                builder.priority = priority;
                builder.extras = context.extras;
                events.addAll(store.loadEvents(database, builder.build(), remaining));
            }
        }
        HashMap metadataById = new HashMap();
        // Builds a comma-separated id list, e.g. events with ids 3, 7 and 9 give the selection
        // event_id IN (3,7,9).
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((StoredEvent) events.get(i)).id);
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        // One query fetches the name and value rows for the whole batch instead of one query per
        // event, grouped below into one set per event id.
        Cursor query = database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null);
        try {
            while (query.moveToNext()) {
                long eventId = query.getLong(0);
                Set set = (Set) metadataById.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    metadataById.put(eventId, set);
                }
                set.add(new MetadataEntry(query.getString(1), query.getString(2)));
            }
        } finally {
            query.close();
        }
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            StoredEvent event = (StoredEvent) listIterator.next();
            long id = event.id;
            if (!metadataById.containsKey(id)) {
                continue;
            }
            // The event's data is copied through a builder with the metadata added, and the
            // rebuilt StoredEvent keeps the same id and context; events with no metadata rows keep
            // their original object.
            EventDataBuilder dataBuilder = event.data.toBuilder();
            for (MetadataEntry entry : (Set<MetadataEntry>) metadataById.get(id)) {
                dataBuilder.addMetadata(entry.name, entry.value);
            }
            EventContext eventContext = event.context;
            EventData data = dataBuilder.build();
            // Replacing through the iterator keeps the batch order and avoids modifying the list
            // outside the iterator being walked.
            listIterator.set(new StoredEvent(id, eventContext, data));
        }
        return events;
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 6:
                EventUploader uploader = (EventUploader) this.target;
                Iterable iterable = (Iterable) this.payload;
                EventStore eventStore = uploader.eventStore;
                // An empty id collection skips the statement entirely, so no DELETE with an empty
                // list is built or executed.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in ".concat(EventStore.toIdList(iterable));
                    eventStore.getDatabase().compileStatement(sql).execute();
                }
                return null;
            default:
                EventUploader droppedUploader = (EventUploader) this.target;
                HashMap droppedCounts = (HashMap) this.payload;
                // Each map entry pairs a String key with an Integer count, widened to long and
                // recorded under INVALID_PAYLOD in the metrics store.
                for (Map.Entry entry : (Set<Map.Entry>) droppedCounts.entrySet()) {
                    EventStore metricsStore = droppedUploader.metricsStore;
                    long count = ((Integer) entry.getValue()).intValue();
                    metricsStore.recordDropped(count, DropReason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override
    public Object then(TaskImpl task) {
        ServiceRequests requests = (ServiceRequests) this.payload;
        String key = (String) this.target;
        synchronized (requests) {
            ((KeyedMap) requests.pending).remove(key);
        }
        return task;
    }

    @Override
    public Object create(ComponentLookup lookup) {
        switch (this.kind) {
            case 0:
                ComponentSpec spec = (ComponentSpec) this.payload;
                String sectionName = (String) this.target;
                // The trace section named by target surrounds the factory call, and the finally
                // block ends it even when the factory throws.
                try {
                    Trace.beginSection(sectionName);
                    return spec.factory.create(lookup);
                } finally {
                    Trace.endSection();
                }
            default:
                MultiLambda extractor = (MultiLambda) this.payload;
                Context context = (Context) lookup.get(Context.class);
                // When the needed platform data is missing, value stays an empty string rather
                // than null; kinds 14 and 15 give the target or minimum SDK level as a decimal
                // string, e.g. 34 becomes the string 34.
                String value = "";
                switch (extractor.kind) {
                    case 14:
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        break;
                    case 15:
                        ApplicationInfo applicationInfo2 = context.getApplicationInfo();
                        if (applicationInfo2 != null) {
                            value = String.valueOf(applicationInfo2.minSdkVersion);
                            break;
                        }
                        break;
                    case 16:
                        // Features are tested in the order television, watch, automotive,
                        // embedded, so a device reporting several gets the first match.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                            break;
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                            break;
                        }
                        break;
                    default:
                        // Any other kind looks up the installer of this app's own package and
                        // passes its name through FirebaseCommonRegistrar.safeValue; no installer
                        // leaves value empty.
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.safeValue(installerPackageName);
                            break;
                        }
                        break;
                }
                return new LibraryInfo((String) this.target, value);
        }
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelReply result) {
        NotificationPrefs notificationPrefs = (NotificationPrefs) this.target;
        MainActivity mainActivity = (MainActivity) this.payload;
        boolean wasForeground = MainActivity.foreground;
        String method = call.method;
        switch (method) {
            case "clearSession":
                // Clearing wipes every stored preference, including the encrypted token and
                // language, before all of this app's notifications are cancelled.
                notificationPrefs.preferences.edit().clear().apply();
                NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
                try {
                    notificationManager.cancelAll();
                    result.success(null);
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            // The pending conversation is returned once and then cleared, so a second call replies
            // null.
            case "initialConversation":
                result.success(mainActivity.pendingConversation);
                mainActivity.pendingConversation = null;
                return;
            // Replies not_allowed after sending the user to the unknown-sources settings screen
            // when the app may not request installs yet, so the caller has to try again; otherwise
            // replies opened once the installer view is launched. A missing path becomes empty.
            case "installApk":
                String path = (String) call.argument("path");
                try {
                    if (path == null) {
                        path = "";
                    }
                    String outcome;
                    if (!mainActivity.getPackageManager().canRequestPackageInstalls()) {
                        mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        outcome = "not_allowed";
                    } else {
                        // The file is exposed through the FileProvider authority made of the
                        // package name plus .fileprovider, and the VIEW intent grants read access
                        // to that content URI so the installer can open it.
                        Uri apkUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", new File(path));
                        mainActivity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(apkUri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        outcome = "opened";
                    }
                    result.success(outcome);
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            case "requestPermission":
                // On API 33 and later, where posting notifications needs a runtime permission, the
                // system dialog is requested only if not yet granted; the reply is sent at once
                // without waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                }
                result.success(null);
                return;
            case "setForeground":
                Boolean foregroundArg = (Boolean) call.argument("foreground");
                MainActivity.foreground = foregroundArg != null ? foregroundArg.booleanValue() : false;
                result.success(null);
                return;
            case "setSession":
                // Missing arguments fall back to defaults: empty apiBase and token, locked and
                // lockScreenPreview false, language ko, and an empty map for texts.
                String apiBase = (String) call.argument("apiBase");
                if (apiBase == null) {
                    apiBase = "";
                }
                String token = (String) call.argument("token");
                if (token == null) {
                    token = "";
                }
                Boolean lockedArg = (Boolean) call.argument("locked");
                boolean locked = lockedArg != null ? lockedArg.booleanValue() : false;
                String language = (String) call.argument("language");
                if (language == null) {
                    language = "ko";
                }
                Map texts = (Map) call.argument("texts");
                if (texts == null) {
                    texts = EmptyStore.INSTANCE;
                }
                Boolean previewArg = (Boolean) call.argument("lockScreenPreview");
                boolean lockScreenPreview = previewArg != null ? previewArg.booleanValue() : false;
                // The editor is prepared here but applied only after the token is encrypted, so if
                // encryption throws, none of these values, preview flag and api base included, are
                // saved.
                SharedPreferences.Editor editor = notificationPrefs.preferences.edit().putBoolean("lock_screen_preview", lockScreenPreview).putString("api_base", apiBase);
                try {
                    // The token is stored encrypted with an AES/GCM key kept in the Android key store
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // The AES key lives under a fixed alias in the Android key store; anything at
                    // that alias that is not a SecretKey is treated as absent.
                    Key key = keyStore.getKey("anytalk_push_session", null);
                    if (!(key instanceof SecretKey)) {
                        key = null;
                    }
                    SecretKey secretKey = (SecretKey) key;
                    // A GCM key without padding is generated only when none exists, so every later
                    // call reuses the same key.
                    if (secretKey == null) {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        keyGenerator.init(new KeyGenParameterSpec.Builder("anytalk_push_session", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                        secretKey = keyGenerator.generateKey();
                    }
                    // In encrypt mode the cipher picks a fresh IV, which is read right after
                    // init because it must be stored alongside the ciphertext.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    byte[] iv = cipher.getIV();
                    byte[] bytes = token.getBytes(TextEncoding.UTF_8);
                    byte[] encrypted = cipher.doFinal(bytes);
                    // Stored value is the IV followed by the ciphertext
                    byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
                    // The ciphertext follows the IV, so a reader splits the decoded bytes at the
                    // IV length; NO_WRAP below gives a Base64 string without line breaks.
                    System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
                    String encodedToken = Base64.encodeToString(combined, Base64.NO_WRAP);
                    // Token, lock state, language and the texts map as a JSON string are written
                    // in the same apply as the preview flag and api base, and notification
                    // channels are created only after that.
                    editor.putString("token", encodedToken).putBoolean("locked", locked).putString("language", language).putString("texts", new JSONObject(texts).toString()).apply();
                    NotificationHelper.createChannels(mainActivity);
                    result.success(null);
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            case "show":
                String conversation = (String) call.argument("conversation");
                if (conversation == null) {
                    conversation = "";
                }
                String title = (String) call.argument("title");
                if (title == null) {
                    title = "";
                }
                String body = (String) call.argument("body");
                if (body == null) {
                    body = "";
                }
                String sound = (String) call.argument("sound");
                if (sound == null) {
                    sound = "default";
                }
                String sender = (String) call.argument("sender");
                // Sender falls back to the title argument and text to the body argument, and only
                // then to an empty string.
                if (sender == null && (sender = (String) call.argument("title")) == null) {
                    sender = "";
                }
                String text = (String) call.argument("text");
                if (text == null && (text = (String) call.argument("body")) == null) {
                    text = "";
                }
                Boolean groupArg = (Boolean) call.argument("group");
                boolean group = groupArg != null ? groupArg.booleanValue() : false;
                // seq accepts any Number, defaults to 0 and is read as a long, so an int or a
                // double from the channel both work, a double being truncated.
                Number seqArg = (Number) call.argument("seq");
                if (seqArg == null) {
                    seqArg = 0;
                }
                long seq = seqArg.longValue();
                try {
                    NotificationHelper.showMessageNotification(mainActivity, conversation, title, body, sound, sender, text, group, seq);
                    result.success(null);
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            case "cancel":
                String cancelConversation = (String) call.argument("conversation");
                if (cancelConversation == null) {
                    cancelConversation = "";
                }
                NotificationManager cancelManager = mainActivity.getSystemService(NotificationManager.class);
                try {
                    // The notification id is the conversation string's hashCode, so two
                    // conversations with equal hashes share one id; a missing conversation becomes
                    // empty and gives id 0.
                    cancelManager.cancel(cancelConversation.hashCode());
                    result.success(null);
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            // Replies with the Firebase messaging token, or with null right away when no Firebase
            // app is registered; the app list is copied under AppRegistry.LOCK so the emptiness
            // check uses a stable snapshot.
            case "pushToken":
                ArrayList apps;
                synchronized (AppRegistry.LOCK) {
                    apps = new ArrayList(AppRegistry.INSTANCES.values());
                }
                if (apps.isEmpty()) {
                    result.success(null);
                    return;
                }
                try {
                    FirebaseMessaging firebaseMessaging;
                    synchronized (FirebaseMessaging.class) {
                        firebaseMessaging = FirebaseMessaging.getInstance(AppRegistry.getDefault());
                    }
                    // tokenSource's task is completed by the RunnableLambda handed to the
                    // messaging instance, so this method returns before the token is known.
                    TaskSource tokenSource = new TaskSource();
                    firebaseMessaging.initExecutor.execute(new RunnableLambda(11, firebaseMessaging, tokenSource));
                    TaskImpl tokenTask = tokenSource.task;
                    ListenerLambda listener = new ListenerLambda(3, result);
                    TaskExecutor executor = TaskThreads.DEFAULT;
                    CompletionCallback callback = new CompletionCallback(executor, listener);
                    // The listener is added first and flushIfComplete is called after, so the
                    // reply is still delivered when the task had already finished.
                    tokenTask.listeners.add(callback);
                    tokenTask.flushIfComplete();
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            default:
                try {
                    result.notImplemented();
                    return;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
        }
    }

    /**
     * Throws the given throwable unchanged, checked or not, without declaring it, because T is
     * inferred as an unchecked type at each call; the RuntimeException return type only lets
     * callers write throw sneakyThrow(thrown).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
