/*
 * Writes a parcelable as an object header followed by numbered fields. Each field starts with one
 * int: its id in the low 16 bits and its size in bytes in the high 16 bits, or 0xFFFF there and
 * the size in the next int. An object header is id 20293 with a size patched in by
 * finishObjectHeader, so a reader can skip fields it does not know. A null value writes no field.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
    /**
     * Writes the header with room for the size and answers where the content starts.
     */
    public static int beginObjectHeader(Parcel parcel, int id) {
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt((size << 16) | id);
        }
    }

    public static void writeBundle(Parcel parcel, int id, Bundle bundle) {
        if (bundle != null) {
            int start = beginObjectHeader(parcel, id);
            parcel.writeBundle(bundle);
            finishObjectHeader(parcel, start);
        }
    }

    public static void writeTypedArray(Parcel parcel, int id, Parcelable[] items, int flags) {
        if (items != null) {
            int start = beginObjectHeader(parcel, id);
            parcel.writeTypedArray(items, flags);
            finishObjectHeader(parcel, start);
        }
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value != null) {
            int start = beginObjectHeader(parcel, id);
            value.writeToParcel(parcel, flags);
            finishObjectHeader(parcel, start);
        }
    }
}
