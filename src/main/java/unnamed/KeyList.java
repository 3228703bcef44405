/*
 * The keys of a JSON object, copied in their iteration order.
 */
package unnamed;

import java.util.ArrayList;

public final class KeyList extends ArrayList {
}
