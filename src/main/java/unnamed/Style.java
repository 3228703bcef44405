/*
 * A notification style of the compat replacement. apply sets it on the platform builder, and
 * restoreFromExtras reads it back from a posted notification's extras; styles the app never
 * reuses keep nothing.
 */
package unnamed;

import android.app.Notification;
import android.os.Bundle;

public abstract class Style {
    public void apply(Notification.Builder builder) {
    }

    public void restoreFromExtras(Bundle extras) {
    }
}
