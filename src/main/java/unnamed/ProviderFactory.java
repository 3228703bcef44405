/*
 * The one service provider ServiceRegistry lists.
 */
package unnamed;

public final class ProviderFactory {
}
