/*
 * Holds the two stores an upload works with: eventStore keeps the events waiting to be sent and
 * metricsStore keeps the dropped counts. Both may be the same store.
 */
package unnamed;

public final class EventUploader {
    public final EventStore eventStore;
    public final EventStore metricsStore;

    public EventUploader(EventStore eventStore, EventStore metricsStore) {
        this.eventStore = eventStore;
        this.metricsStore = metricsStore;
    }
}
