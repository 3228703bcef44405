/*
 * Helper that reports a missing required value.
 */
package unnamed;

public final class NullChecks {
    private NullChecks() {
    }

    /**
     * Always throws a NullPointerException carrying the message.
     */
    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
