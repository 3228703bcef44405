/*
 * Runnable switched on kind. Kind 11 fetches the push token from the messaging instance in target
 * and completes the TaskSource in payload with it, or with the failure.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class RunnableLambda implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public RunnableLambda(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        TaskSource source = (TaskSource) this.payload;
        try {
            source.task.setResult(((FirebaseMessaging) this.target).blockingGetToken());
        } catch (Exception e) {
            source.task.setException(e);
        }
    }
}
