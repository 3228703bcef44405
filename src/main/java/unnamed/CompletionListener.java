/*
 * Told when a task completes.
 */
package unnamed;

public interface CompletionListener {
    void dispatch(TaskImpl task);
}
