/*
 * A style of the compat replacement that the app recognises in posted extras but never reuses.
 */
package unnamed;

public final class CallStyle extends Style {
}
