/*
 * A library's name and the value reported for it.
 */
package unnamed;

public final class LibraryInfo {
    public final String name;
    public final String value;

    public LibraryInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
