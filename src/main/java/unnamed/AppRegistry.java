/*
 * The registered Firebase apps, name to app. The default app is registered at process start by
 * initializeApp when the app's Firebase settings (google_app_id) are in its resources; without
 * them nothing is registered.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class AppRegistry {
    public static final String DEFAULT_NAME = "[DEFAULT]";
    public static final Object LOCK = new Object();
    public static final Map<String, AppRegistry> INSTANCES = new HashMap<>();

    public final Context context;
    public final String name;
    public final String applicationId;

    public AppRegistry(Context context, String name, String applicationId) {
        this.context = context;
        this.name = name;
        this.applicationId = applicationId;
    }

    /**
     * Registers the default app from the resources; answers null when the settings are absent.
     */
    public static AppRegistry initializeApp(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        synchronized (LOCK) {
            AppRegistry app = INSTANCES.get(DEFAULT_NAME);
            if (app == null) {
                app = new AppRegistry(context.getApplicationContext(), DEFAULT_NAME, context.getString(id));
                INSTANCES.put(DEFAULT_NAME, app);
            }
            return app;
        }
    }

    public static AppRegistry getDefault() {
        synchronized (LOCK) {
            AppRegistry app = INSTANCES.get(DEFAULT_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            return app;
        }
    }
}
