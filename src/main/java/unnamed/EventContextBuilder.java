/*
 * Mutable builder for EventContext; the backend name goes through its setter while priority and
 * extras are set as fields.
 */
package unnamed;

public final class EventContextBuilder {
    private String backendName;
    public EventPriority priority;
    public byte[] extras;

    public EventContextBuilder setBackendName(String backendName) {
        this.backendName = backendName;
        return this;
    }

    public EventContext build() {
        return new EventContext(backendName, priority, extras);
    }
}
