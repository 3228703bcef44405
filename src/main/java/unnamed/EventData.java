/*
 * An event's payload bytes with its metadata as name to value pairs. Events loaded from the
 * events table start with an empty map; toBuilder gives a copy to add metadata to.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventData {
    public final byte[] payload;
    public final Map<String, String> metadata;

    public EventData(byte[] payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public EventDataBuilder toBuilder() {
        return new EventDataBuilder(payload, new HashMap<>(metadata));
    }
}
