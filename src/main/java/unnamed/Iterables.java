/*
 * Iterable helpers.
 */
package unnamed;

import java.util.Collection;

public final class Iterables {
    /**
     * The size to allocate for a copy: exact for collections and ranges, 10 otherwise.
     */
    public static int sizeHint(Iterable iterable) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        if (iterable instanceof IndexRange) {
            IndexRange range = (IndexRange) iterable;
            return Math.max(0, range.end - range.start);
        }
        return 10;
    }
}
