/*
 * How the recorder reads: the length in milliseconds of each buffer taken from the microphone,
 * which is also how often the level and the file are updated.
 */
package unnamed;

public final class CaptureOptions {
    public final int bufferMs;

    public CaptureOptions(int bufferMs) {
        this.bufferMs = bufferMs;
    }

    /**
     * The size in bytes of one buffer of 16-bit samples for config.
     */
    public int bufferBytes(CaptureConfig config) {
        return config.sampleRate * config.channels * 2 * bufferMs / 1000;
    }
}
