/*
 * The notification-compat replacement's builder: its fields are set directly, and build turns
 * them, with the style, into a platform Notification on the builder's channel.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class CompatBuilder {
    public static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /**
     * Only its icon and when fields are used: build reads both, so the small icon is set here
     * rather than through a field of the builder.
     */
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public int number;
    public boolean autoCancel;
    public String category;
    public int visibility;
    public Notification publicVersion;
    public PendingIntent contentIntent;
    public Style style;
    public boolean showWhen = true;

    public CompatBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // Defaults the timestamp to construction time in milliseconds; build passes it to setWhen,
        // and showWhen decides whether it is displayed.
        this.notification.when = System.currentTimeMillis();
    }

    /**
     * Text as the builder keeps it: null stays null, and longer text is cut to 5120 characters.
     */
    public static CharSequence styled(CharSequence text) {
        // Strict comparison: text of exactly 5120 characters passes unchanged, while 6000
        // characters keep indices 0 to 5119.
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setShowWhen(boolean showWhen) {
        this.showWhen = showWhen;
    }

    public Notification build() {
        // Every field is read at call time, so changes made after build do not reach the returned
        // Notification, and build can be called again.
        Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
            .setSmallIcon(this.notification.icon)
            .setWhen(this.notification.when)
            .setShowWhen(this.showWhen)
            .setColor(this.color)
            .setContentTitle(this.contentTitle)
            .setContentText(this.contentText)
            .setNumber(this.number)
            .setAutoCancel(this.autoCancel)
            .setCategory(this.category)
            .setVisibility(this.visibility)
            .setPublicVersion(this.publicVersion)
            .setContentIntent(this.contentIntent);
        // The style is applied last, after the plain setters, so it can set the builder's style
        // and add its own extras; without one, setStyle is never called.
        if (this.style != null) {
            this.style.apply(builder);
        }
        return builder.build();
    }
}
