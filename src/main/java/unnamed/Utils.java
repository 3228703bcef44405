/*
 * Small shared helpers: null-safe equality and the messaging library's own preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class Utils {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * The preferences file the messaging library keeps its own flags in.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
