/*
 * The shared empty map used wherever no texts are stored.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;

public final class EmptyStore {
    public static final Map INSTANCE = Collections.EMPTY_MAP;
}
