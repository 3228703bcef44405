/*
 * Where an event goes: the backend name, its priority and optional extra bytes. Built through
 * EventContextBuilder.
 */
package unnamed;

public final class EventContext {
    public final String backendName;
    public final EventPriority priority;
    public final byte[] extras;

    public EventContext(String backendName, EventPriority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    public static EventContextBuilder builder() {
        return new EventContextBuilder();
    }
}
