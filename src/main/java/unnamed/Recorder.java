/*
 * What an audio recorder offers its callers: start with the config it records with, pause, resume,
 * the current input level, and stop with a listener told once the recording is released.
 */
package unnamed;

import java.io.IOException;

public interface Recorder {

    /**
     * Continues a paused recording; false when nothing is recording.
     */
    boolean resume();

    /**
     * Pauses the recording; false when nothing is recording.
     */
    boolean pause();

    /**
     * The level of the latest captured buffer in dBFS, -160 when silent, paused or stopped.
     */
    double getLevelDb();

    /**
     * Ends the recording; when deleteFile is true the output file is removed before the listener
     * is called.
     */
    void stop(boolean deleteFile, RecordingListener listener);

    /**
     * Starts recording and returns the config in use.
     */
    CaptureConfig start() throws IOException, IllegalAccessException;
}
