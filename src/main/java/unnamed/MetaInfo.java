/*
 * The descriptive part of a ParcelableBundleHolder: a label and a version.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MetaInfo implements Parcelable {
    public static final Parcelable.Creator<MetaInfo> CREATOR = new Parcelable.Creator<MetaInfo>() {
        @Override
        public MetaInfo createFromParcel(Parcel parcel) {
            // Reads the label before the version, the order writeToParcel writes them in; reading
            // them in another order would misread the parcel's bytes.
            return new MetaInfo(parcel.readString(), parcel.readInt());
        }

        @Override
        public MetaInfo[] newArray(int size) {
            return new MetaInfo[size];
        }
    };

    public final String label;
    public final int version;

    public MetaInfo(String label, int version) {
        this.label = label;
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the string before the int to match createFromParcel; Parcel writes a null label
        // so that it reads back as null.
        parcel.writeString(this.label);
        parcel.writeInt(this.version);
    }
}
