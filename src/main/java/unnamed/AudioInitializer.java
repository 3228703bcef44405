/*
 * Checks a capture config and prepares what AudioCapture.start needs: the handler that writes the
 * file and a raw 16-bit PCM media format for the session, returned together in a SoundOption.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.MediaFormat;

public final class AudioInitializer {

    private AudioInitializer() {
    }

    /**
     * Throws IllegalArgumentException unless the sample rate is positive and there are one or two
     * channels.
     */
    public static void validate(CaptureConfig config) {
        if (config.sampleRate <= 0) {
            throw new IllegalArgumentException("sample rate must be positive: " + config.sampleRate);
        }
        if (config.channels != 1 && config.channels != 2) {
            throw new IllegalArgumentException("channels must be 1 or 2: " + config.channels);
        }
    }

    /**
     * The format's max input size is one read buffer as capture's options set it.
     */
    public static SoundOption initialize(CaptureConfig config, AudioCapture capture) {
        RecordingHandler handler = new RecordingHandler(config.outputPath, config.sampleRate, config.channels);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", config.sampleRate, config.channels);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, capture.options.bufferBytes(config));
        return new SoundOption(handler, format);
    }
}
