/*
 * Mutable holder that lets a callback see an error caught earlier.
 */
package unnamed;

import java.io.Serializable;

public final class ExceptionHolder implements Serializable {

    /**
     * Stays null when no error occurred.
     */
    public Object error;

    @Override
    public final String toString() {
        return String.valueOf(this.error);
    }

}
