/*
 * Why events were dropped; the ordinal is what the dropped-counts table stores. The misspelled
 * INVALID_PAYLOD is kept because callers use that name.
 */
package unnamed;

public enum DropReason {
    UNKNOWN,
    INVALID_PAYLOD
}
