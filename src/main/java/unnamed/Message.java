/*
 * One message of a MessagingStyle; its extras travel with it through the posted notification.
 */
package unnamed;

import android.os.Bundle;

public final class Message {
    public final CharSequence text;
    public final long timestamp;
    public final CompatPerson person;
    public final Bundle extras = new Bundle();

    public Message(CharSequence text, long timestamp, CompatPerson person) {
        this.text = text;
        this.timestamp = timestamp;
        this.person = person;
    }
}
