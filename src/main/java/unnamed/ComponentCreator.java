/*
 * Makes a component from the others it looks up.
 */
package unnamed;

public interface ComponentCreator {
    Object create(ComponentLookup lookup);
}
