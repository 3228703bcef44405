/*
 * A push message as the messaging service receives it: its data are the intent's string extras.
 */
package unnamed;

import android.os.Bundle;

public final class PushMessage {
    public final Bundle bundle;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public DataMap getData() {
        DataMap data = new DataMap();
        if (this.bundle != null) {
            for (String key : this.bundle.keySet()) {
                Object value = this.bundle.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }
}
