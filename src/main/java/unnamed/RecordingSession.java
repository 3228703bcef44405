/*
 * One recording: an AudioRecord on the microphone in 16-bit PCM at the format's rate and channel
 * count, the effects the config asks for that the device has, and the level of the latest buffer.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

public final class RecordingSession {
    public final AudioRecord audioRecord;
    public final AudioEffects effects;

    /**
     * dBFS of the latest buffer read, written by the capture thread; -160 means silence.
     */
    public volatile double levelDb = -160.0;

    public RecordingSession(CaptureConfig config, MediaFormat format) {
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // Room for two reads, so the platform can fill one buffer while the other is taken.
        int size = Math.max(minSize, 2 * format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, size);
        int sessionId = audioRecord.getAudioSessionId();
        this.effects = new AudioEffects(
                config.echoCanceler && AcousticEchoCanceler.isAvailable() ? enable(AcousticEchoCanceler.create(sessionId)) : null,
                config.noiseSuppressor && NoiseSuppressor.isAvailable() ? enable(NoiseSuppressor.create(sessionId)) : null,
                config.gainControl && AutomaticGainControl.isAvailable() ? enable(AutomaticGainControl.create(sessionId)) : null);
    }

    // create gives null when the effect cannot be made, and a made effect starts disabled.
    private static AudioEffect enable(AudioEffect effect) {
        if (effect != null) {
            effect.setEnabled(true);
        }
        return effect;
    }
}
