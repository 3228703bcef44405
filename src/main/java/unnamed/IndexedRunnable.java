/*
 * Runnable switched on kind. Kind 13 is the capture loop of the AudioCapture in target: it reads
 * buffers from the session's AudioRecord, keeps the session's level, hands the bytes to the
 * handler, and checks the command queue between reads. A pause stops the AudioRecord and waits for
 * the next command; a stop closes the file on the handler and releases the recorder.
 */
package unnamed;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 13) {
            try {
                capture((AudioCapture) target);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void capture(AudioCapture capture) throws InterruptedException {
        RecordingSession session = capture.recorder;
        RecordingHandler handler = capture.handler;
        byte[] buffer = new byte[capture.options.bufferBytes(capture.captureConfig)];
        boolean paused = false;
        while (true) {
            Object command = paused ? capture.commandQueue.take() : capture.commandQueue.poll();
            if (command instanceof StopCommand stop) {
                // Posted before the release, so the file is complete before the listener runs.
                handler.finish();
                capture.releaseRecorder(new StopTask(capture, stop.deleteFile, stop.listener));
                return;
            }
            if (command == PauseCommand.INSTANCE && !paused) {
                session.audioRecord.stop();
                session.levelDb = -160.0;
                paused = true;
            } else if (command == ResumeCommand.INSTANCE && paused) {
                session.audioRecord.startRecording();
                paused = false;
            }
            if (!paused) {
                int read = session.audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    session.levelDb = levelDb(buffer, read);
                    handler.write(buffer, read);
                }
            }
        }
    }

    /**
     * dBFS of little-endian 16-bit samples: 20 * log10(rms / 32768), -160 when silent.
     */
    static double levelDb(byte[] data, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return -160.0;
        }
        double sum = 0;
        for (int i = 0; i < samples * 2; i += 2) {
            int sample = (short) ((data[i + 1] << 8) | (data[i] & 0xff));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        return rms == 0 ? -160.0 : Math.max(-160.0, 20 * Math.log10(rms / 32768));
    }
}
