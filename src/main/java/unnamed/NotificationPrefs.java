/*
 * The "push_session" preferences that setSession writes and the notification code reads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationPrefs {
    public final SharedPreferences preferences;

    public NotificationPrefs(Context context, int mode) {
        this.preferences = context.getSharedPreferences("push_session", mode);
    }

    /**
     * The stored "texts" JSON object as a map of strings, empty when none is stored.
     */
    public Map getTexts() throws JSONException {
        String texts = this.preferences.getString("texts", null);
        LinkedHashMap map = new LinkedHashMap();
        if (texts != null) {
            JSONObject object = new JSONObject(texts);
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }
}
