/*
 * An executor that task listeners are called on.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
