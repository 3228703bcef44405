/*
 * Parcelable with mutable public fields, a bundle, an item array, an int of flags and a meta
 * object, which must be set before writeToParcel serializes them as fields 1 to 4 inside one
 * object header.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableBundleHolder extends SafeParcelBase {
    public static final Parcelable.Creator<ParcelableBundleHolder> CREATOR = new ParcelCreator(17);
    public int flags;
    public Bundle extras;
    public ParcelItem[] items;
    public MetaInfo meta;

    @Override
    public final void writeToParcel(Parcel parcel, int writeFlags) {
        int headerPosition = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeBundle(parcel, 1, this.extras);
        ParcelWriter.writeTypedArray(parcel, 2, this.items, writeFlags);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.flags);
        ParcelWriter.writeParcelable(parcel, 4, this.meta, writeFlags);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
