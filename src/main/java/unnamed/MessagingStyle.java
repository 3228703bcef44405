/*
 * The conversation style: its user, messages, title and group flag become a platform
 * MessagingStyle, and restoreFromExtras reads them back from a posted notification, each message
 * with its extras, so a later message continues the same conversation.
 */
package unnamed;

import android.app.Notification;
import android.app.Person;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public final class MessagingStyle extends Style {
    /**
     * apply stores this name in the notification extras under the COMPAT_TEMPLATE key, alongside
     * the platform style.
     */
    public static final String TEMPLATE = "androidx.core.app.NotificationCompat$MessagingStyle";

    public CompatPerson user;
    public final ArrayList<Message> messages = new ArrayList<>();
    public CharSequence conversationTitle;
    public boolean isGroupConversation;

    /**
     * Leaves user null; apply dereferences user, so set it or call restoreFromExtras before
     * building.
     */
    public MessagingStyle() {
    }

    public MessagingStyle(CompatPerson user) {
        this.user = user;
    }

    @Override
    public void apply(Notification.Builder builder) {
        Notification.MessagingStyle style = new Notification.MessagingStyle(this.user.toPerson());
        style.setConversationTitle(this.conversationTitle);
        style.setGroupConversation(this.isGroupConversation);
        // Messages are added in list order, each with its sender converted when present and null
        // otherwise.
        for (Message message : this.messages) {
            Notification.MessagingStyle.Message platform = new Notification.MessagingStyle.Message(message.text, message.timestamp, message.person == null ? null : message.person.toPerson());
            // Copying the extras here is what lets restoreFromExtras read them back from the
            // message's extras bundle.
            platform.getExtras().putAll(message.extras);
            style.addMessage(platform);
        }
        builder.setStyle(style);
        Bundle extras = new Bundle();
        extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", TEMPLATE);
        builder.addExtras(extras);
    }

    @Override
    public void restoreFromExtras(Bundle extras) {
        // Cleared first, so restoring into an existing style replaces its messages instead of
        // appending duplicates.
        this.messages.clear();
        Person self = extras.getParcelable("android.messagingStyleUser", Person.class);
        // A full Person is preferred; otherwise only the display name is kept, with the other
        // fields at their defaults.
        if (self != null) {
            this.user = CompatPerson.fromPerson(self);
        } else {
            this.user = new CompatPerson();
            this.user.name = extras.getCharSequence("android.selfDisplayName");
        }
        this.conversationTitle = extras.getCharSequence("android.conversationTitle");
        // An absent key reads as false.
        this.isGroupConversation = extras.getBoolean("android.isGroupConversation");
        Parcelable[] bundles = extras.getParcelableArray("android.messages");
        if (bundles != null) {
            for (Parcelable item : bundles) {
                // Each entry of the array is assumed to be a Bundle; an entry of another type
                // fails the cast.
                Bundle bundle = (Bundle) item;
                Person sender = bundle.getParcelable("sender_person", Person.class);
                CompatPerson person = null;
                // sender_person wins over the plain sender name; with neither, the message has no
                // person.
                if (sender != null) {
                    person = CompatPerson.fromPerson(sender);
                } else if (bundle.containsKey("sender")) {
                    person = new CompatPerson();
                    person.name = bundle.getCharSequence("sender");
                }
                // A missing time reads as 0.
                Message message = new Message(bundle.getCharSequence("text"), bundle.getLong("time"), person);
                Bundle messageExtras = bundle.getBundle("extras");
                // Copied into the message's own extras Bundle rather than kept by reference.
                if (messageExtras != null) {
                    message.extras.putAll(messageExtras);
                }
                this.messages.add(message);
            }
        }
    }
}
