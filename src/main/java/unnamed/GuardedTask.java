/*
 * Task with no argument that returns a result; PushMethodHandler implements it to delete uploaded
 * events or record dropped counts.
 */
package unnamed;

public interface GuardedTask {
    Object execute();
}
