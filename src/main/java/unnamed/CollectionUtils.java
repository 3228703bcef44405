/*
 * Conversions between iterators, iterables and lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {
    /**
     * A one-shot Iterable over the iterator: it can be walked once.
     */
    public static Iterable fromIterator(Iterator iterator) {
        return () -> iterator;
    }

    public static List toList(Iterable iterable) {
        ArrayList list = new ArrayList();
        for (Object item : iterable) {
            list.add(item);
        }
        return list;
    }

    public static KeyList toKeyList(Iterator iterator) {
        KeyList keys = new KeyList();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys;
    }
}
