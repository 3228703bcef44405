/*
 * Builder for EventData that keeps the payload and collects metadata pairs; a later pair with the
 * same name replaces the earlier one.
 */
package unnamed;

import java.util.Map;

public final class EventDataBuilder {
    private final byte[] payload;
    private final Map<String, String> metadata;

    public EventDataBuilder(byte[] payload, Map<String, String> metadata) {
        this.payload = payload;
        this.metadata = metadata;
    }

    public EventDataBuilder addMetadata(String name, String value) {
        metadata.put(name, value);
        return this;
    }

    public EventData build() {
        return new EventData(payload, metadata);
    }
}
