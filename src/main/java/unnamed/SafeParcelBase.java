/*
 * Base of the parcelables written field by field through ParcelWriter.
 */
package unnamed;

import android.os.Parcelable;

public abstract class SafeParcelBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
