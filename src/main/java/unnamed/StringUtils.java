/*
 * String joining as the merged code calls it.
 */
package unnamed;

public final class StringUtils {
    public static String concat(String first, String second) {
        return String.valueOf(first).concat(String.valueOf(second));
    }
}
