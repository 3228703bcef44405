/*
 * An immutable pair. NotificationHelper keys its sound table with it (label and raw resource id),
 * and AudioInitializer returns the recording handler together with the media format in it.
 */
package unnamed;

public final class SoundOption {
    public final Object first;
    public final Object second;

    public SoundOption(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
