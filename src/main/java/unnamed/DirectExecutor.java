/*
 * Runs each command at once on the calling thread.
 */
package unnamed;

public final class DirectExecutor implements TaskExecutor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
