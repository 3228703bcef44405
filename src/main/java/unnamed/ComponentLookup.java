/*
 * Gives the component registered for a type.
 */
package unnamed;

public interface ComponentLookup {
    Object get(Class type);
}
