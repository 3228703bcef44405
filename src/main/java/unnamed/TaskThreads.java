/*
 * The executors task listeners run on. DEFAULT is the main thread, where UI replies belong.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class TaskThreads {
    public static final TaskExecutor DEFAULT = new TaskExecutor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            this.handler.post(command);
        }
    };
}
