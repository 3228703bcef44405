/*
 * Requests to the messaging service. pending holds those in flight by key until they complete.
 * bindToService delivers an intent by binding to the service that handles it, for when starting
 * it was refused (402): the task completes with the service's component once it is connected, or
 * fails when no service can be bound.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Map;

public final class ServiceRequests {
    public final Map pending = new KeyedMap();

    public static TaskImpl bindToService(Context context, Intent intent, boolean fromNotification) {
        TaskImpl task = new TaskImpl();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                context.unbindService(this);
                task.setResult(intent.getComponent());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            task.setException(new IllegalStateException("no service to bind for " + intent));
        }
        return task;
    }
}
