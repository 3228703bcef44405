/*
 * What to record: the WAV file to write (null records without a file), the sample rate, the
 * channel count, and which of the platform's echo canceler, noise suppressor and automatic gain
 * control to apply when the device has them.
 */
package unnamed;

public final class CaptureConfig {
    public final String outputPath;
    public final int sampleRate;
    public final int channels;
    public final boolean echoCanceler;
    public final boolean noiseSuppressor;
    public final boolean gainControl;

    public CaptureConfig(String outputPath, int sampleRate, int channels, boolean echoCanceler,
            boolean noiseSuppressor, boolean gainControl) {
        this.outputPath = outputPath;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.echoCanceler = echoCanceler;
        this.noiseSuppressor = noiseSuppressor;
        this.gainControl = gainControl;
    }

    public CaptureConfig snapshot() {
        return new CaptureConfig(outputPath, sampleRate, channels, echoCanceler, noiseSuppressor, gainControl);
    }
}
