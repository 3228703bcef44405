/*
 * Reads back what ParcelWriter wrote, switched on kind: 17 gives a ParcelableBundleHolder, 8 a
 * SignInAccountResult. Fields are read by id until the object's end; unknown ids are skipped, and
 * absent fields keep their defaults.
 */
package unnamed;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        // The size in the object header counts only the content bytes after the header, and after
        // the extra size int when there is one. Adding the position after readSize gives the
        // absolute end, so a size of 40 read at position 8 gives an end of 48.
        int end = readSize(parcel, parcel.readInt());
        end += parcel.dataPosition();
        if (this.kind == 17) {
            ParcelableBundleHolder holder = new ParcelableBundleHolder();
            while (parcel.dataPosition() < end) {
                int header = parcel.readInt();
                // fieldEnd is worked out before the content is read, so the jump below lands on
                // the next header however many bytes the matching case consumed.
                int fieldEnd = readSize(parcel, header) + parcel.dataPosition();
                // The low 16 bits are the field id. Ids outside 1 to 4 fall to default and are
                // skipped.
                switch (header & 0xFFFF) {
                    case 1:
                        holder.extras = parcel.readBundle(ParcelCreator.class.getClassLoader());
                        break;
                    case 2:
                        holder.items = parcel.createTypedArray(ParcelItem.CREATOR);
                        break;
                    case 3:
                        holder.flags = parcel.readInt();
                        break;
                    case 4:
                        holder.meta = MetaInfo.CREATOR.createFromParcel(parcel);
                        break;
                    default:
                        break;
                }
                // Skips the body of an unknown id and any bytes a known reader left unread, which
                // keeps the loop aligned on the next field header.
                parcel.setDataPosition(fieldEnd);
            }
            return holder;
        }
        // Any field the parcel lacks keeps its default here: 0 for the version and result code,
        // and null for the two accounts.
        int version = 0;
        Account account = null;
        int resultCode = 0;
        GoogleSignInAccount signInAccount = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldEnd = readSize(parcel, header) + parcel.dataPosition();
            switch (header & 0xFFFF) {
                case 1:
                    version = parcel.readInt();
                    break;
                case 2:
                    account = Account.CREATOR.createFromParcel(parcel);
                    break;
                case 3:
                    resultCode = parcel.readInt();
                    break;
                case 4:
                    signInAccount = GoogleSignInAccount.CREATOR.createFromParcel(parcel);
                    break;
                default:
                    break;
            }
            parcel.setDataPosition(fieldEnd);
        }
        return new SignInAccountResult(version, account, resultCode, signInAccount);
    }

    @Override
    public Object[] newArray(int size) {
        // Kind 17 gives a ParcelableBundleHolder array. Every other kind gives a
        // SignInAccountResult array, matching the fallthrough in createFromParcel.
        return this.kind == 17 ? new ParcelableBundleHolder[size] : new SignInAccountResult[size];
    }

    /**
     * The field's size from its header, reading the following int when the header holds 0xFFFF.
     */
    private static int readSize(Parcel parcel, int header) {
        // The high 16 bits hold the size, so a header of 0x00080003 is field 3 with 8 bytes.
        // 0xFFFF there means the real size is in the next int.
        int size = header >>> 16;
        return size == 0xFFFF ? parcel.readInt() : size;
    }
}
