/*
 * Settings of an EventStore; maxBatchSize caps how many events one batch may hold.
 */
package unnamed;

public final class StoreConfig {
    public final int maxBatchSize;

    public StoreConfig(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }
}
