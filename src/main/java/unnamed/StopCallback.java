/*
 * Called once the recorder's resources are released, with the first error caught while releasing
 * them or null.
 */
package unnamed;

public interface StopCallback {
    void onComplete(Object error);
}
