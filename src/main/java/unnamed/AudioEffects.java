/*
 * The effects attached to a recording session: echo canceler, noise suppressor and automatic gain
 * control, each null when not asked for or not available.
 */
package unnamed;

import android.media.audiofx.AudioEffect;

public final class AudioEffects {
    public final AudioEffect effectOne;
    public final AudioEffect effectTwo;
    public final AudioEffect effectThree;

    public AudioEffects(AudioEffect effectOne, AudioEffect effectTwo, AudioEffect effectThree) {
        this.effectOne = effectOne;
        this.effectTwo = effectTwo;
        this.effectThree = effectThree;
    }
}
