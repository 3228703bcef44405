/*
 * Lets Google Play services post notifications on this app's behalf, or stops it.
 */
package unnamed;

import android.app.NotificationManager;

public final class NotificationDelegates {
    public static void enable(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void disable(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
