/*
 * A task completed once with a result or an exception. Listeners added before or after
 * completion are each called once: flushIfComplete hands every waiting listener the task when it
 * is complete, and does nothing otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class TaskImpl {
    public final List<CompletionCallback> listeners = new ArrayList<>();
    public boolean complete;
    public Object result;
    public Exception exception;

    public synchronized boolean isSuccessful() {
        return this.complete && this.exception == null;
    }

    public synchronized Exception getException() {
        return this.exception;
    }

    /**
     * The result of a successful task; a failed one throws its exception, an unfinished one
     * IllegalStateException.
     */
    public synchronized Object getResult() {
        if (!this.complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (this.exception != null) {
            throw new IllegalStateException(this.exception);
        }
        return this.result;
    }

    public void setResult(Object result) {
        synchronized (this) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
        }
        flushIfComplete();
    }

    public void setException(Exception exception) {
        synchronized (this) {
            if (this.complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.exception = exception;
        }
        flushIfComplete();
    }

    public void flushIfComplete() {
        ArrayList<CompletionCallback> ready;
        synchronized (this) {
            if (!this.complete) {
                return;
            }
            ready = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (CompletionCallback callback : ready) {
            callback.call(this);
        }
    }

    /**
     * A task completed with what the continuation gives on executor once this one completes; a
     * TaskImpl it gives is waited for and its outcome passed on, and an exception it throws
     * fails the new task.
     */
    public TaskImpl continueWith(Executor executor, TaskContinuation continuation) {
        TaskImpl next = new TaskImpl();
        synchronized (this) {
            this.listeners.add(new CompletionCallback(executor::execute, done -> {
                Object outcome;
                try {
                    outcome = continuation.then(done);
                } catch (Exception e) {
                    next.setException(e);
                    return;
                }
                if (outcome instanceof TaskImpl) {
                    TaskImpl inner = (TaskImpl) outcome;
                    synchronized (inner) {
                        inner.listeners.add(new CompletionCallback(Runnable::run, innerDone -> {
                            if (innerDone.isSuccessful()) {
                                next.setResult(innerDone.result);
                            } else {
                                next.setException(innerDone.exception);
                            }
                        }));
                    }
                    inner.flushIfComplete();
                } else {
                    next.setResult(outcome);
                }
            }));
        }
        flushIfComplete();
        return next;
    }
}
