/*
 * The producer's side of a task: whoever holds it completes task.
 */
package unnamed;

public final class TaskSource {
    public final TaskImpl task = new TaskImpl();
}
