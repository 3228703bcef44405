/*
 * The owner a ConfigHolder names; the merged code reads nothing of it.
 */
package unnamed;

public final class Owner {
}
