/*
 * One named entry of a ParcelableBundleHolder.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelItem implements Parcelable {
    public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {
        @Override
        public ParcelItem createFromParcel(Parcel parcel) {
            // Reads the name before the value, mirroring writeToParcel, because Parcel data
            // carries no field names to match on.
            return new ParcelItem(parcel.readString(), parcel.readInt());
        }

        @Override
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    /**
     * Kept with value as one entry inside the typed array that ParcelCreator reads back for field
     * 2.
     */
    public final String name;
    public final int value;

    public ParcelItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The string comes first and the int second. Changing this order requires the same change
        // in createFromParcel.
        parcel.writeString(this.name);
        parcel.writeInt(this.value);
    }
}
