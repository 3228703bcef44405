/*
 * Told once when a recording has been stopped and released, with the error that occurred or null.
 */
package unnamed;

public interface RecordingListener {
    void onComplete(Throwable error);
}
