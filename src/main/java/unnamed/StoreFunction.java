/*
 * Function run against the event store; PushMethodHandler implements it to load a batch of events
 * from the SQLiteDatabase it is given.
 */
package unnamed;

public interface StoreFunction {
    Object apply(Object input);
}
