/*
 * Runnable that records that proxy-notification setup ran, then sets or clears the
 * NotificationManager's notification delegate. It turns delegation on when enableDelegate is true.
 * Otherwise it turns it off, but only if the current delegate is "com.google.android.gms". The
 * callback always receives null when run ends, including after the early uid check failure.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

public final class ProxyNotificationSetup implements Runnable {

    public final Context context;
    public final boolean enableDelegate;

    public final ResultCallback callback;

    public ProxyNotificationSetup(Context context, boolean enableDelegate, ResultCallback callback) {
        this.context = context;
        this.enableDelegate = enableDelegate;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        ResultCallback callback = this.callback;
        try {
            // Does nothing but log when the calling Binder uid differs from this app's uid. The
            // finally block still reports completion.
            if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                return;
            }

            // The initialized flag is written before the delegate is changed, so it is stored even
            // if that change throws.
            Utils.preferences(context).edit().putBoolean("proxy_notification_initialized", true).apply();
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            if (this.enableDelegate) {
                NotificationDelegates.enable(notificationManager);
            } else {
                String notificationDelegate = notificationManager.getNotificationDelegate();
                // A delegate set to any other package is left untouched.
                if ("com.google.android.gms".equals(notificationDelegate)) {
                    NotificationDelegates.disable(notificationManager);
                }
            }
        } finally {
            // Runs on every path, so callers are always notified exactly once, with null.
            callback.onResult(null);
        }
    }
}
