/*
 * Parcelable result carrying a version, an Android account, a result code and a Google sign-in
 * account, written as numbered fields 1 to 4 inside one object header so a matching reader can
 * find each field by its id.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class SignInAccountResult extends SafeParcelBase {
    public static final Parcelable.Creator<SignInAccountResult> CREATOR = new ParcelCreator(8);

    public final int version;
    public final Account account;
    public final int resultCode;
    public final GoogleSignInAccount signInAccount;

    public SignInAccountResult(int version, Account account, int resultCode, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.resultCode = resultCode;
        this.signInAccount = signInAccount;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int writeFlags) {
        // The position returned here goes to finishObjectHeader at the end, so every field write
        // must sit between these two calls; int fields get an explicit header of size 4 before the
        // raw int, while parcelable fields write their own.
        int headerPosition = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        ParcelWriter.writeParcelable(parcel, 2, this.account, writeFlags);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.resultCode);
        ParcelWriter.writeParcelable(parcel, 4, this.signInAccount, writeFlags);
        ParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
