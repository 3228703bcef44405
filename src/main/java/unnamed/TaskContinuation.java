/*
 * Runs after a task completes and gives the next task's result: a value, or a TaskImpl whose
 * outcome is passed on.
 */
package unnamed;

public interface TaskContinuation {
    Object then(TaskImpl task);
}
