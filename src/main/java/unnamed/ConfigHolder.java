/*
 * Immutable holder that keeps settings, an entries list, an owner and a label exactly as passed to
 * the constructor; the list is stored by reference, not copied, and DEFAULT_VALUE is always zero.
 */
package unnamed;

import java.util.List;

public final class ConfigHolder {
    public final Settings settings;
    public final List entries;
    public final Owner owner;
    public final String label;

    public static final int DEFAULT_VALUE = 0;

    public ConfigHolder(Settings settings, List entries, Owner owner, String label) {
        this.settings = settings;
        this.entries = entries;
        this.owner = owner;
        this.label = label;
    }

}
