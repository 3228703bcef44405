/*
 * A listener added to a task, called on its executor once the task completes.
 */
package unnamed;

public final class CompletionCallback {
    public final TaskExecutor executor;
    public final CompletionListener listener;

    public CompletionCallback(TaskExecutor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void call(TaskImpl task) {
        this.executor.execute(() -> this.listener.dispatch(task));
    }
}
