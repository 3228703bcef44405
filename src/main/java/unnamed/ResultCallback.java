/*
 * Told once with the result of a background step.
 */
package unnamed;

public interface ResultCallback {
    void onResult(Object result);
}
