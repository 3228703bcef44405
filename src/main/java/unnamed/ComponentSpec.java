/*
 * A registered component: the factory that makes it.
 */
package unnamed;

public final class ComponentSpec {
    public final ComponentCreator factory;

    public ComponentSpec(ComponentCreator factory) {
        this.factory = factory;
    }
}
