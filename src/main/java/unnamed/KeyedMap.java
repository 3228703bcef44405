/*
 * The requests in flight, keyed by request.
 */
package unnamed;

import java.util.HashMap;

public final class KeyedMap extends HashMap {
}
