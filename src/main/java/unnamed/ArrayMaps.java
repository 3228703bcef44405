/*
 * Builds an insertion-ordered map from key/value pairs.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ArrayMaps {
    public static Map of(SoundOption[] pairs) {
        LinkedHashMap map = new LinkedHashMap(pairs.length);
        for (SoundOption pair : pairs) {
            // A repeated first value keeps its original position in the order but ends up mapped
            // to the later pair's second.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
