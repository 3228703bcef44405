/*
 * An event read back from the store: its row id in the events table, its context and its data.
 */
package unnamed;

public final class StoredEvent {
    public final long id;
    public final EventContext context;
    public final EventData data;

    public StoredEvent(long id, EventContext context, EventData data) {
        this.id = id;
        this.context = context;
        this.data = data;
    }
}
