/*
 * Priority of a stored event. The declaration order is the order in which a batch is topped up
 * from the other priorities, and the ordinal is what the events table stores.
 */
package unnamed;

public enum EventPriority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
