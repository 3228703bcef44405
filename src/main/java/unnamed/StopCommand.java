/*
 * Tells the capture thread to end the recording, whether to delete the file, and whom to tell.
 */
package unnamed;

public final class StopCommand {
    public final boolean deleteFile;
    public final RecordingListener listener;

    public StopCommand(boolean deleteFile, RecordingListener listener) {
        this.deleteFile = deleteFile;
        this.listener = listener;
    }
}
