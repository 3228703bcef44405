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

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.security.keystore.KeyGenParameterSpec;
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
import java.net.URLConnection;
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
import unnamed.DataMap;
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
        String str = (String) ((DataMap) remoteMessage.getData()).get("c");
        if (str != null) {
            String str2 = (String) ((DataMap) remoteMessage.getData()).get("s");
            if (str2 != null) {
                Long parsed = NumberParsing.toLongOrNull(str2);
                if (parsed != null) {
                    long longValue = parsed.longValue();
                    // Notifications are only posted while the app is not active
                    if (!MainActivity.foreground) {
                        // A session needs both "api_base" and a token that decrypts. Any failure
                        // on the way leaves session null, and then no notification of any kind is
                        // posted.
                        SharedPreferences sharedPreferences = getSharedPreferences("push_session", 0);
                        PushSession session = null;
                        String string = sharedPreferences.getString("api_base", (String) null);
                        if (string != null) {
                            String string2 = sharedPreferences.getString("token", (String) null);
                            if (string2 != null) {
                                String token = null;
                                // The stored token is a 12-byte GCM IV followed by the ciphertext
                                try {
                                    // Flag 2 is Base64.NO_WRAP, so the stored value is expected as
                                    // one unbroken line.
                                    byte[] decode = Base64.decode(string2, 2);
                                    Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                                    KeyStore instance2 = KeyStore.getInstance("AndroidKeyStore");
                                    instance2.load((KeyStore.LoadStoreParameter) null);
                                    Key key = instance2.getKey("anytalk_push_session", (char[]) null);
                                    SecretKey secretKey = null;
                                    if (key instanceof SecretKey) {
                                        secretKey = (SecretKey) key;
                                    }
                                    // When no key exists under the alias, a new AES/GCM key is
                                    // created; purpose 3 combines the encrypt and decrypt
                                    // purposes.
                                    if (secretKey == null) {
                                        KeyGenerator instance3 = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                                        instance3.init(new KeyGenParameterSpec.Builder("anytalk_push_session", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).build());
                                        secretKey = instance3.generateKey();
                                    }
                                    // Mode 2 is decrypt mode with a 128-bit tag, and the IV is the
                                    // first 12 decoded bytes. For example, 40 decoded bytes give a
                                    // 12-byte IV and 28 remaining bytes whose last 16 are the tag,
                                    // leaving 12 bytes of token text.
                                    instance.init(2, secretKey, new GCMParameterSpec(128, decode, 0, 12));
                                    byte[] doFinal = instance.doFinal(decode, 12, decode.length - 12);
                                    token = new String(doFinal, TextEncoding.UTF_8);
                                } catch (Exception unused) {
                                }
                                // Any exception during decryption (a value shorter than the IV, a
                                // missing key, a tag mismatch) is swallowed, so it only shows up
                                // here as a null token.
                                if (token != null) {
                                    boolean z = sharedPreferences.getBoolean("locked", false);
                                    String string3 = sharedPreferences.getString("language", (String) null);
                                    // The language defaults to "ko" when none was stored; callApi
                                    // sends it as Accept-Language and translation checks compare
                                    // against it.
                                    if (string3 == null) {
                                        string3 = "ko";
                                    }
                                    session = new PushSession(string, token, string3, z);
                                }
                            }
                        }
                        if (session != null) {
                            // With no stored texts an empty map is used and every lookup falls
                            // back to built-in text. Stored text that is not valid JSON is
                            // rethrown unchecked out of the handler.
                            String string4 = getSharedPreferences("push_session", 0).getString("texts", (String) null);
                            Map texts;
                            if (string4 == null) {
                                texts = EmptyStore.INSTANCE;
                            } else {
                                JSONObject jSONObject;
                                try {
                                    jSONObject = new JSONObject(string4);
                                } catch (JSONException e) {
                                    throw sneakyThrow(e);
                                }
                                Iterator<String> keys = jSONObject.keys();
                                // Keys are copied in the object's iteration order, and optString
                                // turns non-string values into their string form.
                                KeyList keyList = CollectionUtils.toKeyList(keys);
                                texts = new LinkedHashMap();
                                for (Iterator it = keyList.iterator(); it.hasNext();) {
                                    Object put = it.next();
                                    texts.put(put, jSONObject.optString((String) put));
                                }
                            }
                            // The fallback text is used whenever the stored texts lack
                            // "new_message".
                            String str3 = (String) texts.get("new_message");
                            if (str3 == null) {
                                str3 = "새 메시지가 있습니다";
                            }
                            // A locked session never touches the network and only gets the generic
                            // notification, so no sender or body is fetched.
                            if (session.locked) {
                                NotificationHelper.showAppNotification(this, str, str3);
                            } else {
                                // A 401 from the server (UnauthorizedException) ends with no
                                // notification at all, while any other failure falls back to the
                                // generic notification.
                                try {
                                    showConversationNotification(session, str, longValue, texts);
                                } catch (UnauthorizedException unused2) {
                                } catch (Exception unused3) {
                                    NotificationHelper.showAppNotification(this, str, str3);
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
    public final void onNewToken(String str) {
        CompletionTask task = MainActivity.tokenTask;
        if (task != null) {
            task.complete(str);
        }
    }

    /**
     * Notifies only when the conversation's last_read_seq is below the pushed sequence j. For
     * example, last_read_seq 41 and j 42 requests after_seq=41&limit=1 and uses the first returned
     * message. An empty message list shows nothing.
     */
    public final void showConversationNotification(PushSession session, String str, long j, Map map) throws PackageManager.NameNotFoundException, IOException, JSONException, UnauthorizedException {
        JSONObject conversation = callApi(session, "/conversations/".concat(str), (JSONObject) null).getJSONObject("conversation");
        if (conversation.optLong("last_read_seq") < j) {
            JSONArray jSONArray = callApi(session, "/conversations/" + str + "/messages?after_seq=" + (j - 1) + "&limit=1", (JSONObject) null).getJSONArray("messages");
            if (jSONArray.length() != 0) {
                JSONObject jSONObject = jSONArray.getJSONObject(0);
                String optString = jSONObject.optString("sender_name");
                String optString2 = jSONObject.optString("body");
                String optString3 = jSONObject.optString("kind");
                if (optString3 != null) {
                    // Stickers and files replace the body with localized text, and a recalled
                    // message suppresses the notification. Text messages may be translated, and
                    // any other kind keeps its body as is.
                    switch (optString3) {
                        case "sticker": {
                            String str3 = (String) map.get("sent_sticker");
                            if (str3 == null) {
                                str3 = "이모티콘을 보냈습니다";
                            }
                            optString2 = str3;
                            break;
                        }
                        case "recalled":
                            return;
                        case "file": {
                            String str2 = (String) map.get("sent_file");
                            if (str2 == null) {
                                str2 = "파일을 보냈습니다";
                            }
                            optString2 = str2;
                            break;
                        }
                        case "text": {
                            String translated = jSONObject.optString("translation");
                            // An empty translation counts as absent, so the server is asked for
                            // one below.
                            if (translated.length() <= 0) {
                                translated = null;
                            }
                            if (translated == null) {
                                String optString4 = jSONObject.optString("lang");
                                // Ask the server for a translation when the message is in another language
                                if (optString4.length() != 0 && !optString4.equals("null") && !optString4.equals(session.language)) {
                                    try {
                                        long j2 = jSONObject.getLong("seq");
                                        // A non-null body makes callApi send a POST. The reply may
                                        // list several entries, so the one whose seq equals the
                                        // requested seq is picked, and a missing match keeps
                                        // translated null.
                                        JSONObject translationResponse = callApi(session, "/conversations/" + str + "/translations", new JSONObject().put("seqs", new JSONArray().put(j2)));
                                        JSONArray optJSONArray = translationResponse.optJSONArray("translations");
                                        if (optJSONArray != null) {
                                            IndexRange indices = Ranges.until(0, optJSONArray.length());
                                            ArrayList arrayList = new ArrayList(Iterables.sizeHint(indices));
                                            Iterator it = indices.iterator();
                                            while (((IndexIterator) it).hasNext) {
                                                arrayList.add(optJSONArray.getJSONObject(((IndexIterator) it).nextInt()));
                                            }
                                            JSONObject jSONObject2 = null;
                                            Iterator it2 = arrayList.iterator();
                                            while (true) {
                                                if (!it2.hasNext()) {
                                                    break;
                                                }
                                                Object next = it2.next();
                                                if (((JSONObject) next).optLong("seq") == j2) {
                                                    jSONObject2 = (JSONObject) next;
                                                    break;
                                                }
                                            }
                                            JSONObject jSONObject3 = jSONObject2;
                                            if (jSONObject3 != null) {
                                                translated = jSONObject3.optString("text");
                                            }
                                        }
                                    } catch (UnauthorizedException unused) {
                                        throw new UnauthorizedException();
                                    } catch (Exception unused2) {
                                        translated = null;
                                    }
                                }
                            }
                            if (translated != null) {
                                optString2 = translated;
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
                String title = group ? conversation.optString("title") : optString;
                String text = group ? optString + ": " + optString2 : optString2;
                // The sound defaults to "default", and the message's own seq is passed, falling
                // back to the pushed j when absent.
                NotificationHelper.showMessageNotification(this, str, title, text, conversation.optString("notification_sound", "default"), optString, optString2, group, jSONObject.optLong("seq", j));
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
    public final JSONObject callApi(PushSession session, String str, JSONObject jSONObject) throws PackageManager.NameNotFoundException, IOException, JSONException, UnauthorizedException {
        URLConnection openConnection = new URL(session.apiBase + "/api/v1" + str).openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
        try {
            httpURLConnection.setConnectTimeout(4000);
            httpURLConnection.setReadTimeout(4000);
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + session.token);
            httpURLConnection.setRequestProperty("Accept-Language", session.language);
            // Looking up the app's own version name can throw NameNotFoundException, which is why
            // the method declares it.
            httpURLConnection.setRequestProperty("X-AnyTalk-Client", "android/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            if (jSONObject != null) {
                // POSTs override the 4000 ms read timeout set above with 9000 ms, for the slower
                // translation replies.
                httpURLConnection.setReadTimeout(9000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    String jSONObject2 = jSONObject.toString();
                    byte[] bytes = jSONObject2.getBytes(TextEncoding.UTF_8);
                    outputStream.write(bytes);
                } catch (Throwable th) {
                    // On a write failure the stream goes to Closeables.closeFinally together with
                    // the error before it is rethrown; on success it is closed directly below.
                    Closeables.closeFinally(outputStream, th);
                    throw th;
                }
                outputStream.close();
            }
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, TextEncoding.UTF_8), 8192);
                String stringWriter2;
                try {
                    StringWriter stringWriter = new StringWriter();
                    char[] cArr = new char[8192];
                    int read = bufferedReader.read(cArr);
                    // Reads 8192-char chunks until read returns -1, so a reply of any length is
                    // collected in full before parsing.
                    while (read >= 0) {
                        stringWriter.write(cArr, 0, read);
                        read = bufferedReader.read(cArr);
                    }
                    stringWriter2 = stringWriter.toString();
                } catch (Throwable th2) {
                    Closeables.closeFinally(bufferedReader, th2);
                    throw th2;
                }
                bufferedReader.close();
                JSONObject jSONObject3 = new JSONObject(stringWriter2);
                httpURLConnection.disconnect();
                return jSONObject3;
            } else if (responseCode != 401) {
                throw new IllegalStateException("answered " + httpURLConnection.getResponseCode());
            } else {
                throw new UnauthorizedException();
            }
        } catch (Throwable th3) {
            // The connection is released on every failure, including the 401 and status exceptions
            // thrown above, before the error is rethrown.
            httpURLConnection.disconnect();
            throw th3;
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
