/*
 * A text style of the compat replacement that the app recognises but never reuses: kind 0 is
 * big text, 1 is inbox.
 */
package unnamed;

public final class TextStyle extends Style {
    public final int kind;

    public TextStyle(int kind) {
        this.kind = kind;
    }
}
