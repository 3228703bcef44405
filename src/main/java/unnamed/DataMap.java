/*
 * The data of a push message, key to value.
 */
package unnamed;

import java.util.HashMap;

public final class DataMap extends HashMap<String, String> {
}
