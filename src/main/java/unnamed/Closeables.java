/*
 * Closing after a failure without hiding it.
 */
package unnamed;

import java.io.Closeable;

public final class Closeables {
    /**
     * Closes the stream; a failure to close is added to cause as suppressed, so cause stays the
     * error that is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
