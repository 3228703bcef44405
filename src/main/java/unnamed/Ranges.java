/*
 * Integer ranges.
 */
package unnamed;

public final class Ranges {
    /**
     * Hands start and end to a new IndexRange unchanged.
     */
    public static IndexRange until(int start, int end) {
        return new IndexRange(start, end);
    }
}
