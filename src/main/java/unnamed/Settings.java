/*
 * The settings a ConfigHolder carries; the merged code reads none of them.
 */
package unnamed;

public final class Settings {
}
