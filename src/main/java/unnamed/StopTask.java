/*
 * What runs once a stopped recording is released: it hands the release error, the delete flag and
 * the listener to the capture's handleStopError.
 */
package unnamed;

public final class StopTask implements StopCallback {
    public final AudioCapture capture;
    public final boolean deleteFile;
    public final RecordingListener listener;

    public StopTask(AudioCapture capture, boolean deleteFile, RecordingListener listener) {
        this.capture = capture;
        this.deleteFile = deleteFile;
        this.listener = listener;
    }

    @Override
    public void onComplete(Object error) {
        capture.handleStopError(deleteFile, (Throwable) error, listener);
    }
}
