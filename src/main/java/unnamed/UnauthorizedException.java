/*
 * The API server answered 401: the session's token is no longer accepted.
 */
package unnamed;

public final class UnauthorizedException extends Exception {
}
