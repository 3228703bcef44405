/*
 * Records audio through a session that wraps an AudioRecord and up to three audio effects, with a
 * daemon capture thread driven by commands on commandQueue. start validates the config, sets up a
 * handler and a media format, starts recording and the handler, then launches the thread. pause,
 * resume and stop put commands on the queue while that thread is alive. stop with no thread
 * releases everything directly. releaseRecorder clears the shared fields before freeing resources
 * and reports any error through the handler when one exists.
 */
package unnamed;

import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioCapture implements Recorder {
    
    /**
     * Null before start succeeds and again after stop, which makes later pause and resume calls
     * return false.
     */
    public Thread captureThread;
    
    public RecordingHandler handler;
    
    /**
     * Volatile because getLevelDb reads it from callers' threads while start and releaseRecorder
     * replace it.
     */
    public volatile RecordingSession recorder;

    public final CaptureOptions options;

    public final CaptureConfig captureConfig;

    public final LinkedBlockingQueue commandQueue;
    
    public AudioCapture(CaptureConfig captureConfig, CaptureOptions captureOptions) {
        this.captureConfig = captureConfig.snapshot();
        this.options = captureOptions;
        this.commandQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public final boolean resume() {
        Thread thread = this.captureThread;
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        try {
            // The queue is unbounded, so put does not wait for space; an interrupt is rethrown
            // unchecked.
            this.commandQueue.put(ResumeCommand.INSTANCE);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        return true;
    }
    
    @Override
    public final boolean pause() {
        Thread thread = this.captureThread;
        if (thread == null || !thread.isAlive()) {
            return false;
        }
        try {
            this.commandQueue.put(PauseCommand.INSTANCE);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
        return true;
    }

    @Override
    public final double getLevelDb() {
        double result;
        RecordingSession recorder = this.recorder;
        if (recorder == null) {
            result = -160.0;
        } else {
            result = recorder.levelDb;
        }

        return result;
    }

    @Override
    public final void stop(boolean deleteFile, RecordingListener listener) {
        Thread thread = this.captureThread;
        this.captureThread = null;
        if (thread == null) {
            this.releaseRecorder(new StopTask(this, deleteFile, listener));
        } else {
            try {
                this.commandQueue.put(new StopCommand(deleteFile, listener));
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * When deleteFile is true, the output file at outputPath is deleted before the listener is
     * told. A SecurityException during deletion is ignored, and the listener is still called with
     * error.
     */
    public final void handleStopError(boolean deleteFile, Throwable error, RecordingListener listener) {
        if (deleteFile) {
            String path = this.captureConfig.outputPath;
            if (path != null) {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        listener.onComplete(error);
    }

    /**
     * Nulls both fields first, so getLevelDb falls back to -160 and a repeated call releases
     * nothing twice.
     */
    public final void releaseRecorder(StopCallback stopCallback) {
        RecordingSession recorder = this.recorder;
        RecordingHandler recordingHandler = this.handler;
        this.recorder = null;
        this.handler = null;
        ExceptionHolder exceptionHolder = new ExceptionHolder();
        if (recorder != null) {
            // The first failing step is stored and the steps after it are skipped. For example, if
            // effectOne.release() throws, neither effectTwo nor the AudioRecord is released here.
            try {
                AudioRecord audioRecord = recorder.audioRecord;
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }

                AudioEffects audioEffects = recorder.effects;
                AudioEffect effectOne = audioEffects.effectOne;
                if (effectOne != null) {
                    effectOne.release();
                }
                AudioEffect effectTwo = audioEffects.effectTwo;
                if (effectTwo != null) {
                    effectTwo.release();
                }
                AudioEffect effectThree = audioEffects.effectThree;
                if (effectThree != null) {
                    effectThree.release();
                }

                audioRecord.release();
            }
            catch (Exception e) {
                exceptionHolder.error = e;
            }
        }

        // Without a handler the callback runs on the calling thread; otherwise the result is
        // posted to the handler.
        if (recordingHandler == null) {
            stopCallback.onComplete(exceptionHolder.error);
        } else {
            recordingHandler.post(new CompletionTask(1, stopCallback, exceptionHolder));
        }
    }
    
    @Override
    public final CaptureConfig start() throws IOException, IllegalAccessException {
        try {
            AudioInitializer.validate(captureConfig);
            SoundOption soundOption = AudioInitializer.initialize(captureConfig, this);
            RecordingHandler recordingHandler = (RecordingHandler) soundOption.first;
            MediaFormat format = (MediaFormat) soundOption.second;
            this.handler = recordingHandler;
            RecordingSession session = new RecordingSession(captureConfig, format);
            this.recorder = session;
            session.audioRecord.startRecording();
            recordingHandler.start();
        } catch (Exception e) {
            releaseRecorder(new IndexedCallback(2));
            throw e;
        }
        String path = captureConfig.outputPath;
        // The thread name ends with the output path, or "stream" when there is no file.
        Thread thread = new Thread(new IndexedRunnable(13, this), "record-capture-".concat(path == null ? "stream" : path));
        // Being a daemon, the capture thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
        this.captureThread = thread;
        return this.captureConfig;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
