/*
 * Task continuation that binds to a service only when the preceding task's Integer result is 402,
 * passing its context, intent and notification flag to ServiceRequests.bindToService.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public final class IntentLaunchTask implements TaskContinuation {
    public final Context context;
    public final Intent intent;

    public final boolean fromNotification;

    public IntentLaunchTask(Context context, Intent intent, boolean fromNotification) {
        this.context = context;
        this.intent = intent;
        this.fromNotification = fromNotification;
    }

    @Override
    public final Object then(TaskImpl task) {
        // Only a 402 result hands the intent over to the bound service
        if (((Integer) task.getResult()).intValue() != 402) {
            // Any other result passes the same task through unchanged.
            return task;
        }
        return ServiceRequests.bindToService(this.context, this.intent, this.fromNotification).continueWith(new DirectExecutor(), new MultiLambda(11));
    }
}
