/*
 * Turns incoming push data into notifications, but only while MainActivity.foreground is false.
 * The handler reads a conversation id and sequence number from the push data. It rebuilds a
 * PushSession from the "push_session" preferences by decrypting the stored token with an AES key
 * held in the Android Keystore, and loads localized texts stored there as a JSON object. Locked
 * sessions get a generic notification. Otherwise showConversationNotification fetches the
 * conversation and its newest message through callApi and shows the sender, the body and an
 * optional translation. The token callback only hands the new token to the task that MainActivity
 * publishes.
 */
package kr.co.solnerel.anytalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Closeables;
import unnamed.CollectionUtils;
import unnamed.CompletionTask;
import unnamed.EmptyStore;
import unnamed.IndexIterator;
import unnamed.IndexRange;
import unnamed.Iterables;
import unnamed.KeyList;
import unnamed.NotificationHelper;
import unnamed.NumberParsing;
import unnamed.PushMessage;
import unnamed.PushSession;
import unnamed.Ranges;
import unnamed.TextEncoding;
import unnamed.UnauthorizedException;
import unnamed.Utils;

public final class AnyTalkMessagingService extends FirebaseMessagingService {
    /**
     * The push is dropped silently when "c" or "s" is missing or when "s" does not parse as a
     * long: "s"="42" continues with 42, while "s"="4x" ends the method.
     */
    @Override
    public final void onMessageReceived(PushMessage remoteMessage) {
        String conversationId = remoteMessage.getData().get("c");
        if (conversationId != null) {
            String seqText = remoteMessage.getData().get("s");
            if (seqText != null) {
                Long parsed = NumberParsing.toLongOrNull(seqText);
                if (parsed != null) {
                    long seq = parsed.longValue();
                    // Notifications are only posted while the app is not active
                    if (!MainActivity.foreground) {
                        // A session needs both "api_base" and a token that decrypts. Any failure
                        // on the way leaves session null, and then no notification of any kind is
                        // posted.
                        SharedPreferences sharedPreferences = getSharedPreferences("push_session", Context.MODE_PRIVATE);
                        PushSession session = null;
                        String apiBase = sharedPreferences.getString("api_base", null);
                        if (apiBase != null) {
                            String storedToken = sharedPreferences.getString("token", null);
                            if (storedToken != null) {
                                String token = null;
                                // The stored token is a 12-byte GCM IV followed by the ciphertext
                                try {
                                    // With NO_WRAP the stored value is expected as one unbroken
                                    // line.
                                    byte[] decoded = Base64.decode(storedToken, Base64.NO_WRAP);
                                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                                    keyStore.load(null);
                                    Key key = keyStore.getKey("anytalk_push_session", null);
                                    SecretKey secretKey = null;
                                    if (key instanceof SecretKey) {
                                        secretKey = (SecretKey) key;
                                    }
                                    // When no key exists under the alias, a new AES/GCM key is
                                    // created for both encryption and decryption.
                                    if (secretKey == null) {
                                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                                        keyGenerator.init(new KeyGenParameterSpec.Builder("anytalk_push_session", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
                                        secretKey = keyGenerator.generateKey();
                                    }
                                    // Decryption uses a 128-bit tag, and the IV is the first 12
                                    // decoded bytes. For example, 40 decoded bytes give a
                                    // 12-byte IV and 28 remaining bytes whose last 16 are the tag,
                                    // leaving 12 bytes of token text.
                                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, decoded, 0, 12));
                                    byte[] plain = cipher.doFinal(decoded, 12, decoded.length - 12);
                                    token = new String(plain, TextEncoding.UTF_8);
                                } catch (Exception ignored) {
                                }
                                // Any exception during decryption (a value shorter than the IV, a
                                // missing key, a tag mismatch) is swallowed, so it only shows up
                                // here as a null token.
                                if (token != null) {
                                    boolean locked = sharedPreferences.getBoolean("locked", false);
                                    String language = sharedPreferences.getString("language", null);
                                    // The language defaults to "ko" when none was stored; callApi
                                    // sends it as Accept-Language and translation checks compare
                                    // against it.
                                    if (language == null) {
                                        language = "ko";
                                    }
                                    session = new PushSession(apiBase, token, language, locked);
                                }
                            }
                        }
                        if (session != null) {
                            // With no stored texts an empty map is used and every lookup falls
                            // back to built-in text. Stored text that is not valid JSON is
                            // rethrown unchecked out of the handler.
                            String storedTexts = getSharedPreferences("push_session", Context.MODE_PRIVATE).getString("texts", null);
                            Map texts;
                            if (storedTexts == null) {
                                texts = EmptyStore.INSTANCE;
                            } else {
                                JSONObject textsObject;
                                try {
                                    textsObject = new JSONObject(storedTexts);
                                } catch (JSONException e) {
                                    throw sneakyThrow(e);
                                }
                                Iterator<String> keys = textsObject.keys();
                                // Keys are copied in the object's iteration order, and optString
                                // turns non-string values into their string form.
                                KeyList keyList = CollectionUtils.toKeyList(keys);
                                texts = new LinkedHashMap();
                                for (Iterator it = keyList.iterator(); it.hasNext();) {
                                    Object key = it.next();
                                    texts.put(key, textsObject.optString((String) key));
                                }
                            }
                            // The fallback text is used whenever the stored texts lack
                            // "new_message".
                            String newMessage = (String) texts.get("new_message");
                            if (newMessage == null) {
                                newMessage = "새 메시지가 있습니다";
                            }
                            // A locked session never touches the network and only gets the generic
                            // notification, so no sender or body is fetched.
                            if (session.locked) {
                                NotificationHelper.showAppNotification(this, conversationId, newMessage);
                            } else {
                                // A 401 from the server (UnauthorizedException) ends with no
                                // notification at all, while any other failure falls back to the
                                // generic notification.
                                try {
                                    showConversationNotification(session, conversationId, seq, texts);
                                } catch (UnauthorizedException ignored) {
                                } catch (Exception ignored) {
                                    NotificationHelper.showAppNotification(this, conversationId, newMessage);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Completes the task MainActivity left in tokenTask; when none is set, the token is dropped.
     */
    @Override
    public final void onNewToken(String token) {
        CompletionTask task = MainActivity.tokenTask;
        if (task != null) {
            task.complete(token);
        }
    }

    /**
     * Notifies only when the conversation's last_read_seq is below the pushed seq. For example,
     * last_read_seq 41 and seq 42 requests after_seq=41&limit=1 and uses the first returned
     * message. An empty message list shows nothing.
     */
    public final void showConversationNotification(PushSession session, String conversationId, long seq, Map texts) throws PackageManager.NameNotFoundException, IOException, JSONException, UnauthorizedException {
        JSONObject conversation = callApi(session, "/conversations/".concat(conversationId), null).getJSONObject("conversation");
        if (conversation.optLong("last_read_seq") < seq) {
            JSONArray messages = callApi(session, "/conversations/" + conversationId + "/messages?after_seq=" + (seq - 1) + "&limit=1", null).getJSONArray("messages");
            if (messages.length() != 0) {
                JSONObject message = messages.getJSONObject(0);
                String sender = message.optString("sender_name");
                String body = message.optString("body");
                String kind = message.optString("kind");
                if (kind != null) {
                    // Stickers and files replace the body with localized text, and a recalled
                    // message suppresses the notification. Text messages may be translated, and
                    // any other kind keeps its body as is.
                    switch (kind) {
                        case "sticker": {
                            String stickerText = (String) texts.get("sent_sticker");
                            if (stickerText == null) {
                                stickerText = "이모티콘을 보냈습니다";
                            }
                            body = stickerText;
                            break;
                        }
                        case "recalled":
                            return;
                        case "file": {
                            String fileText = (String) texts.get("sent_file");
                            if (fileText == null) {
                                fileText = "파일을 보냈습니다";
                            }
                            body = fileText;
                            break;
                        }
                        case "text": {
                            String translated = message.optString("translation");
                            // An empty translation counts as absent, so the server is asked for
                            // one below.
                            if (translated.length() <= 0) {
                                translated = null;
                            }
                            if (translated == null) {
                                String lang = message.optString("lang");
                                // Ask the server for a translation when the message is in another language
                                if (lang.length() != 0 && !lang.equals("null") && !lang.equals(session.language)) {
                                    try {
                                        long messageSeq = message.getLong("seq");
                                        // A non-null body makes callApi send a POST. The reply may
                                        // list several entries, so the one whose seq equals the
                                        // requested seq is picked, and a missing match keeps
                                        // translated null.
                                        JSONObject translationResponse = callApi(session, "/conversations/" + conversationId + "/translations", new JSONObject().put("seqs", new JSONArray().put(messageSeq)));
                                        JSONArray translations = translationResponse.optJSONArray("translations");
                                        if (translations != null) {
                                            IndexRange indices = Ranges.until(0, translations.length());
                                            ArrayList entries = new ArrayList(Iterables.sizeHint(indices));
                                            Iterator it = indices.iterator();
                                            while (((IndexIterator) it).hasNext) {
                                                entries.add(translations.getJSONObject(((IndexIterator) it).nextInt()));
                                            }
                                            JSONObject match = null;
                                            Iterator entryIterator = entries.iterator();
                                            while (true) {
                                                if (!entryIterator.hasNext()) {
                                                    break;
                                                }
                                                Object next = entryIterator.next();
                                                if (((JSONObject) next).optLong("seq") == messageSeq) {
                                                    match = (JSONObject) next;
                                                    break;
                                                }
                                            }
                                            if (match != null) {
                                                translated = match.optString("text");
                                            }
                                        }
                                    } catch (UnauthorizedException e) {
                                        throw new UnauthorizedException();
                                    } catch (Exception ignored) {
                                        translated = null;
                                    }
                                }
                            }
                            if (translated != null) {
                                body = translated;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // Group chats are titled with the conversation title and prefix the sender, so
                // sender "A" with body "hi" gives "A: hi". Direct chats use the sender as the
                // title and the bare body as the text.
                boolean group = Utils.areEqual(conversation.optString("kind"), "group");
                String title = group ? conversation.optString("title") : sender;
                String text = group ? sender + ": " + body : body;
                // The sound defaults to "default", and the message's own seq is passed, falling
                // back to the pushed seq when absent.
                NotificationHelper.showMessageNotification(this, conversationId, title, text, conversation.optString("notification_sound", "default"), sender, body, group, message.optLong("seq", seq));
            }
        }
    }

    /**
     * Sends a GET, or a JSON POST when a body is given, to apiBase + "/api/v1" + the path, with
     * bearer token, language and client-version headers. Only a 200 is parsed: the whole body
     * becomes a JSONObject. A 401 raises UnauthorizedException and any other status raises
     * IllegalStateException. Redirects are not followed, so a 3xx also raises
     * IllegalStateException.
     */
    public final JSONObject callApi(PushSession session, String path, JSONObject body) throws PackageManager.NameNotFoundException, IOException, JSONException, UnauthorizedException {
        HttpURLConnection connection = (HttpURLConnection) new URL(session.apiBase + "/api/v1" + path).openConnection();
        try {
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Authorization", "Bearer " + session.token);
            connection.setRequestProperty("Accept-Language", session.language);
            // Looking up the app's own version name can throw NameNotFoundException, which is why
            // the method declares it.
            connection.setRequestProperty("X-AnyTalk-Client", "android/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            if (body != null) {
                // POSTs override the 4000 ms read timeout set above with 9000 ms, for the slower
                // translation replies.
                connection.setReadTimeout(9000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream outputStream = connection.getOutputStream();
                try {
                    byte[] bytes = body.toString().getBytes(TextEncoding.UTF_8);
                    outputStream.write(bytes);
                } catch (Throwable error) {
                    // On a write failure the stream goes to Closeables.closeFinally together with
                    // the error before it is rethrown; on success it is closed directly below.
                    Closeables.closeFinally(outputStream, error);
                    throw error;
                }
                outputStream.close();
            }
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, TextEncoding.UTF_8), 8192);
                String reply;
                try {
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    int read = bufferedReader.read(buffer);
                    // Reads 8192-char chunks until read returns -1, so a reply of any length is
                    // collected in full before parsing.
                    while (read >= 0) {
                        stringWriter.write(buffer, 0, read);
                        read = bufferedReader.read(buffer);
                    }
                    reply = stringWriter.toString();
                } catch (Throwable error) {
                    Closeables.closeFinally(bufferedReader, error);
                    throw error;
                }
                bufferedReader.close();
                JSONObject response = new JSONObject(reply);
                connection.disconnect();
                return response;
            } else if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new IllegalStateException("answered " + connection.getResponseCode());
            } else {
                throw new UnauthorizedException();
            }
        } catch (Throwable error) {
            // The connection is released on every failure, including the 401 and status exceptions
            // thrown above, before the error is rethrown.
            connection.disconnect();
            throw error;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so the compiler needs no throws clause.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
